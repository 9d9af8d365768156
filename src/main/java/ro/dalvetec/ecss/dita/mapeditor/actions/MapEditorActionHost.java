package ro.dalvetec.ecss.dita.mapeditor.actions;

import ro.dalvetec.ecss.component.ui.popup.contextmenu.ContextMenuHost;
import ro.dalvetec.ecss.controller.MapController;
import ro.dalvetec.ecss.dita.check.result.CheckResult;
import ro.dalvetec.ecss.dita.map.checker.condition.ElementFilter;
import ro.dalvetec.ecss.dita.mapeditor.model.TopicModel;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorComponent;

/**
 * Actions host interface.
 */
public interface MapEditorActionHost 
	extends 
		/**
		 * Host for context menu actions.
		 */
		ContextMenuHost, 
		/**
		 * Provides the selected node.
		 */
		SelectedNodeProvider,
		/**
		 * Tells if a node is accepted by actions.
		 */
		NodeAcceptor {

	/**
	 * @return <code>true</code> if a map is loaded, <code>false</code> otherwise.
	 */
	boolean isMapLoaded();

	void setNodeText(AuthorNode node, String text);

	Object getMapModel();

	CheckResult checkNode(ElementFilter checker);

	void refreshNode(AuthorNode node);

	TopicModel getTopicModel();

	MapController getMapController();

	XmlEditorComponent getXmlEditor();

	void refreshView();

	void setReadOnly(boolean readOnly);

}
