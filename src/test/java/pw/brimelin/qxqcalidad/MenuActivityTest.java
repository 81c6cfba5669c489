/*
 * Drives the menu screen that sign-in opens, for three seeded devices. ANA and the inspector each
 * see two contratas, and NO_CONTRACT sees only a placeholder. Choosing a contrata and pressing a
 * button or menu item starts the matching screen and stores that contrata's id. Without contratas,
 * every action shows the contrata alert instead. assertItems compares the spinner's entries, and
 * assertStarted compares the activity started last.
 */
package pw.brimelin.qxqcalidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SpinnerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pw.brimelin.qxqcalidad.utils.Functions;
import pw.brimelin.qxqcalidad.utils.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

  @Rule
  public final ExternalResource backend = Screens.backend();

  @Test
  public void anOperarioPicksAnActiveContrataAndOpensEveryScreen() throws Exception {
    // Screens.menu signs in, builds the menu from the intent that sign-in started, and waits until
    // the contrata spinner has an adapter and no progress dialog shows.
    MenuActivity menu = Screens.menu(Screens.ANA, "600300400");
    assertEquals("Ana Operaria", menu.getSupportActionBar().getTitle());
    // Position 0 holds contrata id "10" and position 1 holds "11", as the later asserts show.
    assertItems(menu.spinnerContrata.getAdapter(), "Limpieza Hospital Norte", "Jardines Municipales");

    // Choosing position 1 and pressing the fichador button stores "11", both through
    // Functions.getContrata and under IDCONTRATA in the preferences.
    menu.spinnerContrata.setSelection(1);
    Screens.click(menu, R.id.fichadorBt);
    assertStarted(menu, ReaderActivity.class);
    assertEquals("11", Functions.getContrata(menu));
    assertEquals("11", Functions.getPrefs(menu).getString(PrefKeys.IDCONTRATA.toString(), null));

    // Going back to position 0 shows that the stored id follows the latest choice, "11" becoming
    // "10". The contrata's name travels as the "Contrata" extra.
    menu.spinnerContrata.setSelection(0);
    Screens.click(menu, R.id.consulaBt);
    Intent consulta = assertStarted(menu, ConsultaActivity.class);
    assertEquals("Limpieza Hospital Norte", consulta.getStringExtra("Contrata"));
    assertEquals("10", Functions.getContrata(menu));

    shadowOf(menu).clickMenuItem(R.id.action_help);
    assertStarted(menu, HelpActivity.class);
    shadowOf(menu).clickMenuItem(R.id.action_account);
    assertStarted(menu, AccountActivity.class);

    // Back is checked through the first category of the started intent, which must be
    // CATEGORY_HOME.
    menu.onBackPressed();
    assertEquals(Intent.CATEGORY_HOME,
        shadowOf(menu).getNextStartedActivity().getCategories().iterator().next());
  }

  @Test
  public void anInspectorGetsHisOwnContratas() throws Exception {
    // The inspector's device and phone load the same two names as ANA's, with id "11" at position
    // 1.
    MenuActivity menu = Screens.menu(Screens.INSPECTOR, "600100200");
    assertItems(menu.spinnerContrata.getAdapter(), "Limpieza Hospital Norte", "Jardines Municipales");
    menu.spinnerContrata.setSelection(1);
    Screens.click(menu, R.id.fichadorBt);
    assertEquals("11", Functions.getContrata(menu));
  }

  @Test
  public void withoutContratasEveryActionAsksForOne() throws Exception {
    MenuActivity menu = Screens.menu(Screens.NO_CONTRACT, "600700800");
    // Even without contratas the spinner holds one entry, the placeholder text. So a selection
    // exists, yet it must not count as a contrata.
    assertItems(menu.spinnerContrata.getAdapter(), "No hay contratas");
    // Both buttons and both menu items must each show contrata_error_body. Each alert is dismissed
    // so that the next check reads a new dialog.
    for (int button : new int[] {R.id.fichadorBt, R.id.consulaBt}) {
      Screens.click(menu, button);
      assertEquals(Screens.string(R.string.contrata_error_body), Screens.alert());
      Screens.alertDialog().dismiss();
    }
    for (int item : new int[] {R.id.action_help, R.id.action_account}) {
      shadowOf(menu).clickMenuItem(item);
      assertEquals(Screens.string(R.string.contrata_error_body), Screens.alert());
      Screens.alertDialog().dismiss();
    }
    // After all four blocked actions, no activity has been started.
    assertNull(shadowOf(menu).getNextStartedActivity());
  }

  /**
   * The count is checked first, so an adapter with too many or too few entries fails before any
   * indexing. Then each entry is compared by position with equals.
   */
  private static void assertItems(SpinnerAdapter adapter, String... items) {
    assertEquals(items.length, adapter.getCount());
    for (int i = 0; i < items.length; i++) {
      assertEquals(items[i], adapter.getItem(i));
    }
  }

  /**
   * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees the next
   * started activity. The intent is returned so that callers can check its extras.
   */
  private static Intent assertStarted(MenuActivity menu, Class<?> screen) {
    Intent next = shadowOf(menu).getNextStartedActivity();
    assertEquals(screen.getName(), next.getComponent().getClassName());
    return next;
  }
}
