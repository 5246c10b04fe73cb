/*
 * Shows the privacy policy text from a string resource in a CustomTextView with widened line
 * spacing, then passes that view to ScrollLayout.applyLayout.
 */
package tech.belnetro.abrino.backup.activity;

import android.os.Bundle;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.abrino.backup.support.ScrollLayout;

public class PrivacyPolicyActivity extends BaseActivity {

    CustomTextView policyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);
        // Views are looked up only after setContentView has inflated the layout; findViewById
        // called before it would return null.
        initViews();

        policyText = (CustomTextView) findViewById(R.id.txtPrivacyPolicy);
        // TextView.setLineSpacing takes an extra amount in pixels and a multiplier, so this adds
        // 1.5 px and scales the spacing by 1.5.
        policyText.setLineSpacing(1.5f, 1.5f);
        policyText.setText(R.string.privacyPolicyDescription);
        new ScrollLayout(this).applyLayout(this, policyText, true);
    }
}
