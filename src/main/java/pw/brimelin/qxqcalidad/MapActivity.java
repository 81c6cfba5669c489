package pw.brimelin.qxqcalidad;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

import pw.brimelin.qxqcalidad.utils.BaseActivity;

/**
 * Shows the "latitude" and "longitude" it is given as a marker on an OpenStreetMap page, which
 * needs no API key.
 */
public class MapActivity extends BaseActivity {

  /** Half the side, in degrees, of the area shown around the position. */
  private static final double SPAN = 0.005;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView map = new WebView(this);
    setContentView(map);
    map.getSettings().setJavaScriptEnabled(true);
    double latitude = getIntent().getDoubleExtra("latitude", 0);
    double longitude = getIntent().getDoubleExtra("longitude", 0);
    map.loadUrl(String.format(Locale.ENGLISH,
        "https://www.openstreetmap.org/export/embed.html?bbox=%f,%f,%f,%f&layer=mapnik&marker=%f,%f",
        longitude - SPAN, latitude - SPAN, longitude + SPAN, latitude + SPAN, latitude, longitude));
  }
}
