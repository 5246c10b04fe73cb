/*
 * Binds the four header views of SettingActivityView from a source view and clears them again on
 * unbind. The constructor writes straight into the target's package-visible fields and fails if an
 * id is missing or its view has a different type. unbind nulls the same four fields and drops the
 * target, so a second call throws IllegalStateException.
 */
package tech.belnetro.abrino.backup.activity.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.backup.R;

public class SettingActivityView_ViewBinding<T extends SettingActivityView> implements Unbinder {
  protected T target;

  public SettingActivityView_ViewBinding(T target, View source) {
    this.target = target;

    target.txtUserNameFamily = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserNameFamily'", TextView.class);
    target.fabViewProfile = Utils.findRequiredViewAsType(source, R.id.fab_view_profile, "field 'fabViewProfile'", FloatingActionButton.class);
    target.coordinatorLayoutPerson = Utils.findRequiredViewAsType(source, R.id.coordinateLayout_person, "field 'coordinatorLayoutPerson'", CoordinatorLayout.class);
    target.relPerson = Utils.findRequiredViewAsType(source, R.id.rel_person, "field 'relPerson'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already released by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtUserNameFamily = null;
    target.fabViewProfile = null;
    target.coordinatorLayoutPerson = null;
    target.relPerson = null;

    this.target = null;
  }
}
