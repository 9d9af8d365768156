package ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter;

/**
 * Chooses the parameters a parameter table leaves out (those edited elsewhere in the dialog).
 */
public interface ParameterFilter {

  /**
   * @param parameter A parameter of the scenario.
   * @return <code>true</code> to leave it out of the table.
   */
  boolean isExcluded(ANTParameter parameter);
}
