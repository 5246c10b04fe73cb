/*
 * Shows the help text screen: after the layout and toolbar are set up, the help text view is
 * handed to ScrollLayout and given 1.5 pixels of extra line spacing plus a 1.5 multiplier.
 */
package tech.belnetro.abrino.backup.activity;

import android.os.Bundle;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.abrino.backup.support.ScrollLayout;

public class HelpPageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initViews();
        ScrollLayout scrollLayout = new ScrollLayout(this);
        scrollLayout.applyLayout(this, (CustomTextView) findViewById(R.id.txtHelp), true);
        ((CustomTextView) findViewById(R.id.txtHelp)).setLineSpacing(1.5f, 1.5f);
    }
}
