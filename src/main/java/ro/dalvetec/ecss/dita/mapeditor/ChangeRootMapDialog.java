package ro.dalvetec.ecss.dita.mapeditor;

import java.awt.BorderLayout;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.ecss.dita.map.RootMapContextPanel;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.ui.application.BaseDialog;

/**
 * Dialog to let the user select the location of the new map to be set as root
 */
public final class ChangeRootMapDialog extends BaseDialog {
	
	/**
	 * The instance of the dialog.
	 */
	private static ChangeRootMapDialog instance = null;
	
	/**
	 * The component to input the context
	 */
	private RootMapContextPanel mapPanel;
	
	/**
	 * Creates the modal dialog used to change the root map.
	 */
	private ChangeRootMapDialog() {
		// Being modal, setVisible in showForContext blocks until the dialog closes.
		super(true /* Map dialog is modal */, 
			  3);						

		setTitle(messages.getString("Change_root_map"), "Change_root_map");
	
		mapPanel = new RootMapContextPanel(false, false);

		getContentPane().add(mapPanel, BorderLayout.CENTER);
		
		pack();
		setResizable(false);
	}
	
	/**
	 * @return The instance.
	 */
	public static ChangeRootMapDialog getInstance() {
		// The dialog is created on first use and reused afterwards. The same panel is
		// re-initialised on every show.
		if(instance == null) {
			instance = new ChangeRootMapDialog();
		}
		
		return instance;
	}
	
	/**
	 * Show the dialog to the user.
     * 
     * @param mapEditorView not null.
     * 
	 * @return If the root map changed.
	 */
	public boolean showForContext(MapEditorView mapEditorView) {
	    // The context option is read before showing, so that the value after closing can be
	    // compared with it.
	    String ctxParams = Options.getInstance().getStringProperty("keys.context");
		mapPanel.setMapEditorView(mapEditorView);
		mapPanel.initValues();
		setVisible(true);
		
		// Values are saved only when the result is 1. Any other result leaves the option
		// unchanged, so the method returns false.
		if (getResult() == RESULT_OK) {
			mapPanel.saveValues();
		}
		
		// This reports whether the stored context string changed, not merely whether the user
		// confirmed.
		return !Equaler.verifyEquals(
                ctxParams, 
		        Options.getInstance().getStringProperty("keys.context")); 
	}

	/**
	 * @see ro.dalvetec.ui.application.BaseDialog#getHelpPageID()
	 */
	@Override
	public String getHelpPageID() {
		return "root-map";
	}
}
