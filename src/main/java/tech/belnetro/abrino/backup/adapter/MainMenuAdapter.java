/*
 * Supplies a fixed four-row main menu. Each row is an InfoHolder inflated from adapter_main_menu
 * and filled from four parallel arrays at the same index. For example, position 0 gets
 * main_menu_backup_title, main_menu_back_up_description, the ic_backup_gray icon and the color
 * string #283593.
 */
package tech.belnetro.abrino.backup.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.viewholder.InfoHolder;

public class MainMenuAdapter extends RecyclerView.Adapter<InfoHolder> {

    /**
     * The item count is read from this array. The other three arrays must have the same length, or
     * binding a position past their end throws ArrayIndexOutOfBoundsException. Reordering one
     * array without the others pairs titles with the wrong icons and colors.
     */
    int[] titleResources = {R.string.main_menu_backup_title,
            R.string.main_menu_restore_title,
            R.string.main_menu_periodic_backup,
            R.string.side_menu_upgrade};
    int[] descriptionResources = {R.string.main_menu_back_up_description,
            R.string.main_menu_restore_description,
            R.string.main_menu_periodic_backup_description,
            R.string.side_menu_upgrade_description};
    /**
     * The colors are hex strings passed unchanged to InfoHolder.bind.
     */
    String[] colorValues = {"#283593",
            "#303f9f",
            "#3f51b5",
            "#5c6bc0"};
    int[] iconResources = { R.drawable.ic_backup_gray,
            R.drawable.ic_restore,
            R.drawable.ic_recent, R.drawable.ic_menu_upgrade};

    public InfoHolder createMainMenuViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_menu, parent, false);
        return new InfoHolder(view);
    }

    public void bindMainMenuViewHolder(InfoHolder holder, int position) {
        holder.bind(titleResources[position], descriptionResources[position], iconResources[position], colorValues[position]);
    }

    @Override
    public int getItemCount() {
        return titleResources.length;
    }

    @Override
    public void onBindViewHolder(InfoHolder holder, int position) {
        bindMainMenuViewHolder(holder, position);
    }

    @Override
    public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMainMenuViewHolder(parent, viewType);
    }

}
