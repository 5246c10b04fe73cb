/*
 * Shows one help page: it inflates the page layout and keeps its image, title, description and
 * go-to-app text, which starts hidden. The setters take resource IDs and work only after
 * onCreateView has run, because the view fields are null until then.
 */
package tech.belnetro.abrino.backup.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;

public class HelpPageFragment extends Fragment {

    ImageView helpImage;
    CustomTextView titleText;
    CustomTextView descriptionText;
    protected CustomTextView goToAppText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from XML are not
        // applied.
        View helpLayout = inflater.inflate(R.layout.fragment_help_page, null);
        helpImage = (ImageView) helpLayout.findViewById(R.id.imgHelp);
        goToAppText = (CustomTextView) helpLayout.findViewById(R.id.txtGoToApp);
        goToAppText.setVisibility(View.INVISIBLE);
        titleText = (CustomTextView) helpLayout.findViewById(R.id.txtHelpTitle);
        descriptionText = (CustomTextView) helpLayout.findViewById(R.id.txtHelpDescription);
        return helpLayout;
    }

    public void setImage(int image) {
        helpImage.setImageResource(image);
    }

    public void setTitle(int title) {
        titleText.setText(title);
    }

    public void setDescription(int description) {
        descriptionText.setText(description);
    }

    /**
     * INVISIBLE rather than GONE keeps the text's space, so the page layout does not shift when
     * the text appears.
     */
    public void setGoToAppVisible(boolean visible) {
        if (visible) {
            goToAppText.setVisibility(View.VISIBLE);
        } else {
            goToAppText.setVisibility(View.INVISIBLE);
        }
    }
}
