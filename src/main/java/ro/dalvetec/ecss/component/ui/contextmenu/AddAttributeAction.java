/*
 * Context-menu action that places the caret just inside an element and then opens the in-place
 * attributes editor. It runs through the contextmenu EditorAction, so the edit listener is told
 * before and after the move and the editor opening.
 */
package ro.dalvetec.ecss.component.ui.contextmenu;

import java.awt.Point;

import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.dom.AuthorDomElement;
import ro.dalvetec.ecss.extensions.api.attributes.AuthorAttributesDisplayFilter;
import ro.dalvetec.exml.editor.host.info.HostInfo;

/**
 * Adds an attribute to an element: the caret goes inside the element and the in-place attributes
 * editor opens.
 */
@SuppressWarnings("serial")
public class AddAttributeAction extends EditorAction {
  /**
   * The element.
   */
  private final AuthorDomElement element;

  /**
   * @param editor The viewport.
   * @param element The element.
   * @param location Where the menu was invoked.
   * @param listener Notified of the edit.
   * @param hostInfo The host.
   * @param filter Filters the attributes proposed.
   */
  public AddAttributeAction(TagModel editor, AuthorDomElement element, Point location, EditListener listener,
      HostInfo hostInfo, AuthorAttributesDisplayFilter filter) {
    // The label comes from the shared translator, and no icon is given.
    super(editor, messages.getString("Add_attribute"), null, listener);
    this.element = element;
  }

  @Override
  protected void performAction() {
    // Start offset + 1 is the first position after the element's start, so the caret is already
    // inside this element when the in-place attributes editor opens.
    editor.moveTo(element.getStartOffset() + 1);
    editor.editAttributesInplace();
  }
}
