/*
 * Shows the user secret dialog on the event thread with one existing secret named used. A one-shot
 * timer fills the name and value fields, records whether OK is enabled for a taken name and then
 * for a new one, and presses OK. showSecretDialog then returns the secret, whose stored value must
 * differ from the plain text entered.
 */
package ro.dalvetec.exml.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import ro.dalvetec.util.editorvars.UserSecretPO;

/**
 * The user secret dialog: a new unique name with a value gives an encrypted secret; a name in use
 * disables OK.
 */
public class UserSecretDialogTest {

  @Test
  public void newSecretIsEncryptedAndDuplicateNameDisablesOk() throws Exception {
    List<UserSecretPO> existing = Arrays.asList(new UserSecretPO("used", "enc"));
    AtomicReference<UserSecretPO> result = new AtomicReference<>();
    List<Boolean> okStates = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      UserSecretDialog dialog = UserSecretDialog.getInstance();
      Timer timer = new Timer(200, e -> {
        JTextField name = find(dialog.getContentPane(), false);
        JPasswordField value = (JPasswordField) find(dialog.getContentPane(), true);
        name.setText("used");
        value.setText("x");
        // Name used with value x must leave OK disabled; changing only the name to tok must enable
        // it.
        okStates.add(dialog.getOkButton().isEnabled());
        name.setText("tok");
        okStates.add(dialog.getOkButton().isEnabled());
        dialog.doOk();
      });
      timer.setRepeats(false);
      timer.start();
      // existing supplies the names that count as taken; the first argument is null here.
      result.set(dialog.showSecretDialog(null, existing));
    });
    assertFalse(okStates.get(0));
    assertTrue(okStates.get(1));
    assertEquals("tok", result.get().getName());
    assertNotEquals("x", result.get().getEncryptedValue());
  }

  private static JTextField find(Component c, boolean password) {
    // A JPasswordField is also a JTextField, so password picks which of the two is wanted; the
    // first match in depth-first order is returned, or null if there is none.
    if (c instanceof JTextField && (c instanceof JPasswordField) == password) {
      return (JTextField) c;
    }
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        JTextField f = find(k, password);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
  }
}
