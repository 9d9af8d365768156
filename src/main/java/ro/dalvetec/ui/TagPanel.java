/*
 * Shows a wrapping row of toggle buttons, one per tag item, after a title label, and reports the
 * names of the selected buttons to a TagListener. updateTags rebuilds all buttons from a list of
 * TagItem objects and puts a vertical separator between groups. Each button's action forwards
 * clicks to actionPerformed, which keeps at most one exclusive button selected before notifying
 * the listener. The two button lists are rebuilt together and hold only the buttons of the latest
 * update.
 */
package ro.dalvetec.ui;

import com.jidesoft.swing.JideToggleButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.toolbar.ButtonBar;
import ro.dalvetec.ui.toolbar.ToolBarBuilder;

/**
 * Panel-ul de taguri.
 */
@SuppressWarnings("serial")
public class TagPanel extends JPanel implements ActionListener, ItemListener {
	/**
	 * The I18N translator.
	 */
	protected static final Translator messages = I18nManager.getTranslator();

	/**
	 * A panel-ul de taguri.
	 */
	private final JPanel buttonPanel;

	/**
	 * Lista de butoane exclusive (apasarea unuia le deselecteaza pe celelalte).
	 */
	private final List<JideToggleButton> selectedButtons = new ArrayList<>(0);
	
	/**
	 * Lista de butoane.
	 */
	private final List<JideToggleButton> toggleButtons = new ArrayList<>(0);

	/**
	 * Eticheta de inceput.
	 */
	private final JLabel titleLabel = new JLabel(messages.getString("Tags")+ ":");

	/**
	 * Listener-ul de tag.
	 */
	private TagListener listener;

	/**
	 * Creates a new <code>TagPanel</code> instance.
	 * @param listener Listener-ul de tag.
	 */
	public TagPanel(TagListener listener) {
		this(null, listener);
	}

	/**
	 * Creates a new <code>TagPanel</code> instance.
	 * @param label Label-ul.
	 * @param listener Listener-ul de tag.
	 */
	public TagPanel(String label, TagListener listener) {
		// The listener is used on every selection path, including the clear done by setTags, so it
		// must not be null once tags are set.
		this.listener = listener;
		setLayout(new BorderLayout());
		// A null label keeps the translated default title with its colon; an empty label blanks
		// the title; any other label gets a colon appended, e.g. Filter becomes Filter:.
		if (label != null) {
			if (label.isEmpty()) {
				titleLabel.setText("");
			} else {
				titleLabel.setText(label + ":");
			}
		}
		
		buttonPanel = new JPanel(new FlowWrapLayout(0, 7, 7));
		add(buttonPanel, BorderLayout.CENTER);
	}

