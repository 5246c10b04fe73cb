// Stand-in for the store's billing service (Cafe Bazaar in-app billing); it answers as for a user who has not paid.
package tech.belnetro.abrino.backup.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * No store is contacted and the public key is not used. Setup succeeds, the inventory holds no
 * purchase and every purchase flow ends as cancelled by the user, without a purchase. Only a
 * test's own call to {@link #setTestPurchase(BillingPurchase)} makes a purchase exist. Listeners
 * are called at once, on the calling thread.
 */
public class BillingHelper {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELLED = -1005;

    private static BillingPurchase testPurchase;

    public interface BillingSetupListener {
        void onSetupFinished(BackupError error);
    }

    public interface BillingInventoryListener {
        void onQueryInventoryFinished(BackupError error, BillingInventory inventory);
    }

    public interface BillingPurchaseListener {
        void onPurchaseFinished(BackupError error, BillingPurchase purchase);
    }

    private boolean disposed;

    public BillingHelper(Context context, String publicKey) {
    }

    /**
     * For tests only: the purchase the user owns from now on, or null (the default) for none.
     */
    public static void setTestPurchase(BillingPurchase purchase) {
        testPurchase = purchase;
    }

    public void startSetup(BillingSetupListener listener) {
        checkNotDisposed();
        listener.onSetupFinished(new BackupError(RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(BillingInventoryListener listener) {
        checkNotDisposed();
        listener.onQueryInventoryFinished(new BackupError(RESULT_OK, "Inventory refresh successful."),
                new BillingInventory(testPurchase));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   BillingPurchaseListener listener, String payload) {
        checkNotDisposed();
        // The sku, request code and payload are ignored: the test purchase, if one is set, is
        // given for any item asked for, and no store purchase screen is started as the store's
        // billing library does.
        BillingPurchase purchase = testPurchase;
        if (purchase == null) {
            listener.onPurchaseFinished(new BackupError(RESULT_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BackupError(RESULT_OK, "Success"), purchase);
        }
    }

    /**
     * No store screen is ever started, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Operations finish before they return, so none is ever left in progress.
     */
    public void endAsyncOperation() {
    }

    public void dispose() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
        }
    }
}
