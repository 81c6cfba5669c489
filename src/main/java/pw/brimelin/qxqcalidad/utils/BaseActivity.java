package pw.brimelin.qxqcalidad.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Parent of every screen: one Volley queue for the whole app, a loading dialog shown while
 * requests run, and the keyboard helper.
 */
public class BaseActivity extends AppCompatActivity {

  private static RequestQueue requestQueue;

  private ProgressDialog progressDialog;

  /**
   * Shows the loading dialog with the given message; a second call while it shows keeps the one
   * dialog.
   */
  public void onPreStartConnection(String message) {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setCancelable(false);
    }
    progressDialog.setMessage(message);
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  /**
   * Ends the loading state; calling it when nothing is loading does nothing.
   */
  public void onConnectionFinished() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  public void addToQueue(Request request) {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(getApplicationContext());
    }
    requestQueue.add(request);
  }

  public void hideKeyboard() {
    View view = getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
}
