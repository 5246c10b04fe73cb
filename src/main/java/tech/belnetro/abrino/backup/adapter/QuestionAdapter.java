/*
 * Shows questions as expandable parent rows with their answers as child rows, using
 * ExpandableRecyclerAdapter from the expandablerecyclerview library. The four abstract callbacks
 * forward to typed create and bind methods. Parents get a QuestionHolder from
 * adapter_question_parent and children an AnswerHolder from adapter_question_child. The
 * constructor's list supplies the parent items, and each child row shows the toString text of its
 * item.
 */
package tech.belnetro.abrino.backup.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.List;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.viewholder.AnswerHolder;
import tech.belnetro.abrino.backup.viewholder.QuestionHolder;
import tech.belnetro.backup.generals.models.Question;

public class QuestionAdapter extends ExpandableRecyclerAdapter {
    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parent) {
        return createParentViewHolder(parent);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int position, Object childListItem) {
        // The cast holds because onCreateChildViewHolder only returns AnswerHolder instances.
        bindChildViewHolder((AnswerHolder) childViewHolder, position, childListItem);
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // The same pairing applies to parents: their holders always come from
        // createParentViewHolder.
        bindParentViewHolder((QuestionHolder) parentViewHolder, position, parentListItem);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        return createChildViewHolder(parent);
    }

    public QuestionAdapter(List parentItemList) {
        super(parentItemList);
    }

    public QuestionHolder createParentViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_question_parent, parent, false);
        return new QuestionHolder(view);
    }

    public AnswerHolder createChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_question_child, parent, false);
        return new AnswerHolder(view);
    }

    /**
     * Parent items are cast to Question here, so the constructor's list must contain only Question
     * objects, or binding throws ClassCastException.
     */
    public void bindParentViewHolder(QuestionHolder parentViewHolder, int position, ParentListItem parentListItem) {
        parentViewHolder.bind((Question) parentListItem);
    }

    public void bindChildViewHolder(AnswerHolder childViewHolder, int position, Object childListItem) {
        childViewHolder.setAnswerText(childListItem.toString());
    }

}
