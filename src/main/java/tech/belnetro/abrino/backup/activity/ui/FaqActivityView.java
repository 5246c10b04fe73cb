/*
 * Shows the FAQ screen as a titled vertical RecyclerView whose adapter a subclass supplies.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.activity.BaseActivity;

public class FaqActivityView extends BaseActivity {
    RecyclerView questionList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initViews();
        questionList = (RecyclerView)findViewById(R.id.rclQuestionList);
        setTitle(R.string.side_menu_faq);
        // Set here so the list can lay out as soon as a subclass gives it an adapter.
        questionList.setLayoutManager(new LinearLayoutManager(this));
    }

}
