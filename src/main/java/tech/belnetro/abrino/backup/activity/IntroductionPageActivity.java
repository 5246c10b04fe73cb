/*
 * Introduction screen that records in preferences, when it is created, that the user has seen the
 * help page. It registers itself as the application's current activity while in the foreground and
 * clears that registration in onPause.
 */
package tech.belnetro.abrino.backup.activity;

import android.os.Bundle;

import tech.belnetro.abrino.backup.MyApplication;
import tech.belnetro.abrino.backup.activity.ui.IntroductionPageActivityView;
import tech.belnetro.backup.generals.database.BackupPreferences;

public class IntroductionPageActivity extends IntroductionPageActivityView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupPreferences.getInstance(this).setUserSeeHelpPage(true);
    }

    @Override
    protected void onResume() {
        MyApplication.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().setCurrentActivity(null);
        super.onPause();
    }
}
