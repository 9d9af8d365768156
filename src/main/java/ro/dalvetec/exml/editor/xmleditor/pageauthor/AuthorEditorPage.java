package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.callouts.view.CalloutsOptions;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.ui.application.action.FileChooserAction;
import ro.dalvetec.ui.marks.Bookmarkable;

/**
 * The Author page of the XML editor: the document rendered with its CSS and edited visually.
 * The page keeps its presentation settings and its actions; the rendering and editing engine
 * gives it the document access and the viewport when it is loaded.
 */
public class AuthorEditorPage {

  /**
   * The page ID.
   */
  public static final String PAGE_ID = "Author";

  /**
   * The editor the page belongs to.
   */
  private final EditorBase editor;

  /**
   * The page component.
   */
  private final JPanel component = new JPanel(new BorderLayout());

  /**
   * The actions of the page, by tag.
   */
  private final Map<String, FileChooserAction> actions = new LinkedHashMap<String, FileChooserAction>();

  /**
   * The actions also registered in the main window.
   */
  private final Map<String, FileChooserAction> globalActions = new LinkedHashMap<String, FileChooserAction>();

  /**
   * The document access, <code>null</code> until the engine loads the document.
   */
  private AuthorAccess authorAccess;

  /**
   * The viewport, <code>null</code> until the engine loads the document.
   */
  private TagModel viewport;

  /**
   * <code>true</code> to show the breadcrumb.
   */
  private boolean breadCrumbPanelShown = true;

  /**
   * <code>true</code> to show the position in the DITA map.
   */
  private boolean positionInMapPanelShown = true;

  /**
   * The colour of the caret proximity highlight, <code>null</code> for none.
   */
  private Color caretProximityHighlightColor;

  /**
   * The default font.
   */
  private Font defaultAuthorFont;

  /**
   * The colour of the selected text.
   */
  private Color editorSelectedTextColor;

  /**
   * What the callouts show.
   */
  private CalloutsOptions calloutsOptions;

  /**
   * Constructor.
   *
   * @param editor The editor the page belongs to.
   */
  public AuthorEditorPage(EditorBase editor) {
    this.editor = editor;
  }

  /**
   * @return The editor the page belongs to.
   */
  public EditorBase getEditor() {
    return editor;
  }

  /**
   * @return The page ID.
   */
  public String getPageID() {
    return PAGE_ID;
  }

  /**
   * @return The document access, <code>null</code> until the document is loaded.
   */
  public AuthorAccess getAuthorAccess() {
    return authorAccess;
  }

  /**
   * @param authorAccess The document access.
   */
  public void setAuthorAccess(AuthorAccess authorAccess) {
    this.authorAccess = authorAccess;
  }

  /**
   * @return The viewport, <code>null</code> until the document is loaded.
   */
  public TagModel getViewport() {
    return viewport;
  }

  /**
   * @param viewport The viewport.
   */
  public void setViewport(TagModel viewport) {
    this.viewport = viewport;
  }

  /**
   * @return The page component.
   */
  public JComponent getSwingComponent() {
    return component;
  }

  /**
   * @return The component holding the bookmarks, <code>null</code> until the document is loaded.
   */
  public Bookmarkable getBookMarkable() {
    return viewport instanceof Bookmarkable ? (Bookmarkable) viewport : null;
  }

  /**
   * @param show <code>true</code> to show the breadcrumb.
   */
  public void showBreadCrumbPanel(boolean show) {
    breadCrumbPanelShown = show;
    component.revalidate();
  }

  /**
   * @return <code>true</code> if the breadcrumb is shown.
   */
  public boolean isBreadCrumbPanelShown() {
    return breadCrumbPanelShown;
  }

  /**
   * @param show <code>true</code> to show the position in the DITA map.
   */
  public void showPositionInMapPanel(boolean show) {
    positionInMapPanelShown = show;
    component.revalidate();
  }

  /**
   * @return <code>true</code> if the position in the DITA map is shown.
   */
  public boolean isPositionInMapPanelShown() {
    return positionInMapPanelShown;
  }

  /**
   * @param color The colour of the caret proximity highlight, <code>null</code> for none.
   */
  public void setCaretProximityHighlightColor(Color color) {
    caretProximityHighlightColor = color;
    component.repaint();
  }

  /**
   * @return The colour of the caret proximity highlight, <code>null</code> for none.
   */
  public Color getCaretProximityHighlightColor() {
    return caretProximityHighlightColor;
  }

  /**
   * The background colour option changed: the page is painted again.
   */
  public void backgroundColorChanged() {
    component.repaint();
  }

  /**
   * The attributes the outline shows changed: the page is painted again.
   */
  public void outlinerPrefferedAttributesListChanged() {
    component.repaint();
  }

  /**
   * @param font The default font.
   */
  public void setDefaultAuthorFont(Font font) {
    defaultAuthorFont = font;
    component.setFont(font);
    component.repaint();
  }

  /**
   * @return The default font, <code>null</code> if not set.
   */
  public Font getDefaultAuthorFont() {
    return defaultAuthorFont;
  }

  /**
   * @param color The colour of the selected text.
   */
  public void setEditorSelectedTextColor(Color color) {
    editorSelectedTextColor = color;
    component.repaint();
  }

  /**
   * @return The colour of the selected text, <code>null</code> if not set.
   */
  public Color getEditorSelectedTextColor() {
    return editorSelectedTextColor;
  }

  /**
   * @param calloutsOptions What the callouts show.
   */
  public void setCalloutsOptions(CalloutsOptions calloutsOptions) {
    this.calloutsOptions = calloutsOptions;
    component.repaint();
  }

  /**
   * @return What the callouts show, <code>null</code> if not set.
   */
  public CalloutsOptions getCalloutsOptions() {
    return calloutsOptions;
  }

  /**
   * Adds an action of the page.
   *
   * @param action The action.
   * @param global <code>true</code> to register it in the main window too.
   */
  protected void addAction(FileChooserAction action, boolean global) {
    actions.put(action.getTag(), action);
    if (global) {
      globalActions.put(action.getTag(), action);
    }
  }

  /**
   * @param actionID The action tag.
   * @param searchScope The category, <code>null</code> for any.
   *
   * @return The action, <code>null</code> if the page has none.
   */
  public AbstractAction getAction(String actionID, String searchScope) {
    FileChooserAction action = actions.get(actionID);
    if (action != null && searchScope != null && !searchScope.equals(action.getCategory())) {
      action = null;
    }
    return action;
  }

  /**
   * @return <code>true</code> if the action is also registered in the main window.
   */
  protected boolean isGlobalAction(String actionID) {
    return globalActions.containsKey(actionID);
  }

  /**
   * @param isError <code>true</code> for a search over the reported problems.
   *
   * @return What the Find actions search in, <code>null</code> until the document is loaded.
   */
  public SearchableText createSearchable(boolean isError) {
    return null;
  }

  /**
   * @return <code>true</code> to show the processing instructions as placeholders.
   */
  protected boolean isHandlePIPlaceholders() {
    return true;
  }

  /**
   * @return <code>true</code> to add end boxes for the intelligent selection.
   */
  protected boolean isEnableAddEndSentinelBoxesForIntelligentSelection() {
    return true;
  }

  /**
   * @param reader The document content.
   *
   * @return <code>true</code> if the document is empty and the page starts with no content.
   */
  protected boolean decideEmptyInit(NonCloseableReader reader) {
    return false;
  }

  /**
   * @return <code>true</code> to show the content of the map references.
   */
  public boolean shouldExpandMapReferences() {
    return true;
  }
}
