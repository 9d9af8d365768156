/*
 * Stand-in for the text engine's fold controller (kind 2): it keeps the folding settings of a
 * document and folds nothing.
 */
package ro.dalvetec.document.fold;

import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.exml.editor.Language;

/**
 * The default fold controller.
 */
public class DefaultFoldController implements FoldController {

  /** The document. */
  private final ComponentBindableDocument document;
  /** <code>true</code> if folding is enabled. */
  private final boolean foldingEnabled;
  /** The language, may be <code>null</code>. */
  private final Language language;

  /**
   * @param document The document.
   * @param indentBased <code>true</code> for folds from indentation (not used by the stand-in).
   * @param foldingEnabled <code>true</code> if folding is enabled.
   * @param language The language, may be <code>null</code>.
   */
  public DefaultFoldController(ComponentBindableDocument document, boolean indentBased, boolean foldingEnabled, Language language) {
    this.document = document;
    this.foldingEnabled = foldingEnabled;
    this.language = language;
  }

  @Override
  public boolean isFoldingEnabled() {
    return foldingEnabled;
  }

  /**
   * @return The language, may be <code>null</code>.
   */
  public Language getLanguage() {
    return language;
  }

  /**
   * @return The document.
   */
  public ComponentBindableDocument getDocument() {
    return document;
  }
}
