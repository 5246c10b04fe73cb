/*
 * ButterKnife binding for FaqActivity: the constructor looks up each annotated view by id and
 * casts it to its field's type, failing with a message that names the field if a required view is
 * missing. unbind clears those fields and the target, and a second call throws.
 */
package tech.belnetro.abrino.backup.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.backup.R;

public class FaqActivity_ViewBinding<T extends FaqActivity> implements Unbinder {
  protected T target;

  public FaqActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rclQuestionList = Utils.findRequiredViewAsType(source, R.id.rclQuestionList, "field 'rclQuestionList'", RecyclerView.class);
    target.linTryAgain = Utils.findRequiredViewAsType(source, R.id.linTryAgain, "field 'linTryAgain'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rclQuestionList = null;
    target.linTryAgain = null;
    target.progressBar = null;

    this.target = null;
  }
}
