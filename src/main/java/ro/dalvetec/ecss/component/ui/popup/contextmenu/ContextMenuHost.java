package ro.dalvetec.ecss.component.ui.popup.contextmenu;

/**
 * A component that shows a context menu of actions over its selection.
 */
public interface ContextMenuHost {
}
