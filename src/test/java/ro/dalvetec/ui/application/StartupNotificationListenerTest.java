/*
 * Feeds StartupNotificationListener the argument line of a second launch. A MainWindow subclass
 * records the last path segment of each URL passed to handleOpen. The latch waits for three
 * openings, because they may arrive on another thread. Quoted text stays one argument, so my
 * file.xml arrives as a single URL with its space encoded. The arguments must arrive in their
 * original order.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.ExitHandler;
import ro.dalvetec.exml.StartupOptions;

/**
 * A second launch hands its file arguments to the running window.
 */
public class StartupNotificationListenerTest {

  @Test
  public void secondLaunchOpensItsFilesInTheWindow() throws Exception {
    // A thread-safe list, since handleOpen may run off the test thread.
    List<String> opened = new CopyOnWriteArrayList<>();
    CountDownLatch latch = new CountDownLatch(3);
    ApplicationMainFrameDescriptor descriptor = new ApplicationMainFrameDescriptor() {
      @Override
      public String getApplicationName() {
        return "Test";
      }

      @Override
      public String getScriptName() {
        return "test";
      }

      @Override
      public MainWindow createMainWindow(ExitHandler exitHandler, StartupOptions startupOptions,
          StatusListener statusListener, String[] args) {
        return null;
      }
    };
    MainWindow window = new MainWindow(descriptor, null, null, null, false, true, null) {
      @Override
      public void handleAbout() {
      }

      @Override
      public void handleOpen(URL url) {
        // URL.getPath keeps percent-encoding, so the name is recorded with %20 in place of the
        // space.
        opened.add(url.getPath().substring(url.getPath().lastIndexOf('/') + 1));
        latch.countDown();
      }

      @Override
      public void handlePrefs() {
      }
    };

    new StartupNotificationListener(window).startupPerformed("a.xml \"my file.xml\" b");

    assertTrue(latch.await(5, TimeUnit.SECONDS));
    assertEquals(List.of("a.xml", "my%20file.xml", "b"), opened);
    window.dispose();
  }
}
