/*
 * One page of the introduction pager, built on HelpPageFragment with its image, title and
 * description resource ids taken from the arguments. Only the last page shows the go-to-app
 * control. Tapping it hides the host activity's root and registers the account through
 * AccountRegistrar. On success it moves to MyIntro on the first start, or to MainActivity
 * otherwise. On failure it maps the error code to an update dialog, a blocked dialog, closing the
 * activity or a toast.
 */
package tech.belnetro.abrino.backup.intro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.IntroductionPageActivity;
import tech.belnetro.abrino.backup.activity.MainActivity;
import tech.belnetro.abrino.backup.activity.MyIntro;
import tech.belnetro.abrino.backup.dialog.MessageDialog;
import tech.belnetro.abrino.backup.dialog.MessageYesNoDialog;
import tech.belnetro.abrino.backup.help.HelpPageFragment;
import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.api.ResultMessages;
import tech.belnetro.backup.generals.database.BackupPreferences;
import tech.belnetro.backup.generals.sync.AccountRegistrar;
import tech.belnetro.backup.generals.sync.DeviceIdProvider;
import tech.belnetro.backup.generals.sync.ToastUtils;

public class IntroPageFragment extends HelpPageFragment {
    int imageResId;
    int position;
    int lastPosition;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "imageResource", "position" and "lastPosition" as integers; a
        // missing key unboxes null and throws.
        imageResId = (Integer) getArguments().get("imageResource");

        position = (Integer) getArguments().get("position");
        lastPosition = (Integer) getArguments().get("lastPosition");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Compares the page index with the last index, e.g. position 3 and lastPosition 3 on a
        // four-page intro.
        if (position == lastPosition)
            setGoToAppVisible(true);

        setImage((Integer) getArguments().get("imageResource"));
        setTitle((Integer) getArguments().get("title"));
        setDescription((Integer) getArguments().get("description"));



        // The listener is attached on every page, while the control is only made visible on the
        // last one.
        goToAppText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((IntroductionPageActivity) getActivity()).setRootVisibility(View.INVISIBLE);

                // The page root stays hidden while registration runs, and shows again on an error.
                new AccountRegistrar().start(getActivity(), false,
                        false, AppConstants.apiConfig, new AccountRegistrar.AccountListener() {
                            @Override
                            public void onSuccess(String phone, String token) {
                                Log.i("GFTAGTAG","onSuccess");
                                goToNextActivity();
                            }

                            @Override
                            public void onError(Exception result) {
                                ((IntroductionPageActivity) getActivity()).setRootVisibility(View.VISIBLE);
                                // The error message is expected to be a numeric result code; a
                                // null or non-numeric message leaves 0, and a non-numeric one is
                                // shown as it is.
                                int code = 0;
                                try {
                                    code = Integer.parseInt(result.getMessage());
                                } catch (Exception ex) {
                                    ToastUtils.showToast(getActivity(), result.getMessage());
                                }

                                // For example, a message of "-6" parses to -6 and opens the
                                // blocked dialog, while code 0 does nothing more.
                                if (code != 0) {

                                    if (code == -8)
                                        showUpdateDialog(true);
                                    else if (code == -6)
                                        showBlockedDialog();
                                    else if (code == -9)
                                        getActivity().finish();
                                    else
                                        ToastUtils.showToast(getActivity(), ResultMessages.messageForCode(code));
                                }
                            }
                        });
            }
        });

        return view;
    }

    private void goToNextActivity() {
        Log.i("GFTAGTAG","goToActivit");
        // The first-start flag is cleared before MyIntro opens, so later launches go straight to
        // MainActivity.
        if (BackupPreferences.getInstance(getActivity()).isFirstStart()) {
            BackupPreferences.getInstance(getActivity()).setFirstStart(false);
            startActivity(new Intent(getActivity(), MyIntro.class));
        } else {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }

        // Finishing removes this page from the back stack once the next screen has started.
        getActivity().finish();
    }

    private void showBlockedDialog() {
        // The OK button both dismisses the dialog and closes the activity, so a blocked user
        // cannot continue.
        final MessageDialog dialog = new MessageDialog(getActivity(), getString(R.string.userIsBlock));
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.show();
    }

    private void showUpdateDialog(final boolean forceUpdate) {

        final MessageYesNoDialog yesNoDialog;
        // A forced update offers update or close; otherwise it offers update or later, and the
        // message text differs by mode.
        if (forceUpdate) {
            yesNoDialog = new MessageYesNoDialog(getActivity(), BackupPreferences.getInstance(getActivity()).getUpdateMessage(true), R.string.updateApp, R.string.close);
        } else {
            yesNoDialog = new MessageYesNoDialog(getActivity(), BackupPreferences.getInstance(getActivity()).getUpdateMessage(false), R.string.updateApp, R.string.later);
        }
        yesNoDialog.setListener(new MessageYesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                // The download link is built with the version code.
                String link = BackupPreferences.getInstance(getActivity()).getDownloadLink("" + DeviceIdProvider.getVersionCode(getActivity()));
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                startActivity(i);
                yesNoDialog.dismiss();
                // Closes the activity after handing the link to whichever app handles ACTION_VIEW.
                getActivity().finish();
            }

            @Override
            public void onNo() {
                yesNoDialog.dismiss();
                // Declining a forced update closes the app; declining an optional one continues as
                // if registration succeeded.
                if (forceUpdate)
                    getActivity().finish();
                else
                    goToNextActivity();
            }
        });
        yesNoDialog.show();

    }



}
