/*
 * Shows the premium account screen built by its view superclass and, once that screen is created,
 * hides its recharge button while keeping its space in the layout.
 */
package tech.belnetro.abrino.backup.activity;

import android.os.Bundle;
import android.view.View;

import tech.belnetro.abrino.backup.activity.ui.ActivePremiumAccountActivityView;

public class ActivePremiumAccountActivity extends ActivePremiumAccountActivityView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rechargeButton.setVisibility(View.INVISIBLE);

    }
}
