/*
 * Returns a translated message for the first rule a name breaks, or null when it passes; the
 * checks run in order, so the first failure decides the message.
 */
package ro.dalvetec.ui;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Checks a file or folder name: not empty, no path separators or characters that file systems
 * refuse, not "." or "..", no trailing space or dot.
 */
public class NameValidator implements Validator {

  /** The characters a name may not hold. */
  private static final String FORBIDDEN = "/\\:*?\"<>|";

  /** The messages. */
  private static final Translator messages = I18nManager.getTranslator();

  @Override
  public String validate(String name) {
    if (name == null || name.trim().isEmpty()) {
      return messages.getString("Name_cannot_be_empty");
    }
    if (".".equals(name) || "..".equals(name)) {
      return messages.getString("Invalid_name");
    }
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // Control characters below space also fail, and the offending character is appended: "a:b"
      // gives the Invalid_name text followed by ": :".
      if (c < ' ' || FORBIDDEN.indexOf(c) != -1) {
        return messages.getString("Invalid_name") + ": " + c;
      }
    }
    // Safe because the blank check above ensures at least one character; "report." or "name " fail
    // here.
    char last = name.charAt(name.length() - 1);
    if (last == ' ' || last == '.') {
      return messages.getString("Invalid_name");
    }
    return null;
  }
}
