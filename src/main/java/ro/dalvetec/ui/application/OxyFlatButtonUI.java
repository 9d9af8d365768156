package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Oxygen flat button UI implementation.
 */
public class OxyFlatButtonUI extends BasicButtonUI {
	/**
	 * Oxygen Border color.
	 */
	private static final String OXY_BORDER_KEY = "Button.oxyFlatBorder";
	/**
	 * Oxygen Focus Border color.
	 */
	private static final String OXY_FOCUS_BORDER_KEY = "Button.oxyFlatFocusBorder";
	/**
	 * Arc size used to paint rounded rectangles.
	 */
	private static final int ARC_SIZE = 8;
	/**
	 * Percent to lighten the base fill on rollover (10%).
	 */
	private static final float ROLLOVER_LIGHTEN = 0.10f;
	/**
	 * Percent to darken the fill while pressed (12%).
	 */
	private static final float PRESSED_DARKEN = -0.12f;
	/**
	 * Percent to lighten the fill when selected (16%).
	 */
	private static final float SELECTED_LIGHTEN = 0.16f;
	/**
	 * Percent to further lighten selected + rollover (22%).
	 */
	private static final float SELECTED_ROLLOVER_LIGHTEN = 0.22f;
	/**
	 * Percent to flatten colors when disabled (-5%).
	 */
	private static final float DISABLED_DARKEN = -0.05f;
	/**
	 * Empty border.
	 */
	private static final Border EMPTY_BORDER = new BorderUIResource.EmptyBorderUIResource(4, 13, 4, 13);
	/**
	 * Singleton shared by all oxy flat buttons.
	 */
	private static final OxyFlatButtonUI INSTANCE = new OxyFlatButtonUI();

	/**
	 * Creates the singleton UI object for the given button.
	 *
	 * @param c Button component.
	 *
	 * @return Single UI object for all buttons.
	 */
	public static ComponentUI createUI(final JComponent c) {
		// One instance serves every button, so this UI keeps no per-button state.
		return INSTANCE;
	}

	@Override
	protected void installDefaults(final AbstractButton b) {
		super.installDefaults(b);
		// Arrow buttons keep the basic look, with no rollover, opacity or border changes.
		if (b instanceof BasicArrowButton) {
			return;
		}
		b.setRolloverEnabled(true);
		// Non-opaque so the parent shows through around the rounded corners.
		b.setOpaque(false);
		final Border current = b.getBorder();
		// Only a missing or look-and-feel border is replaced. A border set by application code is
		// kept.
		if (current == null || current instanceof UIResource) {
			b.setBorder(EMPTY_BORDER);
		}
	}

	@Override
	public void update(final Graphics g, final JComponent comp) {
		final AbstractButton b = (AbstractButton) comp;
		if (b instanceof BasicArrowButton) {
			// don't paint our background over these
			super.update(g, comp);
			return;
		}
		// Painted here instead of by super.update, so only the rounded shape is filled and not the
		// full rectangle.
		if (b.isContentAreaFilled() || b.isBorderPainted()) {
			paintBackground(g, b);
		}
		// Icon and text are drawn over the background just painted.
		paint(g, comp);
	}

