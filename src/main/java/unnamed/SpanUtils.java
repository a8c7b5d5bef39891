/*
 * Places drawables inside text as baseline-aligned ImageSpans. It either puts one icon after a
 * string or puts several icons into a string resource's placeholders, and it returns a new
 * SpannableStringBuilder on each call.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;

/**
 * Builds texts with inline images.
 */
public class SpanUtils {

    /**
     * The text followed by the drawable iconRes at text size. A non-zero textColor colours the
     * text.
     */
    public static CharSequence withIcon(Context context, CharSequence text, int iconRes, int textColor) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        if (textColor != 0) {
            // The span is set before the icon is appended, so the colour covers only the original
            // text.
            sb.setSpan(new ForegroundColorSpan(textColor), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            // Two spaces are appended and the image covers only the last one, which leaves one
            // plain space before the icon.
            sb.append("  ");
            sb.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * The string stringRes with its placeholders %1$s, %2$s ... (or %s in order) replaced by the
     * icons, each sizeDp high; icons without a placeholder are appended.
     */
    public static CharSequence buildSpan(Context context, int stringRes, Drawable[] icons, int sizeDp) {
        SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(stringRes));
        // Icons are scaled to this pixel height with their width kept in proportion: a 48x24
        // drawable at 16 dp on a density-2 screen gets size 32 and width round(32 * 48 / 24) = 64.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, context.getResources().getDisplayMetrics()));
        for (int i = 0; i < icons.length; i++) {
            Drawable icon = icons[i];
            // A null icon still uses up its number, so icons[1] always pairs with %2$s.
            if (icon == null) continue;
            int h = icon.getIntrinsicHeight();
            int w = h > 0 ? Math.round(size * (float) icon.getIntrinsicWidth() / h) : size;
            icon.setBounds(0, 0, w, size);
            String holder = "%" + (i + 1) + "$s";
            int at = sb.toString().indexOf(holder);
            if (at < 0) {
                holder = "%s";
                at = sb.toString().indexOf(holder);
            }
            // With no placeholder at all, two spaces are appended and the second one becomes the
            // icon's place.
            if (at < 0) {
                sb.append(' ');
                at = sb.length();
                sb.append(' ');
                holder = " ";
            }
            sb.replace(at, at + holder.length(), " ");
            sb.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }
}
