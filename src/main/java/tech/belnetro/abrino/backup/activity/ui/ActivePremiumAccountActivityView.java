/*
 * Inflates the gold-account recharge screen, sets its title and keeps the recharge button in a
 * protected field so a subclass can attach the click behaviour.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.widget.Button;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;

public class ActivePremiumAccountActivityView extends BaseActivity {
    /**
     * Null until onCreate runs its lookup.
     */
    protected Button rechargeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_premium_account);
        initViews();
        rechargeButton= (Button)findViewById(R.id.btn_reCharge);
        setTitle(R.string.buyGoldAccount);
    }
}
