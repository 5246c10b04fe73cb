/*
 * Intro page whose only action is a row that opens SetPasscodeActivity.
 */
package tech.belnetro.abrino.backup.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.SetPasscodeActivity;

public class PassCodeFragment extends Fragment {

    public static PassCodeFragment newInstance() {
        PassCodeFragment fragment = new PassCodeFragment();

        Bundle args = new Bundle();
        // The "name" argument is not read within this class.
        args.putString("name", "PassCode");
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void openSetPasscode() {
        // Only the application context is given to the Intent; the start itself goes through the
        // fragment, so it must be attached to an activity.
        startActivity(new Intent(getActivity().getApplicationContext(), SetPasscodeActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_passcode, container, false);
        LinearLayout linPasscode = (LinearLayout) view.findViewById(R.id.linPassCode);
        // The whole linPassCode row is the click target, not one button inside it.
        linPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetPasscode();
            }
        });
        return view;
    }
}
