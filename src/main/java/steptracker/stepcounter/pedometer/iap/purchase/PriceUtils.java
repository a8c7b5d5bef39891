/*
 * Indexes SkuCatalog's parallel price arrays, so an index outside them throws. getPricePerMonth
 * joins the price text's currency prefix with a computed monthly amount.
 */
package steptracker.stepcounter.pedometer.iap.purchase;

import android.content.Context;

import java.util.Locale;

/**
 * Prices of the SkuCatalog products by index, as the paywalls show them: the catalog's price text
 * and its amount in micros.
 */
public class PriceUtils {

    public static String getPrice(Context context, int index) {
        return SkuCatalog.prices[index];
    }

    public static long getPriceMicros(Context context, int index) {
        return SkuCatalog.priceMicros[index];
    }

    /** The yearly product's price spread over twelve months, with the catalog's currency sign. */
    public static String getPricePerMonth(Context context, int index) {
        String price = getPrice(context, index);
        int start = 0;
        // Keeps the leading non-digit characters as the currency sign; e.g. "$29.99" with 29990000
        // micros gives "$" plus 2.50, which is "$2.50"; a price that starts with a digit gets no
        // prefix.
        while (start < price.length() && !Character.isDigit(price.charAt(start))) {
            start++;
        }
        return price.substring(0, start)
                + String.format(Locale.ENGLISH, "%.2f", getPriceMicros(context, index) / 12f / 1000000f);
    }
}
