/*
 * Connects GotoAbrinoFileDialog's three text views to its layout and disconnects them again. The
 * constructor looks up each view by id in source, checks it is a TextView and assigns it to the
 * dialog's field. unbind sets those fields back to null and clears target, and a second call
 * throws.
 */
package tech.belnetro.abrino.backup.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.backup.R;

public class GotoAbrinoFileDialog_ViewBinding<T extends GotoAbrinoFileDialog> implements Unbinder {
  protected T target;

  public GotoAbrinoFileDialog_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name if the id is missing or the view is
    // not a TextView.
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
    target.txtAction = Utils.findRequiredViewAsType(source, R.id.txtAction, "field 'txtAction'", TextView.class);
    target.txtCancel = Utils.findRequiredViewAsType(source, R.id.txtCancel, "field 'txtCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtDescription = null;
    target.txtAction = null;
    target.txtCancel = null;

    this.target = null;
  }
}
