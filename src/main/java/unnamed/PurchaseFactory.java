/*
 * Builds a Purchase already marked purchased for the given sku; createPurchase does not touch the
 * two public static fields.
 */
package unnamed;

import steptracker.stepcounter.pedometer.iap.purchase.Purchase;

public class PurchaseFactory {

    public static boolean purchaseEnabled;

    public static String purchaseSource;

    public static Purchase createPurchase(String sku) {
        Purchase purchase = new Purchase();
        purchase.setPurchased(true);
        purchase.setSku(sku);
        return purchase;
    }
}
