package ro.dalvetec.diff.ui;

/**
 * Implemented by the views that can be focused on request.
 */

public interface FocusableView {
	/**
	 * Focuses this view.
	 */
	void focusFrame();
}
