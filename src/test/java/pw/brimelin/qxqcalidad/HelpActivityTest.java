package pw.brimelin.qxqcalidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

  private static final int[] BUTTONS = {R.id.instructionBT, R.id.conditionsBT, R.id.suggestBT,
      R.id.adminContactBT, R.id.techContactBT};

  @Rule
  public final ExternalResource backend = Screens.backend();

  @Test
  public void eachButtonOpensItsLinkOrMail() throws Exception {
    HelpActivity help = open();
    assertEquals(help.getString(R.string.about_version, "1.5"),
        ((TextView) help.findViewById(R.id.txVersion)).getText().toString());
    String[] targets = {"https://qxq.example/ayuda/instrucciones.pdf",
        "https://qxq.example/ayuda/terminos.html", "https://qxq.example/ayuda/sugerencias.html",
        "mailto:admin.hospital@qxq.example", "mailto:soporte@qxq.example"};
    for (int i = 0; i < BUTTONS.length; i++) {
      Screens.click(help, BUTTONS[i]);
      Screens.idleUntil(() -> shadowOf(help).peekNextStartedActivity() != null);
      Intent started = shadowOf(help).getNextStartedActivity();
      if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
        started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals(help.getString(R.string.contact_through_app),
            started.getStringExtra(Intent.EXTRA_SUBJECT));
      } else {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
      }
      assertEquals(targets[i], started.getData().toString());
      assertFalse(Screens.loading());
    }
  }

  @Test
  public void withoutTheBackendEachButtonEndsLoadingAndStartsNothing() throws Exception {
    HelpActivity help = open();
    Screens.stopBackend();
    for (int button : BUTTONS) {
      Screens.click(help, button);
      Screens.idleUntil(() -> !Screens.loading());
    }
    assertNull(shadowOf(help).getNextStartedActivity());
    Screens.startBackend();
  }

  private static HelpActivity open() throws InterruptedException {
    return Screens.open(Screens.menu(Screens.ANA, "600300400"), 0, R.id.action_help, HelpActivity.class);
  }
}
