/*
 * Stand-in for the text editor engine (kind 2): a Swing panel holding the content-completion text
 * component (its own styled text), the editor's document settings (ContentDocument with the fold
 * controller), the editor's actions, its languages and its page bar (the Text page's button). It loads
 * the text from the parent editor's location and hands it back; it draws no syntax colours and
 * shows no completion popup.
 */
package ro.dalvetec.exml.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.editor.CCEditor;
import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;

/**
 * A text editor page: a text component with completion, actions and additional views.
 */
@SuppressWarnings("serial")
public abstract class TextEditor extends JPanel {

  /** The marker set, may be <code>null</code>. */
  protected final MarkerSet markerSet;
  /** The marker manager, may be <code>null</code>. */
  protected final MarkerManager markerManager;
  /** The parent editor, may be <code>null</code>. */
  private final EditorBase parentEditor;
  /** The actions. */
  private final List<ApplicationAction> actions = new ArrayList<ApplicationAction>();
  /** The text component. */
  private final CCEditor textComponent;
  /** The document settings (fold controller); the text itself is in the text component. */
  private final ComponentBindableDocument document;
  /** The additional views. */
  private final DockableViewer[] additionalViewers;

  /**
   * @param parentEditor The parent editor, may be <code>null</code>.
   * @param markerSet The marker set.
   * @param markerManager The marker manager.
   */
  public TextEditor(EditorBase parentEditor, MarkerSet markerSet, MarkerManager markerManager) {
    super(new BorderLayout());
    this.parentEditor = parentEditor;
    this.markerSet = markerSet;
    this.markerManager = markerManager;
    document = createDocument(false);
    textComponent = createCompletionEditor();
    add(new JScrollPane(textComponent), BorderLayout.CENTER);
    add(createPageBar(), BorderLayout.SOUTH);
    additionalViewers = createAdditionalDockableViewer();
    initActions();
    URL location = parentEditor != null ? parentEditor.getEditorLocation() : null;
    if (location != null) {
      try (InputStream in = location.openStream()) {
        setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      } catch (IOException e) {
        throw new IllegalArgumentException("Cannot read " + location + ": " + e.getMessage(), e);
      }
    }
  }

  /**
   * @return The page bar at the bottom: one button for each page, the current one selected; the
   * stand-in has only the Text page.
   */
  private JPanel createPageBar() {
    JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    ButtonGroup group = new ButtonGroup();
    for (String pageID : new String[] {"Text"}) {
      SegmentedToggleButton button = new SegmentedToggleButton(
          ro.dalvetec.i18n.I18nManager.getTranslator().getString(pageID), null, pageID, this);
      group.add(button);
      bar.add(button);
      button.setSelectedWithFlags(pageID.equals(getCurrentPageID()), false, true);
    }
    return bar;
  }

  /**
   * @param authorMode <code>true</code> for the Author mode (not used by the stand-in).
   * @return The document.
   */
  protected ComponentBindableDocument createDocument(boolean authorMode) {
    return new ContentDocument(null, false, false);
  }

  /**
   * @return The text component with completion.
   */
  protected CCEditor createCompletionEditor() {
    return new CCEditor();
  }

  /**
   * @return The additional views; none by default.
   */
  protected DockableViewer[] createAdditionalDockableViewer() {
    return new DockableViewer[0];
  }

  /**
   * @return The additional views.
   */
  public DockableViewer[] getAdditionalDockableViewers() {
    return additionalViewers;
  }

  /**
   * @param input The text.
   * @return The formatted text; the text as it is by default.
   * @throws PrettyPrintException If the text cannot be formatted.
   */
  public String prettyPrint(Reader input) throws PrettyPrintException {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[4096];
    try {
      for (int n; (n = input.read(buf)) != -1;) {
        sb.append(buf, 0, n);
      }
    } catch (IOException e) {
      throw new PrettyPrintException(e.getMessage(), e);
    }
    return sb.toString();
  }

  /**
   * Creates the actions.
   */
  protected void initActions() {
  }

  /**
   * @param action An action of the editor.
   */
  protected void addAction(ApplicationAction action) {
    actions.add(action);
  }

  /**
   * @return The actions.
   */
  public List<ApplicationAction> getActions() {
    return actions;
  }

  /**
   * @return The actions the Document menu shows for this editor.
   */
  @SuppressWarnings("rawtypes")
  public List getPluggableMenuActions() {
    return new ArrayList<Object>();
  }

  /**
   * @return The languages, <code>null</code> if none.
   */
  public Language[] getLanguages() {
    return null;
  }

  /**
   * @return The completion proposals provider, <code>null</code> if none.
   */
  protected synchronized CompletionListener getContentCompletionProvider() {
    return null;
  }

  /**
   * @return The help topic.
   */
  protected String getGenericHelpPageID() {
    return "editor-text-mode";
  }

  /**
   * @return <code>true</code> if completion is enabled.
   */
  protected boolean isCompletionEnabled() {
    return false;
  }

  /**
   * @return The prefix of a line comment, <code>null</code> if none.
   */
  public String getCommentPrefix() {
    return null;
  }

  /**
   * @return The parent editor, may be <code>null</code>.
   */
  public EditorBase getParentEditor() {
    return parentEditor;
  }

  /**
   * @return The text component.
   */
  public CCEditor getTextComponent() {
    return textComponent;
  }

  /**
   * @return The document.
   */
  public ComponentBindableDocument getTextDocument() {
    return document;
  }

  /**
   * @return The text.
   */
  public String getText() {
    return textComponent.getText();
  }

  /**
   * @param text The new text.
   */
  public void setText(String text) {
    textComponent.setText(text);
  }

  /**
   * @param message A message shown to the user.
   */
  public void showErrorMessage(String message) {
    JOptionPane.showMessageDialog(this, message, null, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * @return The ID of the current page; the stand-in has only the Text page.
   */
  public String getCurrentPageID() {
    return "Text";
  }

  /**
   * Switches to a page when its button is pressed; the stand-in has only the Text page, so
   * other pages are not shown.
   *
   * @param pageID The page to show.
   * @param selected <code>true</code> if the button was selected.
   * @param revert <code>true</code> to go back to the previous page.
   */
  public void changePageOnButtonSwitch(String pageID, boolean selected, boolean revert) {
    if ("Text".equals(pageID)) {
      textComponent.requestFocusInWindow();
    }
  }
}
