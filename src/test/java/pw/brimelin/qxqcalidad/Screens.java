package pw.brimelin.qxqcalidad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pw.brimelin.qxqcalidad.utils.Connections;

/**
 * Test support: the backend stand-in, the paused main looper, and sign-in and the menu as a user
 * goes through them.
 */
final class Screens {

  static final String INSPECTOR = "a1b2c3d4e5f60001";
  static final String ANA = "a1b2c3d4e5f60002";
  static final String LUIS = "a1b2c3d4e5f60003";
  static final String NO_CONTRACT = "a1b2c3d4e5f60004";

  private static Process backend;

  private Screens() {
  }

  /** Runs each test against the stand-in, started with a fresh copy of its seed data. */
  static ExternalResource backend() {
    return new ExternalResource() {
      @Override
      protected void before() throws Exception {
        startBackend();
      }

      @Override
      protected void after() {
        try {
          stopBackend();
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
      }
    };
  }

  /** Starts the stand-in with a fresh copy of its seed data. */
  static void startBackend() throws Exception {
    URI uri = URI.create(Connections.BASE_URL_ROOT);
    backend = new ProcessBuilder("python3", System.getProperty("backend.server"),
        String.valueOf(uri.getPort())).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/backend.log"))).start();
    for (int i = 0; i < 200; i++) {
      try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
        return;
      } catch (IOException e) {
        Thread.sleep(25);
      }
    }
    fail("the backend stand-in did not start");
  }

  static void stopBackend() throws InterruptedException {
    backend.destroy();
    backend.waitFor();
  }

  /** The rows of a table that the stand-in holds now. */
  static JSONArray rows(String table) throws IOException, JSONException {
    try (InputStream in = new URL(Connections.BASE_URL + table).openStream()) {
      return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray(table);
    }
  }

  /** Runs the main looper until done holds, while Volley's answers come in. */
  static void idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      shadowOf(getMainLooper()).idle();
      if (done.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    fail("timed out");
  }

  static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(getMainLooper()).idle();
  }

  static boolean loading() {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog instanceof ProgressDialog && dialog.isShowing()) {
        return true;
      }
    }
    return false;
  }

  /** The message of the newest alert on screen, or null. */
  static String alert() {
    AlertDialog dialog = alertDialog();
    return dialog == null ? null : shadowOf(dialog).getMessage().toString();
  }

  /** Taps a button of the newest alert on screen. */
  static void answer(int button) {
    alertDialog().getButton(button).performClick();
    shadowOf(getMainLooper()).idle();
  }

  static AlertDialog alertDialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      Dialog dialog = shown.get(i);
      if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
        return (AlertDialog) dialog;
      }
    }
    return null;
  }

  static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  static void setDevice(String id) {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, id);
  }

  /** Signs in on the login screen; gives the screen, once its lookup has answered. */
  static LoginActivity signIn(String device, String phone) throws InterruptedException {
    setDevice(device);
    final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((EditText) login.findViewById(R.id.telfED)).setText(phone);
    click(login, R.id.activateBt);
    idleUntil(() -> !loading());
    return login;
  }

  /** Signs in, then opens the menu that sign-in starts, once its contratas are loaded. */
  static MenuActivity menu(String device, String phone) throws InterruptedException {
    Intent next = shadowOf(signIn(device, phone)).getNextStartedActivity();
    assertNotNull("sign-in opens the menu", next);
    final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
    idleUntil(() -> menu.spinnerContrata.getAdapter() != null && !loading());
    return menu;
  }

  /** Picks the contrata at position in the menu and opens the screen that a button or item starts. */
  static <T extends Activity> T open(MenuActivity menu, int position, int action, Class<T> screen) {
    menu.spinnerContrata.setSelection(position);
    if (menu.findViewById(action) != null) {
      click(menu, action);
    } else {
      shadowOf(menu).clickMenuItem(action);
    }
    Intent next = shadowOf(menu).getNextStartedActivity();
    assertNotNull("the menu opens the screen", next);
    return Robolectric.buildActivity(screen, next).setup().get();
  }
}
