/*
 * Holds the Mode enum, which tells whether a new file stands alone or is referred from a DITA map.
 */
package ro.dalvetec.exml.editor.template;

/**
 * How the templates are offered.
 */
public final class TemplateOptions {

  private TemplateOptions() {
  }

  /**
   * What the new file is created for.
   */
  public enum Mode {
    /** A new document. */
    NEW_DOCUMENT,
    /** A new topic referred from a DITA map: only DITA templates are offered. */
    NEW_FROM_DITAMAP
  }
}
