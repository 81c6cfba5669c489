/*
 * Runs one quality-check entry from scan to upload. A camera preview scans a QR code, or the user
 * skips it and picks a location; then location updates start and three spinners fill in a chain
 * from server lists of locations, elements and quality types. On send, after connectivity and GPS
 * checks, each picked photo is JPEG- and Base64-encoded, one upload per photo is queued, and the
 * entry is posted. Fields carry the state between steps: qrTextComplete and skipQR choose the
 * location sent, latitude and longitude hold the last fix, and uniqueID links the photos to the
 * entry.
 */
package pw.brimelin.qxqcalidad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.qxqcalidad.utils.BaseActivity;
import pw.brimelin.qxqcalidad.utils.Connections;
import pw.brimelin.qxqcalidad.utils.Functions;
import pw.brimelin.qxqcalidad.utils.PrefKeys;

/**
 * Location fixes arrive here because this activity is the listener passed to SmartLocation in
 * lookGPSPosition.
 */
public class ReaderActivity extends BaseActivity implements OnLocationUpdatedListener {

    /**
     * Built in startQRReader. onResume starts it on the surface, onPause releases the camera,
     * qrFound stops it and resetCamera starts it again.
     */
    QREader qrReader;
    @BindView(R.id.camera_view)
    SurfaceView surfaceView;
    @BindView(R.id.apuntaTX)
    RobotoTextView apuntaTX;

    @BindView(R.id.camaraLayout)
    RelativeLayout camaraLayout;
    /**
     * Not bound by annotation, so onCreate looks it up by hand; it stays hidden until a code is
     * found, and a tap on it opens the map.
     */
    RelativeLayout gpsLayout;
    @BindView(R.id.buttonsLayout)
    RelativeLayout buttonsLayout;
    @BindView(R.id.sendB)
    RobotoButton sendB;
    @BindView(R.id.gpsTX)
    TextView gpsTX;
    @BindView(R.id.locationTX)
    TextView locationTX;
    @BindView(R.id.locationIM)
    ImageView locationIM;
    boolean camaraActive = true;
    boolean presenciaSelected = true;
    String entryType;
    @BindView(R.id.spinnerLocation)
    Spinner spinnerLocation;
    @BindView(R.id.spinnerElement)
    Spinner spinnerElement;
    @BindView(R.id.spinnerState)
    Spinner spinnerState;
    @BindView(R.id.skipQRBt)
    RobotoButton skipQRBt;
    /**
     * When true, the location sent comes from spinnerLocation instead of the scanned text. skipQR
     * sets it and resetCamera clears it.
     */
    boolean skipQR = false;
    @BindView(R.id.selectedImagesTX)
    RobotoTextView selectedImagesTX;


    // populate spinners ArrayAdapter
    private ArrayList<String> listLocationSpinner;
    /**
     * Each adapter wraps the list created at the start of its populate method, so entries the
     * response adds to that list appear once the adapter is set on the spinner.
     */
    private ArrayAdapter<String> dataAdapterLocation;

    private ArrayList<String> listElementSpinner;
    private ArrayAdapter<String> dataAdapterElement;

    private ArrayList<String> listStateSpinner;
    private ArrayAdapter<String> dataAdapterState;

    // foto
    private int REQUEST_CODE_PICKER = 2000;
    /**
     * Replaced as a whole by each successful picker result; prepareImages encodes whatever it
     * holds at send time.
     */
    private ArrayList<Image> images = new ArrayList<>();

    /**
     * The picked images' encodings for the current send; refilled on each send.
     */
    private ArrayList<String> encodedImages;

    MenuItem actionRepeat;

    // google apis stuff
    private LocationGooglePlayServicesProvider provider;
    /**
     * Both stay 0.0 until the first location update, so a send confirmed without a fix posts 0.0
     * for lat and lon.
     */
    double longitude;
    double latitude;
    boolean foundGPS = false;

    /**
     * Sent with every image upload and with the entry as IdImagen. A new random UUID is made only
     * when images are selected; otherwise the value from before is sent, which is the initial
     * value if no ID was ever made.
     */
    String uniqueID = "";

    /**
     * Raw scanned text. It is sent unchanged as Ubicacion even when the screen shows the
     * reformatted version of a code starting with E:.
     */
    String qrTextComplete = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        ButterKnife.bind(this);

        // This lookup must come before mapLocationListener, which sets the click listener on
        // gpsLayout.
        gpsLayout = findViewById(R.id.gpsLayout);
        invalidateOptionsMenu();
        setActionBar();

        // The reader is only created here; onResume, which runs after onCreate, starts it.
        startQRReader();

        selectedImagesTX.setText("0 " + getString(R.string.selectedImages));

