/*
 * Registers the device: it shows the phone ID and takes a phone number typed by the user. When the
 * user taps activate, it checks connectivity and then asks the backend for an operario matching
 * both values. On a match, it saves the ID, phone, company, name, profile and a logged-in flag to
 * shared preferences and opens MenuActivity. If nothing matches, it shows a modal.
 * sharedPreferences and imei are set in onCreate, so both are ready before any tap.
 */
package pw.brimelin.qxqcalidad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.qxqcalidad.utils.BaseActivity;
import pw.brimelin.qxqcalidad.utils.Connections;
import pw.brimelin.qxqcalidad.utils.Functions;
import pw.brimelin.qxqcalidad.utils.PrefKeys;

public class LoginActivity extends BaseActivity {

	@BindView(R.id.imeiTX)
	TextView imeiTX;

	/**
	 * Company ID taken from the matched operario; it is also written to preferences.
	 */
	String idEmpresa;

	@BindView(R.id.telfED)
	EditText telfED;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
    // Must come after setContentView so the fields can be found in the layout.
    ButterKnife.bind(this);
		// Loaded before any request, because the success listener writes through it.
		sharedPreferences = Functions.getPrefs(this);
		setActionBar();
		setImeiTX();
		if (sharedPreferences.getBoolean(PrefKeys.LOGUEADO.toString(), false)) openMenuWindow();
	}

	private void setImeiTX() {
		// The same value is displayed and used as the IMEI filter in the lookup.
		imei = Functions.getPhoneID(this);
		imeiTX.setText(imei);
	}

	@OnClick(R.id.activateBt)
	public void onActivate() {
		// checkConnectionAndAlert returns a builder only when there is a problem; null means the
		// request can go ahead.
		AlertDialog.Builder error = Functions.checkConnectionAndAlert(this);
		if (error != null) {
			error.show();
		} else {
      onPreStartConnection(getString(R.string.loading));
			getOperarioInfo();
		}
	}

  private void stopRefreshing(){
    onConnectionFinished();
  }

	private void getOperarioInfo() {
		// Filters OPERARIOS on both IMEI and Telefono. The phone number is free text, so
		// Uri.encode escapes characters such as spaces or a plus sign that would otherwise change
		// the query string.
		JsonObjectRequest operarioRequest = Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL
				+ Connections.OPERARIOS
				+ "?transform=true&filter%5B%5D=IMEI%2Ceq%2C"
				+ imei
				+ "&filter%5B%5D=Telefono%2Ceq%2C"
				+ Uri.encode(telfED.getText().toString()), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Process the JSON
				try {
					JSONArray jsonArray = response.getJSONArray(Connections.OPERARIOS);
					if (jsonArray.length() == 0) {
						AlertDialog.Builder checkBuilder = Functions.getModal(getString(R.string.app_name),
								getString(R.string.employee_not_found), getString(R.string.ok),
								LoginActivity.this);
						// The dialog button only closes the dialog and clears the loading state;
						// the user stays on this screen to try again.
						checkBuilder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								stopRefreshing();
							}

						});
						checkBuilder.show();
					} else {
						// Only the first match is used. getString or getInt throw before the
						// editor is created if a field is missing or IdPerfil is not numeric, so
						// preferences stay unchanged in that case.
						idEmpresa = jsonArray.getJSONObject(0).getString("idEmpresa");
						String nombre = jsonArray.getJSONObject(0).getString("Nombre");
						int perfil = jsonArray.getJSONObject(0).getInt("IdPerfil");
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(PrefKeys.ID.toString(), imei);
						editor.putString(PrefKeys.TELEFONO.toString(), telfED.getText().toString());
						editor.putString(PrefKeys.IDEMPRESA.toString(), idEmpresa);
						editor.putString(PrefKeys.NOMBRE.toString(), nombre);
						editor.putInt(PrefKeys.PERFIL.toString(), perfil);
						editor.putBoolean(PrefKeys.LOGUEADO.toString(), true);
						// commit writes synchronously, so the saved values are on disk before
						// MenuActivity opens.
						editor.commit();
						openMenuWindow();
					}

				} catch (JSONException error) {
					// Parse errors are only logged; the loading state is still cleared after the
					// try.
					Log.e("error", error.getMessage());
				}
        stopRefreshing();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// String.valueOf turns a null message into text, because Log.e does not accept a
				// null message.
				Log.e("error", String.valueOf(error.getMessage()));
        stopRefreshing();
			}
		}, this.getApplicationContext());
		addToQueue(operarioRequest);
	}

	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			// There is no up arrow, because there is no earlier screen to return to.
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setTitle(getString(R.string.LoginActivity));
		}
	}

	@Override
	public void onBackPressed() { // To prevent the user to go back to the splash
									// window. Or otherwise close the app.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Bringing up the home screen leaves this activity in its task instead of finishing it.
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openMenuWindow() {
    // Clears the loading state before leaving for the menu.
    stopRefreshing();
    Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
		startActivity(intent);
	}

	private SharedPreferences sharedPreferences;

	/**
	 * Empty until setImeiTX runs in onCreate.
	 */
	private String imei = "";

}
