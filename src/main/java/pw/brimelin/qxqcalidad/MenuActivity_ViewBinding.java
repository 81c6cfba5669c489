/*
 * Connects a MenuActivity to its views. The constructor finds two buttons, a spinner and a
 * relative layout inside the source view, stores them in the target's fields, and attaches
 * debounced click listeners that call openReader and openConsulta. unbind then clears those
 * fields, detaches both listeners and drops the target.
 */
package pw.brimelin.qxqcalidad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MenuActivity_ViewBinding<T extends MenuActivity> implements Unbinder {
  protected T target;

  private View view2131296403;

  private View view2131296360;

  @UiThread
  public MenuActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, for the error raised when the id is not
    // in the layout.
    view = Utils.findRequiredView(source, R.id.fichadorBt, "field 'fichadorBt' and method 'openReader'");
    target.fichadorBt = Utils.castView(view, R.id.fichadorBt, "field 'fichadorBt'", Button.class);
    // The button view is kept here so unbind can remove the listener from the same view it was set
    // on.
    view2131296403 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openReader();
      }
    });
    view = Utils.findRequiredView(source, R.id.consulaBt, "field 'consulaBt' and method 'openConsulta'");
    target.consulaBt = Utils.castView(view, R.id.consulaBt, "field 'consulaBt'", Button.class);
    view2131296360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openConsulta();
      }
    });
    target.spinnerContrata = Utils.findRequiredViewAsType(source, R.id.spinnerContrata, "field 'spinnerContrata'", Spinner.class);
    target.contrataRelative = Utils.findRequiredViewAsType(source, R.id.contrataRelative, "field 'contrataRelative'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind nulls target at the end, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fichadorBt = null;
    target.consulaBt = null;
    target.spinnerContrata = null;
    target.contrataRelative = null;

    view2131296403.setOnClickListener(null);
    view2131296403 = null;
    view2131296360.setOnClickListener(null);
    view2131296360 = null;

    this.target = null;
  }
}
