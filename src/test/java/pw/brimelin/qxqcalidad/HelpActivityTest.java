/*
 * Robolectric tests of the help screen, opened from the menu's action_help item. The first test
 * presses each button and checks the view or mail intent it starts, with the link taken from the
 * backend. The second test presses every button twice, first with the backend stopped and then
 * against a local server whose tables are empty, and expects loading to end with nothing started.
 * The backend is restarted at the end so the rule finds it running.
 */
package pw.brimelin.qxqcalidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pw.brimelin.qxqcalidad.utils.Connections;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

  /**
   * The order matches the targets array in the first test, which compares the two by index.
   */
  private static final int[] BUTTONS = {R.id.instructionBT, R.id.conditionsBT, R.id.suggestBT,
      R.id.adminContactBT, R.id.techContactBT};

  @Rule
  public final ExternalResource backend = Screens.backend();

  @Test
  public void eachButtonOpensItsLinkOrMail() throws Exception {
    HelpActivity help = open();
    // The version line is about_version formatted with "1.5".
    assertEquals(help.getString(R.string.about_version, "1.5"),
        ((TextView) help.findViewById(R.id.txVersion)).getText().toString());
    String[] targets = {"https://qxq.example/ayuda/instrucciones.pdf",
        "https://qxq.example/ayuda/terminos.html", "https://qxq.example/ayuda/sugerencias.html",
        "mailto:admin.hospital@qxq.example", "mailto:soporte@qxq.example"};
    for (int i = 0; i < BUTTONS.length; i++) {
      Screens.click(help, BUTTONS[i]);
      Screens.idleUntil(() -> shadowOf(help).peekNextStartedActivity() != null);
      Intent started = shadowOf(help).getNextStartedActivity();
      // Mail buttons start a chooser wrapping a SENDTO intent, so the test unwraps it and checks
      // the subject. Link buttons start ACTION_VIEW directly.
      if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
        started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals(help.getString(R.string.contact_through_app),
            started.getStringExtra(Intent.EXTRA_SUBJECT));
      } else {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
      }
      assertEquals(targets[i], started.getData().toString());
      // Each button's request has ended by the time its intent starts.
      assertFalse(Screens.loading());
    }
  }

  @Test
  public void withoutTheBackendOrItsRowsEachButtonEndsLoadingAndStartsNothing() throws Exception {
    HelpActivity help = open();
    // With the backend stopped, every button's request fails, and pressEach checks that loading
    // still ends.
    Screens.stopBackend();
    pressEach(help);
    // A backend that holds none of the rows asked for.
    HttpServer empty = HttpServer.create(
        new InetSocketAddress(URI.create(Connections.BASE_URL_ROOT).getPort()), 0);
    empty.createContext("/", exchange -> {
      // Every path answers with empty Configuracion and Contratas arrays, so the requests succeed
      // but find no rows.
      byte[] body = "{\"Configuracion\": [], \"Contratas\": []}".getBytes(StandardCharsets.UTF_8);
      // The length is the byte count of the UTF-8 body, which is what the header needs.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    empty.start();
    try {
      pressEach(help);
    } finally {
      empty.stop(0);
    }
    Screens.startBackend();
  }

  private static void pressEach(HelpActivity help) throws InterruptedException {
    for (int button : BUTTONS) {
      Screens.click(help, button);
      Screens.idleUntil(() -> !Screens.loading());
    }
    // A null here means none of the presses started any activity.
    assertNull(shadowOf(help).getNextStartedActivity());
  }

  private static HelpActivity open() throws InterruptedException {
    return Screens.open(Screens.menu(Screens.ANA, "600300400"), 0, R.id.action_help, HelpActivity.class);
  }
}
