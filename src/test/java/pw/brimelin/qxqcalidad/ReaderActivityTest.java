package pw.brimelin.qxqcalidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pw.brimelin.qxqcalidad.utils.Connections;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

  /**
   * Holds the frame file, which JUnit deletes after each test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Rule
  public final ExternalResource backend = Screens.backend();

  @After
  public void clearFrame() {
    // Clearing the property keeps this test's frame path, whose file the TemporaryFolder deletes,
    // from reaching the next test's reader.
    System.clearProperty("qreader.frame");
  }

  @Test
  public void aScannedLocationIsSentAndBecomesARecordOfTheContrata() throws Exception {
    // The whole text comes back as Ubicacion. The screen shows only the part after the second
    // colon, "Planta 1 - Aseos".
    System.setProperty("qreader.frame", frame("E:1:Planta 1 - Aseos").getPath());
    ReaderActivity reader = openReader();
    awaitForm(reader);
    assertEquals("Planta 1 - Aseos", reader.locationTX.getText().toString());
    // A read code hides the camera and shows the buttons and the repeat action.
    assertEquals(View.GONE, reader.camaraLayout.getVisibility());
    assertEquals(View.VISIBLE, reader.buttonsLayout.getVisibility());
    assertTrue(reader.actionRepeat.isVisible());
    // The element spinner starts on "Suelos", which is sent as Elemento together with the state
    // "Correcto".
    assertEquals("Suelos", reader.spinnerElement.getSelectedItem());

    // No fix was given, so sendWithoutGps answers the gps_not_found prompt with positive. Then the
    // test waits for the success alert.
    sendWithoutGps(reader);
    Screens.idleUntil(() -> Screens.string(R.string.send_registry_correct).equals(Screens.alert()));
    JSONObject sent = Screens.rows(Connections.CALIDAD).getJSONObject(0);
    assertEquals(Screens.ANA, sent.getString("Operario"));
    assertEquals("E:1:Planta 1 - Aseos", sent.getString("Ubicacion"));
    assertEquals("Suelos", sent.getString("Elemento"));
    assertEquals("Correcto", sent.getString("Estado"));
    // With no picture picked, IdImagen is empty and the Imagenes table stays empty.
    assertEquals("", sent.getString("IdImagen"));
    // Fecha must be a four-digit year followed by two-digit fields. It is also the key that
    // contrataOfRecordAt matches on.
    assertTrue(sent.getString("Fecha").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    assertEquals(0, Screens.rows("Imagenes").length());

    // The negative answer on the success alert finishes the reader. The related row must then
    // carry the first contrata's id, 10.
    Screens.answer(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(reader.isFinishing());
    Screens.idleUntil(() -> contrataOfRecordAt(sent.optString("Fecha")) == 10);
  }

  @Test
  public void skipChoosesTheLocationAndRepeatGoesBackToTheCamera() throws Exception {
    // No frame property is set here, so the camera reads nothing and skipping is the way to the
    // form.
    ReaderActivity reader = openReader();
    Screens.click(reader, R.id.skipQRBt);
    awaitForm(reader);
    assertEquals(View.VISIBLE, reader.spinnerLocation.getVisibility());
    // Position 1 is "Planta 2 - Quirófanos". It is sent with the same "E:1:" prefix that a scanned
    // location carries.
    reader.spinnerLocation.setSelection(1);
    sendWithoutGps(reader);
    Screens.idleUntil(() -> Screens.string(R.string.send_registry_correct).equals(Screens.alert()));
    assertEquals("E:1:Planta 2 - Quirófanos",
        Screens.rows(Connections.CALIDAD).getJSONObject(0).getString("Ubicacion"));

    // The repeat item, action_repear, brings back the camera, hides the location spinner and shows
    // the skip button again.
    shadowOf(reader).clickMenuItem(R.id.action_repear);
    assertEquals(View.VISIBLE, reader.camaraLayout.getVisibility());
    assertEquals(View.GONE, reader.spinnerLocation.getVisibility());
    assertEquals(View.VISIBLE, reader.skipQRBt.getVisibility());
  }

  @Test
  public void withoutTheBackendSendShowsTheError() throws Exception {
    ReaderActivity reader = openReader();
    Screens.stopBackend();
    Screens.click(reader, R.id.skipQRBt);
    Screens.idleUntil(() -> !Screens.loading());
    Screens.click(reader, R.id.sendB);
    assertEquals(Screens.string(R.string.error_connection), Screens.alert());
    Screens.answer(DialogInterface.BUTTON_NEGATIVE);
    Screens.startBackend();

    shadowOf(reader).clickMenuItem(R.id.action_repear);
    Screens.click(reader, R.id.skipQRBt);
    awaitForm(reader);
    Screens.stopBackend();
    sendWithoutGps(reader);
    Screens.idleUntil(() -> Screens.string(R.string.error_connection).equals(Screens.alert()));
    Screens.startBackend();
  }

  /**
   * Position 0 is contrata "10", which the first test expects in RelCalidadContratas.
   */
  static ReaderActivity openReader() throws InterruptedException {
    MenuActivity menu = Screens.menu(Screens.ANA, "600300400");
    return Screens.open(menu, 0, R.id.fichadorBt, ReaderActivity.class);
  }

  /** Waits until the form's spinners have loaded. */
  static void awaitForm(ReaderActivity reader) throws InterruptedException {
    Screens.idleUntil(() -> reader.spinnerState.getAdapter() != null && !Screens.loading());
  }

  static void sendWithoutGps(ReaderActivity reader) {
    Screens.click(reader, R.id.sendB);
    // The prompt also proves that no fix was set. Positive goes on to send without one.
    assertEquals(Screens.string(R.string.gps_not_found), Screens.alert());
    Screens.answer(DialogInterface.BUTTON_POSITIVE);
  }

  /** The contrata of the RelCalidadContratas row made from the record sent at fecha, or 0. */
  private static int contrataOfRecordAt(String fecha) {
    try {
      // Rows are matched on the Fecha that the record and its related row share. Returning 0 while
      // none matches keeps idleUntil polling.
      JSONArray records = Screens.rows(Connections.RelCalidadContratas);
      for (int i = 0; i < records.length(); i++) {
        if (records.getJSONObject(i).getString("Fecha").equals(fecha)) {
          return records.getJSONObject(i).getInt("IdContrata");
        }
      }
      return 0;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** A camera frame, as the QREader stand-in reads it: a grayscale PGM image of a QR code. */
  private File frame(String text) throws Exception {
    // Each set module of the 240x240 matrix becomes a black byte, 0, and each unset one a white
    // byte, 255.
    BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    File file = folder.newFile("frame.pgm");
    try (OutputStream out = new FileOutputStream(file)) {
      // The PGM header is P5 for binary grayscale, then width and height, then a maximum value of
      // 255. One byte per pixel follows, row by row, so 240*240 = 57600 bytes come after the
      // header.
      out.write(("P5\n" + matrix.getWidth() + " " + matrix.getHeight() + "\n255\n")
          .getBytes(StandardCharsets.US_ASCII));
      for (int y = 0; y < matrix.getHeight(); y++) {
        for (int x = 0; x < matrix.getWidth(); x++) {
          out.write(matrix.get(x, y) ? 0 : 255);
        }
      }
    }
    return file;
  }
}
