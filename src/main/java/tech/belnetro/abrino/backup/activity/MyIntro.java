/*
 * Runs an intro built on the AppIntro library. onCreate adds two slides. Done and Skip both start
 * MainActivity and close the intro, and each slide change recolors the status bar. Each slide is
 * identified by a "name" entry in its fragment arguments, so every slide fragment must carry that
 * key.
 */
package tech.belnetro.abrino.backup.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.github.paolorotolo.appintro.AppIntro;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.intro.AutoBackupFragment;
import tech.belnetro.abrino.backup.intro.PassCodeFragment;

public class MyIntro extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide order is set here, but the status bar colors in onSlideChanged are keyed to these
        // slides by their "name" argument, not by position.
        addSlide(AutoBackupFragment.newInstance());
        addSlide(PassCodeFragment.newInstance());

        setSkipText(getString(R.string.skip_button));
        setDoneText(getString(R.string.goToApp));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Done and Skip lead to the same screen. finish() removes the intro from the back stack,
        // so Back from MainActivity does not return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Same path as onDonePressed, so skipping the slides ends in the same state as finishing
        // them.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        // tint the status bar to match the shown slide

        if (newFragment != null) {
            // Every slide must have arguments with a "name" entry, or this line throws. A name
            // that matches neither branch leaves the current color unchanged.
            String fragmentName = newFragment.getArguments().get("name").toString();

            if (fragmentName.equals("AutoBackup")) {
                // The status bar color can only be set from Lollipop on, so older versions keep
                // their default bar. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be added for
                // setStatusBarColor to take effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
                }
            } else if (fragmentName.equals("PassCode")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        }
    }
}