        // prepareImages clears this list instead of creating it, so it must exist before the first
        // send.
        encodedImages = new ArrayList<String>();
        mapLocationListener();
    }

    @OnClick(R.id.skipQRBt)
    public void skipQR() {
        // qrFound switches the screen and loads the spinners just as a scan does. The lines after
        // it swap the read-only location text for the location spinner.
        qrFound();
        locationTX.setVisibility(View.GONE);
        spinnerLocation.setVisibility(View.VISIBLE);
        skipQRBt.setVisibility(View.GONE);
        skipQR = true;
    }

    /**
     * Only the first load is requested here. Each response handler starts the next one, so
     * locations, elements and states are loaded in that order.
     */
    private void populateSpinners() {
        populateLocationsSpinner();
    }

    @OnClick(R.id.fabImage)
    void onFAB() {
        ImagePicker.create(this)
                .folderMode(false) // folder mode
                .folderTitle("Carpetas") // folder selection title
                .imageTitle("Pulsa para seleccionar") // image selection title
                .multi() // multi mode
                .limit(3) // max images can be selected
                .showCamera(true) // show camera or not
                .imageDirectory("Camara")   // captured image directory name
                .origin(images) // original selected images, used in multi mode
                .start(REQUEST_CODE_PICKER); // start image picker activity with request code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code leaves the current selection and its count
        // unchanged.
        if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null) {
            images = data.getParcelableArrayListExtra("selectedImages");
            selectedImagesTX.setText(images.size() + " " + getString(R.string.selectedImages));
        }
    }


    /**
     * Starts the send. It shows loading, re-encodes every selected image into encodedImages, then
     * hands off to uploadImages, which also queues the entry itself.
     */
    private void prepareImages() {
        onPreStartConnection(getString(R.string.loading));
        encodedImages.clear();
        // An ID is made only when there are images to attach; with none, the entry reuses whatever
        // uniqueID already holds.
        if (images.size() > 0) {
            uniqueID = UUID.randomUUID().toString();
        }

        for (Image image : images) {
            // Functions.decodeFile gets the path with 500 and 500 and returns a file path, which
            // BitmapFactory reads into the bitmap compressed below.
            Bitmap bm = BitmapFactory.decodeFile(Functions.decodeFile(image.getPath(), 500, 500));

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] byteArrayImage = baos.toByteArray();

            // DEFAULT flags wrap the Base64 output into lines; that wrapped string is what gets
            // uploaded.
            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            encodedImages.add(encodedImage);

        }

        uploadImages();
    }

    /**
     * Queues one POST per encoded image, each carrying the shared uniqueID, then calls
     * startConnection straight away. The entry request is therefore queued without waiting for any
     * image response, and with no images only the entry is posted.
     */
    private void uploadImages() {
        for (String encodedImage : encodedImages) {
            onPreStartConnection(getString(R.string.loading));
            String url = Connections.BASE_URL + "Imagenes";
            JSONObject jsonObject = new JSONObject();
            try {
                // A JSONException here is only logged, and the request is still queued with the
                // fields that were put.
                jsonObject.put("IdImagen", uniqueID);
                jsonObject.put("Base64", encodedImage);
            } catch (JSONException ex) {
                Log.e(Connections.TAG, ex.toString());
            }

            addToQueue(Connections.makeStringRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An image that succeeds needs no action. A failed upload shows the
                            // error modal and ends the loading state.
                            Functions.getModalError(getApplicationContext()).show();
                            stopRefreshing();
                        }
                    }, getApplicationContext()));

        }

        startConnection();
    }

    /**
     * First step of the spinner chain. It fetches the locations filtered by the company ID and the
     * IDCONTRATA preference, fills the list, sets the adapter, then starts the elements load.
     */
    private void populateLocationsSpinner() {
        onPreStartConnection(getString(R.string.loading));
        listLocationSpinner = new ArrayList<String>();
        addToQueue(Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL + "Ubicaciones?transform=true&filter%5B%5D=IdEmpresa%2Ceq%2C" + Functions.getCompanyID(this) + "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getPrefs(this).getString(PrefKeys.IDCONTRATA.toString(), ""), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("Ubicaciones");

                    // An empty result gets a placeholder entry, so the spinner still has an item
                    // to select.
                    if (jsonArray.length() == 0) {
                        listLocationSpinner.add("No hay ubicaciones");
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An entry without Nombre is logged and skipped; the other entries still
                        // load.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            listLocationSpinner.add(jsonObject.getString("Nombre"));
                        } catch (JSONException e) {
                            Log.e(Connections.TAG, e.toString());
                        }
                    }

                    dataAdapterLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerLocation.setAdapter(dataAdapterLocation);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The next load starts even if the Ubicaciones array was missing, so the chain
                // goes on with this spinner left without an adapter.
                populateElementsSpinner();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error ends the chain here, so the later spinners get no adapter and
                // sendRegistry then refuses to send.
                stopRefreshing();
            }
        }, getApplicationContext()));
        // The response handler above sets this adapter on the spinner, so it must be assigned
        // before the response is handled; it wraps the list the handler fills.
        dataAdapterLocation = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listLocationSpinner);
    }

    /**
     * Second step: the same pattern for Elementos, ending by starting the quality-type load.
     */
    private void populateElementsSpinner() {
        listElementSpinner = new ArrayList<String>();
        addToQueue(Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL + "Elementos?transform=true&filter%5B%5D=IdEmpresa%2Ceq%2C" + Functions.getCompanyID(this) + "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getPrefs(this).getString(PrefKeys.IDCONTRATA.toString(), ""), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("Elementos");

                    if (jsonArray.length() == 0) {
                        listElementSpinner.add("No hay Elementos");
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            listElementSpinner.add(jsonObject.getString("Nombre"));
                        } catch (JSONException e) {
                            Log.e(Connections.TAG, e.toString());
                        }
                    }

                    dataAdapterElement.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerElement.setAdapter(dataAdapterElement);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                populateStateSpinner();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefreshing();
            }
        }, getApplicationContext()));
        dataAdapterElement = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listElementSpinner);
    }

    /**
     * Last step. It loads TiposCalidad, whose display text is in Texto rather than Nombre, and it
     * is the only step that ends the loading state on success.
     */
    private void populateStateSpinner() {
        listStateSpinner = new ArrayList<String>();
        addToQueue(Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL + "TiposCalidad?transform=true&filter%5B%5D=IdEmpresa%2Ceq%2C" + Functions.getCompanyID(this) + "&filter%5B%5D=IdContrata%2Ceq%2C" + Functions.getPrefs(this).getString(PrefKeys.IDCONTRATA.toString(), ""), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("TiposCalidad");

                    if (jsonArray.length() == 0) {
                        listStateSpinner.add("No hay estados");
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            listStateSpinner.add(jsonObject.getString("Texto"));
                        } catch (JSONException e) {
                            Log.e(Connections.TAG, e.toString());
                        }
                    }

                    dataAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerState.setAdapter(dataAdapterState);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stopRefreshing();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefreshing();
            }
        }, getApplicationContext()));
        dataAdapterState = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listStateSpinner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reader, menu);
        // The repeat action stays hidden until a code is found; qrFound shows it and resetCamera
        // hides it again.
        actionRepeat = menu.findItem(R.id.action_repear);
        actionRepeat.setVisible(false);
        return true;
    }

    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.FichadorActivity));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home acts as back, and the repeat action goes back to scanning.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_repear) {
            resetCamera();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void startQRReader() {
        qrReader = new QREader.Builder(this, surfaceView, new QRDataListener() {
            @Override
            public void onDetected(final String data) {
                // Posting through locationTX runs the update on the UI thread, where view changes
                // must happen.
                locationTX.post(new Runnable() {
                    @Override
                    public void run() {
                        qrTextComplete = data;
                        // Codes starting with E: are shown through getQRShowFormat; the raw text
                        // stays in qrTextComplete for sending.
                        if (qrTextComplete.startsWith("E:")) {
                            locationTX.setText(Functions.getQRShowFormat(qrTextComplete));
                        } else {
                            locationTX.setText(qrTextComplete);
                        }
                        qrFound();
                    }
                });
            }
        }).facing(QREader.BACK_CAM)
                .enableAutofocus(true)
                .height(surfaceView.getHeight())
                .width(surfaceView.getWidth())
                .build();
    }

    /**
     * Switches from the camera to the entry form; both a scan and skipQR call it. Each call starts
     * a new location request and a new spinner load chain.
     */
    public void qrFound() {
        lookGPSPosition();
        camaraLayout.setVisibility(View.GONE);
        gpsLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        apuntaTX.setVisibility(View.GONE);
        camaraActive = false;
        actionRepeat.setVisible(true);
        populateSpinners();
        // Scanning stops here, so no further codes are reported until resetCamera starts the
        // reader again.
        qrReader.stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The camera is taken on each resume and released on each pause, so scanning stops while
        // the activity is in the background.
        qrReader.initAndStart(surfaceView);
    }


    @Override
    protected void onPause() {
        super.onPause();
        qrReader.releaseAndCleanup();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates that lookGPSPosition starts run until they are stopped.
        if (provider != null) {
            SmartLocation.with(this).location(provider).stop();
        }
    }

    public void lookGPSPosition() {
        // Each call replaces provider, so onDestroy stops the updates of the provider made by the
        // latest call.
        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);
        SmartLocation smartLocation = new SmartLocation.Builder(this).logging(true).build();

        smartLocation.location(provider).start(this);
    }


    @Override
    public void onLocationUpdated(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        foundGPS = true;
        gpsTX.setText(getString(R.string.found_gps));

    }

    public void mapLocationListener() {
        gpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    gpsPlaces();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void gpsPlaces() throws GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {

        // Opens MapActivity at the current coordinates, which are 0.0 and 0.0 if no fix has
        // arrived yet.
        Intent i = new Intent(getApplicationContext(), MapActivity.class);
        i.putExtra("latitude", latitude);
        i.putExtra("longitude", longitude);
        startActivity(i);
    }

    @OnClick(R.id.sendB)
    public void sendRegistry() {
        // Checks run in order: the connectivity alert first, then the spinner check, then either a
        // prompt when there is no fix or a direct send.
        AlertDialog.Builder alert = Functions.checkConnectionAndAlert(this);
        if (alert != null) {
            alert.show();
        } else if (spinnerElement.getSelectedItem() == null || spinnerState.getSelectedItem() == null) {
            // A spinner whose load failed has no adapter, so there is no element or state to send.
            Functions.getModalError(this).show();
        } else {
            if (!foundGPS) {
                AlertDialog.Builder alertGPS = Functions.checkGPSAlert(this);
                // Without a fix, the send goes ahead only through this positive button, and lat
                // and lon are then posted as 0.0.
                alertGPS.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        prepareImages();
                    }
                });
                alertGPS.show();

            } else {
                prepareImages();
            }
        }
    }

    /**
     * Brings back scanning and the QR location text. The spinners keep their items until the next
     * qrFound reloads them.
     */
    public void resetCamera() {

        actionRepeat.setVisible(false);
        camaraActive = true;
        camaraLayout.setVisibility(View.VISIBLE);
        gpsLayout.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        apuntaTX.setVisibility(View.VISIBLE);
        qrReader.start();

        spinnerLocation.setVisibility(View.GONE);
        locationTX.setVisibility(View.VISIBLE);
        skipQRBt.setVisibility(View.VISIBLE);

        skipQR = false;
    }


    /**
     * Posts the entry. uploadImages calls it after queuing the image requests.
     */
    private void startConnection() {
        String url = Connections.BASE_URL + Connections.CALIDAD;

        JSONObject jsonObject = new JSONObject();


        try {
            String locationSpinnerText = "";

            // When the QR step was skipped, the location is the spinner's choice converted by
            // getQRFullFormat; otherwise it is the raw scanned text.
            if (skipQR) {
                locationSpinnerText = Functions.getQRFullFormat(spinnerLocation.getSelectedItem().toString(), this);
            } else {
                locationSpinnerText = qrTextComplete;
            }

            jsonObject.put("Operario", Functions.getID(this));
            jsonObject.put("Ubicacion", locationSpinnerText);
            jsonObject.put("Fecha", Functions.getDateFormated());
            jsonObject.put("Operacion", entryType);
            jsonObject.put("lat", latitude);
            jsonObject.put("lon", longitude);
            // sendRegistry sends only once both spinners have loaded an item.
            jsonObject.put("Elemento", spinnerElement.getSelectedItem().toString());
            jsonObject.put("Estado", spinnerState.getSelectedItem().toString());
            jsonObject.put("IdImagen", uniqueID);

        } catch (JSONException ex) {
            Log.e(Connections.TAG, ex.toString());
        }


        addToQueue(Connections.makeStringRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Once the entry is stored, the server script cp_Calidad.php is requested.
                        // Its success is only logged, and its error just ends the loading state.
                        JsonObjectRequest proceduresRequest = Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL_ROOT + "cp_Calidad.php", null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.i("procedures", "ProceduresExecuted");
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        stopRefreshing();
                                    }
                                }, getApplicationContext()
                        );

                        addToQueue(proceduresRequest);
                        // Loading ends as soon as the follow-up request is queued, without waiting
                        // for its response.
                        stopRefreshing();

                        AlertDialog.Builder dialog = Functions.getModal(getString(R.string.app_name), getString(R.string.send_registry_correct), getString(R.string.ok), ReaderActivity.this);
                        // Pressing OK closes the activity, which ends this entry.
                        dialog.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                        dialog.show();


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Functions.getModalError(getApplicationContext()).show();
                        stopRefreshing();
                    }
                }, getApplicationContext()));

    }

    /**
     * All loading-state exits go through here to the onConnectionFinished inherited from
     * BaseActivity.
     */
    private void stopRefreshing() {
        onConnectionFinished();
    }


}
