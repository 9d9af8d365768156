package ro.dalvetec.diff.ui;

/**
 * Controls some operations of a diff panel.
 */
public interface DiffPanelControl {
	/**
	 * Refreshes / reload the contents.
	 */
	public void refresh();

	
	/**
	 * Closes the panel.
	 */
	public void close();

	/**
	 * Is the content of the left / middle / merge side modified?
	 * 
	 * @return The flag.
	 */
	public boolean isModified();
	
	/**
	 * Is the left / middle / merge side editable?
	 * @return The flag.
	 */
	public boolean isReadOnly();
}
