/*
 * Opens the eXist connection dialog on the event thread and lets a one-shot timer press OK 200 ms
 * later. showConnectionDialog then returns the connection built from the dialog's defaults without
 * any user input.
 */
package ro.dalvetec.exml.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import ro.dalvetec.db.connection.ExistConnectionInfo;

/**
 * The eXist connection dialog: OK with the defaults gives the default connection; no server is
 * contacted.
 */
public class ExistConnectionDialogTest {

  @Test
  public void okGivesTheDefaultConnection() throws Exception {
    AtomicReference<ExistConnectionInfo> result = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      ExistConnectionDialog dialog = ExistConnectionDialog.getInstance();
      assertEquals("Create eXist connection", dialog.getTitle());
      // The timer is started before showConnectionDialog, so it fires on the event thread while
      // that call waits on the dialog; setRepeats(false) makes it press OK only once.
      Timer timer = new Timer(200, e -> dialog.doOk());
      timer.setRepeats(false);
      timer.start();
      result.set(dialog.showConnectionDialog());
    });
    ExistConnectionInfo info = result.get();
    assertEquals("localhost", info.getHost());
    assertEquals("8080", info.getPort());
    assertEquals("guest", info.getUser());
    assertEquals("guest", info.getPassword());
    assertEquals("exist/webstart/exist.jnlp", info.getAdminClientJws());
    assertFalse(info.isSecure());
  }
}
