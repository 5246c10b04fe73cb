/*
 * Inflates the gold-account activation screen, sets its title and keeps the activation button in a
 * protected field so a subclass can attach its click behaviour.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;
import tech.belnetro.abrino.backup.customView.CustomButton;

public class PremiumAccountActivationActivityView extends BaseActivity {
    /**
     * Null until onCreate looks it up.
     */
    protected CustomButton activationButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_account_activation);
        initViews();
        activationButton=(CustomButton)findViewById(R.id.btnActivation);
        setTitle(R.string.buyGoldAccount);
    }
}
