/*
 * Stand-in for the QREader library (a camera QR code reader), which no registry reached here
 * serves, and whose camera these machines lack. The camera's frame is a grayscale PGM file (like a
 * camera's luminance plane) named by the system property qreader.frame. While started and while
 * its SurfaceView is visible, a worker thread reads that frame, decodes the QR code in it with
 * ZXing and hands the text to the listener; a still frame gives one detection per start.
 */
package github.nisrulz.qreader;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class QREader {

  public static final int BACK_CAM = 0;

  /** How often, in milliseconds, the worker looks at the frame again. */
  private static final long FRAME_INTERVAL = 200;

  private final SurfaceView surfaceView;
  private final QRDataListener listener;
  private volatile boolean running;
  private Thread worker;

  private QREader(Builder builder) {
    surfaceView = builder.surfaceView;
    listener = builder.listener;
  }

  public void initAndStart(SurfaceView view) {
    start();
  }

  public synchronized void start() {
    running = true;
    if (worker != null && worker.isAlive()) {
      return;
    }
    worker = new Thread(new Runnable() {
      @Override
      public void run() {
        scan();
      }
    }, "QREader");
    worker.setDaemon(true);
    worker.start();
  }

  public void stop() {
    running = false;
  }

  public void releaseAndCleanup() {
    stop();
  }

  private void scan() {
    while (running) {
      String text = isVisible(surfaceView) ? decodeFrame() : null;
      if (text != null && running) {
        running = false;
        listener.onDetected(text);
        return;
      }
      try {
        Thread.sleep(FRAME_INTERVAL);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private static boolean isVisible(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return false;
    }
    ViewParent parent = view.getParent();
    return !(parent instanceof View) || isVisible((View) parent);
  }

  /** The QR code's text in the frame, or null when there is no frame or no code in it. */
  private static String decodeFrame() {
    String path = System.getProperty("qreader.frame");
    if (path == null || !new File(path).isFile()) {
      return null;
    }
    try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
      if (!"P5".equals(token(in))) {
        return null;
      }
      int width = Integer.parseInt(token(in));
      int height = Integer.parseInt(token(in));
      token(in); // maximum gray value: the frame holds one byte a pixel
      byte[] luminance = new byte[width * height];
      in.readFully(luminance);
      BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
          new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
      return new QRCodeReader().decode(bitmap).getText();
    } catch (IOException | NumberFormatException | ReaderException e) {
      return null;
    }
  }

  /** The next white-space separated word of a PGM header, skipping # comments. */
  private static String token(DataInputStream in) throws IOException {
    StringBuilder word = new StringBuilder();
    int c;
    while ((c = in.read()) != -1) {
      if (c == '#') {
        while (c != '\n' && c != -1) {
          c = in.read();
        }
      } else if (Character.isWhitespace(c)) {
        if (word.length() > 0) {
          break;
        }
      } else {
        word.append((char) c);
      }
    }
    return word.toString();
  }

  public static class Builder {
    private final SurfaceView surfaceView;
    private final QRDataListener listener;

    public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
      this.surfaceView = surfaceView;
      this.listener = listener;
    }

    public Builder facing(int facing) {
      return this;
    }

    public Builder enableAutofocus(boolean autofocus) {
      return this;
    }

    public Builder height(int height) {
      return this;
    }

    public Builder width(int width) {
      return this;
    }

    public QREader build() {
      return new QREader(this);
    }
  }
}
