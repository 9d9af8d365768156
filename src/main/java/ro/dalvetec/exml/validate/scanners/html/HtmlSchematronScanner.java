package ro.dalvetec.exml.validate.scanners.html;

/**
 * The "HTML Schematron Validator" engine: validates the parsed HTML against a Schematron schema
 * (see {@link HtmlScanner}).
 */
public class HtmlSchematronScanner extends HtmlScanner {

  /**
   * @param schematronLocation The Schematron schema.
   * @param phase The Schematron phase, <code>null</code> for the default one.
   * @param extraPaths More paths for the Schematron scanner, may be <code>null</code>.
   */
  public HtmlSchematronScanner(String schematronLocation, String phase, String[] extraPaths) {
    super(schematronLocation, phase, extraPaths);
  }
}
