package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.ecss.dita.mapeditor.view.MapManagerPanel;
import ro.dalvetec.exml.PerspectiveManager;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.QuestionMessage;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.MessageOptionPane;
import ro.dalvetec.ui.application.action.BaseAction;

/**
 * An action which opens a map in the X/Text editor.
 */
public class OpenMapInEditorAction extends BaseAction {
	/**
	 * Map editor.
	 */
	private MapEditorView mapEditor;
	/**
	 * xml editor.
	 */
	private EditorManager xmlEditor;
	/**
	 * Map editor action host.
	 */
	private final MapManagerPanel mapManager;

	/**
	 * Open the map in X/Text editor or simply open it.
	 */
	private final boolean openInEditor;

	/**
	 * Editor handle.
	 */
	private final EditorBase editorHandle;

	/**
	 * Indicates if at open time the map reference has to be resolved
	 * and the opening editor will be the DITA Map editor.
	 */
	private final boolean resolvedTopics;

	/**
	 * Constructor.
	 * 
	 * @param editorHandle editorHandle
	 * @param mapManager Map editor action host
	 * @param mapEditor Map editor.
	 * @param xmlEditor xml editor.
	 * @param openInEditor <code>true</code> if the action open the map in X/Text editor, 
	 * <code>false</code> if it simply opens the file.
	 * @param resolvedTopics <code>true</code> if the opened editor will be a DITA Map editor.
	 */
	public OpenMapInEditorAction(
			final EditorBase editorHandle,
			final MapManagerPanel mapManager, 
			MapEditorView mapEditor, 
			EditorManager xmlEditor,
			boolean openInEditor,
			boolean resolvedTopics) {
		
		super(resources,
				openInEditor 
					? (resolvedTopics ? "Open_map_in_editor_with_resolved_topics" : "Open_map_in_editor") 
					: "Open",
				null,
				openInEditor
				? (resolvedTopics 
						? Icons.getIcon("/images/OpenMapInEditorResolvedTopics16.png")
						: Icons.getIcon("/images/OpenMapInEditor16.png"))
				: null,
				"DITA_Maps_Manager",
				 false, null, openInEditor);
		this.editorHandle = editorHandle;

		this.openInEditor = openInEditor;
		this.resolvedTopics = resolvedTopics;
		super.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
					try {
						mapManager.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						openMap();
					} finally {
						mapManager.setCursor(null);
					}
			}
		});
		this.mapManager = mapManager;
		this.mapEditor = mapEditor;
		this.xmlEditor = xmlEditor;
	}

	protected void openMap() {
		checkPerspective();
		MapOpener.open(
				editorHandle, 
				mapManager, 
				mapEditor, 
				xmlEditor,
				openInEditor, 
				resolvedTopics,
				false);
	}

	private void checkPerspective() {
		if (xmlEditor != null && !AccessibilityUtil.isJavaAccessBridgeEnabled()) {
			// Check first if the perspective must be switched
			PerspectiveManager pm = xmlEditor.getPerspectiveManager();
			// 1 is the DITA perspective
			if (pm != null && pm.getCurrentPerspective() != 1) {
				boolean mustSwitch = false;
				boolean askAgain = Options.getInstance().getIntegerProperty("ask.switch.to.dita.perspective") == 2;
				if (askAgain) {
					QuestionMessage question = new QuestionMessage(resources.getString("Question_switch_to_dita_perspective"));
					int result = MessageOptionPane.showOptionDialog2(
							question, 
							resources.getString("Switch_perspective"), 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.QUESTION_MESSAGE, 
							null, 
							Integer.valueOf(0));
					mustSwitch = result == JOptionPane.YES_OPTION;
					if (question.isDoNotAskAgainSelected()) {
						Options.getInstance().setIntegerProperty("ask.switch.to.dita.perspective", 1);
					}
				}
				if (mustSwitch) {
					UiUtil.invokeLater(() ->{pm.switchToPerspective(1);});
				}
			}
		}
	}
	protected void refreshEnabledState() {
		setEnabled(openInEditor || MapReferenceUtil.containsReference(mapManager.getSelectedNodes(false)));
	};
	
	
}
