/*
 * Main menu shown after login. It loads the active contratas linked to this device into a spinner,
 * and the reader, query, help and account screens open only while a real contrata is selected. A
 * selection is resolved by spinner position into the contratas list and saved with
 * Functions.setContrata, where later screens such as HelpActivity read it. Admins and operarios
 * read different relation tables, and the choice is made once when the list loads.
 */
package pw.brimelin.qxqcalidad;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.qxqcalidad.model.Contrata;
import pw.brimelin.qxqcalidad.utils.BaseActivity;
import pw.brimelin.qxqcalidad.utils.Connections;
import pw.brimelin.qxqcalidad.utils.Functions;
import pw.brimelin.qxqcalidad.utils.PrefKeys;

public class MenuActivity extends BaseActivity {
  @BindView(R.id.fichadorBt) Button fichadorBt;
  @BindView(R.id.consulaBt) Button consulaBt;
  @BindView(R.id.spinnerContrata) Spinner spinnerContrata;
  @BindView(R.id.contrataRelative) RelativeLayout contrataRelative;
  /**
   * Filled in the same order as listContrataSpinner, so spinner position i maps to
   * contratas.get(i).
   */
  ArrayList<Contrata> contratas = new ArrayList<>();
  /**
   * ID of the last contrata resolved by setContrata.
   */
  String contrataSelected;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_menu);
    ButterKnife.bind(this);
    setActionBar();
    // The list is fetched again every time the activity is created.
    populateContratasSpinner();
  }

  @OnClick(R.id.fichadorBt) public void openReader() {
    // setContrata both checks the selection and stores it, so ReaderActivity can rely on the saved
    // contrata.
    if (setContrata()) {
      startActivity(new Intent(getApplicationContext(), ReaderActivity.class));
    } else {
      selectContrataDialog();
    }
  }

  @OnClick(R.id.consulaBt) public void openConsulta() {
    if (setContrata()) {
      Intent intent = new Intent(getApplicationContext(), ConsultaActivity.class);
      // Passes the displayed name; the ID travels only through Functions.setContrata.
      intent.putExtra("Contrata", spinnerContrata.getSelectedItem().toString());
      startActivity(intent);
    } else {
      selectContrataDialog();
    }
  }

  /**
   * Example: with no rows loaded, the only item is the placeholder and this returns false. With
   * two contratas and position 1 selected, contratas.get(1).getId() is saved and this returns
   * true.
   */
  private boolean setContrata() {
    // Nothing selected while the list has not been loaded
    Object selected = spinnerContrata.getSelectedItem();
    // getSelectedItem is null until the listener attaches the adapter, and the placeholder entry
    // means the load returned no rows.
    if (selected == null || selected.toString().equals("No hay contratas")) {
      return false;
    } else {
      // Get selected contrata ID
      int pos = spinnerContrata.getSelectedItemPosition();
      contrataSelected = contratas.get(pos).getId();
      Functions.setContrata(getApplicationContext(), contrataSelected);
      Functions.getPrefs(this).edit().putString(PrefKeys.DESCRIPCIONCONTRATA.toString(), selected.toString()).commit();
      return true;
    }
  }

  private void setActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setHomeButtonEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(false);
      // The title is the name that LoginActivity stored under NOMBRE, or menu_title_app if none
      // was saved.
      actionBar.setTitle(Functions.getPrefs(this)
          .getString(PrefKeys.NOMBRE.toString(), getResources().getString(R.string.menu_title_app)));
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_mainmenu, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      // Help requires a contrata because HelpActivity's admin contact lookup reads it.
      case R.id.action_help:
        if (setContrata()) {
          startActivity(new Intent(getApplicationContext(), HelpActivity.class));
        } else {
          selectContrataDialog();
        }
      default:
        break;
    }
    // The account screen has the same requirement for a selected contrata.
    if (id == R.id.action_account) {
      if (setContrata()) {
        startActivity(new Intent(getApplicationContext(), AccountActivity.class));
      } else {
        selectContrataDialog();
      }
    }
    return super.onOptionsItemSelected(item);
  }

  private void selectContrataDialog() {
    // The modal shows contrata_error_body when no real contrata is selected.
    AlertDialog.Builder checkBuilder = Functions.getModal(R.string.contrata_error_body, this);
    checkBuilder.show();
  }

  @Override public void onBackPressed() { // To prevent the user to go back to the splash
    // window. Or otherwise close the app.
    Intent intent = new Intent(Intent.ACTION_MAIN);
    // As in LoginActivity, this leaves the menu in its task instead of finishing it.
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  private void stopRefreshing() {
    onConnectionFinished();
  }

  private void populateContratasSpinner() {
    onPreStartConnection(getString(R.string.loading));

    // Clearing first keeps a repeated load from appending duplicates and shifting the position
    // mapping.
    contratas.clear();

    // A fresh list object, which the adapter built at the end of this method wraps.
    listContrataSpinner = new ArrayList<>();

    final String mode;

    // The table name also names the array in the reply, which is why mode is final and reused
    // inside the listener.
    if (Functions.isAdmin(this)) {
      mode = "RelInspectoresContratas";
    } else {
      mode = "RelOperariosContratas";
    }

    // Filters rows by the device ID stored at login, Activa equal to 1 and IdTipoContrata equal to
    // 2.
    JsonObjectRequest contratasRequest = Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL
        + mode
        + "?transform=true&filter%5B%5D=IMEI%2Ceq%2C"
        + Functions.getID(this)
        + "&filter%5B%5D=Activa%2Ceq%2C1"
        + "&filter%5B%5D=IdTipoContrata%2Ceq%2C2", null,
        new Response.Listener<JSONObject>() {
          @Override public void onResponse(JSONObject response) {
            // Process the JSON
            try {
              JSONArray jsonArray = response.getJSONArray(mode);
              if (jsonArray.length() == 0) {
                // Placeholder text that setContrata recognises; contratas stays empty, so this
                // entry is never looked up by position.
                listContrataSpinner.add("No hay contratas");
              }
              for (int index = 0; index < jsonArray.length(); index++) {
                try {
                  // A record without Contrata or IdContrata throws here, before either list grows,
                  // so the two lists stay aligned.
                  contratas.add(
                      new Contrata(jsonArray.getJSONObject(index).getString("Contrata"),
                          jsonArray.getJSONObject(index).getString("IdContrata")));
                  listContrataSpinner.add(jsonArray.getJSONObject(index).getString("Contrata"));
                } catch (JSONException e) {
                  Log.e(Connections.TAG, e.toString());
                }
              }
              dataAdapterContrata.setDropDownViewResource(
                  android.R.layout.simple_spinner_dropdown_item);
              // The adapter is attached only after parsing; until then the spinner is empty and
              // every menu action shows the contrata dialog.
              spinnerContrata.setAdapter(dataAdapterContrata);
            } catch (JSONException e) {
              e.printStackTrace();
              stopRefreshing();
            }
            stopRefreshing();
          }
        }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        // On failure the spinner keeps no adapter, so the menu actions keep showing the contrata
        // dialog.
        stopRefreshing();
      }
    }, this.getApplicationContext());
    addToQueue(contratasRequest);
    // Creating adapter for spinner
    dataAdapterContrata =
        new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listContrataSpinner);
  }

  private ArrayList<String> listContrataSpinner;
  private ArrayAdapter<String> dataAdapterContrata;
}
