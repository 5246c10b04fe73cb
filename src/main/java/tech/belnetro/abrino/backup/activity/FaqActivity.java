/*
 * Shows the FAQ list fetched from the API in a RecyclerView, with a progress bar while it loads
 * and a retry row when the fetch cannot complete. onCreate sets the layout, binds the views and
 * starts the first load, and the retry row runs the same load again.
 */
package tech.belnetro.abrino.backup.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.backup.R;
import tech.belnetro.abrino.backup.adapter.QuestionAdapter;
import tech.belnetro.backup.api.ApiClient;
import tech.belnetro.backup.response.QuestionResponse;
import tech.belnetro.backup.generals.models.Question;
import tech.belnetro.backup.generals.sync.NetworkUtils;
import tech.belnetro.backup.generals.sync.ToastUtils;

public class FaqActivity extends BaseActivity {
    @BindView(R.id.rclQuestionList)
    RecyclerView rclQuestionList;
    @BindView(R.id.linTryAgain)
    LinearLayout linTryAgain;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    List<Question> questions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // This class extends BaseActivity, whose setContentView does not wire the toolbar, so
        // initViews is called here. ButterKnife.bind must run before loadQuestions and the
        // listener below, because both use the bound fields.
        initViews();
        ButterKnife.bind(this);
        loadQuestions();
        linTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQuestions();
            }
        });
        setTitle(R.string.side_menu_faq);
        rclQuestionList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Without a connection, only the retry row is shown. An answer with result code 1 puts the
     * questions into a new adapter. Any other code shows the retry row and the server's message.
     * An answer with no body shows a toast but leaves the retry row hidden, and a failed call
     * shows the retry row.
     */
    public void loadQuestions() {
        if (NetworkUtils.isConnected()) {
            // The retry row is hidden while a request runs, so it cannot be tapped during that
            // request.
            progressBar.setVisibility(View.VISIBLE);
            linTryAgain.setVisibility(View.GONE);
            ApiClient.getInstance().getFaqList("android_backup", new Callback<QuestionResponse>() {
                @Override
                public void onResponse(Call<QuestionResponse> call, Response<QuestionResponse> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response != null && response.body() != null) {
                        if (response.body().getResultCode() == 1) {
                            questions = response.body().getQuestions();
                            QuestionAdapter adapter = new QuestionAdapter(questions);
                            rclQuestionList.setAdapter(adapter);
                            linTryAgain.setVisibility(View.GONE);
                        } else {
                            linTryAgain.setVisibility(View.VISIBLE);
                            ToastUtils.showToast(FaqActivity.this.getApplicationContext(), response.body().getMessage());
                        }
                    } else {
                        ToastUtils.showToast(FaqActivity.this.getApplicationContext(), getString(R.string.server_not_response));
                    }
                }

                @Override
                public void onFailure(Call<QuestionResponse> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    linTryAgain.setVisibility(View.VISIBLE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            linTryAgain.setVisibility(View.VISIBLE);
        }
    }
}
