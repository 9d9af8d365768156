/*
 * Immutable holder of what is needed to compute a Schematron fix when it is applied: the compiled
 * stylesheet URL, the fix template mode, the context node as XPath, three stylesheet parameter
 * names and the fix ID. Nothing here runs the stylesheet; the class only carries the values to the
 * code that does.
 */
package ro.dalvetec.exml.editor.xmleditor.operations;

/**
 * A Schematron quick fix computed only when it is applied: the compiled Schematron stylesheet is
 * run in the fix mode on the context node, with the user entries.
 */
public class LateXSLOperation implements IXMLEditorOperation {

  /** The URL of the compiled Schematron stylesheet. */
  private final String compiledSchUrl;
  /** The mode of the fix templates. */
  private final String templateMode;
  /** The context node, as an XPath. */
  private final String contextNodeAsXPath;
  /** The name of the parameter that asks for the late fix. */
  private final String execLateFixParamName;
  /** The name of the parameter holding the user entries. */
  private final String userEntriesParamName;
  /** The name of the parameter holding the fix ID. */
  private final String lateFixParamName;
  /** The ID of the fix. */
  private final String lateFixId;

  /**
   * Constructor.
   *
   * @param compiledSchUrl The URL of the compiled Schematron stylesheet.
   * @param templateMode The mode of the fix templates.
   * @param contextNodeAsXPath The context node, as an XPath.
   * @param execLateFixParamName The name of the parameter that asks for the late fix.
   * @param userEntriesParamName The name of the parameter holding the user entries.
   * @param lateFixParamName The name of the parameter holding the fix ID.
   * @param lateFixId The ID of the fix.
   */
  public LateXSLOperation(String compiledSchUrl, String templateMode, String contextNodeAsXPath,
      String execLateFixParamName, String userEntriesParamName, String lateFixParamName, String lateFixId) {
    // All seven arguments are Strings, so swapping two still compiles; callers must keep the
    // declared order. No value is checked for null.
    this.compiledSchUrl = compiledSchUrl;
    this.templateMode = templateMode;
    this.contextNodeAsXPath = contextNodeAsXPath;
    this.execLateFixParamName = execLateFixParamName;
    this.userEntriesParamName = userEntriesParamName;
    this.lateFixParamName = lateFixParamName;
    // The fix ID is the only parameter value held; for the user entries there is only the
    // parameter name, no value.
    this.lateFixId = lateFixId;
  }

  /** @return The URL of the compiled Schematron stylesheet. */
  public String getCompiledSchUrl() {
    return compiledSchUrl;
  }

  /** @return The mode of the fix templates. */
  public String getTemplateMode() {
    return templateMode;
  }

  /** @return The context node, as an XPath. */
  public String getContextNodeAsXPath() {
    // The XPath is kept as text; nothing here evaluates it.
    return contextNodeAsXPath;
  }

  /** @return The name of the parameter that asks for the late fix. */
  public String getExecLateFixParamName() {
    return execLateFixParamName;
  }

  /** @return The name of the parameter holding the user entries. */
  public String getUserEntriesParamName() {
    return userEntriesParamName;
  }

  /** @return The name of the parameter holding the fix ID. */
  public String getLateFixParamName() {
    return lateFixParamName;
  }

  /** @return The ID of the fix. */
  public String getLateFixId() {
    return lateFixId;
  }
}
