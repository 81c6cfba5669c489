/*
 * Shows a help screen with the app version and five buttons, each of which fetches one record from
 * the backend and opens what it holds. Every button starts the loading state with
 * onPreStartConnection, sends a GET built by Connections, reads the first element of the array
 * named after the queried table, and hands the link or address to the browser or to a mail
 * chooser. Four buttons look up a Configuracion row by its Clave value. The admin contact button
 * instead looks up the contrata that MenuActivity saved with Functions.setContrata. The success,
 * parse-failure and network-error paths all end the loading state through stopRefreshing.
 */
package pw.brimelin.qxqcalidad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.devspark.robototextview.widget.RobotoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pw.brimelin.qxqcalidad.utils.BaseActivity;
import pw.brimelin.qxqcalidad.utils.Connections;
import pw.brimelin.qxqcalidad.utils.Functions;

/**
 * Reached from MenuActivity only after a contrata has been chosen, because sendMailContact needs
 * it.
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
		// Binding must follow setContentView because ButterKnife looks the views up in the
		// inflated layout; txVersion stays null until this runs.
		ButterKnife.bind(this);
		setActionBar();

		// Fills the about_version format string with the version label shown on screen.
		txVersion.setText(getString(R.string.about_version, "1.5"));
	}

	/**
	 * getSupportActionBar returns null when the theme has no action bar, so the setup is skipped
	 * rather than failing.
	 */
	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.help_menu));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow acts like the back button and returns to the previous screen.
		case android.R.id.home:
			this.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@OnClick(R.id.instructionBT)
	public void openInstructions() {
		// Configuration
		onPreStartConnection(getString(R.string.loading));
		// The filter picks the Configuracion rows whose Clave is Instrucciones.
		JsonObjectRequest configRequest = Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL
				+ Connections.Configuracion + "?transform=true&filter%5B%5D=Clave%2Ceq%2CInstrucciones", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Process the JSON
						try {
							// The reply wraps its rows in an array named after the table; a
							// missing key throws JSONException, which the catch below handles.
							JSONArray jsonArray = response.getJSONArray(Connections.Configuracion);
							if (jsonArray.length() == 0) {
								stopRefreshing();
							} else {
								// Only the first matching row is used, and getString throws if it
								// has no Vinculo field.
								String link = jsonArray.getJSONObject(0).getString("Vinculo");
								if (link != null) {
									stopRefreshing();
									// Functions.openWeb builds the intent for the link, and that
									// intent is started here.
									startActivity(Functions.openWeb(link));
								}
								stopRefreshing();
							}
						} catch (JSONException e) {
							// A malformed reply is only logged, and the loading state is still
							// cleared.
							e.printStackTrace();
              stopRefreshing();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure only clears the loading state; the user sees
						// no message.
						stopRefreshing();
					}
				}, this.getApplicationContext());
		// The request runs asynchronously, so the listeners above fire after this method has
		// returned.
		addToQueue(configRequest);
	}

	@OnClick(R.id.conditionsBT)
	public void openConditions() {
		// Configuration
		onPreStartConnection(getString(R.string.loading));
		// Same flow as openInstructions, but the rows are selected by the Clave value Terminos.
		JsonObjectRequest configRequest = Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL
				+ Connections.Configuracion + "?transform=true&filter%5B%5D=Clave%2Ceq%2CTerminos", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Process the JSON
						try {
							JSONArray jsonArray = response.getJSONArray(Connections.Configuracion);
							if (jsonArray.length() == 0) {
								stopRefreshing();
							} else {
								String link = jsonArray.getJSONObject(0).getString("Vinculo");
								if (link != null) {
									stopRefreshing();
									startActivity(Functions.openWeb(link));
								}
                stopRefreshing();
							}
						} catch (JSONException e) {
							e.printStackTrace();
              stopRefreshing();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopRefreshing();
					}
				}, this.getApplicationContext());
		addToQueue(configRequest);
	}

	@OnClick(R.id.suggestBT)
	public void openSuggest() {
		// Configuration
		onPreStartConnection(getString(R.string.loading));
		// Same flow again, this time selecting the Clave value Sugerencias.
		JsonObjectRequest configRequest = Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL
				+ Connections.Configuracion + "?transform=true&filter%5B%5D=Clave%2Ceq%2CSugerencias", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Process the JSON
						try {
							JSONArray jsonArray = response.getJSONArray(Connections.Configuracion);
							if (jsonArray.length() == 0) {
								stopRefreshing();
							} else {
								String link = jsonArray.getJSONObject(0).getString("Vinculo");
								if (link != null) {
									stopRefreshing();
									startActivity(Functions.openWeb(link));
								}
                stopRefreshing();
							}
						} catch (JSONException e) {
							e.printStackTrace();
              stopRefreshing();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopRefreshing();
					}
				}, this.getApplicationContext());
		addToQueue(configRequest);
	}

	@OnClick(R.id.adminContactBT)
	public void sendMailContact() {
		// Contrata contact e-mail
		onPreStartConnection(getString(R.string.loading));
		// Selects the CONTRATAS row whose IdContrata equals the contrata stored by the menu
		// screen, and reads its Email field instead of Vinculo.
		JsonObjectRequest contrataRequest = Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL
				+ Connections.CONTRATAS + "?transform=true&filter%5B%5D=IdContrata%2Ceq%2C"
				+ Functions.getContrata(this), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Process the JSON
				try {
					JSONArray jsonArray = response.getJSONArray(Connections.CONTRATAS);
					if (jsonArray.length() == 0) {
						stopRefreshing();
					} else {
						String link = jsonArray.getJSONObject(0).getString("Email");
						if (link != null) {
							// The mail intent from Functions.sendEmail is wrapped in a chooser
							// titled with the sendmail string, so the user picks the mail app.
							startActivity(Intent.createChooser(Functions.sendEmail(link, getString(R.string.contact_through_app)),
									getString(R.string.sendmail)));
						}
            stopRefreshing();
					}
				} catch (JSONException e) {
					e.printStackTrace();
          stopRefreshing();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopRefreshing();
			}
		}, this.getApplicationContext());
		addToQueue(contrataRequest);
	}

	@OnClick(R.id.techContactBT)
	public void sendMailTech() {
		// Configuration
		onPreStartConnection(getString(R.string.loading));
		// Selects the Configuracion row keyed EmailContacto; its Vinculo field holds the address
		// passed to sendEmail.
		JsonObjectRequest configRequest = Connections.makeJsonObjectRequest(Request.Method.GET, Connections.BASE_URL
				+ Connections.Configuracion + "?transform=true&filter%5B%5D=Clave%2Ceq%2CEmailContacto", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Process the JSON
						try {
							JSONArray jsonArray = response.getJSONArray(Connections.Configuracion);
							if (jsonArray.length() == 0) {
								stopRefreshing();
							} else {
								String link = jsonArray.getJSONObject(0).getString("Vinculo");
								if (link != null) {
									stopRefreshing();
									startActivity(Intent.createChooser(Functions.sendEmail(link, getString(R.string.contact_through_app)),
											getString(R.string.sendmail)));
								}
                stopRefreshing();
							}
						} catch (JSONException e) {
							e.printStackTrace();
              stopRefreshing();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopRefreshing();
					}
				}, this.getApplicationContext());
		addToQueue(configRequest);
	}

  /**
   * Delegates to BaseActivity.onConnectionFinished, the counterpart of onPreStartConnection.
   */
  private void stopRefreshing(){
    onConnectionFinished();
  }
  /**
   * Filled by ButterKnife.bind in onCreate.
   */
  @BindView(R.id.txVersion) RobotoTextView txVersion;

}
