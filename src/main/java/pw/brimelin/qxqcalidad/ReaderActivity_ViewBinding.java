/*
 * Puts ReaderActivity's camera, form and GPS views into the activity's fields and sends the clicks
 * of the skip, photos and send buttons to skipQR, onFAB and sendRegistry. unbind clears the fields
 * and listeners, and it throws if called twice.
 */
package pw.brimelin.qxqcalidad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;

/**
 * Generic over T so the same binding also serves subclasses of ReaderActivity; the constructor
 * binds everything at once, and unbind undoes it.
 */
public class ReaderActivity_ViewBinding<T extends ReaderActivity> implements Unbinder {
  /**
   * Set to null only by unbind; that null is what makes a second unbind throw.
   */
  protected T target;

  /**
   * Kept apart from target's fields so unbind can still reach the view and remove its listener
   * after the fields are nulled.
   */
  private View sendB;

  private View skipQRBt;

  /**
   * The only reference to this view, since fabImage binds a method and no field.
   */
  private View fabImage;

  /**
   * Each findRequired call fails with an exception naming its description string when source holds
   * no view with that id or the view has another type.
   */
  @UiThread
  public ReaderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'surfaceView'", SurfaceView.class);
    target.apuntaTX = Utils.findRequiredViewAsType(source, R.id.apuntaTX, "field 'apuntaTX'", RobotoTextView.class);
    target.camaraLayout = Utils.findRequiredViewAsType(source, R.id.camaraLayout, "field 'camaraLayout'", RelativeLayout.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttonsLayout, "field 'buttonsLayout'", RelativeLayout.class);
    // Looked up once and used for both the field cast and the listener, which is why the
    // description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.sendB, "field 'sendB' and method 'sendRegistry'");
    target.sendB = Utils.castView(view, R.id.sendB, "field 'sendB'", RobotoButton.class);
    sendB = view;
    // The debouncing listener drops a click that arrives before the main thread has handled the
    // previous one, so one tap sends once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendRegistry();
      }
    });
    target.gpsTX = Utils.findRequiredViewAsType(source, R.id.gpsTX, "field 'gpsTX'", TextView.class);
    target.locationTX = Utils.findRequiredViewAsType(source, R.id.locationTX, "field 'locationTX'", TextView.class);
    target.locationIM = Utils.findRequiredViewAsType(source, R.id.locationIM, "field 'locationIM'", ImageView.class);
    target.spinnerLocation = Utils.findRequiredViewAsType(source, R.id.spinnerLocation, "field 'spinnerLocation'", Spinner.class);
    target.spinnerElement = Utils.findRequiredViewAsType(source, R.id.spinnerElement, "field 'spinnerElement'", Spinner.class);
    target.spinnerState = Utils.findRequiredViewAsType(source, R.id.spinnerState, "field 'spinnerState'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.skipQRBt, "field 'skipQRBt' and method 'skipQR'");
    target.skipQRBt = Utils.castView(view, R.id.skipQRBt, "field 'skipQRBt'", RobotoButton.class);
    skipQRBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipQR();
      }
    });
    target.selectedImagesTX = Utils.findRequiredViewAsType(source, R.id.selectedImagesTX, "field 'selectedImagesTX'", RobotoTextView.class);
    // Only the click goes to the activity, which has no field for this view.
    view = Utils.findRequiredView(source, R.id.fabImage, "method 'onFAB'");
    fabImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFAB();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local before the check, so the rest of the method works on the target being
    // released.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the views be released; after this the activity must not use these
    // fields.
    target.surfaceView = null;
    target.apuntaTX = null;
    target.camaraLayout = null;
    target.buttonsLayout = null;
    target.sendB = null;
    target.gpsTX = null;
    target.locationTX = null;
    target.locationIM = null;
    target.spinnerLocation = null;
    target.spinnerElement = null;
    target.spinnerState = null;
    target.skipQRBt = null;
    target.selectedImagesTX = null;

    // Removing the listeners drops the anonymous classes that hold target, so the views no longer
    // keep the activity reachable.
    sendB.setOnClickListener(null);
    sendB = null;
    skipQRBt.setOnClickListener(null);
    skipQRBt = null;
    fabImage.setOnClickListener(null);
    fabImage = null;

    // Cleared last, so a second unbind fails at the null check at the top.
    this.target = null;
  }
}
