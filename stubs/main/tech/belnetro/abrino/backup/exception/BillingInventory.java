// Stand-in for the store's billing service (Cafe Bazaar in-app billing): the purchases the user owns.
package tech.belnetro.abrino.backup.exception;

public class BillingInventory {

    /**
     * The one owned purchase, or null when the user owns nothing.
     */
    private final BillingPurchase purchase;

    BillingInventory(BillingPurchase purchase) {
        this.purchase = purchase;
    }

    public boolean hasPurchase(String sku) {
        return purchase != null && purchase.getSku() != null && purchase.getSku().equals(sku);
    }
}
