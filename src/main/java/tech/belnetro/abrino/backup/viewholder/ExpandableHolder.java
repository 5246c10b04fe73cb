/*
 * Shows a notification's title and message in a row whose message collapses to one line and
 * expands to full length when the row is tapped.
 */
package tech.belnetro.abrino.backup.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.notification.NotificationItem;

public class ExpandableHolder extends RecyclerView.ViewHolder {

    /**
     * Current line limit, shared between bind and the click listener; 1 means collapsed.
     */
    int maxLines = 1;

    CustomTextView title;

    CustomTextView description;

    LinearLayout root;

    public ExpandableHolder(View itemView) {
        super(itemView);
        title = (CustomTextView) itemView.findViewById(R.id.txtTitle);
        description = (CustomTextView) itemView.findViewById(R.id.txtDescription);
        // Matches the initial maxLines value, so the view and the field agree before the first
        // bind.
        description.setMaxLines(1);
        root = (LinearLayout) itemView.findViewById(R.id.linRoot);
    }

    public void bind(final NotificationItem notificationItem) {

        title.setText(notificationItem.getTitle());
        description.setText(notificationItem.getMessage());
        // A reused holder may have been expanded for another item, so each bind starts collapsed.
        maxLines = 1;
        description.setMaxLines(maxLines);
        // The listener is replaced on each bind; it flips maxLines and reapplies it, with
        // Integer.MAX_VALUE acting as no limit.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle between a single line and the full description
                if (maxLines == 1)
                    maxLines = Integer.MAX_VALUE;
                else
                    maxLines = 1;
                description.setMaxLines(maxLines);
            }
        });
    }

}
