/*
 * Screen that searches server records for the current contract within a date range, optionally
 * narrowed by element, location and state and, for admin users, by operario, then lists the
 * results. onCreate starts a chain of GET requests that fill the filter spinners one after another
 * (elements, then locations, then states). The loading state opens before the first request and
 * closes after the last one or on any error. Admins also get a separate operario request. The
 * search button validates the dates, and getRegistry then builds a filtered URL, appends parsed
 * Registry objects to registryList, sorts them and rebuilds the RecyclerView adapter; the repeat
 * menu item restores the search form through resetSearch.
 */
package pw.brimelin.qxqcalidad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.devspark.robototextview.widget.RobotoTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.qxqcalidad.model.Operario;
import pw.brimelin.qxqcalidad.model.Registry;
import pw.brimelin.qxqcalidad.utils.BaseActivity;
import pw.brimelin.qxqcalidad.utils.CellsAdapter;
import pw.brimelin.qxqcalidad.utils.Connections;
import pw.brimelin.qxqcalidad.utils.DatePickerFragment;
import pw.brimelin.qxqcalidad.utils.Functions;
import pw.brimelin.qxqcalidad.utils.PrefKeys;

/**
 * Requests go through BaseActivity's addToQueue, and each network flow is bracketed by
 * onPreStartConnection and onConnectionFinished (reached through stopRefreshing).
 */
public class ConsultaActivity extends BaseActivity {

    @BindView(R.id.startED) EditText startED;
    @BindView(R.id.endED2) EditText endED;
    @BindView(R.id.relativeRecycler) RelativeLayout relativeRecycler;
    @BindView(R.id.relativeTextNotFound) RelativeLayout relativeNotFound;
    @BindView(R.id.datesRelative) RelativeLayout datesRelative;
    @BindView(R.id.operarioRelative) RelativeLayout operarioRelative;
    @BindView(R.id.spinnerType) Spinner spinnerElement;
    @BindView(R.id.spinnerLocation) Spinner spinnerLocation;
    @BindView(R.id.spinnerOperario) Spinner spinnerOperario;
    @BindView(R.id.spinnerState) Spinner spinnerState;
    @BindView(R.id.chooseTX) RobotoTextView chooseTX;

    /**
     * Shared by every CellsAdapter created in setRecyclerView, by getRegistry (which appends to
     * it) and by resetSearch (which clears it). It is never reassigned, only mutated, so each new
     * adapter wraps the same list.
     */
    private List<Registry> registryList = new ArrayList<>();
    private RecyclerView recyclerView;
    private CellsAdapter mAdapter;

    private ActionBar actionBar;
    /**
     * Assigned in onCreateOptionsMenu; checkDates and resetSearch call setVisible on it, so they
     * rely on the menu having been created first.
     */
    private MenuItem actionRepeat;

    /**
     * Each spinner keeps its backing list and adapter as fields because the list is filled inside
     * an asynchronous response callback after the adapter has been built around it.
     */
    private ArrayList<String> listElementSpinner;
    private ArrayAdapter<String> dataAdapterElement;

    private ArrayList<String> listLocationSpinner;
    private ArrayAdapter<String> dataAdapterLocation;

    /**
     * listOperarioSpinner holds the user's own name at index 0 followed by the fetched names.
     * listOperarioJSON holds only the fetched Operario objects, so it runs one position behind the
     * spinner. Both stay null for non-admin users.
     */
    private ArrayList<String> listOperarioSpinner;
    private ArrayList<Operario> listOperarioJSON;
    private ArrayAdapter<String> dataAdapterOperario;

