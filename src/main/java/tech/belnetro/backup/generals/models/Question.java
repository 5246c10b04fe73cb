/*
 * FAQ entry that Gson fills from the question and answer keys, and that ORMLite stores in the
 * questions table under a generated id. As a ParentListItem it gives the expandable list one
 * child, the answer, and it starts collapsed.
 */
package tech.belnetro.backup.generals.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collections;
import java.util.List;

/**
 * A FAQ item. In the FAQ list the question is the parent row and its answer the one child row.
 */
@DatabaseTable(tableName = "questions")
public class Question implements ParentListItem {

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField
    @SerializedName("question")
    private String question;

    @DatabaseField
    @SerializedName("answer")
    private String answer;

    public String getQuestion() {
        return question;
    }

    @Override
    public List<?> getChildItemList() {
        // singletonList is immutable and still holds one element when the answer is null.
        return Collections.singletonList(answer);
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
