package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.ecss.dita.mapeditor.tree.DitaMapTree;
import ro.dalvetec.ecss.dom.ElementNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.pagetext.newfile.TemplateFileCreator;
import ro.dalvetec.ui.application.action.BaseAction;

/**
 * Open the map referenced by the selected element.
 * 
 */
public class OpenMapInEditorAction2 extends BaseAction {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(OpenMapInEditorAction2.class.getName());
  /**
   * The map editor.
   */
  private final DitaMapTree mapEditor;
  /**
   * Action available always.
   */
  private final boolean allowWithoutSelection;
  /**
   * The map editor view.
   */
  private final MapEditorView controller;
  /**
   * The editor manager that opens the map.
   */
  private EditorManager editor;
  /**
   * Constructor
   * 
   * @param mapEditor Map editor.
   * @param controller The map editor view.
   * @param editor The editor manager that opens the map.
   * @param allowWithoutSelection Action available always.
   */
  public OpenMapInEditorAction2(
      DitaMapTree mapEditor,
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
    this.controller = controller;
    this.allowWithoutSelection = allowWithoutSelection;
    super.setActionHandler(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent e) {
        openReferencedMap();
      }
    });
    
    this.mapEditor = mapEditor;
    this.editor = editor;
  }
  
  /**
   * Open the referenced map.
   */
  protected void openReferencedMap() {
    AuthorNode[] selNodes = mapEditor.getSelectedNodes(false);
    // Nothing happens unless exactly one node is selected.
    if(selNodes != null && selNodes.length == 1) {
      // The map wrapper is skipped, and the node behind it is used both to read the href and to
      // update the reference on failure.
      ElementNode crtNode = (ElementNode)MapReferenceUtil.skipMapWrapper(selNodes[0]);
      
      HrefInfo hrefInfo = DitaSupport.getHrefInfo(crtNode);
      // Check if DITA map reference
      if(hrefInfo != null && hrefInfo.getReferenceURL() != null && hrefInfo.isDITAMap()) {
        try {
          editor.open(hrefInfo.getReferenceURL(), null, null);
        } catch (IOException e) {
          if (logger.isDebugEnabled()) {
            logger.debug(e, e);
          }
          // handleOpenFailure decides whether the reference changes. When it returns true, the
          // tree updates the node using the original href value.
          if (TemplateFileCreator.handleOpenFailure(e, editor, controller, hrefInfo.getReferenceURL())) {
            mapEditor.updateReference(crtNode, hrefInfo.getHrefValue());
          }
        }
      }
    }
  }

  /**
   * Updates the enabled state of the action.
   */
  protected void refreshEnabledState() {
    boolean enable = false;
    // With allowWithoutSelection the action is always enabled. openReferencedMap still does
    // nothing unless a single map reference is selected.
    if(allowWithoutSelection) {
      enable = true;
    } else {
      enable = MapReferenceUtil.containsReference(mapEditor.getSelectedNodes(false));
    }
    setEnabled(enable);
  }
}
