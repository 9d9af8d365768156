/*
 * Stand-in for the syntax-highlighting text-page engine (kind 2): the XML source page, the Text page
 * with its actions (kept by tag, whether they go to the text editing or not) and its search.
 */
package ro.dalvetec.exml.editor.xmleditor.text;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.find.text.SystemIdSearchableText;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * The XML source page.
 */
public class SourceEditorPage extends XmlTextEditorPage {
  private static final long serialVersionUID = 1L;

  /** The editor. */
  private final AbstractXmlEditor editor;
  /** The actions of the page. */
  private final List<ApplicationAction> actions = new ArrayList<>();
  /** The tags of the actions that work on the text. */
  private final List<String> textActions = new ArrayList<>();

  /**
   * @param editor The editor.
   * @param markCreator The creator of the comparison marks, may be <code>null</code>.
   * @param breakPointCreator The creator of the breakpoints, may be <code>null</code>.
   */
  public SourceEditorPage(AbstractXmlEditor editor, Object markCreator, Object breakPointCreator) {
    super(editor);
    this.editor = editor;
    addExtraActions();
  }

  /**
   * Adds the actions of the page beyond the text editing ones.
   */
  protected void addExtraActions() {
  }

  /**
   * @param action An action of the page.
   * @param isText <code>true</code> when the action works on the text.
   */
  protected void addAction(ApplicationAction action, boolean isText) {
    actions.add(action);
    if (isText) {
      textActions.add(action.getTag());
    }
  }

  @Override
  public AbstractAction getAction(String id, String translation) {
    for (ApplicationAction action : actions) {
      if (action.getTag() != null && (action.getTag().equals(id) || action.getTag().equals(translation))) {
        return action;
      }
    }
    return null;
  }

  @Override
  public AbstractXmlEditor getParentEditor() {
    return editor;
  }

  /**
   * @param caseSensitive <code>true</code> for a case-sensitive search.
   * @return What Find searches in: the text, reported under the document location.
   */
  public SearchableText createSearchable(boolean caseSensitive) {
    return new SystemIdSearchableText(getTextComponent(), editor.getSystemId(), caseSensitive,
        editor.getLargeDocumentMode());
  }
}