	/**
	 * Actualizeaza tagurile
	 * 
	 * @param tagitems     Lista de taguri.
	 * @param cleanActions Sterge selectiile.
	 */
	public void updateTags(List<TagItem> tagitems, boolean cleanActions) {
		// Everything from the previous update is dropped first, so the lists only hold the buttons
		// built below; the title label is then re-added as the first component in the flow.
		buttonPanel.removeAll();
		toggleButtons.clear();
		selectedButtons.clear();
		buttonPanel.invalidate();
		buttonPanel.repaint();
		buttonPanel.add(titleLabel);
		ToolBarBuilder tb = new ToolBarBuilder("Tags");
		Comparable prev = null;
		int buttonWidth = 0;
		for (TagItem item : tagitems) {
			// Each item gets its own action, and running it forwards the event to this panel's
			// actionPerformed.
			ro.dalvetec.ui.application.action.BasicAction action = new ro.dalvetec.ui.application.action.BasicAction(item.getName(), null) {

				@Override
				public void actionPerformed(ActionEvent e) {
					TagPanel.this.actionPerformed(e);
				}

			};
	        // The tooltip is the name plus the group in brackets, e.g. name Red and group Colors
	        // gives Red [Colors]; without a group it is just the name.
	        StringBuilder tooltipBuilder = new StringBuilder(item.getName());
	        if (item.getGroup() != null) {
	          tooltipBuilder.append(" [").append(item.getGroup()).append("]");
	        }
			action.setTooltipText(tooltipBuilder.toString());

			// A separator goes only between two consecutive items whose groups are not the same
			// object, never before the first item, so items of one group should be adjacent in the
			// list.
			if (prev != null && prev != item.getGroup()) {

				// Its height is the first non-zero button height seen so far, or 20 while no
				// button has reported one.
				Dimension dim = new Dimension(5, buttonWidth == 0 ? 20 : buttonWidth);

				// On Linux the separator is wrapped in its own button bar after a blank label;
				// elsewhere a toolbar separator is placed directly in the panel.
				if (PlatformDetector.isLinux()) {
					ToolBarBuilder tags_sep = new ToolBarBuilder("Tags_sep");
					tags_sep.addComponent(new JLabel(" "));
					JSeparator js = new JSeparator(SwingConstants.VERTICAL);
					js.setSize(dim);
					tags_sep.addComponent(js);
					ButtonBar buttonBar = new ButtonBar(SwingConstants.HORIZONTAL, tags_sep.getToolBar());
					buttonPanel.add(buttonBar);
				} else {
					javax.swing.JToolBar.Separator separator = new javax.swing.JToolBar.Separator(dim);
					separator.setOrientation(SwingConstants.VERTICAL);
					tb.addSeparator(dim);
					buttonPanel.add(separator);
				}
			}
			tb.addAction(action, false, true);

			// Every button joins toggleButtons, which getSelectedTags reads, but only exclusive
			// items join selectedButtons.
			JideToggleButton jideButton = new ActionToggleButton(action);
			toggleButtons.add(jideButton);
			if (item.isExclusive()) {
				selectedButtons.add(jideButton);
			}
			buttonPanel.add(jideButton);
			// Checked again for each button until one reports a non-zero height, since a button
			// not yet laid out can report zero.
			if (buttonWidth == 0) {
				buttonWidth = jideButton.getHeight();
			}
			prev = item.getGroup();
		}
		// Clearing runs after all buttons exist and calls tagsCleared on the listener even when
		// nothing was selected.
		if (cleanActions) {
			clearSelection();
		}
		this.revalidate();
	}

	/**
	 * Seteaza tagurile.
	 * 
	 * @param tagitems Lista de taguri.
	 */
	public void setTags(List<TagItem> tagitems) {
		updateTags(tagitems, true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// When an exclusive button fires, every other exclusive button is deselected;
		// non-exclusive buttons are untouched, so one exclusive tag can be combined with any
		// number of others.
		if (selectedButtons.contains(e.getSource())) {
			for (int i = 0; i < selectedButtons.size(); i++) {
				if (selectedButtons.get(i) != e.getSource()) {
			        selectedButtons.get(i).setSelected(false);
				}
			}
		}
		// The listener gets tagsCleared when no button remains selected, otherwise the selected
		// button texts in display order.
		List<String> selectedTags = getSelectedTags();
		if (selectedTags.isEmpty()) {
			listener.tagsCleared();
		} else {
			listener.tagsSelected(selectedTags);
		}
	}

	/**
	 * Sterge selectiile.
	 */
	private void clearSelection() {
		for (JideToggleButton button : toggleButtons) {
			if (button.isSelected()) {
		        button.setSelected(false);
		    }
		}
		
		listener.tagsCleared();
	}

	/**
	 * Obtineti tagurile selectate.
	 * 
	 * @return {@link List}
	 */
	private List<String> getSelectedTags() {
		List<String> tags = new ArrayList<>();
		for (JideToggleButton button : toggleButtons) {
			if (button.isSelected()) {
				// The button text is reported as the tag name.
				tags.add(button.getText());
			}
		}
		return tags;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Unlike actionPerformed, an empty selection is not reported here.
		List<String> selectedTags = getSelectedTags();
		if (!selectedTags.isEmpty()) {
			listener.tagsSelected(selectedTags);
		}
	}

	/**
	 * Obtine butoanele toggle.
	 * 
	 * @return {@link List}
	 */
	public List<JideToggleButton> getToggleButtons() {
	  // The live list is returned; each updateTags call clears and refills it.
	  return toggleButtons;
	}
	
	@Override
	public void setEnabled(boolean b) {
	  // Only the tag buttons are switched; the title label and separators keep their state.
	  for (JideToggleButton jideToggleButton : toggleButtons) {
	    jideToggleButton.setEnabled(b);
	  }
	}

}
