/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here: the
 * Author viewport, the component that lays out and shows the document with its CSS and edits it.
 * It declares what the product code asks of the viewport; the engine that implements it is not
 * present.
 */
package ro.dalvetec.ecss.component;

import org.w3c.css.sac.ErrorHandler;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.css.Stylesheet;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.highlight.AuthorHighlighter;
import ro.dalvetec.ecss.layout.LayoutBox;
import ro.dalvetec.ecss.layout.LayoutContext;
import ro.dalvetec.ecss.layout.RenderingOptions;
import ro.dalvetec.ecss.layout.ViewContext;
import ro.dalvetec.exml.editor.host.info.HostInfo;

/**
 * The Author viewport.
 */
public abstract class TagModel implements IAuthorViewport, ro.dalvetec.ecss.extensions.api.AuthorAccessProvider {

  /** The caret listeners. */
  private final java.util.List<ro.dalvetec.ecss.extensions.api.AuthorCaretListener> caretListeners =
      new java.util.concurrent.CopyOnWriteArrayList<>();

  /** @param listener Told when the caret moves. */
  public void addCaretListener(ro.dalvetec.ecss.extensions.api.AuthorCaretListener listener) {
    caretListeners.add(listener);
  }

  /** @param listener A listener added before. */
  public void removeCaretListener(ro.dalvetec.ecss.extensions.api.AuthorCaretListener listener) {
    caretListeners.remove(listener);
  }

  /** @param event Tells the caret listeners the caret moved. */
  protected void fireCaretMoved(ro.dalvetec.ecss.extensions.api.AuthorCaretEvent event) {
    for (ro.dalvetec.ecss.extensions.api.AuthorCaretListener l : caretListeners) {
      l.caretMoved(event);
    }
  }

  /** @return Access to the document, its controller and the editor. */
  public abstract AuthorAccess getAuthorAccess();

  /** @return The controller of the document. */
  public abstract AuthorDocumentController2 getController();

  /** @return The extensions of the document type, or null. */
  public abstract ExtensionsBundle getAuthorExtensionsBundle();

  /** @return The CSS stylesheet. */
  public abstract Stylesheet getStyleSheet();

  /** @return The context the layout is computed in. */
  public abstract ViewContext getViewContext();

  /** @return The options the content is rendered with. */
  public abstract RenderingOptions getRenderingOptions();

  /** @return The handler of the CSS errors. */
  public abstract ErrorHandler getErrorHandler();

  /** @return The host of the viewport. */
  public abstract HostInfo getHost();

  /** @return The selection. */
  public abstract AuthorSelectionModel getSelectionModel();

  /** @return The highlighter. */
  public abstract AuthorHighlighter getHighlighter();

  /** @return A new layout context. */
  public abstract LayoutContext createLayoutContext();

  /**
   * @param node A node.
   * @return The layout box nearest to the node, or null.
   */
  public abstract LayoutBox getNearestLayoutBox(AuthorDomNode node);

  /**
   * @param offset An offset.
   * @param serious <code>true</code> for the full information shown on request.
   * @return Where the offset is among the elements, or null.
   */
  public abstract ElementInfo getElementInfo(int offset, boolean serious);

  /**
   * Loads an empty document.
   *
   * @param systemID Its location.
   */
  public abstract void loadEmptyDocument(String systemID);

  /** @param document The document model to show. */
  public abstract void setDocument(ro.dalvetec.ecss.dom.DocumentModel document);

  /** @param info The document type of the shown document. */
  public abstract void setDocumentTypeInfo(ro.dalvetec.exml.editor.DocumentTypeInfo info);

  /** @param offset The new caret offset. */
  public abstract void moveTo(int offset);

  /**
   * @param offset The offset the selection is extended to.
   * @param select <code>true</code> to extend the selection.
   */
  public abstract void moveTo(int offset, boolean select);

  /**
   * Moves the caret.
   *
   * @param offset The new caret offset.
   * @param select <code>true</code> to extend the selection.
   * @param bias The bias of the caret, may be null.
   * @param fireEvents <code>true</code> to notify the caret listeners.
   * @param scroll <code>true</code> to scroll the caret into view.
   */
  public abstract void setCaretPosition(int offset, boolean select, Object bias, boolean fireEvents, boolean scroll);

  /** Lays out and paints the content again. */
  public abstract void refresh();

  /** @param autoScroll <code>true</code> to scroll while selecting. */
  public abstract void setAutoScroll(boolean autoScroll);

  /** @param scroll <code>true</code> to keep the caret in view. */
  public abstract void setScrollCaretToVisible(boolean scroll);

  /** @param modified The modified state of the document. */
  public abstract void setModified(boolean modified);

  /** @param zoomPercent The zoom, in percent. */
  public abstract void setZoom(int zoomPercent);

  /** @return The selection as the extensions API sees it. */
  public abstract AuthorSelectionModel getAPISelectionModel();

  /** @return The clipboard edits. */
  public abstract AuthorActionsSupport getActionsSupport();

  /** Proposes the elements that may be inserted at the caret. */
  public abstract void showContentCompletion();

  /** Called after content was cut or copied to the clipboard. */
  public abstract void clipboardOperationPerformed();

  /**
   * Shows a warning.
   *
   * @param title The title.
   * @param message The message.
   * @param buttonTag The options page a button opens, may be null.
   * @param buttonLabel The label of that button, may be null.
   * @param modal <code>true</code> for a modal message.
   */
  public abstract void showWarningMessage(String title, String message, String buttonTag, String buttonLabel,
      boolean modal);
}
