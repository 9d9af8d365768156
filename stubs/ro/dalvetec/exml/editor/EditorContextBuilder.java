/*
 * Stand-in for the Author (CSS) rendering engine (kind 2): builds the context of an editor
 * (its descriptor and the document type detected for it). Without the document type detection
 * of the engine the context has no document type information.
 */
package ro.dalvetec.exml.editor;

import ro.dalvetec.document.Descriptor;

/**
 * Builds the context of an editor.
 */
public class EditorContextBuilder {

  /**
   * The context of an editor.
   */
  public static class EditorContext {
    /** The descriptor of the edited document. */
    private final Descriptor descriptor;

    /**
     * @param descriptor The descriptor of the edited document.
     */
    EditorContext(Descriptor descriptor) {
      this.descriptor = descriptor;
    }

    public Descriptor getDescriptor() {
      return descriptor;
    }

    /**
     * @return The document type detected for the document, <code>null</code> if none.
     */
    public DocumentTypeInfo getDocumentTypeInfo() {
      return null;
    }
  }

  /** The descriptor of the edited document. */
  private Descriptor descriptor;

  /**
   * @param descriptor The descriptor of the edited document.
   */
  public void setDescriptor(Descriptor descriptor) {
    this.descriptor = descriptor;
  }

  /**
   * @return The context.
   */
  public EditorContext build() {
    return new EditorContext(descriptor);
  }
}
