package ro.dalvetec.ui.application;

import java.awt.Font;
import java.awt.FontMetrics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

/**
 * Updates the row height of a {@link JTable} when its font or row margin changes.
 *
 */
public class TableRowHeightUpdater {

	/**
	 * Table to update.
	 */
	private JTable table;
	/**
	 * Changes listener.
	 */
	private FontChangeListener listener;

	/**
	 * Creates a new row height updater for the table and listens 
	 * for font changes for the table.
	 * 
	 * @param table the table to update
	 */
	public TableRowHeightUpdater(JTable table) {
		this.table = table;
		this.listener = new FontChangeListener();
		this.table.addPropertyChangeListener(listener);
		updateRowHeight();
	}

	/**
	 * Updates the row height of the table.
	 */
	public void updateRowHeight() {
		// The height is the larger of the minimum and the font height plus the row margin. For
		// example, font height 16 and margin 1 give 17.
		int rowHeight = RowHeightUtil.getMinimumRowHeight();
		Font f = table.getFont();
		if (f != null) {
			FontMetrics fm = table.getFontMetrics(f);
			if (fm != null) {
				int fontHeight = fm.getHeight() + table.getRowMargin();
				if (fontHeight > rowHeight) {
					rowHeight = fontHeight;
				}
			}
		}
		// setRowHeight fires a "rowHeight" change, which the listener ignores, so updating does
		// not loop.
		if (rowHeight != table.getRowHeight()) {
			table.setRowHeight(rowHeight);
		}
	}

	/**
	 * Listens to font and row margin changes of the table.
	 *
	 */
	private class FontChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("font") || evt.getPropertyName().equals("rowMargin")) {
				updateRowHeight();
			}
		}

	}
}