    private ArrayList<String> listStateSpinner;
    private ArrayAdapter<String> dataAdapterState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta);

        // Must run before anything below touches a bound view.
        ButterKnife.bind(this);

        //refresh options menu
        invalidateOptionsMenu();

        setActionBar();

        setRecyclerView();

        // This request runs alongside the element, location and state chain. It does not open the
        // loading state itself, but its error handler still closes it.
        if (Functions.isAdmin(this))
            populateOperarioSpinner();

        populateSpinners();

        // When extras exist, the Contrata string is uppercased and appended after a space to
        // chooseTX's current text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String chooseText = bundle.getString("Contrata").toUpperCase();
            chooseTX.setText(chooseTX.getText().toString() + " " + chooseText);
        }
    }


    /**
     * Populate Elements/Locations/State Spinners
     */
    private void populateSpinners() {
        // Only the element request starts here; locations and then states are requested in turn
        // from each previous response callback.
        populateElementSpinner();
    }


    /**
     * Set ActionBar parameters
     */
    private void setActionBar() {
        // getSupportActionBar returns null when the theme supplies no action bar, hence the guard.
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.ConsultaActivity));
        }
    }


    /**
     * Call DatePickers Fragment
     */
    private void showDatePicker(EditText edit) {
        // The fragment receives the EditText and is shown under the tag datePicker.
        DatePickerFragment newFragment = new DatePickerFragment(edit);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    /**
     * Config RecyclerView
     */
    public void setRecyclerView() {
        // Called again after each search or reset, so a fresh adapter is attached over
        // registryList each time instead of notifying the old one.
        recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new CellsAdapter(this, registryList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Populate the Elements spinner
     */
    public void populateElementSpinner() {
        // Opens the loading state, which stays up until populateStateSpinner's response or an
        // error anywhere in the chain closes it.
        onPreStartConnection(getString(R.string.loading));

        listElementSpinner = new ArrayList<>();
        // Index 0 is the no-filter entry; getRegistry adds an Elemento filter only when the
        // selection is above 0.
        listElementSpinner.add(getString(R.string.todos));

        // The query reads filter[]=IdEmpresa,eq,<company> and filter[]=IdContrata,eq,<stored
        // contract> in percent-encoded form. An unset contract preference sends an empty value.
        JsonObjectRequest elementRequest = Connections.makeJsonObjectRequest(
                Request.Method.GET,
                Connections.BASE_URL + "Elementos" + "?transform=true" +
                        "&filter%5B%5D=IdEmpresa%2Ceq%2C" + Functions.getCompanyID(this) +
                        "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getPrefs(this).getString(PrefKeys.IDCONTRATA.toString(), ""),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray elementsJsonList = response.getJSONArray("Elementos");
                            for (int i = 0; i < elementsJsonList.length(); i++) {
                                try {
                                    // Nombre is also the text getRegistry later sends as the
                                    // Elemento filter. A malformed entry is logged and skipped so
                                    // the rest still load.
                                    listElementSpinner.add(elementsJsonList.getJSONObject(i).getString("Nombre"));

                                } catch (JSONException e) {
                                    Log.e(Connections.TAG, e.toString());
                                }
                            }

                            // The adapter is attached only now, once the names are in its list.
                            dataAdapterElement.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerElement.setAdapter(dataAdapterElement);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even when the Elementos array is missing, so a bad body still moves
                        // the chain on; only a network error stops it.
                        populateLocationsSpinner();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Ends the loading state; locations and states are then never requested.
                        stopRefreshing();
                    }
                }, getApplicationContext());

        addToQueue(elementRequest);
        // Created after queueing but before any callback can run, because Volley delivers
        // responses later on the main thread. As a result, dataAdapterElement already exists when
        // onResponse uses it.
        dataAdapterElement = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listElementSpinner);
    }


    /**
     * Populate the Locations spinner
     */
    private void populateLocationsSpinner() {
        listLocationSpinner = new ArrayList<>();
        // Index 0 is the no-filter entry that getRegistry skips when building the Ubicacion
        // filter.
        listLocationSpinner.add(getString(R.string.all));

        JsonObjectRequest locationRequest = Connections.makeJsonObjectRequest(
                Request.Method.GET,
                Connections.BASE_URL + "Ubicaciones" + "?transform=true" +
                        "&filter%5B%5D=IdEmpresa%2Ceq%2C" + Functions.getCompanyID(this) +
                        "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getPrefs(this).getString(PrefKeys.IDCONTRATA.toString(), ""),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray locations = response.getJSONArray("Ubicaciones");
                            for (int i = 0; i < locations.length(); i++) {
                                try {
                                    listLocationSpinner.add(locations.getJSONObject(i).getString("Nombre"));

                                } catch (JSONException e) {
                                    Log.e(Connections.TAG, e.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            stopRefreshing();
                        }
                        // Reached after both success and a parse failure, passing the chain on to
                        // the state request.
                        populateStateSpinner();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Ends the loading state; the state request is then never sent.
                        stopRefreshing();
                    }
                }, getApplicationContext());

        addToQueue(locationRequest);
        // Unlike the element and state spinners, this adapter is bound to its spinner at once,
        // before the response fills the list.
        dataAdapterLocation = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listLocationSpinner);
        dataAdapterLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(dataAdapterLocation);
    }


    /**
     * Populate the Operario Spinner
     * Only for admin users
     */
    private void populateOperarioSpinner() {
        // The operario row becomes visible only on this admin path.
        operarioRelative.setVisibility(View.VISIBLE);
        listOperarioSpinner = new ArrayList<>();
        listOperarioJSON = new ArrayList<>();
        // Index 0 is the user's own name from preferences. getRegistry treats position 0 as
        // filtering by the user's own ID.
        listOperarioSpinner.add(Functions.getPrefs(this).getString(PrefKeys.NOMBRE.toString(), ""));

        // Filters the relation by Inspector equal to the user's ID and by the user's contract.
        JsonObjectRequest operarioRequest = Connections.makeJsonObjectRequest(
                Request.Method.GET,
                Connections.BASE_URL + "RelTerminalesInspectores" + "?transform=true" +
                        "&filter%5B%5D=Inspector%2Ceq%2C" + Functions.getID(this) +
                        "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getContrata(this),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray operarios = response.getJSONArray("RelTerminalesInspectores");
                            for (int i = 0; i < operarios.length(); i++) {
                                try {
                                    // Keeps both the Operario value and the display name so that
                                    // getImeiSelectedOperario can map the chosen name back.
                                    Operario operario = new Operario(operarios.getJSONObject(i).getString("Operario"),
                                            operarios.getJSONObject(i).getString("NombreOperario"));
                                    listOperarioJSON.add(operario);
                                    // Added to both lists together after the Operario is built, so
                                    // listOperarioSpinner index i+1 matches listOperarioJSON index
                                    // i.
                                    listOperarioSpinner.add(operario.getNombre());

                                } catch (JSONException e) {
                                    Log.e(Connections.TAG, e.toString());
                                    stopRefreshing();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopRefreshing();
                    }
                }, getApplicationContext());

        addToQueue(operarioRequest);
        // Bound straight away with only the user's own entry; fetched names go into the same list.
        dataAdapterOperario = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listOperarioSpinner);
        dataAdapterOperario.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOperario.setAdapter(dataAdapterOperario);
    }


    /**
     * Populate the State Spinner
     */
    private void populateStateSpinner() {
        listStateSpinner = new ArrayList<>();
        // Index 0 is the no-filter entry, skipped by getRegistry.
        listStateSpinner.add(getString(R.string.todos));


        //Prepare TiposCalidad request
        JsonObjectRequest stateRequest = Connections.makeJsonObjectRequest(
                Request.Method.GET,
                Connections.BASE_URL + "TiposCalidad" + "?transform=true" +
                        "&filter%5B%5D=IdEmpresa%2Ceq%2C" + Functions.getCompanyID(this) +
                        "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getPrefs(this).getString(PrefKeys.IDCONTRATA.toString(), ""),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Process the JSON
                        try {
                            // Loop through the array elements
                            JSONArray states = response.getJSONArray("TiposCalidad");
                            for(int i=0;i<states.length();i++){
                                // Get current json object
                                try {
                                    // This endpoint's display field is Texto, and that text is
                                    // also what getRegistry sends as the Estado filter.
                                    listStateSpinner.add(states.getJSONObject(i).getString("Texto"));

                                } catch (JSONException e) {
                                    Log.e(Connections.TAG, e.toString());
                                }
                            }

                            dataAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerState.setAdapter(dataAdapterState);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            stopRefreshing();
                        }
                        // Final step of the chain: closes the loading state opened in
                        // populateElementSpinner.
                        stopRefreshing();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopRefreshing();
                    }
                }, getApplicationContext());

        addToQueue(stateRequest);
        // Built before any response can arrive, just like dataAdapterElement.
        dataAdapterState = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listStateSpinner);
    }


    /**
     * On Action Bar create
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_consult, menu);
        // Hidden until checkDates starts a search; resetSearch hides it again.
        actionRepeat = menu.findItem(R.id.action_repear);
        actionRepeat.setVisible(false);
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();

        //Set listeners for Date Pickers
        startED.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                    showDatePicker(startED);
                }
            }
        });

        startED.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showDatePicker(startED);
            }
        });

        endED.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideKeyboard();
                    showDatePicker(endED);
                }
            }
        });

        endED.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showDatePicker(endED);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Reset full activity layout
        if (item.getItemId() == R.id.action_repear) {
            resetSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns the screen to its pre-search form. It empties registryList, clears both dates, hides
     * the repeat action and the result list, and sets the element and location spinners back to
     * their no-filter entry. The state and operario selections are kept. setRecyclerView then
     * attaches a new adapter over the emptied list.
     */
    public void resetSearch() {
        registryList.clear();
        startED.setText(null);
        endED.setText(null);
        actionRepeat.setVisible(false);
        datesRelative.setVisibility(View.VISIBLE);
        relativeNotFound.setVisibility(View.VISIBLE);
        relativeRecycler.setVisibility(View.GONE);
        spinnerLocation.setSelection(0);
        spinnerElement.setSelection(0);
        setRecyclerView();
    }


    /**
     * Check correct dates (start smaller than end) and call to server
     */
    @OnClick(R.id.searchBt)
    public void checkDates() {

        //Check dates
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        // Both fields must parse as dd/MM/yyyy. A ParseException is only logged and leaves the
        // screen unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        try {
            // If either field is empty, the compulsoryDates modal appears instead of a search.
            if (startED.getText().toString().length() != 0 &&
                    endED.getText().toString().length() != 0) {

                cal1.setTime(sdf.parse(startED.getText().toString()));
                cal2.setTime(sdf.parse(endED.getText().toString()));

                // after is strict, so equal start and end dates pass and search a single day.
                if (cal1.after(cal2)) {
                    relativeNotFound.setVisibility(View.VISIBLE);
                    relativeRecycler.setVisibility(View.INVISIBLE);
                    startED.setText(null);
                    endED.setText(null);

                    Functions.getModal(getResources().getString(R.string.error_in_dates), getResources().getString(R.string.ok), this).show();

                } else {

                    // checkConnectionAndAlert may return null, in which case no dialog is shown.
                    if (!Functions.isNetworkAvailable(this)) {
                        AlertDialog.Builder dialogConn = Functions.checkConnectionAndAlert(this);
                        if (dialogConn != null)
                            dialogConn.show();

                    } else {
                        //Call to server and get data
                        getRegistry();

                        // The layout switches to results right after the request is queued, before
                        // any response arrives.
                        datesRelative.setVisibility(View.GONE);
                        relativeRecycler.setVisibility(View.VISIBLE);
                        actionRepeat.setVisible(true);
                    }
                }
            } else {
                Functions.getModal(getResources().getString(R.string.compulsoryDates), getResources().getString(R.string.ok), this).show();

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns getImei of the first Operario whose name equals the selected spinner text, or an
     * empty string if none matches; duplicate names resolve to the earliest fetched entry. It is
     * called only on the admin path, where listOperarioJSON exists.
     */
    private String getImeiSelectedOperario() {
        String imei = "";

        for (Operario o : listOperarioJSON)
            if (o.getNombre().equals(spinnerOperario.getSelectedItem().toString())) {
                imei = o.getImei();
                break;
            }

        return imei;
    }


    /**
     * Get Registry by Inspector and parameters
     */
    private void getRegistry() {
        // Opens the loading state; the response or error callback below closes it.
        onPreStartConnection(getString(R.string.loading));

        //Get compulsory data for URL building
        Date date1 = null, date2 = null;

        try {
            // Re-parses the fields that checkDates already validated, this time with the
            // default-locale formatter.
            date1 = new SimpleDateFormat("dd/MM/yyyy").parse(startED.getText().toString());
            date2 = new SimpleDateFormat("dd/MM/yyyy").parse(endED.getText().toString());
            
            Calendar c = Calendar.getInstance();
            c.setTime(date2);
            c.add(Calendar.DATE, 1); //Move the end one day forward so the last day is included
            date2 = c.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The server gets yyyy-MM-dd. Because of the shift above, an end on day N is sent as day
        // N+1, and Calendar rolls over month and year ends.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = f.format(date1);
        String endDate = f.format(date2);

        // The contract filter is always present, whatever else is chosen.
        String finalURL = Connections.BASE_URL + Connections.RelCalidadContratas + "?transform=true" +
                "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getContrata(this);

        // A non-admin user, or an admin left on position 0 (their own name), is filtered by the
        // user's ID. Choosing another operario filters by that operario's imei from
        // getImeiSelectedOperario.
        if (Functions.isAdmin(this) && spinnerOperario.getSelectedItemPosition() != 0) {
            finalURL = finalURL + "&filter%5B%5D=Operario%2Ceq%2C" + getImeiSelectedOperario();
        } else {
            finalURL = finalURL + "&filter%5B%5D=Operario%2Ceq%2C" + Functions.getID(this);
        }

        // bt takes both bounds, separated by an encoded comma.
        finalURL = finalURL + "&filter%5B%5D=Fecha%2Cbt%2C" + startDate + "%2C" + endDate;

        //Last optional parameters
        if (spinnerElement.getSelectedItemPosition() > 0)
            finalURL = finalURL + "&filter%5B%5D=Elemento%2Ceq%2C" +
                    Functions.formatURLforQuery(spinnerElement.getSelectedItem().toString());

        // The location name is first expanded with getQRFullFormat and then encoded.
        if (spinnerLocation.getSelectedItemPosition() > 0)
            finalURL = finalURL + "&filter%5B%5D=Ubicacion%2Ceq%2C" +
                    Functions.formatURLforQuery(Functions.getQRFullFormat(spinnerLocation.getSelectedItem().toString(), this));

        if (spinnerState.getSelectedItemPosition() > 0)
            finalURL = finalURL + "&filter%5B%5D=Estado%2Ceq%2C" +
                    Functions.formatURLforQuery(spinnerState.getSelectedItem().toString());


        //Make request
        JsonObjectRequest historyRequest = Connections.makeJsonObjectRequest(
                Request.Method.GET,
                finalURL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Process the JSON
                        try {
                            JSONArray registries = response.getJSONArray(Connections.RelCalidadContratas);
                            // An empty result shows a not-found modal whose OK button resets the
                            // search; the loop below then adds nothing.
                            if (registries.length() == 0) {
                                AlertDialog.Builder builder = Functions.getModal(getString(R.string.app_name), getString(R.string.search_not_found), getString(R.string.ok), ConsultaActivity.this);
                                builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        resetSearch();
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            }
                            for (int i = 0; i < registries.length(); i++) {
                                try {
                                    // A record that fails to parse is logged and skipped.
                                    Registry r = new Registry(registries.getJSONObject(i));
                                    registryList.add(r);

                                } catch (JSONException e) {
                                    Log.e(Connections.TAG, e.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sorts by the reverse of Registry's natural ordering. New results are
                        // appended to whatever registryList already holds, since only resetSearch
                        // empties it.
                        Collections.sort(registryList, Collections.<Registry>reverseOrder());

                        // A new adapter is attached rather than the old one being notified.
                        setRecyclerView();
                        stopRefreshing();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only ends the loading state; the list keeps its
                        // previous contents.
                        stopRefreshing();
                    }
                }, getApplicationContext());

        addToQueue(historyRequest);
    }

    /**
     * Closes the loading state that onPreStartConnection opened.
     */
    private void stopRefreshing() {
        onConnectionFinished();
    }
}
