/*
 * Static catalog of eight in-app products held as parallel arrays, where index i of every array
 * describes the same product. The two list helpers split these products into subscriptions and
 * one-time lifetime purchases.
 */
package steptracker.stepcounter.pedometer.iap.purchase;

import java.util.ArrayList;
import java.util.List;

public class SkuCatalog {

    public static final String[] SKUS = {
            "com.jiu.bjjbstep.buyplan.monthly",
            "com.jiu.bjjbstep.buyplan.yearly",
            "com.jiu.bjjbstep.buyplan.lifetime",
            "com.jiu.bjjbstep.buyplansecondtime.yearly",
            "com.jiu.bjjbstep.buyplansecondtime.lifetime",
            "com.jiu.bjjbstep.fiftypercentoff.monthly",
            "com.jiu.bjjbstep.yearly",
            "com.jiu.bjjbstep.buyplan.fiftypercentoff.yearly"
    };

    /**
     * skuSuffixes[i] is SKUS[i] with the shared package prefix removed; for example, index 0 gives
     * ".buyplan.monthly".
     */
    public static final String[] skuSuffixes = {
            ".buyplan.monthly", ".buyplan.yearly", ".buyplan.lifetime",
                                 ".buyplansecondtime.yearly", ".buyplansecondtime.lifetime",
                                 ".fiftypercentoff.monthly", ".yearly", ".buyplan.fiftypercentoff.yearly"};

    /**
     * Display strings, each matching priceMicros at the same index.
     */
    public static final String[] prices = {"$6.99", "$35.88", "$59.99", "$11.88", "$29.99",
            "$3.49", "$39.99", "$19.99"};

    /**
     * Prices in millionths of a dollar, so $6.99 at index 0 becomes 6,990,000 and $35.88 at index
     * 1 becomes 35,880,000.
     */
    public static final long[] priceMicros = {
            6_990_000L,
            35_880_000L,
            59_990_000L,
            11_880_000L,
            29_990_000L,
            3_490_000L,
            39_990_000L,
            19_990_000L
    };

    /**
     * One code per product, in the same order as SKUS.
     */
    public static final int[] codes = {
            101,
            202,
            301,
            203,
            302,
            102,
            204,
            205
    };

    /**
     * Builds a new list on each call with the six SKUs at indices 0, 1, 3, 5, 6 and 7. Together
     * with getLifetimeSkus it covers all eight SKUs with no overlap.
     */
    public static List<String> getSubscriptionSkus() {
        List<String> subscriptions = new ArrayList<>(4);
        subscriptions.add("com.jiu.bjjbstep.buyplan.monthly");
        subscriptions.add("com.jiu.bjjbstep.buyplan.yearly");
        subscriptions.add("com.jiu.bjjbstep.buyplansecondtime.yearly");
        subscriptions.add("com.jiu.bjjbstep.fiftypercentoff.monthly");
        subscriptions.add("com.jiu.bjjbstep.yearly");
        subscriptions.add("com.jiu.bjjbstep.buyplan.fiftypercentoff.yearly");
        return subscriptions;
    }

    /**
     * New list of the two lifetime SKUs, indices 2 and 4 of SKUS.
     */
    public static List<String> getLifetimeSkus() {
        List<String> lifetimes = new ArrayList<>(2);
        lifetimes.add("com.jiu.bjjbstep.buyplan.lifetime");
        lifetimes.add("com.jiu.bjjbstep.buyplansecondtime.lifetime");
        return lifetimes;
    }
}
