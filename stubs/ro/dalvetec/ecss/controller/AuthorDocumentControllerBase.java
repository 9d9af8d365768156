/*
 * Stand-in for the Author (CSS) editing engine (kind 2): the base of the engine's document
 * controllers, holding the two editing helpers a comparison turns off (automatic ID generation and
 * smart paste). It does no editing of its own.
 */
package ro.dalvetec.ecss.controller;

/**
 * The base of the Author document controllers.
 */
public abstract class AuthorDocumentControllerBase implements AuthorDocumentController2 {

  /** <code>true</code> when IDs are generated for new elements. */
  private boolean autoIDGeneration = true;
  /** <code>true</code> when pasted content is adapted to the document type. */
  private boolean smartPaste = true;

  /** @param enabled <code>true</code> when IDs are generated for new elements. */
  public void setAutoIDGenerationEnabled(boolean enabled) {
    this.autoIDGeneration = enabled;
  }

  /** @return <code>true</code> when IDs are generated for new elements. */
  public boolean isAutoIDGenerationEnabled() {
    return autoIDGeneration;
  }

  /** @param enabled <code>true</code> when pasted content is adapted to the document type. */
  public void setSmartPasteEnabled(boolean enabled) {
    this.smartPaste = enabled;
  }

  /** @return <code>true</code> when pasted content is adapted to the document type. */
  public boolean isSmartPasteEnabled() {
    return smartPaste;
  }
}
