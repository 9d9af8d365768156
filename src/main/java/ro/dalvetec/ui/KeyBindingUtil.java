/*
 * Rewrites each whitespace-separated token of a key specification, swapping the M1 to M4 modifiers
 * for the current platform's names and copying the other tokens, so the result can be parsed by
 * KeyStroke.
 */
package ro.dalvetec.ui;

import java.util.Locale;

import ro.dalvetec.basic.util.PlatformDetector;

/**
 * Resolves the platform neutral key specifications of the key bindings. A specification is a
 * {@link javax.swing.KeyStroke#getKeyStroke(String)} text whose modifiers may be written as M1 (the
 * menu shortcut key: Command on macOS, Ctrl elsewhere), M2 (Shift), M3 (Alt, Option on macOS) and
 * M4 (Ctrl on macOS, not used elsewhere).
 */
public class KeyBindingUtil {

  private KeyBindingUtil() {
  }

  /**
   * Replaces the M1..M4 modifiers of a key specification with the modifiers of the platform.
   *
   * @param spec The specification, for example "M1 PERIOD" or "M2 TAB".
   * @return The key stroke text, for example "ctrl PERIOD" ("meta PERIOD" on macOS) or
   * "shift TAB".
   */
  public static String resolveKeySpec(String spec) {
    if (spec == null) {
      return null;
    }
    boolean mac = PlatformDetector.isMacOS();
    StringBuilder sb = new StringBuilder();
    // Tokens are matched case-insensitively but non-modifier tokens keep their case: "m1 M4 a"
    // gives "meta ctrl a" on macOS and "ctrl a" elsewhere.
    for (String part : spec.trim().split("\\s+")) {
      String resolved;
      switch (part.toUpperCase(Locale.ENGLISH)) {
        case "M1":
          resolved = mac ? "meta" : "ctrl";
          break;
        case "M2":
          resolved = "shift";
          break;
        case "M3":
          resolved = "alt";
          break;
        case "M4":
          // null drops M4 off macOS, and the separator logic below then adds no extra space for
          // it.
          resolved = mac ? "ctrl" : null;
          break;
        default:
          resolved = part;
      }
      if (resolved != null) {
        if (sb.length() > 0) {
          sb.append(' ');
        }
        sb.append(resolved);
      }
    }
    return sb.toString();
  }
}
