package pw.brimelin.qxqcalidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import pw.brimelin.qxqcalidad.utils.Connections;

@RunWith(RobolectricTestRunner.class)
public class PhotosGpsMapTest {

  @Rule
  public final ExternalResource backend = Screens.backend();

  @Test
  public void picturesAndTheGpsFixGoWithTheRecordAndTheMapShowsTheFix() throws Exception {
    // The picker sorts the folder, so rows 0, 1 and 2 are a.jpg, b.jpg and c.jpg.
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    pictures.mkdirs();
    for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
      ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, name));
    }

    // openReader signs in as ANA and opens the reader on contrata position 0. Skipping the QR code
    // reaches the form without a scan.
    ReaderActivity reader = ReaderActivityTest.openReader();
    Screens.click(reader, R.id.skipQRBt);
    ReaderActivityTest.awaitForm(reader);

    Screens.click(reader, R.id.fabImage);
    ShadowActivity.IntentForResult picking = shadowOf(reader).getNextStartedActivityForResult();
    // The picker is built from the very intent that the reader started for a result, so the
    // reader's multi, limit and origin extras reach it.
    Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, picking.intent).setup().get();
    // The picker's content is a vertical LinearLayout: child 0 is the list and child 1 is the OK
    // button.
    ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    ListView list = (ListView) layout.getChildAt(0);
    // Rows 0 and 2 are checked, a.jpg and c.jpg, so the reader's label must read "2 " followed by
    // selectedImages.
    shadowOf(list).performItemClick(0);
    shadowOf(list).performItemClick(2);
    layout.getChildAt(1).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    // The request intent is passed back with the picker's result, so the reader receives the
    // result under the request it started.
    shadowOf(reader).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    assertEquals("2 " + Screens.string(R.string.selectedImages), reader.selectedImagesTX.getText().toString());

    // A send with the backend down fails; the retry below must upload each picture once.
    Screens.stopBackend();
    Screens.click(reader, R.id.sendB);
    // No fix exists yet, so this is the gps_not_found prompt that sendWithoutGps also answers.
    // Positive goes on to send.
    Screens.answer(DialogInterface.BUTTON_POSITIVE);
    Screens.idleUntil(() -> Screens.string(R.string.error_connection).equals(Screens.alert()));
    Screens.startBackend();

    Location fix = new Location("gps");
    fix.setLatitude(39.4699);
    fix.setLongitude(-0.3763);
    // The fix is fed straight into the reader's location callback. gpsTX then shows found_gps, and
    // the next send must not raise the gps_not_found prompt.
    reader.onLocationUpdated(fix);
    assertEquals(Screens.string(R.string.found_gps), reader.gpsTX.getText().toString());

    Screens.click(reader, R.id.sendB);
    assertFalse(Screens.string(R.string.gps_not_found).equals(Screens.alert()));
    Screens.idleUntil(() -> Screens.string(R.string.send_registry_correct).equals(Screens.alert()));
    JSONObject sent = Screens.rows(Connections.CALIDAD).getJSONObject(0);
    assertEquals(39.4699, sent.getDouble("lat"), 1e-9);
    assertEquals(-0.3763, sent.getDouble("lon"), 1e-9);
    String idImagen = sent.getString("IdImagen");
    // A non-empty IdImagen ties the record to its pictures. ReaderActivityTest shows it is "" when
    // no picture is picked.
    assertNotEquals("", idImagen);
    // Uploads may land after the success alert, so the test waits for two of them. The half-second
    // pause then gives any extra upload time to appear, so an exact count of 2 shows that the
    // failed try added no duplicates.
    Screens.idleUntil(() -> imagesOf(idImagen) >= 2);
    Thread.sleep(500);
    assertEquals(2, imagesOf(idImagen));

    // Tapping the GPS area starts MapActivity. Its WebView must load a URL holding the fix as
    // marker=lat,lon with six decimals, so 39.4699 becomes 39.469900 and -0.3763 becomes
    // -0.376300.
    reader.gpsLayout.performClick();
    Intent map = shadowOf(reader).getNextStartedActivity();
    assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
    MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, map).setup().get();
    WebView web = (WebView) ((ViewGroup) mapActivity.findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("marker=39.469900,-0.376300"));
  }

  /** How many uploaded pictures carry idImagen, each with its picture. */
  private static int imagesOf(String idImagen) {
    try {
      // Every row must carry idImagen and a non-empty Base64 body, or the assert fails instead of
      // skipping the row. Any exception becomes an AssertionError so the method fits the
      // BooleanSupplier given to idleUntil.
      JSONArray images = Screens.rows("Imagenes");
      int count = 0;
      for (int i = 0; i < images.length(); i++) {
        JSONObject image = images.getJSONObject(i);
        assertEquals(idImagen, image.getString("IdImagen"));
        assertFalse(image.getString("Base64").isEmpty());
        count++;
      }
      return count;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
