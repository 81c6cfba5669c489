package pw.brimelin.qxqcalidad.utils;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend addresses and table names, and the two kinds of request the screens send. The backend
 * root is the system property backend.url (default: the stand-in on this machine, port 8080).
 */
public class Connections {

  public static final String TAG = "QXQCalidad";

  public static final String BASE_URL_ROOT = System.getProperty("backend.url", "http://localhost:8080/");
  public static final String BASE_URL = BASE_URL_ROOT + "api.php/";

  public static final String OPERARIOS = "Operarios";
  public static final String CONTRATAS = "Contratas";
  public static final String Configuracion = "Configuracion";
  public static final String CALIDAD = "Calidad";
  public static final String RelCalidadContratas = "RelCalidadContratas";

  public static JsonObjectRequest makeJsonObjectRequest(int method, String url, JSONObject body,
      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Context context) {
    return new JsonObjectRequest(method, url, body, listener, errorListener);
  }

  /**
   * Sends body as JSON; the reply is plain text (a POST answers the new row's id), handed to the
   * listener under the key "response".
   */
  public static Request<JSONObject> makeStringRequest(int method, String url, JSONObject body,
      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Context context) {
    return new JsonRequest<JSONObject>(method, url, body == null ? null : body.toString(), listener,
        errorListener) {
      @Override
      protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
          String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
          return Response.success(new JSONObject().put("response", text),
              HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
          return Response.error(new ParseError(e));
        }
      }
    };
  }
}
