/*
 * Puts LoginActivity's ID label and phone field into the activity's fields and sends
 * activate-button clicks to onActivate. unbind clears both fields and the listener, and it throws
 * if called twice.
 */
package pw.brimelin.qxqcalidad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the activate button so unbind can remove its listener.
   */
  private View view2131296284;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.imeiTX = Utils.findRequiredViewAsType(source, R.id.imeiTX, "field 'imeiTX'", TextView.class);
    // Throws if telfED is missing or is not an EditText.
    target.telfED = Utils.findRequiredViewAsType(source, R.id.telfED, "field 'telfED'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activateBt, "method 'onActivate'");
    view2131296284 = view;
    // Debouncing drops repeated taps, so one activation sends one lookup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActivate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imeiTX = null;
    target.telfED = null;

    view2131296284.setOnClickListener(null);
    view2131296284 = null;

    this.target = null;
  }
}
