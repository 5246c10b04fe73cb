/*
 * Parent row of an expandable question-and-answer list. bind sets the question text. setExpanded
 * snaps the arrow to its resting rotation and image for a given state, and onExpansionToggled
 * plays a short rotation animation when the state toggles. Both leave the arrow untouched below
 * API level 11.
 */
package tech.belnetro.abrino.backup.viewholder;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;
import tech.belnetro.backup.generals.models.Question;

public class QuestionHolder extends ParentViewHolder {

    private CustomTextView questionTitle;

    private ImageView arrow;

    public QuestionHolder(View itemView) {
        super(itemView);
        questionTitle = (CustomTextView) itemView.findViewById(R.id.txtQuestionTitle);
        arrow = (ImageView) itemView.findViewById(R.id.parent_list_item_expand_arrow);
    }

    public void bind(Question question) {
        this.questionTitle.setText(question.getQuestion());
    }

    /**
     * Sets the arrow's rotation and image to match the expanded state.
     */
    @SuppressLint("NewApi")
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // setRotation exists only from Honeycomb on, which is why the check is here and the NewApi
        // lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (expanded) {
                // Expanded shows the down-arrow drawable turned 180 degrees; collapsed shows the
                // right-arrow drawable unrotated.
                arrow.setRotation(180);
                arrow.setImageResource(R.drawable.selector_arrow_down);
            } else {
                arrow.setRotation(0);
                arrow.setImageResource(R.drawable.selector_arrow_right);
            }
        }

    }

    /**
     * Animates the arrow when the expansion state toggles.
     */
    @Override
    public void onExpansionToggled(boolean expand) {
        super.onExpansionToggled(expand);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation;
            if (expand) { // rotate counterclockwise
                // Both animations end at 0 degrees and pivot on the view's centre (0.5 of its own
                // width and height), so only the starting angle sets the direction.
                rotateAnimation = new RotateAnimation(180,
                        0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
            } else { // rotate clockwise
                rotateAnimation = new RotateAnimation(-180,
                        0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
            }

            rotateAnimation.setDuration(200);
            // Fill-after keeps the last frame once the 200 ms animation ends, instead of snapping
            // back to the start angle.
            rotateAnimation.setFillAfter(true);
            arrow.startAnimation(rotateAnimation);
        }
    }
}
