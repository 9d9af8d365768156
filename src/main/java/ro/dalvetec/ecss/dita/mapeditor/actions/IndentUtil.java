package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.editor.indent.IndentOptions;

/**
 * Entry-point class for topic indentation logic utils.
 * <p>
 * Currently <code>indentWithTabs</code> is the only exposed API.
 *
 */

public final class IndentUtil {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(IndentUtil.class.getName());

  /**
   * Private constructor in order to prevent instantiation of this class.
   */
  private IndentUtil() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Reformat a given block of text whose initial lines use space based indentation
   * converting it to tab based indentation.
   * 
   * @param text input text.
   * @return same text, with the initial lines indentation converted to tab based.
   */
  public static String indentWithTabs(String text) {
    return replaceLeadingSpaces(text);
  }

  /**
   * Replaces the leading spaces with tabs, using the indent size detected in the text.
   * 
   * @param text input text.
   */
  private static String replaceLeadingSpaces(String text) {
    IndentOptions indentOptions = new IndentOptions();
    drainAndClose(indentOptions.parse(new StringReader(text), 4, 50));

    if (2 != indentOptions.getIndentType() &&
        0 != indentOptions.getIndentType()) {
      return text;
    }

    int indentSize = indentOptions.getIndentSize();
    if (0 == indentSize) {
      indentSize = 1;
    }

    return Pattern.compile("(?<=^ *)" + new String(new char[indentSize]).replace("\u0000", " "), Pattern.MULTILINE)
      .matcher(text)
      .replaceAll("\t");
  }

  /**
   * Reads the reader content and closes it.
   */
  private static void drainAndClose(Reader r) {
    try {
      while (r.read() > 0) {
      }
      r.close();
    } catch (IOException e1) {
      if (logger.isDebugEnabled()) {
        logger.debug(e1);
      }
    }
  }
}
