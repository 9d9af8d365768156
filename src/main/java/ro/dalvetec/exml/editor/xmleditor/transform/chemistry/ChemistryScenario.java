/*
 * Describes a Chemistry PDF transformation scenario on top of an ANT scenario. The input XML URL,
 * CSS URL, output path and the two dump flags are stored as named ANT parameters in the inherited
 * parameter list. Each getter looks its parameter up again and returns null or false when it was
 * never set. Only the framework-CSS choice is kept in a plain field, and ChemistryTransformer
 * reads it together with the input URL when it configures a run.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.chemistry;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.ANTScenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter.ANTParameter;

@SkipObfuscate(
    classes = SkipLevel.PRIVATE,
    fields = SkipLevel.PRIVATE,
    methods = SkipLevel.PRIVATE
)
public class ChemistryScenario extends ANTScenario {
  /**
   * Parameter names; the public ones match the names ChemistryTransformer sets on the transformer
   * for the executable script, CSS, memory, PDF/UA flag, catalogs and extra classpath.
   */
  public static final String EXEC_SCRIPT = "executableScript";
  private static final String INPUT_XML_URL = "xmlURL";
  public static final String INPUT_CSS_URL = "cssURL";
  private static final String OUTPUT_PATH = "outputPath";
  private static final String DUMP_STYLED_CONTENT = "dumpStyledContent";
  private static final String DUMP_FO = "dumpFO";
  /**
   * Maximum memory allowed to Chemistry PDF generation.
   */
  public static final String CHEMISTRY_MAX_ALLOWED_MEMORY = "maxAllowedMemory";
  public static final String PRODUCE_PDF_UA = "pdfUA";
  public static final String ALL_CATALOGS_FILES = "catalogs";
  public static final String EXTRA_CLASSPATH = "extra.classpath";
  /**
   * Kept outside the ANT parameters and true by default, so a scenario uses framework CSSs unless
   * it is told otherwise.
   */
  private boolean shouldUseFrameworkCSSs = true;

  public ChemistryScenario() {
  }

  /**
   * Named scenarios get the XML_CHEMISTRY type, while the no-argument constructor sets no type.
   */
  public ChemistryScenario(String name) {
    super(name);
    this.setType("XML_CHEMISTRY");
  }

  @Override
  public void setInputXMLURL(String url) {
    // Stored as a file-typed ANT parameter with an empty description; the value may still hold
    // unexpanded editor variables such as ${currentFileURL}.
    this.addANTParam(new ANTParameter("xmlURL", "", url, ANTParameter.TYPE_FILE));
  }

  @Override
  public String getInputXMLURL() {
    String url = null;
    ANTParameter antParam = this.getANTParam("xmlURL");
    if (antParam != null) {
      url = antParam.getValue();
    }

    return url;
  }

  public void setInputCSSURL(String url) {
    this.addANTParam(new ANTParameter("cssURL", "", url, ANTParameter.TYPE_FILE));
  }

  public String getInputCSSURL() {
    String url = null;
    ANTParameter antParam = this.getANTParam("cssURL");
    if (antParam != null) {
      url = antParam.getValue();
    }

    return url;
  }

  public void setOutputSystemId(String systemId) {
    this.addANTParam(new ANTParameter("outputPath", "", systemId, ANTParameter.TYPE_FILE));
  }

  public String getOutputSystemId() {
    String systemId = null;
    ANTParameter antParam = this.getANTParam("outputPath");
    if (antParam != null) {
      systemId = antParam.getValue();
    }

    return systemId;
  }

  public void setShouldDumpFOFile(boolean shouldDumpFo) {
    // String.valueOf gives "true" or "false", which shouldDumpFOFile turns back into a boolean
    // with Boolean.valueOf.
    this.addANTParam(new ANTParameter("dumpFO", "", String.valueOf(shouldDumpFo), ANTParameter.TYPE_BOOLEAN));
  }

  public boolean shouldDumpFOFile() {
    boolean shouldDumpFo = false;
    ANTParameter antParam = this.getANTParam("dumpFO");
    if (antParam != null) {
      // Boolean.valueOf is true only for "true" in any letter case, so a stored "yes" or "1" reads
      // as false.
      shouldDumpFo = Boolean.valueOf(antParam.getValue());
    }

    return shouldDumpFo;
  }

  public void setShouldDumpAnnotatedXML(boolean shouldDumpAnnotatedXML) {
    this.addANTParam(
        new ANTParameter("dumpStyledContent", "", String.valueOf(shouldDumpAnnotatedXML), ANTParameter.TYPE_BOOLEAN));
  }

  public boolean shouldDumpAnnotatedXML() {
    boolean shouldDumpAnnotatedXML = false;
    ANTParameter antParam = this.getANTParam("dumpStyledContent");
    if (antParam != null) {
      shouldDumpAnnotatedXML = Boolean.valueOf(antParam.getValue());
    }

    return shouldDumpAnnotatedXML;
  }

  /**
   * @return <code>true</code> to use the framework CSSs, <code>false</code> otherwise.
   */
  public boolean shouldUseFrameworkCSSs() {
    return this.shouldUseFrameworkCSSs;
  }

  /**
   * @param shouldUseFrameworkCSSs <code>true</code> to use the framework CSSs, <code>false</code> otherwise.
   */
  public void setShouldUseFrameworkCSSs(boolean shouldUseFrameworkCSSs) {
    this.shouldUseFrameworkCSSs = shouldUseFrameworkCSSs;
  }
}
