/*
 * Row showing a title, description and icon, all supplied to bind as Android resource ids.
 */
package tech.belnetro.abrino.backup.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;

public class InfoHolder extends RecyclerView.ViewHolder {

    private CustomTextView title;

    private CustomTextView description;

    private ImageView icon;


    public InfoHolder(View itemView) {
        super(itemView);
        title = (CustomTextView) itemView.findViewById(R.id.txtTitle);
        description = (CustomTextView) itemView.findViewById(R.id.txtDescription);
        icon = (ImageView) itemView.findViewById(R.id.imgIcon);
    }

    /**
     * title and description are string resource ids and icon is a drawable id, so setText and
     * setImageResource resolve them; a value that is not a valid id fails at runtime.
     */
    public void bind(int title, int description, int icon, String color) {
        this.title.setText(title);
        this.description.setText(description);
        this.icon.setImageResource(icon);
    }

}
