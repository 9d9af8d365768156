package ro.dalvetec.similarity.reusable.ui;

/**
 * Callback that reports the current status text of the reusable element search.
 */
public interface StatusListener {

	/**
	 * Shows the given status text to the user.
	 *
	 * @param status Status text describing the current progress.
	 */
	public void showStatus(String status);
}
