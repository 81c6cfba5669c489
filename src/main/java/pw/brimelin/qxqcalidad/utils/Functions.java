package pw.brimelin.qxqcalidad.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pw.brimelin.qxqcalidad.R;

/**
 * Shared helpers of the screens: stored session values, connectivity, dialogs, intents and the
 * formats that locations, dates and queries travel in.
 */
public class Functions {

  /** IdPerfil of an inspector, who sees the contratas and records of the operarios under him. */
  private static final int ADMIN_PROFILE = 1;

  /** A location's QR code holds "E:" + company ID + ":" + the location's name. */
  private static final String QR_PREFIX = "E:";

  public static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences("qxqcalidad", Context.MODE_PRIVATE);
  }

  /** The device ID stored at sign-in. */
  public static String getID(Context context) {
    return getPrefs(context).getString(PrefKeys.ID.toString(), "");
  }

  /** This device's ID, which the backend knows as the operario's IMEI. */
  public static String getPhoneID(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getCompanyID(Context context) {
    return getPrefs(context).getString(PrefKeys.IDEMPRESA.toString(), "");
  }

  public static String getContrata(Context context) {
    return getPrefs(context).getString(PrefKeys.IDCONTRATA.toString(), "");
  }

  public static void setContrata(Context context, String idContrata) {
    getPrefs(context).edit().putString(PrefKeys.IDCONTRATA.toString(), idContrata).commit();
  }

  public static boolean isAdmin(Context context) {
    return getPrefs(context).getInt(PrefKeys.PERFIL.toString(), 0) == ADMIN_PROFILE;
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /** Null when connected, otherwise the alert that says there is no connection. */
  public static AlertDialog.Builder checkConnectionAndAlert(Context context) {
    return isNetworkAvailable(context) ? null : getModal(R.string.no_connection, context);
  }

  /** Asks whether to send without a GPS position; the caller adds the positive answer. */
  public static AlertDialog.Builder checkGPSAlert(Context context) {
    return getModal(context.getString(R.string.app_name), context.getString(R.string.gps_not_found),
        context.getString(R.string.no), context);
  }

  /** A dialog whose one button, labelled button, closes it. */
  public static AlertDialog.Builder getModal(String title, String message, String button, Context context) {
    return getModal(message, button, context).setTitle(title);
  }

  public static AlertDialog.Builder getModal(String message, String button, Context context) {
    return new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
        .setNegativeButton(button, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
  }

  public static AlertDialog.Builder getModal(int message, Context context) {
    return getModal(context.getString(message), context.getString(R.string.ok), context);
  }

  public static AlertDialog.Builder getModalError(Context context) {
    return getModal(R.string.error_connection, context);
  }

  public static Intent openWeb(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  public static Intent sendEmail(String address, String subject) {
    return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
        .putExtra(Intent.EXTRA_SUBJECT, subject);
  }

  /** The location's name out of a QR code's full text. */
  public static String getQRShowFormat(String qrText) {
    return qrText.substring(qrText.indexOf(':', QR_PREFIX.length()) + 1);
  }

  /** The QR code's full text for a location name of the signed-in company. */
  public static String getQRFullFormat(String name, Context context) {
    return QR_PREFIX + getCompanyID(context) + ":" + name;
  }

  /** Now, as the backend stores dates. */
  public static String getDateFormated() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
  }

  /** A value ready to stand in a query string. */
  public static String formatURLforQuery(String value) {
    return Uri.encode(value);
  }

  /**
   * Writes a copy of the picture at path scaled down by a power of two to about width by height,
   * and gives the copy's path (the original's when it cannot be written).
   */
  public static String decodeFile(String path, int width, int height) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    int scale = 1;
    while (options.outWidth / scale / 2 >= width && options.outHeight / scale / 2 >= height) {
      scale *= 2;
    }
    BitmapFactory.Options scaled = new BitmapFactory.Options();
    scaled.inSampleSize = scale;
    Bitmap bitmap = BitmapFactory.decodeFile(path, scaled);
    try {
      File copy = File.createTempFile("scaled", ".jpg");
      FileOutputStream out = new FileOutputStream(copy);
      try {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      } finally {
        out.close();
      }
      return copy.getPath();
    } catch (IOException e) {
      Log.e(Connections.TAG, e.toString());
      return path;
    }
  }
}
