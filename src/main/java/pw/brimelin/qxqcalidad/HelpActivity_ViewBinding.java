/*
 * Connects HelpActivity to its layout. The constructor finds the version text view and the five
 * buttons under source. It stores the text view in the activity's field and attaches click
 * listeners that call the matching activity methods. unbind undoes all of this, and calling it a
 * second time throws.
 */
package pw.brimelin.qxqcalidad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoTextView;

public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
  protected T target;

  /**
   * This field and the four below each keep one bound button, so unbind can detach that button's
   * listener.
   */
  private View view2131296442;

  private View view2131296359;

  private View view2131296642;

  private View view2131296300;

  private View view2131296647;

  @UiThread
  public HelpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or has another type, and the given
    // description names the field in the message.
    target.txVersion = Utils.findRequiredViewAsType(source, R.id.txVersion, "field 'txVersion'", RobotoTextView.class);
    view = Utils.findRequiredView(source, R.id.instructionBT, "method 'openInstructions'");
    view2131296442 = view;
    // DebouncingOnClickListener drops taps that arrive before the current click has been handled,
    // so a double tap does not start two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openInstructions();
      }
    });
    view = Utils.findRequiredView(source, R.id.conditionsBT, "method 'openConditions'");
    view2131296359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openConditions();
      }
    });
    view = Utils.findRequiredView(source, R.id.suggestBT, "method 'openSuggest'");
    view2131296642 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSuggest();
      }
    });
    view = Utils.findRequiredView(source, R.id.adminContactBT, "method 'sendMailContact'");
    view2131296300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMailContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.techContactBT, "method 'sendMailTech'");
    view2131296647 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMailTech();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call fails loudly instead of
    // silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txVersion = null;

    view2131296442.setOnClickListener(null);
    view2131296442 = null;
    view2131296359.setOnClickListener(null);
    view2131296359 = null;
    view2131296642.setOnClickListener(null);
    view2131296642 = null;
    view2131296300.setOnClickListener(null);
    view2131296300 = null;
    view2131296647.setOnClickListener(null);
    view2131296647 = null;

    // Clearing target marks the binding as spent for the guard above.
    this.target = null;
  }
}
