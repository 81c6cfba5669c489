/*
 * Connects AccountActivity's annotated fields and click methods to the inflated layout. The
 * constructor looks up each view by id, casts it and assigns it to the target, then attaches
 * debounced click listeners that call openSettings and openPDF. The two clickable views are kept
 * in fields so that unbind can detach their listeners. unbind then nulls every bound field and the
 * target, and a second call throws IllegalStateException.
 */
package pw.brimelin.qxqcalidad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoButton;

public class AccountActivity_ViewBinding<T extends AccountActivity> implements Unbinder {
  protected T target;

  private View view2131296414;

  private View view2131296388;

  @UiThread
  public AccountActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.gpsBT, "field 'gpsBT' and method 'openSettings'");
    target.gpsBT = Utils.castView(view, R.id.gpsBT, "field 'gpsBT'", RobotoButton.class);
    view2131296414 = view;
    // DebouncingOnClickListener drops fast repeat taps, so a double tap runs the target method
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
    target.tvProfileName = Utils.findRequiredViewAsType(source, R.id.tvProfileName, "field 'tvProfileName'", TextView.class);
    target.tvProfilePhone = Utils.findRequiredViewAsType(source, R.id.tvProfilePhone, "field 'tvProfilePhone'", TextView.class);
    target.tvProfileCompany = Utils.findRequiredViewAsType(source, R.id.tvProfileCompany, "field 'tvProfileCompany'", TextView.class);
    target.tvProfileLanguage = Utils.findRequiredViewAsType(source, R.id.tvProfileLanguage, "field 'tvProfileLanguage'", TextView.class);
    target.tvProfileContrata = Utils.findRequiredViewAsType(source, R.id.tvProfileContrata, "field 'tvProfileContrata'", TextView.class);
    target.languageSpinner = Utils.findRequiredViewAsType(source, R.id.languageSpinner, "field 'languageSpinner'", Spinner.class);
    // downloadBT has no field in the activity, so only its click method is bound.
    view = Utils.findRequiredView(source, R.id.downloadBT, "method 'openPDF'");
    view2131296388 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPDF();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks bindings already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gpsBT = null;
    target.tvProfileName = null;
    target.tvProfilePhone = null;
    target.tvProfileCompany = null;
    target.tvProfileLanguage = null;
    target.tvProfileContrata = null;
    target.languageSpinner = null;

    // Detaching the listeners drops their references to target, so the activity can be collected.
    view2131296414.setOnClickListener(null);
    view2131296414 = null;
    view2131296388.setOnClickListener(null);
    view2131296388 = null;

    this.target = null;
  }
}
