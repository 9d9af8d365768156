/*
 * Carries the list of IDValue objects found by a validation to a ResultListener.
 */
package ro.dalvetec.exml.editor.validate;

import java.util.List;

import ro.dalvetec.xml.parser.IDValue;

/**
 * Holds the ID values found by the last validation of a document.
 */
public class ResultHolder {

  /**
   * The ID values.
   */
  private final List<IDValue> idValues;

  /**
   * Constructor.
   *
   * @param idValues The ID values.
   */
  public ResultHolder(List<IDValue> idValues) {
    // The list is stored as given, not copied, so later changes by the caller show through. A null
    // list is accepted.
    this.idValues = idValues;
  }

  /**
   * @return The ID values.
   */
  public List<IDValue> getIdValues() {
    return idValues;
  }
}
