package ro.dalvetec.util.editorvars.expander;

import ro.dalvetec.util.editorvars.parser.ParseException;

/**
 * Notified about the problems found while parsing editor variable expressions.
 */
public interface ErrorListener {

  /**
   * @param message The problem.
   * @param ex The parse exception.
   */
  void error(String message, ParseException ex);
}
