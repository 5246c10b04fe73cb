/*
 * Sells a premium subscription through an in-app billing helper and confirms the purchase with the
 * app's server. onCreate sends users already marked gold to ActivePremiumAccountActivity, connects
 * the activation button to the purchase flow, and starts billing setup. Setup then queries owned
 * purchases to fill the subscribed flag. A finished purchase of the expected SKU is sent to
 * ApiClient.verifySubscription along with its token, the user name, session token and device id. A
 * successful response disposes the helper and opens the active-account screen, and every other
 * outcome shows a payment error toast.
 */
package tech.belnetro.abrino.backup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.ui.PremiumAccountActivationActivityView;
import tech.belnetro.abrino.backup.exception.BackupError;
import tech.belnetro.abrino.backup.exception.BillingHelper;
import tech.belnetro.abrino.backup.exception.BillingInventory;
import tech.belnetro.abrino.backup.exception.BillingPurchase;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.models.CheckSubscription;

public class PremiumAccountActivationActivity extends PremiumAccountActivationActivityView {

    BillingHelper billingHelper;
    /**
     * Set only by the inventory query, and stays false until that query succeeds.
     */
    boolean subscribed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // finish() does not stop the rest of onCreate, so billing setup below still runs for
            // gold users until the activity is destroyed.
            if (BackupPreferences.getInstance(this).isUserAccountGold()) {
                startActivity(new Intent(this, ActivePremiumAccountActivity.class));
                finish();
            }

            // userName and sessionToken, used by the purchase flow and the verification call, are
            // not declared here and come from PremiumAccountActivationActivityView.
            activationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (billingHelper != null) {
                            // An operation still marked as running is ended before a new purchase
                            // flow starts.
                            billingHelper.endAsyncOperation();
                        }
                        // The SKU string passed here is the same one checked in the inventory and
                        // purchase listeners, so all three must be changed together.
                        billingHelper.launchPurchaseFlow(
                                PremiumAccountActivationActivity.this, "30",
                                21, purchaseListener, userName);
                    } catch (Exception ex) {
                    }
                }
            });


            String base64Key = "YOUR_BAZAAR_PUBLIC_KEY";
            billingHelper = new BillingHelper(this, base64Key);
            // The inventory is queried only from inside the setup callback, and it is queried
            // whether or not setup succeeded.
            billingHelper.startSetup(new BillingHelper.BillingSetupListener() {
                @Override
                public void onSetupFinished(BackupError error) {
                    if (!error.isSuccess()) {
                    }
                    billingHelper.queryInventoryAsync(inventoryListener);
                }
            });
        } catch (Exception ex) {
            // in app purchase not supported or error in io
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The billing helper sees the result first. Results it reports as not handled go to
            // the base class.
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }

    }

    BillingHelper.BillingInventoryListener inventoryListener =
            new BillingHelper.BillingInventoryListener() {
                @Override
                public void onQueryInventoryFinished(BackupError error, BillingInventory inventory) {
                    // On failure, subscribed keeps whatever value it had before.
                    if (error.isFailure()) {
                        // errors while loading purchases are ignored
                    } else subscribed = inventory.hasPurchase("30");
                }
            };

    BillingHelper.BillingPurchaseListener purchaseListener =
            new BillingHelper.BillingPurchaseListener() {
                @Override
                public void onPurchaseFinished(BackupError error, BillingPurchase purchase) {
                    if (error.isFailure()) {
                        // errors while purchasing are ignored
                    } else {
                        // A finished purchase of any other SKU does nothing.
                        if (purchase.getSku().equals("30")) {
                            try {
                                String packageName = purchase.getPackageName();
                                String skuid = "30";
                                String token = purchase.getToken();
                                // The device id from BackupPreferences is sent together with the
                                // purchase token and the account's user name and session token.
                                String androidId = BackupPreferences.getInstance(getApplicationContext()).getDeviceId();
                                ApiClient.getInstance()
                                        .verifySubscription(packageName, skuid,
                                                token, userName, sessionToken,
                                                androidId,
                                                new Callback<CheckSubscription>() {
                                                    @Override
                                                    public void onResponse(
                                                            Call<CheckSubscription> call,
                                                            Response<CheckSubscription>
                                                                    response) {
                                                        // Only a successful HTTP response counts as
                                                        // activation. The helper is disposed and set to null
                                                        // here, so the null check in onDestroy skips
                                                        // disposing it a second time.
                                                        if (response.isSuccessful()) {
                                                            if (billingHelper != null) {
                                                                billingHelper.dispose();
                                                            }

                                                            billingHelper = null;
                                                            startActivity(new Intent(
                                                                    PremiumAccountActivationActivity.this,
                                                                    ActivePremiumAccountActivity.class));
                                                            PremiumAccountActivationActivity
                                                                    .this.finish();
                                                        } else {
                                                            // A non-success response and a network failure show
                                                            // the same toast, and the user stays on this screen.
                                                            Toast.makeText(PremiumAccountActivationActivity.this,
                                                                    R.string.cafeBazaar_payment_error,
                                                                    Toast.LENGTH_LONG)
                                                                    .show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(
                                                            Call<CheckSubscription> call,
                                                            Throwable t) {
                                                        Toast.makeText(PremiumAccountActivationActivity.this,
                                                                R.string.cafeBazaar_payment_error,
                                                                Toast.LENGTH_LONG)
                                                                .show();
                                                    }
                                                });

                            } catch (Exception ex) {
                            }

                        }
                    }
                }
            };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Disposed only if it still exists, since a successful verification has already
            // disposed it and set it to null.
            if (billingHelper != null) {
                billingHelper.dispose();
            }
            billingHelper = null;
        } catch (Exception ex) {
        }

    }
}
