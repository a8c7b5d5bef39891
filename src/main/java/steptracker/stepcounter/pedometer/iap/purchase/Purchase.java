/*
 * Holds one SKU and its purchased flag, both set through setters; until set, they stay null and
 * false.
 */
package steptracker.stepcounter.pedometer.iap.purchase;

/** A purchase of one SKU and whether it went through. */
public class Purchase {
    private String sku;
    private boolean purchased;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
