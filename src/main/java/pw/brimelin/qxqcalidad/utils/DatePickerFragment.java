/*
 * A date-picker dialog that opens on today's date and, on confirm, writes the chosen day into the
 * EditText it was built with. The fragment is its own listener, so the picker's positive button
 * calls onDateSet.
 */
package pw.brimelin.qxqcalidad.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker that writes the chosen date into the given field as dd/MM/yyyy.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

  private final EditText editText;

  public DatePickerFragment(EditText editText) {
    this.editText = editText;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Calendar today = Calendar.getInstance();
    // Calendar months run from 0, the same as the picker's, so today's month passes through
    // unchanged.
    return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
        today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    // The picker's month is zero-based, hence month + 1: day 5 with month 0 writes "05/01/"
    // followed by the four-digit year.
    editText.setText(String.format(Locale.ENGLISH, "%02d/%02d/%04d", day, month + 1, year));
  }
}
