package pw.brimelin.qxqcalidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pw.brimelin.qxqcalidad.utils.Functions;
import pw.brimelin.qxqcalidad.utils.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

  @Rule
  public final ExternalResource backend = Screens.backend();

  @Test
  public void signInStoresTheOperarioAndOpensTheMenuNowAndOnTheNextStart() throws Exception {
    // signIn sets LUIS as the device's ANDROID_ID, types the phone, taps activate and waits until
    // no progress dialog shows, so the lookup has answered before the asserts run.
    LoginActivity login = Screens.signIn(Screens.LUIS, "+34 600500600");
    assertEquals(Screens.LUIS, ((TextView) login.findViewById(R.id.imeiTX)).getText().toString());
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());

    SharedPreferences prefs = Functions.getPrefs(login);
    assertEquals(Screens.LUIS, prefs.getString(PrefKeys.ID.toString(), null));
    assertEquals("+34 600500600", prefs.getString(PrefKeys.TELEFONO.toString(), null));
    assertEquals("1", prefs.getString(PrefKeys.IDEMPRESA.toString(), null));
    assertEquals("Luis Operario", prefs.getString(PrefKeys.NOMBRE.toString(), null));
    assertEquals(2, prefs.getInt(PrefKeys.PERFIL.toString(), 0));
    assertTrue(prefs.getBoolean(PrefKeys.LOGUEADO.toString(), false));

    // With the preferences left by the sign-in above, a fresh login screen starts the menu from
    // setup alone, with no tap.
    LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertEquals(MenuActivity.class.getName(),
        shadowOf(again).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aPhoneOfAnotherDeviceOrNoneIsNotFound() throws Exception {
    // "600300400" is the phone that ANA's device signs in with elsewhere, so it belongs to another
    // device. The empty string covers a phone that was never typed. Both must give the same alert.
    for (String phone : new String[] {"600300400", ""}) {
      LoginActivity login = Screens.signIn(Screens.LUIS, phone);
      assertEquals(Screens.string(R.string.employee_not_found), Screens.alert());
      assertNull(shadowOf(login).getNextStartedActivity());
      assertFalse(Functions.getPrefs(login).getBoolean(PrefKeys.LOGUEADO.toString(), false));
      // Dismissing the alert stops the next pass from reading this dialog, because alertDialog
      // only returns a dialog that is showing.
      Screens.alertDialog().dismiss();
    }
  }

  @Test
  public void withoutTheBackendActivateEndsLoadingAndStays() throws Exception {
    Screens.stopBackend();
    LoginActivity login = Screens.signIn(Screens.LUIS, "+34 600500600");
    assertNull(shadowOf(login).getNextStartedActivity());
    Screens.startBackend();
  }
}
