/*
 * Connects DialogChangeProfile's view fields to the views in its layout and disconnects them
 * again. The constructor looks up each of the seven views by id in source, checks its type and
 * assigns it to the dialog's package-private field. unbind sets those fields back to null and
 * clears target. Calling unbind a second time throws.
 */
package tech.belnetro.abrino.backup.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.backup.R;

public class DialogChangeProfile_ViewBinding<T extends DialogChangeProfile> implements Unbinder {
  protected T target;

  public DialogChangeProfile_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is not in the layout or the view is not of the given
    // class; the quoted field name is used in that error message.
    target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
    target.edtFamily = Utils.findRequiredViewAsType(source, R.id.edt_family, "field 'edtFamily'", EditText.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.rdbFemale = Utils.findRequiredViewAsType(source, R.id.radio_female, "field 'rdbFemale'", RadioButton.class);
    target.rdbMale = Utils.findRequiredViewAsType(source, R.id.radio_male, "field 'rdbMale'", RadioButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a null value here means unbind has already
    // run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtName = null;
    target.edtFamily = null;
    target.edtEmail = null;
    target.btnRegister = null;
    target.progressBar = null;
    target.rdbFemale = null;
    target.rdbMale = null;

    this.target = null;
  }
}
