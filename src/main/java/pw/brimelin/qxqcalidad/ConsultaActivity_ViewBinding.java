/*
 * Binds ConsultaActivity's annotated view fields and its search button click through ButterKnife,
 * and undoes that binding in unbind. The constructor looks up each view by id in the source view,
 * assigns it to the matching target field and wires searchBt to checkDates. unbind clears those
 * fields and the listener, and it can run only once.
 */
package pw.brimelin.qxqcalidad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoTextView;

public class ConsultaActivity_ViewBinding<T extends ConsultaActivity> implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  protected T target;

  /**
   * Kept only so that unbind can detach its click listener.
   */
  private View searchBt;

  @UiThread
  public ConsultaActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing or the
    // view has another type, so a layout mismatch fails at bind time.
    target.startED = Utils.findRequiredViewAsType(source, R.id.startED, "field 'startED'", EditText.class);
    target.endED = Utils.findRequiredViewAsType(source, R.id.endED2, "field 'endED'", EditText.class);
    target.relativeRecycler = Utils.findRequiredViewAsType(source, R.id.relativeRecycler, "field 'relativeRecycler'", RelativeLayout.class);
    target.relativeNotFound = Utils.findRequiredViewAsType(source, R.id.relativeTextNotFound, "field 'relativeNotFound'", RelativeLayout.class);
    target.datesRelative = Utils.findRequiredViewAsType(source, R.id.datesRelative, "field 'datesRelative'", RelativeLayout.class);
    target.operarioRelative = Utils.findRequiredViewAsType(source, R.id.operarioRelative, "field 'operarioRelative'", RelativeLayout.class);
    target.spinnerElement = Utils.findRequiredViewAsType(source, R.id.spinnerType, "field 'spinnerElement'", Spinner.class);
    target.spinnerLocation = Utils.findRequiredViewAsType(source, R.id.spinnerLocation, "field 'spinnerLocation'", Spinner.class);
    target.spinnerOperario = Utils.findRequiredViewAsType(source, R.id.spinnerOperario, "field 'spinnerOperario'", Spinner.class);
    target.spinnerState = Utils.findRequiredViewAsType(source, R.id.spinnerState, "field 'spinnerState'", Spinner.class);
    target.chooseTX = Utils.findRequiredViewAsType(source, R.id.chooseTX, "field 'chooseTX'", RobotoTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.searchBt, "method 'checkDates'");
    searchBt = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap starts a
    // single search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkDates();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails fast instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.startED = null;
    target.endED = null;
    target.relativeRecycler = null;
    target.relativeNotFound = null;
    target.datesRelative = null;
    target.operarioRelative = null;
    target.spinnerElement = null;
    target.spinnerLocation = null;
    target.spinnerOperario = null;
    target.spinnerState = null;
    target.chooseTX = null;

    // Removing the listener drops the button's reference to target.
    searchBt.setOnClickListener(null);
    searchBt = null;

    this.target = null;
  }
}
