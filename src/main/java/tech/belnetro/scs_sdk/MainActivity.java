/*
 * Shows the activity_main layout as this activity's content when it is created, with no other
 * logic.
 */
package tech.belnetro.scs_sdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
