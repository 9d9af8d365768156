/*
 * Stand-in for the text page engine (kind 2): the context menu of a text page, a plain popup
 * menu the page fills with its actions.
 */
package ro.dalvetec.exml.editor.pagetext;

import javax.swing.JPopupMenu;

/**
 * The context menu of a text page.
 */
@SuppressWarnings("serial")
public class TextPageContextMenu extends JPopupMenu {
}
