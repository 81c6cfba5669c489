/*
 * Robolectric tests of the account screen, each opened from the menu for a given device and phone
 * with the JUnit rule's backend running around the test. They check the profile texts filled from
 * the backend, the intents that the location and schedule buttons start, and that picking a
 * language finishes the screen and starts the menu in that language.
 */
package pw.brimelin.qxqcalidad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

  /**
   * The rule from Screens.backend() wraps each test, so every test starts with the same backend
   * data.
   */
  @Rule
  public final ExternalResource backend = Screens.backend();

  @Test
  public void theAccountShowsTheOperarioAndOpensSettingsAndSchedule() throws Exception {
    // The helper waits until loading ends, so the profile texts below are already filled.
    AccountActivity account = open(Screens.ANA, "600300400");
    assertEquals("Ana Operaria", text(account, R.id.tvProfileName));
    assertEquals("600300400", text(account, R.id.tvProfilePhone));
    assertEquals("Servicios Norte S.L.", text(account, R.id.tvProfileCompany));
    assertEquals("Limpieza Hospital Norte", text(account, R.id.tvProfileContrata));

    // The location button starts the system's location-settings screen directly, with no backend
    // request.
    Screens.click(account, R.id.gpsBT);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
        shadowOf(account).getNextStartedActivity().getAction());

    // The schedule link comes back from the backend first, so the test polls until an intent has
    // been queued and then reads its data.
    Screens.click(account, R.id.downloadBT);
    Screens.idleUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
    assertEquals("https://qxq.example/horarios/ana.pdf",
        shadowOf(account).getNextStartedActivity().getDataString());
  }

  @Test
  public void anOperarioWithoutScheduleGetsTheScheduleError() throws Exception {
    // For this device the schedule request ends with no link, so the screen shows the
    // error_schedule toast and starts nothing.
    AccountActivity account = open(Screens.LUIS, "+34 600500600");
    Screens.click(account, R.id.downloadBT);
    Screens.idleUntil(() -> !Screens.loading());
    assertEquals(Screens.string(R.string.error_schedule), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void eachLanguageRestartsAtTheMenuInThatLanguage() throws Exception {
    AccountActivity account = open(Screens.ANA, "600300400");
    Intent again = account.getIntent();
    // Index 0 is never used: the loop starts at 1 because the spinner already rests on position 0,
    // and selecting that again would not fire a change.
    String[] help = {null, "Ayuda", "Ajuda", "Ajuda", "Help"};
    for (int position = 1; position < help.length; position++) {
      ((Spinner) account.findViewById(R.id.languageSpinner)).setSelection(position);
      // Choosing a language finishes the account screen, so the test waits for that before reading
      // the started intent.
      Screens.idleUntil(account::isFinishing);
      Intent next = shadowOf(account).getNextStartedActivity();
      assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
      // Building the menu from that intent and reading help_menu shows the new locale is in effect
      // there.
      MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
      assertEquals(help[position], menu.getString(R.string.help_menu));
      // The finished screen cannot be reused, so a fresh one is built from the first intent for
      // the next language.
      account = Robolectric.buildActivity(AccountActivity.class, again).setup().get();
    }
  }

  /**
   * Opens the account through the menu's action_account item and waits until no request is
   * loading.
   */
  private static AccountActivity open(String device, String phone) throws InterruptedException {
    AccountActivity account = Screens.open(Screens.menu(device, phone), 0, R.id.action_account,
        AccountActivity.class);
    Screens.idleUntil(() -> !Screens.loading());
    return account;
  }

  private static String text(AccountActivity account, int id) {
    return ((TextView) account.findViewById(id)).getText().toString();
  }
}
