/*
 * Wraps one paywall plan row. bind fills its three texts. applySelection compares the tapped id
 * with the row's own id, so calling it on every row with the same id leaves only the matching row
 * selected. The static helpers format the price strings that bind receives.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

/**
 * One plan row of a paywall (an l_pay_* layout): its title, price and price unit. The row is
 * selected when the id of the tapped row is its own.
 */
public class PlanViewHolder {
    protected final View itemView;
    private final int ownId;
    protected final TextView titleView;
    protected final TextView priceView;
    protected final TextView unitView;

    public PlanViewHolder(View itemView, int ownId) {
        this.itemView = itemView;
        this.ownId = ownId;
        titleView = itemView.findViewById(R.id.tv_plan_title);
        priceView = itemView.findViewById(R.id.tv_plan_price);
        unitView = itemView.findViewById(R.id.tv_plan_unit);
    }

    /** Without animate the row's background switches to its new state at once. */
    public void applySelection(int selectedId, boolean animate) {
        itemView.setSelected(selectedId == ownId);
        if (!animate) {
            // Skips the background drawable's transition animation to the new selected state.
            itemView.jumpDrawablesToCurrentState();
        }
    }

    public void bind(CharSequence title, CharSequence price, CharSequence unit) {
        titleView.setText(title);
        priceView.setText(price);
        unitView.setText(unit);
    }

    /** Shows the part of a price after its last digit (the currency code or sign) smaller. */
    public static CharSequence shrinkSuffix(Context context, String price) {
        SpannableString text = new SpannableString(price);
        int end = price.length();
        // Walks back over trailing non-digits. For "9.99 USD" end stops at 4, just after the last
        // 9, so " USD" is drawn at 0.6 of the size.
        while (end > 0 && !Character.isDigit(price.charAt(end - 1))) {
            end--;
        }
        // A price ending in a digit, or an empty one, gets no span. A price with no digits at all
        // is shrunk whole.
        if (end < price.length()) {
            text.setSpan(new RelativeSizeSpan(0.6f), end, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** The string resId with the rate as a whole percent, e.g. "Save 50%". */
    public static CharSequence formatPriceText(Context context, int resId, float rate) {
        return context.getString(resId, AchievementUtils.formatPercent(context, rate, 0));
    }
}
