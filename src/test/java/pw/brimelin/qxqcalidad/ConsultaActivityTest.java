/*
 * Robolectric tests of the record-query screen, opened from the menu with the rule's backend
 * running. Dates are set through the real date-picker fragment, a search is started, and the
 * results are read by laying out the RecyclerView and collecting each row's date text. The tests
 * cover ordering, the type, location and state filters, the inspector's operario spinner, the
 * dialogs for bad date ranges, and a search after the spinners failed to load.
 */
package pw.brimelin.qxqcalidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ConsultaActivityTest {

  /**
   * The rule gives every test the same backend data, so the expected dates below are fixed.
   */
  @Rule
  public final ExternalResource backend = Screens.backend();

  @Test
  public void aRangeListsThisDevicesRecordsNewestFirstEndDayIncluded() throws Exception {
    ConsultaActivity consulta = open(Screens.ANA, "600300400");
    assertEquals(Screens.string(R.string.contrata_label) + " LIMPIEZA HOSPITAL NORTE",
        ((TextView) consulta.findViewById(R.id.chooseTX)).getText().toString());
    assertEquals(Arrays.asList("2026-11-10 07:05:00", "2026-11-05 18:40:00", "2026-11-03 09:15:00"),
        search(consulta, 1, 10));
    assertEquals(View.GONE, consulta.findViewById(R.id.datesRelative).getVisibility());
  }

  @Test
  public void elementLocationAndStateNarrowTheList() throws Exception {
    ConsultaActivity consulta = open(Screens.ANA, "600300400");
    // Each pair is a spinner id and the position to pick; the spinner goes back to 0 after each
    // search, so filters never stack.
    int[][] filters = {{R.id.spinnerType, 1}, {R.id.spinnerLocation, 1}, {R.id.spinnerState, 2}};
    List<List<String>> found = new ArrayList<>();
    for (int[] filter : filters) {
      // The action_repear item brings the form back before each new search.
      Shadows.shadowOf(consulta).clickMenuItem(R.id.action_repear);
      ((Spinner) consulta.findViewById(filter[0])).setSelection(filter[1]);
      found.add(search(consulta, 1, 10));
      ((Spinner) consulta.findViewById(filter[0])).setSelection(0);
    }
    assertEquals(Arrays.asList("2026-11-03 09:15:00"), found.get(0));
    assertEquals(Arrays.asList("2026-11-10 07:05:00", "2026-11-03 09:15:00"), found.get(1));
    assertEquals(Arrays.asList("2026-11-05 18:40:00"), found.get(2));
  }

  @Test
  public void anInspectorSeesTheOperarioHePicks() throws Exception {
    // An inspector gets the operario spinner; selecting one limits the search to that operario's
    // single record.
    ConsultaActivity consulta = open(Screens.INSPECTOR, "600100200");
    Spinner operarios = (Spinner) consulta.findViewById(R.id.spinnerOperario);
    assertEquals(View.VISIBLE, consulta.findViewById(R.id.operarioRelative).getVisibility());
    assertEquals("Luis Operario", operarios.getAdapter().getItem(2));
    operarios.setSelection(2);
    assertEquals(Arrays.asList("2026-11-05 12:00:00"), search(consulta, 1, 10));
  }

  @Test
  public void missingReversedAndEmptyRangesEachGetTheirDialog() throws Exception {
    ConsultaActivity consulta = open(Screens.ANA, "600300400");
    // With neither date set, the search shows the compulsoryDates dialog, and the negative button
    // closes it.
    Screens.click(consulta, R.id.searchBt);
    assertEquals(Screens.string(R.string.compulsoryDates), Screens.alert());
    Screens.answer(DialogInterface.BUTTON_NEGATIVE);

    // A start day after the end day gives error_in_dates and empties both fields.
    pick(consulta, R.id.startED, 10);
    pick(consulta, R.id.endED2, 1);
    Screens.click(consulta, R.id.searchBt);
    assertEquals(Screens.string(R.string.error_in_dates), Screens.alert());
    assertEquals("", ((EditText) consulta.findViewById(R.id.startED)).getText().toString());
    assertEquals("", ((EditText) consulta.findViewById(R.id.endED2)).getText().toString());
    Screens.answer(DialogInterface.BUTTON_NEGATIVE);

    // A valid range with no records lists nothing and shows search_not_found; the form stays
    // visible while the list container does not.
    assertTrue(search(consulta, 20, 25).isEmpty());
    assertEquals(Screens.string(R.string.search_not_found), Screens.alert());
    Screens.answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(View.VISIBLE, consulta.findViewById(R.id.datesRelative).getVisibility());
    assertFalse(consulta.findViewById(R.id.relativeRecycler).getVisibility() == View.VISIBLE);
  }

  @Test
  public void aSearchRunsUnfilteredWhenTheSpinnersFailedToLoad() throws Exception {
    MenuActivity menu = Screens.menu(Screens.ANA, "600300400");
    // The backend is stopped after the menu loads but before the query screen asks for its
    // spinners, so those requests fail.
    Screens.stopBackend();
    ConsultaActivity consulta = Screens.open(menu, 0, R.id.consulaBt, ConsultaActivity.class);
    Screens.idleUntil(() -> !Screens.loading());
    // Restarted before searching, so only the search reaches the backend; with no filter loaded it
    // returns all three records.
    Screens.startBackend();
    assertEquals(3, search(consulta, 1, 10).size());
  }

  private static ConsultaActivity open(String device, String phone) throws InterruptedException {
    MenuActivity menu = Screens.menu(device, phone);
    ConsultaActivity consulta = Screens.open(menu, 0, R.id.consulaBt, ConsultaActivity.class);
    // The state spinner's adapter is the sign that loading has finished; the loading check ensures
    // no request is still pending.
    Screens.idleUntil(() -> ((Spinner) consulta.findViewById(R.id.spinnerState)).getAdapter() != null
        && !Screens.loading());
    return consulta;
  }

  /** Taps a date field and picks that day of November 2026 in the date picker. */
  private static void pick(ConsultaActivity consulta, int field, int day) {
    // Tapping the field shows the date-picker fragment under the tag "datePicker".
    Screens.click(consulta, field);
    DialogFragment fragment =
        (DialogFragment) consulta.getSupportFragmentManager().findFragmentByTag("datePicker");
    DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
    // Month 10 is zero-based, so the field shows 11.
    dialog.updateDate(2026, 10, day);
    // The positive button runs onDateSet, which writes the day into the field.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Dismissed so that the next pick finds a new fragment under the same tag.
    fragment.dismiss();
    // Running the main looper finishes the dismissal and the text update before the next step.
    Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /** Searches from one day of November 2026 to another; gives the dates listed, top to bottom. */
  private static List<String> search(ConsultaActivity consulta, int from, int to)
      throws InterruptedException {
    pick(consulta, R.id.startED, from);
    pick(consulta, R.id.endED2, to);
    // Only the start field is checked; %02d pads single-digit days, as the picker writes them.
    assertEquals(String.format("%02d/11/2026", from),
        ((EditText) consulta.findViewById(R.id.startED)).getText().toString());
    Screens.click(consulta, R.id.searchBt);
    Screens.idleUntil(() -> !Screens.loading());
    RecyclerView list = (RecyclerView) consulta.findViewById(R.id.recycler_view);
    // The list is measured and laid out by hand in a 1000 by 5000 box, so every row exists as a
    // child to read.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1000, 5000);
    List<String> dates = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      dates.add(((TextView) list.getChildAt(i).findViewById(R.id.dateTX)).getText().toString());
    }
    // Every adapter item must have a child here, so no row is missed for lying outside the box.
    assertEquals(list.getAdapter().getItemCount(), dates.size());
    return dates;
  }
}
