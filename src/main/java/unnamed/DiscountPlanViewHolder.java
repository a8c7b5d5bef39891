/*
 * Adds two text views to a plan row, filled by bind. strikeThrough turns a price into a
 * struck-through span for the former-price field.
 */
package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

/**
 * A paywall plan row on offer: besides title, price and unit it shows the former price struck
 * through and the saving.
 */
public class DiscountPlanViewHolder extends PlanViewHolder {
    private final TextView originalView;
    private final TextView savingView;

    public DiscountPlanViewHolder(View itemView, int ownId) {
        super(itemView, ownId);
        originalView = itemView.findViewById(R.id.tv_plan_original);
        savingView = itemView.findViewById(R.id.tv_plan_saving);
    }

    /**
     * The title is not set here. bind writes only the four texts it receives.
     */
    public void bind(CharSequence unit, CharSequence price, CharSequence originalPrice, CharSequence saving) {
        unitView.setText(unit);
        priceView.setText(price);
        originalView.setText(originalPrice);
        savingView.setText(saving);
    }

    public static CharSequence strikeThrough(String text) {
        SpannableString span = new SpannableString(text);
        // The span covers the whole text, so an empty string gives a zero-length span.
        span.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
