/*
 * Validates against the DTD named in the document's own DOCTYPE. It passes a null DTD location to
 * DtdValidatingScanner, so no external subset is supplied and no DTD is replaced. The editing
 * context is only kept and returned by getEditingContext.
 */
package ro.dalvetec.exml.validate.scanners;

/**
 * The "DITA Validation" engine: validates a DITA topic or map against the DTD its DOCTYPE declares.
 */
public class DitaScanner extends DtdValidatingScanner {

  /**
   * The editing context of the validation, may be <code>null</code>.
   */
  private final Object editingContext;

  /**
   * @param editingContext The editing context of the validation, may be <code>null</code>.
   */
  public DitaScanner(Object editingContext) {
    super(null, null, true, true);
    this.editingContext = editingContext;
  }

  /**
   * @return The editing context of the validation, may be <code>null</code>.
   */
  public Object getEditingContext() {
    return editingContext;
  }

  @Override
  protected String getName() {
    return "DITA Validation";
  }
}
