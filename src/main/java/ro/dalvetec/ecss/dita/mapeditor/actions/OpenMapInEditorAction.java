package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dita.mapeditor.view.MapManagerPanel;
import ro.dalvetec.ecss.dom.ElementNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.PerspectiveManager;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.pagetext.newfile.TemplateFileCreator;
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
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(OpenMapInEditorAction.class.getName());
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
   * The map tree whose selected map reference is opened, <code>null</code> when the action
   * opens the map of the Maps Manager.
   */
  private final DitaMapTree mapTree;
  /**
   * Action available always.
   */
  private final boolean allowWithoutSelection;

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
		this.mapTree = null;
		this.allowWithoutSelection = false;
	}

  /**
   * Constructor of the action that opens the map referenced by the selected element.
   * 
   * @param mapTree Map editor.
   * @param controller The map editor view.
   * @param editor The editor manager that opens the map.
   * @param allowWithoutSelection Action available always.
   */
  public OpenMapInEditorAction(
      DitaMapTree mapTree,
      MapEditorView controller,
      EditorManager editor,
      boolean allowWithoutSelection) {
    // allowWithoutSelection is also handed to the base action, besides being kept for
    // refreshEnabledState.
    super(messages, 
        "Open_map_in_editor", 
        null, 
        null,
        "DITA_Maps_Manager",
        false,
        null,
        allowWithoutSelection);
    this.mapEditor = controller;
    this.allowWithoutSelection = allowWithoutSelection;
    super.setActionHandler(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent e) {
        openReferencedMap();
      }
    });
    
    this.mapTree = mapTree;
    this.xmlEditor = editor;
    this.mapManager = null;
    this.openInEditor = false;
    this.editorHandle = null;
    this.resolvedTopics = false;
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
		if (mapTree != null) {
		  refreshReferencedMapEnabledState();
		  return;
		}
		setEnabled(openInEditor || MapReferenceUtil.containsReference(mapManager.getSelectedNodes(false)));
	};

  /**
   * Open the referenced map.
   */
  protected void openReferencedMap() {
    AuthorNode[] selNodes = mapTree.getSelectedNodes(false);
    // Nothing happens unless exactly one node is selected.
    if(selNodes != null && selNodes.length == 1) {
      // The map wrapper is skipped, and the node behind it is used both to read the href and to
      // update the reference on failure.
      ElementNode crtNode = (ElementNode)MapReferenceUtil.skipMapWrapper(selNodes[0]);
      
      HrefInfo hrefInfo = DitaSupport.getHrefInfo(crtNode);
      // Check if DITA map reference
      if(hrefInfo != null && hrefInfo.getReferenceURL() != null && hrefInfo.isDITAMap()) {
        try {
          xmlEditor.open(hrefInfo.getReferenceURL(), null, null);
        } catch (IOException e) {
          if (logger.isDebugEnabled()) {
            logger.debug(e, e);
          }
          // handleOpenFailure decides whether the reference changes. When it returns true, the
          // tree updates the node using the original href value.
          if (TemplateFileCreator.handleOpenFailure(e, xmlEditor, mapEditor, hrefInfo.getReferenceURL())) {
            mapTree.updateReference(crtNode, hrefInfo.getHrefValue());
          }
        }
      }
    }
  }

  /**
   * Updates the enabled state of the action that opens the referenced map.
   */
  private void refreshReferencedMapEnabledState() {
    boolean enable = false;
    // With allowWithoutSelection the action is always enabled. openReferencedMap still does
    // nothing unless a single map reference is selected.
    if(allowWithoutSelection) {
      enable = true;
    } else {
      enable = MapReferenceUtil.containsReference(mapTree.getSelectedNodes(false));
    }
    setEnabled(enable);
  }
	
	
}
