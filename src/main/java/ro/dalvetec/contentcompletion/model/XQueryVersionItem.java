package ro.dalvetec.contentcompletion.model;

/**
 * Class for item version
 * 
 *
 */
public class XQueryVersionItem extends CompletionItem {

  /**
   * Version number 3.0
   */
  public static final String VERSION_3_0 = "3.0";
  /**
   * Version number 4.0
   */
  public static final String VERSION_4_0 = "4.0";
  /**
   * The version
   */
  public String version = VERSION_3_0;
  /**
   * Encoding
   */
  public String encoding;

  /**
   * Constructor
   */
  public XQueryVersionItem() {
    // version starts as VERSION_3_0, and encoding stays null until a caller sets it.
    super(0, "xquery version", null);
  }
  
}
