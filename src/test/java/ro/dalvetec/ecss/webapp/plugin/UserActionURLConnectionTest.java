/*
 * Wraps a URL connection whose input stream fails with UserActionRequiredException. It checks that
 * the wrapper passes the exception's message to the error notifier's sink and rethrows the very
 * same exception. The sink is a list set on the shared notifier and cleared in the finally block.
 */
package ro.dalvetec.ecss.webapp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserActionRequiredException;
import ro.dalvetec.ecss.webapp.ErrorNotifier;

/**
 * The user-action URL wrapper.
 */
public class UserActionURLConnectionTest {

  /**
   * When the user must act, the message reaches the user and the same exception goes on.
   */
  @Test
  public void testUserActionShownAndRethrown() throws Exception {
    UserActionRequiredException required = new UserActionRequiredException("Log in to the CMS first.");
    // connect does nothing and getInputStream always throws, so no network is reached.
    URLConnection cms = new URLConnection(new URL("http://cms.example/doc.xml")) {
      @Override
      public void connect() {
      }

      @Override
      public InputStream getInputStream() throws IOException {
        throw required;
      }
    };
    List<WebappMessage> shown = new ArrayList<WebappMessage>();
    // The sink belongs to the shared notifier instance, so it is set to null again afterwards.
    ErrorNotifier.getInstance().setCurrentSink(shown::add);
    try {
      UserActionURLConnection conn = new UserActionURLConnection(cms);
      IOException thrown = assertThrows(IOException.class, conn::getInputStream);
      // The identity check ensures the wrapper neither wraps nor replaces the exception.
      assertSame(required, thrown);
      assertEquals(1, shown.size());
      assertEquals("Log in to the CMS first.", shown.get(0).getMessage());
      // The wrapper still exposes the connection it was built on.
      assertSame(cms, conn.getDelegateConnection());
    } finally {
      ErrorNotifier.getInstance().setCurrentSink(null);
    }
  }
}