	/**
	 * Paints the rounded background and optional outline on top of any parent
	 * backdrop. I.e., this paints the flat fill, not the opaque square.
	 *
	 * @param g Graphics.
	 * @param b Button.
	 */
	private void paintBackground(final Graphics g, final AbstractButton b) {
		final ButtonModel model = b.getModel();
		final boolean enabled = model.isEnabled();
		final Color base = getBaseBackground(b);

		final Color fill;
		// Order decides which state wins: disabled, then pressed, then selected, then rollover,
		// then idle.
		if (!enabled) {
			// Disabled buttons flatten so they read as passive.
			fill = adjustBrightness(base, DISABLED_DARKEN);
		} else if (model.isArmed() && model.isPressed()) {
			// Checked before selected so a mouse click feeds back immediately
			// even when the button's state also marks it selected.
			fill = adjustBrightness(base, PRESSED_DARKEN);
		} else if (model.isSelected()) {
			fill = adjustBrightness(base, model.isRollover() ? SELECTED_ROLLOVER_LIGHTEN : SELECTED_LIGHTEN);
		} else if (model.isRollover()) {
			fill = adjustBrightness(base, ROLLOVER_LIGHTEN);
		} else {
			// Idle toggle buttons inside a file chooser get no fill and no outline.
			if (isInFileChooser(b)) {
				return;
			}
			fill = base;
		}

		final int w = b.getWidth();
		final int h = b.getHeight();
		// Works on a copy, so the antialiasing hint and color do not stay on the caller's
		// Graphics.
		final Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (b.isContentAreaFilled()) {
				g2.setColor(fill);
				// Using w - 1 and h - 1 keeps the right and bottom edge of the shape inside the
				// button.
				g2.fillRoundRect(0, 0, w - 1, h - 1, ARC_SIZE, ARC_SIZE);
			}
			if (b.isBorderPainted()) {
				g2.setColor(getBorderColor(b, enabled));
				g2.drawRoundRect(0, 0, w - 1, h - 1, ARC_SIZE, ARC_SIZE);
			}
		} finally {
			g2.dispose();
		}
	}

	@Override
	protected void paintText(final Graphics g, final AbstractButton b, final Rectangle textRect, final String text) {
		g.setColor(b.getModel().isEnabled() ? b.getForeground() : getDisabledTextColor(b));
		final FontMetrics fm = b.getFontMetrics(b.getFont());
		final int mnemonicIndex = b.getDisplayedMnemonicIndex();
		// Both coordinates include the basic UI's text shift offset.
		final float xPos = textRect.x + getTextShiftOffset();
		final float yPos = textRect.y + fm.getAscent() + getTextShiftOffset();
		if (g instanceof Graphics2D) {
			// This path draws the mnemonic underline. The plain drawString path below draws none.
			BasicGraphicsUtils.drawStringUnderlineCharAt(b, (Graphics2D) g, text, mnemonicIndex, xPos, yPos);
		} else {
			g.drawString(text, textRect.x + getTextShiftOffset(), textRect.y + fm.getAscent() + getTextShiftOffset());
		}
	}

	/**
	 * No focus ring is drawn. Focus shows through the border color chosen in getBorderColor.
	 */
	@Override
	protected void paintFocus(final Graphics g, final AbstractButton b, final Rectangle viewRect,
							  final Rectangle textRect, final Rectangle iconRect) {
		// Draw nothing.
	}

	/**
	 * Returns the base button background color, falling back through the
	 * laf defaults to a neutral gray if nothing is otherwise defined.
	 *
	 * @param b Button whose background is requested.
	 *
	 * @return Base background color.
	 */
	private static Color getBaseBackground(final AbstractButton b) {
		final Color c = b.getBackground();
		if (c != null) {
			return c;
		}
		final Color lafDefault = UIManager.getColor("Button.background");
		if (lafDefault != null) {
			return lafDefault;
		}
		final Color fallback = UIManager.getColor("controlText");
		// Last fallbacks are controlText, then a neutral gray of 60, 60, 60.
		return fallback != null ? fallback : new Color(60, 60, 60);
	}

	/**
	 * Returns the border/outline color for the oxy button, preferring the
	 * theme-supplied outline color and deriving one from the background if
	 * none is provided.
	 *
	 * @param b       Button whose border is requested.
	 * @param enabled Enabled state.
	 *
	 * @return Border color.
	 */
	private static Color getBorderColor(final AbstractButton b, final boolean enabled) {
		if (!enabled) {
			// The disabled outline is the base lightened by 10%. Gray 60 becomes 60 + round(195 *
			// 0.10) = 80.
			return adjustBrightness(getBaseBackground(b), ROLLOVER_LIGHTEN);
		}
		final ButtonModel model = b.getModel();
		// Use focused border when button is default button or is focused or is selected.
		final boolean focused = isDefaultButton(b) || b.isFocusOwner() || model.isSelected();
		Color border = UIManager.getColor(focused ? OXY_FOCUS_BORDER_KEY : OXY_BORDER_KEY);
		// A missing focus color falls back to the normal border color.
		if (border == null) {
			// Try again if we are missing focus color.
			border = UIManager.getColor(OXY_BORDER_KEY);
		}
		// Last resort is the base lightened by 25%. A channel of 100 becomes 100 + round(155 *
		// 0.25) = 139.
		return border != null ? border : adjustBrightness(getBaseBackground(b), 0.25f);
	}

	/**
	 * Uses {@code Button.disabledText}, falls back to
	 * {@code Button.disabledForeground} if that key is missing, and ultimately uses
	 * the base background lightened by 45%.
	 *
	 * @param b Button whose disabled text color is requested.
	 *
	 * @return Color to use for disabled button text.
	 */
	private static Color getDisabledTextColor(final AbstractButton b) {
		Color c = UIManager.getColor("Button.disabledText");
		if (c == null) {
			c = UIManager.getColor("Button.disabledForeground");
		}
		return c != null ? c : adjustBrightness(getBaseBackground(b), 0.45f);
	}

	/**
	 * True if the button is the default button of its root pane.
	 *
	 * @param button Button to check.
	 *
	 * @return {@code true} if the button is the default button.
	 */
	private static boolean isDefaultButton(final AbstractButton button) {
		return (button instanceof JButton) && ((JButton) button).isDefaultButton();
	}

	/**
	 * Returns {@code true} if this is a toggle button inside a JFileChooser.
	 *
	 * @param b Button to check.
	 *
	 * @return {@code true} if this is a toggle button inside a JFileChooser.
	 */
	private static boolean isInFileChooser(final AbstractButton b) {
		if (!(b instanceof JToggleButton)) {
			return false;
		}
		final Container anc = SwingUtilities.getAncestorOfClass(JFileChooser.class, b);
		return anc != null;
	}

	/**
	 * Adjusts the brightness of the given color by the given percentage.
	 *
	 * @param base    Base color.
	 * @param percent Percent to adjust the color by.
	 *
	 * @return Adjusted color.
	 */
	private static Color adjustBrightness(final Color base, final float percent) {
		// A positive percent moves each channel toward 255 by that share of the gap, keeping
		// alpha. 100 with 0.16 gives 100 + round(155 * 0.16) = 125. Results stay within 0..255 for
		// percent up to 1.
		if (percent >= 0) {
			// Lighten toward white by `percent` of the remaining headroom.
			return new Color(
				base.getRed() + Math.round((255 - base.getRed()) * percent),
				base.getGreen() + Math.round((255 - base.getGreen()) * percent),
				base.getBlue() + Math.round((255 - base.getBlue()) * percent),
				base.getAlpha()
			);
		}
		// Darken by scaling toward black.
		final float k = 1f + percent;
		// A negative percent scales each channel toward 0. 200 with -0.12 gives round(200 * 0.88)
		// = 176.
		return new Color(
			Math.round(base.getRed() * k),
			Math.round(base.getGreen() * k),
			Math.round(base.getBlue() * k),
			base.getAlpha()
		);
	}
}
