/*
 * Declares the operations an author-mode editing viewport exposes beyond those of its extended
 * interfaces. These cover deletion at offsets, clipboard text, caret listeners, multiple
 * selection, persistent and custom highlights, callouts, table cell selection, in-place editing,
 * view-to-model mapping and layout contexts. It holds only abstract methods and one constant, so
 * every behaviour lives in the implementing classes.
 */
package ro.dalvetec.ecss.component;

import java.util.List;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.contentcompletion.ContentCompletionSupport;
import ro.dalvetec.ecss.changetracking.ChangeTrackingSupport;
import ro.dalvetec.ecss.component.callouts.controller.CalloutsController;
import ro.dalvetec.ecss.component.callouts.info.CalloutInfo;
import ro.dalvetec.ecss.component.editor.EditorBoxTarget;
import ro.dalvetec.ecss.component.highlights.AuthorHighlightsProvider;
import ro.dalvetec.ecss.component.highlights.HighlightsWidgetHelper;
import ro.dalvetec.ecss.component.highlights.PersistentHighlightsRendererController;
import ro.dalvetec.ecss.component.viewport.ViewportBase;
import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.AuthorCaretListener;
import ro.dalvetec.ecss.extensions.api.InvalidEditException;
import ro.dalvetec.ecss.extensions.api.callouts.CalloutActionsProvider;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlighter;
import ro.dalvetec.ecss.layout.EditRequest;
import ro.dalvetec.ecss.layout.RootBox;
import ro.dalvetec.ecss.layout.table.selection.TableCellsSelectionInfo;
import ro.dalvetec.ecss.strictediting.IMultipleSelectionSchemaAwareActionsSupport;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.view.EditorView;
import ro.dalvetec.exml.view.graphics.Point;
import ro.dalvetec.exml.view.graphics.Rectangle;

@SkipObfuscate(methods=SkipLevel.PRIVATE)
public interface IAuthorViewport extends ViewportBase, ContentCompletionSupport, AuthorViewportCore, ChangeTrackingSupport,
        EditAttributesSupport {

  /**
   * A constant null character shared by all implementations of the interface.
   */
  char SENTINEL = '\0';

  /**
   * Removes length characters starting at offset. The flag chooses whether the caret position is
   * updated, and a refused edit surfaces as InvalidEditException.
   */
  public boolean delete(int offset, int length, boolean updateCaretPosition) throws InvalidEditException;
  DocumentTypeProvider getDocumentTypeProvider();
  IMultipleSelectionSchemaAwareActionsSupport getMultipleSelectionActionsSupport();
  String getStringForClipboard(int offset, int length);
  AuthorDomNode getCurrentSelectedNode(AuthorDomNode node);
  AuthorPersistentHighlighter getCustomPersistentHighlighter();
  PersistentHighlightsRendererController getPersistentHighlighsRendererController();
  void doMiddleClickPaste();
  /**
   * Caret listeners are registered and removed in pairs, so a listener added here is expected to
   * be removed through removeCaretListener.
   */
  void addCaretListener(AuthorCaretListener listener);
  void removeCaretListener(AuthorCaretListener listener);
  void setEditAttributesSupport(EditAttributesSupport editAttributesSupport);
  /**
   * Paired with isMultipleSelectionMode, which reports the value set here.
   */
  void setMultipleSelectionMode(boolean multipleSelectionMode);
  boolean isMultipleSelectionMode();
  RootBox getRootBox();
  /**
   * @param x The x in the view.
   * @param y The y in the view.
   * @return The document position shown at that point.
   */
  javax.swing.text.Position viewToModel(int x, int y);
  /**
   * @return A context for computing the layout.
   */
  ro.dalvetec.ecss.layout.LayoutContext createLayoutContext();
  AuthorHighlightsProvider getAuthorHighlightsProvider();
  List<CalloutActionsProvider> getCalloutActionsProviders();
  CalloutsController getCalloutsController();
  /**
   * The flag tells whether the selection is treated as starting at a cell start. The returned info
   * can be passed to getSelectionMetadata.
   */
  TableCellsSelectionInfo getTableCellsSelectionInformation(boolean selectionStartAtCellStart);
  AuthorContentMetadata getSelectionMetadata(TableCellsSelectionInfo tableCellsSelectionInformation);
  boolean edit(EditRequest request, EditorView editorView, Point location);
  boolean isEditingInplace();
  int[] getWordAtCaret();
  EditorBox findEditorBox(EditorBoxTarget selectedEditorBoxTarget);
  void switchSelectionColorToContentHighlightColor();
  void switchContentHighlightColorToSelectionColor();
  boolean joinSplits(int[] offsets);
  Rectangle getSize();
  /**
   * The ghost offset is given as a visual offset within a paragraph plus an edge, and
   * resetCaretGhostOffset clears it.
   */
  void setCaretGhostOffset(int visualOffset, int paragraphIndex, int edge);
  void resetCaretGhostOffset();
  void editAttributesInplace();
  boolean isOffsetInFixedBox(int offset);
  HighlightsWidgetHelper getHighlightsWidgetHelper();
  int getChangeTrackingViewMode();
  CalloutInfo getCalloutInfo(String id);
  int getCalloutsWidth();
  /**
   * Imposes a callouts width derived from the given viewport width; getCalloutsWidth reads the
   * current width.
   */
  void setCalloutsImposedWidth(int referentialViewportWidth);

}
