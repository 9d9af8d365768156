package ro.dalvetec.similarity.reusable.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.DelegatingListCellRenderer;

/**
 * Combo box through which the similarity threshold is selected. Each option describes what
 * the threshold means.
 */
public class ThresholdComboBox
			extends JComboBox<Object> {

	/** Translator */
	private final static Translator messages = I18nManager.getTranslator();

	/** The selectable thresholds. */
	private static final ThresholdOption[] thresholds = new ThresholdOption[] {
			new ThresholdOption("Reuse_Similarity_Threshold_Identical_Short", "Reuse_Similarity_Threshold_Identical", 100),
			new ThresholdOption("Reuse_Similarity_Threshold_Near_Mirror_Short", "Reuse_Similarity_Threshold_Near_Mirror", 95),
			new ThresholdOption("Reuse_Similarity_Threshold_Highly_Similar_Short", "Reuse_Similarity_Threshold_Highly_Similar", 90),
			new ThresholdOption("Reuse_Similarity_Threshold_Same_Meaning_Short", "Reuse_Similarity_Threshold_Same_Meaning", 80),
			new ThresholdOption("Reuse_Similarity_Threshold_Related_Short", "Reuse_Similarity_Threshold_Related", 50) };

	/**
	 * Constructor
	 */
	public ThresholdComboBox() {
		// The option order, highest first, also decides ties in setThreshold.
		super(thresholds);
		setEditable(false);
		// The width comes from the Identical short label, not from the widest entry.
		setPrototypeDisplayValue(messages.getString("Reuse_Similarity_Threshold_Identical_Short"));
		// A minimum width of zero lets layouts shrink the box while keeping its height.
		setMinimumSize(new Dimension(0, getPreferredSize().height));
		setRenderer(new ThresholdRenderer(getRenderer()));
		addActionListener(e -> updateTooltip());
		updateTooltip();
	}

	/**
	 * @return The selected similarity level, in range [0, 100].
	 */
	public double getThreshold() {
		Object item = getSelectedItem();
		// 100 is returned when nothing is selected or the item is not an option.
		return item instanceof ThresholdOption ? ((ThresholdOption) item).getThresholdValue() : 100;
	}

	/**
	 * @return <code>true</code> if the selected threshold needs a feature that is not available.
	 */
	public boolean isRestricted() {
		return isRestrictedOption(getSelectedItem());
	}

	/** @return <code>true</code> if the given option is below 100 and the enterprise edition is not available. */
	private static boolean isRestrictedOption(Object item) {
		// 100 is never restricted; every lower option needs the enterprise edition.
		return item instanceof ThresholdOption && ((ThresholdOption) item).getThresholdValue() < 100
				&& !FeatureSettings.getInstance().isEnterpriseEdition();
	}

	/**
	 * Sets the selected similarity level, in range [0, 100]; the closest option is selected.
	 *
	 * @param threshold The similarity level.
	 */
	public void setThreshold(double threshold) {
		// Out-of-range values are clamped first, e.g. -5 becomes 0, which then selects 50.
		double wanted = clampThreshold(threshold);
		ThresholdOption closest = thresholds[0];
		double distance = Math.abs(closest.getThresholdValue() - wanted);
		for (ThresholdOption option : thresholds) {
			double optionDistance = Math.abs(option.getThresholdValue() - wanted);
			// Strict comparison keeps the earlier, higher option on a tie. For example, 85 is 5
			// from both 90 and 80, so 90 is chosen; 70 picks 80 (distance 10 against 20).
			if (optionDistance < distance) {
				closest = option;
				distance = optionDistance;
			}
		}
		setSelectedItem(closest);
		updateTooltip();
	}

	/** Refreshes the description of the selected option as tooltip. */
	private void updateTooltip() {
		setToolTipText(tooltipFor(getSelectedItem()));
	}

	/** @return The description of the given option, to be used as tooltip. */
	private static String tooltipFor(Object item) {
		if (item instanceof ThresholdOption) {
			return ((ThresholdOption) item).getDescription();
		}
		// Non-option items use their own text; null gives no tooltip.
		return item == null ? null : item.toString();
	}

	/**
	 * Normalizes the threshold value into range of [0, 100].
	 * @param threshold The threshold to be normalized.
	 * @return The normalized threshold.
	 */
	private static double clampThreshold(double threshold) {
		if (threshold < 0) {
			return 0;
		}
		return threshold > 100 ? 100 : threshold;
	}

	/**
	 * An entry of the combo box with a short label and a description of what the threshold means.
	 */
	private static class ThresholdOption {
		/** Label key of the entry. */
		private final String nameKey;
		/** Description key, used as tooltip. */
		private final String descriptionKey;
		/** Similarity level associated to the entry; in range [0, 100]. */
		private final double threshold;

		/**
		 * Constructor.
		 *
		 * @param nameKey        Label key of the entry.
		 * @param descriptionKey Key of the description of what the selection means.
		 * @param threshold      The threshold value of the option.
		 */
		ThresholdOption(String nameKey, String descriptionKey, double threshold) {
			this.nameKey = nameKey;
			this.descriptionKey = descriptionKey;
			this.threshold = threshold;
		}

		/** Threshold value represented by the option */
		double getThresholdValue() {
			return threshold;
		}

		/** Tooltip describing what the threshold actually means. */
		String getDescription() {
			return messages.getString(descriptionKey);
		}

		@Override
		public String toString() {
			return messages.getString(nameKey);
		}
	}

	/**
	 * Renders the entries of the combo box with their descriptions as tooltips and disables
	 * the restricted similarity levels.
	 */
	private static class ThresholdRenderer extends DelegatingListCellRenderer {

		/**
		 * @param r Renderer used as starting point.
		 */
		public ThresholdRenderer(ListCellRenderer r) {
			super(r);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The cast requires the delegate renderer to return a JLabel.
			JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			c.setToolTipText(tooltipFor(value));
			// Index -1 is the closed box showing the current selection, so a restricted selection
			// still displays enabled; callers check isRestricted.
			boolean restricted = index != -1 && isRestrictedOption(value);
			c.setEnabled(!restricted);
			c.getAccessibleContext().setAccessibleDescription(restricted
					? messages.getString("Feature_available_in_enterprise_edition") : null);
			return c;
		}
	}
}
