/*
 * Looks up document-type messages in a Properties object and uses them to expand ${i18n(key)}
 * placeholders in text. A key without a message resolves to the key itself, so an unknown
 * placeholder shows its key.
 */
package ro.dalvetec.ecss.extensions;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;

/**
 * The messages of a document type, held as properties loaded from its translation files.
 */
public class AuthorBundleHolder implements AuthorResourceBundle {

  /**
   * Matches ${i18n(key)}.
   */
  private static final Pattern I18N = Pattern.compile("\\$\\{i18n\\(([^)]*)\\)\\}");

  private final Properties properties;

  /**
   * @param properties The messages, by key.
   */
  public AuthorBundleHolder(Properties properties) {
    this.properties = properties != null ? properties : new Properties();
  }

  @Override
  public String getMessage(String key) {
    String message = properties.getProperty(key);
    return message != null ? message : key;
  }

  @Override
  public String composeMessage(String text) {
    String result = text;
    // The plain substring test skips the regular expression for text that has no placeholder.
    if (text != null && text.contains("${i18n(")) {
      Matcher m = I18N.matcher(text);
      StringBuffer sb = new StringBuffer();
      while (m.find()) {
        // The key is trimmed, so "${i18n( insert )}" looks up "insert". quoteReplacement keeps a $
        // or \ inside a message from being read as a group reference.
        m.appendReplacement(sb, Matcher.quoteReplacement(getMessage(m.group(1).trim())));
      }
      m.appendTail(sb);
      result = sb.toString();
    }
    return result;
  }
}
