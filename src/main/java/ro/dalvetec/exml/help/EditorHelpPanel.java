/*
 * Wraps an EditorComponent as a help panel, passing the editor, icon and help provider to
 * BaseHelpPanel. Activation, deactivation and tab visibility all map to setEditorActive, so
 * whichever of these calls came last decides whether the editor is active.
 */
package ro.dalvetec.exml.help;

import javax.swing.Icon;

import ro.dalvetec.exml.editor.EditorComponent;
import ro.dalvetec.ui.application.HelpPageProvider;

/**
 * Editor panel with associated help provider.
 * 
 */
public class EditorHelpPanel extends BaseHelpPanel {
	
	private final EditorComponent editor;

	public EditorHelpPanel(final EditorComponent editor, final Icon icon, final HelpPageProvider helpProvider) {
		super(editor, icon, helpProvider);
		this.editor = editor;
	}
	
	/**
	 * @return The editor component.
	 */
	public EditorComponent getEditor() {
		return editor;
	}

	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#setActive(boolean)
	 */
	public void setActive(boolean b) {
		editor.setEditorActive(b);
	}

	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#setTabShown(boolean)
	 */
	public void setTabShown(boolean b) {
	  // Showing or hiding the tab has the same effect on the editor as activating or deactivating
	  // the panel.
	  editor.setEditorActive(b);
	}
	
	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#deactivate()
	 */
	public void deactivate() {
		setActive(false);
	}

	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#activate()
	 */
	public void activate() {
		setActive(true);
	}
}
