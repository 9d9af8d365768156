/*
 * Opens the Preferences dialog over a map holding one secret named used and presses New on the
 * secrets page. A one-shot timer fills the secret dialog, first with a taken name and then with a
 * new one, recording on the way whether OK is enabled. The secret dialog and then the Preferences
 * dialog are confirmed, and the map is checked for the new, encrypted entry.
 */
package ro.dalvetec.exml.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import ro.dalvetec.options.OptionsMap;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.util.editorvars.UserSecretPO;
import ro.dalvetec.util.editorvars.UserSecretsManager;

/**
 * The Secrets page of the Preferences: New opens the secret dialog, where a taken name keeps OK
 * off; the secret added is stored, encrypted, on OK.
 */
public class ProxyPageTest {

  @Test
  public void newSecretIsStored() throws Exception {
    OptionsMap map = new OptionsMap(false, null);
    map.setObjectArrayProperty("user.secrets", new UserSecretPO[] {new UserSecretPO("used", "enc")});
    List<Boolean> okStates = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      PreferencesDialog dialog = new PreferencesDialog(map);
      try {
        assertTrue(dialog.selectPane("key.secrets.option.pane"));
        Component page = dialog.getTree().findPane("key.secrets.option.pane").getEditorComponent();
        UserSecretDialog secretDialog = UserSecretDialog.getInstance();
        // The timer is set up before New is clicked, because the click returns only after the
        // secret dialog closes; the timer fires on the event thread while that dialog is showing.
        Timer timer = new Timer(200, e -> {
          List<Component> fields = new ArrayList<>();
          // fields.get(0) is the name field and fields.get(1) the password field, by the
          // depth-first order of the content pane; JPasswordField is a JTextField, so both are
          // collected.
          collect(secretDialog.getContentPane(), JTextField.class, fields);
          ((JTextField) fields.get(0)).setText("used");
          ((JPasswordField) fields.get(1)).setText("s3");
          okStates.add(secretDialog.getOkButton().isEnabled());
          ((JTextField) fields.get(0)).setText("token");
          okStates.add(secretDialog.getOkButton().isEnabled());
          secretDialog.doOk();
        });
        timer.setRepeats(false);
        timer.start();
        List<Component> buttons = new ArrayList<>();
        collect(page, AbstractButton.class, buttons);
        // Every button labelled New on the page is clicked.
        for (Component button : buttons) {
          if ("New".equals(((AbstractButton) button).getText())) {
            ((AbstractButton) button).doClick();
          }
        }
        dialog.doOk();
      } finally {
        dialog.dispose();
      }
    });
    assertFalse(okStates.get(0));
    assertTrue(okStates.get(1));
    PersistentObject[] stored = map.getObjectArrayProperty("user.secrets", UserSecretPO.class);
    // The new secret is appended after the existing one, and decrypting its stored value gives
    // back s3.
    assertEquals(2, stored.length);
    assertEquals("token", ((UserSecretPO) stored[1]).getName());
    assertEquals("s3", UserSecretsManager.decryptSecret(((UserSecretPO) stored[1]).getEncryptedValue()));
  }

  private static void collect(Component c, Class<?> type, List<Component> out) {
    if (type.isInstance(c)) {
      out.add(c);
    }
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        collect(k, type, out);
      }
    }
  }
}
