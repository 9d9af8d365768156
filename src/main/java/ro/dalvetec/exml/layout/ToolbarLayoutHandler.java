package ro.dalvetec.exml.layout;

import ro.dalvetec.exml.workspace.api.standalone.ToolbarInfo;

/**
 * A handler that sets the items of a toolbar.
 */
public interface ToolbarLayoutHandler {
	/**
	 * Sets the items of a given toolbar.
	 *
	 * @param parentToolbarInfo The parent toolbar.
	 * @param actionKeys        Array of action keys.
	 * @param clearExisting     Whether the existing items are cleared.
	 */
	void setToolbarItems(ToolbarInfo parentToolbarInfo, String[] actionKeys, boolean clearExisting);
}
