package ro.dalvetec.find;

import com.valtevik.tokenmarker.text.TextLexerTokenMarker;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ComboBoxEditor;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.contentcompletion.editor.ContentCompletionEditor;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.find.support.FindContentCompletionManager;
import ro.dalvetec.ui.ComboEditor;
import ro.dalvetec.ui.EditableComboBox;
import ro.dalvetec.ui.application.action.ActionItem;

/**
 * The search combo box combines a combo box and a completion list.
 * 
 */
public abstract class SearchComboBox extends EditableComboBox {
	private ComboBoxEditor editor;
	
	/**
	 * Constructor
	 * 
	 * @param action Action to be performed when Enter key is pressed.
	 * @param fileIsRegExpEditor Shows if the search is on the regular expression. Filter completion proposals for CC editor accordingly.
	 */
	public SearchComboBox(Action action, final boolean fileIsRegExpEditor) {
		super(null);
		
		// Completion availability is asked of isFindEnabled() each time, so subclasses decide it
		// at that moment.
		FindContentCompletionManager manager = new FindContentCompletionManager(fileIsRegExpEditor) {
			@Override
			protected boolean isEnabled() {
				return isFindEnabled();
			}
		};
		final ContentCompletionEditor editor = new ContentCompletionEditor() {
			@Override
			protected boolean changeBorder() {
				if (PlatformDetector.isMacOS()) {
					// The border is problematic for combo box on OS X.
					return false;
				}
				return super.changeBorder();
			} 
		};
		
		editor.setCCManager(manager);
		
		editor.setDocument(
			new ContentDocument(new TextLexerTokenMarker(), true, false));
		this.editor = new ComboEditor(this, editor);
		// The field is assigned before the editor is installed. setFont can run earlier, from the
		// superclass constructor, while the field is still null.
		super.setEditor(this.editor);
		
		final Action actionToDecorateHere = action;
		final ActionItem itemActionListener = new ActionItem() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter runs the decorated action only when the completion editor allows it. A
				// null action makes this a no-op.
				if(editor.isEnterActionAllowed()){
					if (actionToDecorateHere != null){
						actionToDecorateHere.actionPerformed(e);
					}
				}
			}
		};
		addItemAction(itemActionListener);
	}
	
	/**
	 * Check if the find is enabled or not, to display the content completion accordingly.
	 * @return <code>true</code> if find is enabled.
	 */
	protected abstract boolean isFindEnabled();
	
	/**
	 * @see javax.swing.JComboBox#setFont(java.awt.Font)
	 */
	@Override
	public void setFont(Font f) {
		// Null while the superclass constructor runs.
		if(editor != null){
			Component editorComponent = editor.getEditorComponent();
			editorComponent.setFont(f);
		}
		super.setFont(f);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
	}
}
