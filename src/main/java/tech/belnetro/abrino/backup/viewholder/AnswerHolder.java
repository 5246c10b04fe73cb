/*
 * Child row of an expandable list: the constructor looks up the answer text view once, and
 * setAnswerText writes into it each time the row is bound.
 */
package tech.belnetro.abrino.backup.viewholder;

import android.view.View;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.customView.CustomTextView;

public class AnswerHolder extends ChildViewHolder {

    private CustomTextView answerText;

    public AnswerHolder(View itemView) {
        super(itemView);
        answerText=(CustomTextView) itemView.findViewById(R.id.txtQuestionAnswer);
    }

    public void setAnswerText(String answerText){
        this.answerText.setText(answerText);
    }
}
