/*
 * Links each annotated view field of a ProfileActivity to the view with the matching id inside the
 * source view, and clears those links again on unbind. The constructor does the lookups, so the
 * activity's view fields are usable only after it runs. unbind works once and throws
 * IllegalStateException on a second call.
 */
package tech.belnetro.abrino.backup.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.backup.R;

public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * findRequiredViewAsType throws, naming the quoted field, when an id is absent from the source
   * or the view has another type. A layout lacking any of these ids therefore fails here, at
   * binding time, rather than at first use.
   */
  public ProfileActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.coordinatorLayoutPerson = Utils.findRequiredViewAsType(source, R.id.coordinateLayout_person, "field 'coordinatorLayoutPerson'", CoordinatorLayout.class);
    target.relPerson = Utils.findRequiredViewAsType(source, R.id.rel_person, "field 'relPerson'", RelativeLayout.class);
    target.fabViewProfile = Utils.findRequiredViewAsType(source, R.id.fab_edit_profile, "field 'fabViewProfile'", FloatingActionButton.class);
    target.txtUsername = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUsername'", TextView.class);
    target.linUserInfo = Utils.findRequiredViewAsType(source, R.id.lin_user_info, "field 'linUserInfo'", LinearLayout.class);
    target.txtNameFamily = Utils.findRequiredViewAsType(source, R.id.txtNameFamily, "field 'txtNameFamily'", TextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", TextView.class);
    target.txtSex = Utils.findRequiredViewAsType(source, R.id.txtSex, "field 'txtSex'", TextView.class);
    target.txtAccountStatus = Utils.findRequiredViewAsType(source, R.id.txtAccountType, "field 'txtAccountStatus'", TextView.class);
    target.txtStartTime = Utils.findRequiredViewAsType(source, R.id.txtStartTime, "field 'txtStartTime'", TextView.class);
    target.txtEndTime = Utils.findRequiredViewAsType(source, R.id.txtEndTime, "field 'txtEndTime'", TextView.class);
    target.txtStorageUsage = Utils.findRequiredViewAsType(source, R.id.txtStorageUsage, "field 'txtStorageUsage'", TextView.class);
    target.linTryAgain = Utils.findRequiredViewAsType(source, R.id.lin_try_again, "field 'linTryAgain'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.linContent = Utils.findRequiredViewAsType(source, R.id.linContent, "field 'linContent'", LinearLayout.class);
  }

  /**
   * Nulls the same set of fields the constructor filled, so the binding stops holding the views.
   * Any field added to the constructor must be cleared here as well.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.coordinatorLayoutPerson = null;
    target.relPerson = null;
    target.fabViewProfile = null;
    target.txtUsername = null;
    target.linUserInfo = null;
    target.txtNameFamily = null;
    target.txtEmail = null;
    target.txtSex = null;
    target.txtAccountStatus = null;
    target.txtStartTime = null;
    target.txtEndTime = null;
    target.txtStorageUsage = null;
    target.linTryAgain = null;
    target.progressBar = null;
    target.linContent = null;

    // Clearing target last marks this binding as spent for the guard above.
    this.target = null;
  }
}
