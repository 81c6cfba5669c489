/*
 * Stand-in for the QREader library's listener (not served by any registry reached here).
 */
package github.nisrulz.qreader;

public interface QRDataListener {

  /** Called off the main thread with the text of a QR code that the camera sees. */
  void onDetected(String data);
}
