// Stand-in for the store's billing service (Cafe Bazaar in-app billing): one purchase of one item.
package tech.belnetro.abrino.backup.exception;

public class BillingPurchase {

    private final String packageName;
    private final String sku;
    private final String token;

    public BillingPurchase(String packageName, String sku, String token) {
        this.packageName = packageName;
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getToken() {
        return token;
    }
}
