/*
 * Shows the stored operator's account screen, with name, phone and contract text read from shared
 * preferences and the contract's administrator fetched from the server at creation. Buttons open
 * the system location settings, or fetch the operator's schedule link and open it. A spinner picks
 * a language, which rewrites the resource configuration and reopens MenuActivity. Each request
 * opens with onPreStartConnection and ends in stopRefreshing on both success and error. Views must
 * be bound by ButterKnife before any method that touches them runs.
 */
package pw.brimelin.qxqcalidad;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.devspark.robototextview.widget.RobotoButton;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.qxqcalidad.utils.BaseActivity;
import pw.brimelin.qxqcalidad.utils.Connections;
import pw.brimelin.qxqcalidad.utils.Functions;
import pw.brimelin.qxqcalidad.utils.PrefKeys;

public class AccountActivity extends BaseActivity {

    @BindView(R.id.gpsBT)
    RobotoButton gpsBT;
    @BindView(R.id.tvProfileName)
    TextView tvProfileName;
    @BindView(R.id.tvProfilePhone)
    TextView tvProfilePhone;
    @BindView(R.id.tvProfileCompany)
    TextView tvProfileCompany;
    @BindView(R.id.tvProfileLanguage)
    TextView tvProfileLanguage;
    @BindView(R.id.tvProfileContrata)
    TextView tvProfileContrata;
    @BindView(R.id.languageSpinner)
    Spinner languageSpinner;

    /**
     * Read in onCreate; supplies the displayed name, phone and contract description, and the phone
     * used in the schedule query.
     */
    SharedPreferences prefs;

    private ArrayAdapter<String> dataAdapterLanguage;
    private ArrayList<String> listLanguageSpinner;

    /**
     * This method creates all the objects in the view and defines the values of these.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setActionBar();
        // Must follow setContentView, because the views exist only after inflation, and must
        // precede setAccountDetails and populateLanguageSpinner, which use the bound fields.
        ButterKnife.bind(this);
        prefs = Functions.getPrefs(this);
        setAccountDetails();
        populateLanguageSpinner();
        // Asynchronous; the company field keeps its layout text until the response arrives.
        getContrataAdministrator();
    }

    /**
     * This method defines the views and the current information in the actionbar.
     */
    private void setActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getString(R.string.AccountActivity));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This method shows the account details stored in the preferences.
     */
    private void setAccountDetails() {
        // The second argument is shown when the key is absent, so an empty store shows the literal
        // placeholders.
        tvProfileName.setText(prefs.getString(PrefKeys.NOMBRE.toString(), "Nombre"));
        tvProfilePhone.setText(prefs.getString(PrefKeys.TELEFONO.toString(), "Telefono"));
        tvProfileContrata.setText(prefs.getString(PrefKeys.DESCRIPCIONCONTRATA.toString(), "Contrata"));
    }

    /**
     * This method stops the refresh.
     */
    private void stopRefreshing() {
        // Shared by every response and error callback below to pair each onPreStartConnection
        // call.
        onConnectionFinished();
    }

    @OnClick(R.id.gpsBT)
    public void openSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * This method fills the languageSpinner and changes the language when a value is selected.
     */
    private void populateLanguageSpinner() {
        listLanguageSpinner = new ArrayList<>();
        // Index 0 is a prompt, not a language; a Spinner reports position 0 once it is first laid
        // out, so this entry keeps the locale unchanged when the screen opens.
        listLanguageSpinner.add(getString(R.string.change_language));
        listLanguageSpinner.add(getString(R.string.spanish));
        listLanguageSpinner.add(getString(R.string.valencia));
        listLanguageSpinner.add(getString(R.string.catala));
        listLanguageSpinner.add(getString(R.string.english));
        dataAdapterLanguage = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listLanguageSpinner);
        dataAdapterLanguage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(dataAdapterLanguage);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // Positions follow the list order above: 1 gives "es", 2 and 3 both give "ca", and
                // 4 gives "en"; position 0 matches no case and does nothing.
                switch (position) {
                    case 1:
                        setLocale("es");
                        break;
                    case 2:
                        setLocale("ca");
                        break;
                    case 3:
                        setLocale("ca");
                        break;
                    case 4:
                        setLocale("en");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * This method defines the language of the text in the application.
     *
     * @param lang language of the application.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Applies the new locale to these Resources; text already on screen keeps its old
        // language.
        res.updateConfiguration(conf, dm);
        // Opening MenuActivity and finishing this one makes the next screen inflate its strings
        // under the new locale.
        Intent refresh = new Intent(this, MenuActivity.class);
        startActivity(refresh);
        finish();
    }

    @OnClick(R.id.downloadBT)
    public void openPDF() {
        // A non-null builder means the connectivity check failed and holds the alert to show; null
        // lets the request go ahead.
        AlertDialog.Builder builder = Functions.checkConnectionAndAlert(this);
        if (builder != null) {
            builder.show();
        } else {
            onPreStartConnection(getString(R.string.loading));
            // Filters operators by IMEI equal to Functions.getID and by Telefono equal to the
            // stored phone, URI-encoded so characters such as + survive; with no stored phone the
            // filter compares against an empty value.
            addToQueue(Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL + Connections.OPERARIOS + "?transform=true&filter%5B%5D=IMEI%2Ceq%2C" + Functions.getID(this)+"&filter%5B%5D=Telefono%2Ceq%2C"+Uri.encode(Functions.getPrefs(this).getString(PrefKeys.TELEFONO.toString(),"")), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Takes the first match's Horarios field; an empty result makes get(0)
                        // throw, and the catch turns that into the schedule error toast.
                        String pdf =((JSONObject) response.getJSONArray(Connections.OPERARIOS).get(0)).getString("Horarios");
                        stopRefreshing();
                        startActivity(Functions.openWeb(pdf));
                    } catch (Exception e) {
                        stopRefreshing();
                        Toast.makeText(getApplicationContext(), getString(R.string.error_schedule), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only closes the connection state; no message is shown.
                    stopRefreshing();
                }
            }, getApplicationContext()));
        }
    }

    /**
     * Fetches the contract whose IdContrata equals Functions.getContrata and shows its
     * Administrador in the company field; unlike openPDF it makes no connectivity check first.
     */
    private void getContrataAdministrator() {
        onPreStartConnection(getString(R.string.loading));
        addToQueue(Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL + Connections.CONTRATAS + "?transform=true&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getContrata(this), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray array = response.getJSONArray(Connections.CONTRATAS);
                    // An empty array leaves the company field unchanged instead of throwing.
                    if (array.length() != 0) {
                        String admin = array.getJSONObject(0).getString("Administrador");
                        tvProfileCompany.setText(admin);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try so the connection is closed whether parsing succeeded or
                // not.
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefreshing();
            }
        }, getApplicationContext()));
    }
}
