/*
 * Shows a dialog whose bottom row holds up to four buttons, picked by bit flags in the
 * constructor. Each button calls a public do method: OK and the second OK store a result and hide
 * the dialog, Cancel stores RESULT_CANCEL and hides it, and Other does nothing unless a subclass
 * overrides it. setVisible ties this together. Each time a hidden dialog is shown, it resets the
 * result to cancel and installs the default button. On the first showing only, it may pack and
 * center the dialog. pack then clamps the packed size to the optional bounds.
 */
package ro.dalvetec.ui.application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A dialog with a row of buttons (OK, a second OK, Other, Cancel) chosen by flags. Pressing a
 * button calls {@link #doOk()}, {@link #doOk2()}, {@link #doOther()} or {@link #doCancel()};
 * {@link #getResult()} tells which one closed the dialog.
 */
public class BaseDialog extends ApplicationDialog {

  /** Flag for the OK button. */
  public static final int OK_BUTTON = 1;
  /** Flag for the Cancel button. */
  public static final int CANCEL_BUTTON = 2;
  /** Flag for the Other button (it calls {@link #doOther()} and leaves the dialog open). */
  public static final int OTHER_BUTTON = 4;
  /** Flag for the second OK button. */
  public static final int OK2_BUTTON = 32;

  /** The result when the dialog was cancelled or closed. */
  public static final int RESULT_CANCEL = 0;
  /** The result when OK was pressed. */
  public static final int RESULT_OK = 1;
  /** The result when the second OK button was pressed. */
  public static final int RESULT_OK2 = 2;

  /** The result of the dialog. */
  private int result = RESULT_CANCEL;

  /** The OK button, or <code>null</code>. */
  private JButton okButton;
  /** The second OK button, or <code>null</code>. */
  private JButton ok2Button;
  /** The Other button, or <code>null</code>. */
  private JButton otherButton;
  /** The Cancel button, or <code>null</code>. */
  private JButton cancelButton;

  /** Bounds applied by {@link #pack()}; 0 means no bound. */
  private int minWidthForPack;
  /**
   * Like the minimum width, this bound and the two below take effect only when above zero, so zero
   * or a negative value leaves that side of the size unbounded.
   */
  private int minHeightForPack;
  private int maxWidthForPack;
  private int maxHeightForPack;

  /** <code>true</code> to pack and center the dialog the first time it is shown. */
  private boolean dynamicSizeOnFirstShow;

  /** <code>true</code> once the dialog was shown. */
  private boolean shownOnce;

  /**
   * Creates the dialog.
   *
   * @param modal <code>true</code> for a modal dialog.
   * @param buttons The buttons to show: a combination of {@link #OK_BUTTON},
   *          {@link #CANCEL_BUTTON}, {@link #OTHER_BUTTON} and {@link #OK2_BUTTON}.
   */
  public BaseDialog(boolean modal, int buttons) {
    super(modal);
    // One row with as many columns as buttons and a 5 pixel gap; GridLayout gives every button the
    // width of the widest one.
    JPanel buttonsRow = new JPanel(new GridLayout(1, 0, 5, 0));
    // The flags are separate bits and combine with |: OK_BUTTON | CANCEL_BUTTON is 3 and adds OK,
    // then Cancel. Buttons always go in the order OK, second OK, Other, Cancel, whatever order the
    // flags are combined in.
    if ((buttons & OK_BUTTON) != 0) {
      okButton = createButton(messages.getString("Ok"), e -> doOk());
      buttonsRow.add(okButton);
    }
    if ((buttons & OK2_BUTTON) != 0) {
      // The second OK button gets the same label as the first, so setOK2ButtonText is what tells
      // them apart on screen.
      ok2Button = createButton(messages.getString("Ok"), e -> doOk2());
      buttonsRow.add(ok2Button);
    }
    if ((buttons & OTHER_BUTTON) != 0) {
      // doOther neither hides the dialog nor sets the result, so the dialog stays open after this
      // button unless a subclass does more.
      otherButton = createButton(messages.getString("Apply"), e -> doOther());
      buttonsRow.add(otherButton);
    }
    if ((buttons & CANCEL_BUTTON) != 0) {
      cancelButton = createButton(messages.getString("Cancel"), e -> doCancel());
      buttonsRow.add(cancelButton);
    }
    // A right-aligned flow panel in the east of a border layout keeps the button row at its
    // preferred size against the right edge instead of stretching it across the dialog.
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    buttonsPanel.setBorder(BorderUtil.createEmptyBorder(7, 7, 7, 7));
    buttonsPanel.add(buttonsRow);
    JPanel south = new JPanel(new BorderLayout());
    south.add(buttonsPanel, BorderLayout.EAST);
    getMainContentPane().setButtonsPanel(south);
  }

  /**
   * Creates a button.
   *
   * @param text The text.
   * @param listener What the button does.
   * @return The button.
   */
  private static JButton createButton(String text, ActionListener listener) {
    JButton button = new JButton(text);
    button.addActionListener(listener);
    return button;
  }

  /**
   * OK was pressed: sets the result and hides the dialog.
   */
  public void doOk() {
    // Set before hiding, so a caller blocked in setVisible(true) on a modal dialog reads RESULT_OK
    // once that call returns.
    result = RESULT_OK;
    setVisible(false);
  }

  /**
   * The second OK button was pressed: sets the result and hides the dialog.
   */
  public void doOk2() {
    result = RESULT_OK2;
    setVisible(false);
  }

  /**
   * The Other button was pressed. Does nothing by default.
   */
  public void doOther() {
    // Subclasses do the work.
  }

  /**
   * Cancel was pressed or the dialog was closed: sets the result and hides the dialog.
   */
  @Override
  public void doCancel() {
    result = RESULT_CANCEL;
    setVisible(false);
  }

  /**
   * @return {@link #RESULT_OK}, {@link #RESULT_OK2} or {@link #RESULT_CANCEL}.
   */
  public int getResult() {
    return result;
  }

  /**
   * Resets the dialog state before it is used again.
   */
  public void clean() {
    // Only the result is reset here; setVisible(true) also resets it on every new showing.
    result = RESULT_CANCEL;
  }

  /**
   * @return The button pressed by Enter: the OK button by default.
   */
  protected JButton getDefaultButton() {
    // Subclasses override this to choose another button. setVisible installs whatever it returns
    // on each showing, and a null return leaves the dialog with no default button.
    return okButton;
  }

  /** @return The OK button, or <code>null</code>. */
  public JButton getOkButton() {
    return okButton;
  }

  /** @return The second OK button, or <code>null</code>. */
  public JButton getOk2Button() {
    return ok2Button;
  }

  /** @return The Other button, or <code>null</code>. */
  public JButton getOtherButton() {
    return otherButton;
  }

  /** @return The Cancel button, or <code>null</code>. */
  public JButton getCancelButton() {
    return cancelButton;
  }

  /** @param text The text of the OK button. */
  public void setOkButtonText(String text) {
    if (okButton != null) {
      okButton.setText(text);
    }
  }

  /** @param text The text of the second OK button. */
  public void setOK2ButtonText(String text) {
    if (ok2Button != null) {
      ok2Button.setText(text);
    }
  }

  /** @param text The text of the Other button. */
  public void setOtherButtonText(String text) {
    if (otherButton != null) {
      otherButton.setText(text);
    }
  }

  /** @param text The text of the Cancel button. */
  public void setCancelButtonText(String text) {
    if (cancelButton != null) {
      cancelButton.setText(text);
    }
  }

  /** @param enabled <code>true</code> to enable the OK button. */
  public void setOkButtonEnabled(boolean enabled) {
    if (okButton != null) {
      okButton.setEnabled(enabled);
    }
  }
  /**
   * @return <code>true</code> if the OK button exists and is enabled.
   */
  public boolean isOKButtonEnabled() {
    return okButton != null && okButton.isEnabled();
  }


  /** @param visible <code>true</code> to show the OK button. */
  public void setOkButtonVisible(boolean visible) {
    if (okButton != null) {
      okButton.setVisible(visible);
    }
  }

  /** @param tooltip The tooltip of the OK button, <code>null</code> for none. */
  public void setOkButtonTooltip(String tooltip) {
    if (okButton != null) {
      okButton.setToolTipText(tooltip);
    }
  }

  /** @param width The smallest width {@link #pack()} gives. */
  public void setMinimumWidthForPack(int width) {
    this.minWidthForPack = width;
  }

  /** @param height The smallest height {@link #pack()} gives. */
  public void setMinimumHeightForPack(int height) {
    this.minHeightForPack = height;
  }

  /** @param width The largest width {@link #pack()} gives. */
  public void setMaximumWidthForPack(int width) {
    this.maxWidthForPack = width;
  }

  /** @param height The largest height {@link #pack()} gives. */
  public void setMaximumHeightForPack(int height) {
    this.maxHeightForPack = height;
  }

  /**
   * Packs the dialog and centers it on its owner the first time it is shown.
   */
  public void setDynamicSizeOnFirstShow() {
    this.dynamicSizeOnFirstShow = true;
  }

  /**
   * Sizes the dialog to its preferred size, within the bounds set for packing.
   */
  @Override
  public void pack() {
    super.pack();
    Dimension size = getSize();
    int width = size.width;
    int height = size.height;
    // Minimums are applied before maximums, so when a minimum exceeds the matching maximum the
    // maximum wins. Example: a packed size of 300 by 200, with minimum width 400 and maximum
    // height 150, becomes 400 by 150.
    if (minWidthForPack > 0) {
      width = Math.max(width, minWidthForPack);
    }
    if (maxWidthForPack > 0) {
      width = Math.min(width, maxWidthForPack);
    }
    if (minHeightForPack > 0) {
      height = Math.max(height, minHeightForPack);
    }
    if (maxHeightForPack > 0) {
      height = Math.min(height, maxHeightForPack);
    }
    // setSize is called only when a bound actually changed the packed size.
    if (width != size.width || height != size.height) {
      setSize(width, height);
    }
  }

  /**
   * Showing the dialog resets its result and makes the default button react to Enter.
   */
  @Override
  public void setVisible(boolean visible) {
    // Only a hidden dialog being shown takes this branch. Showing an already visible dialog, or
    // hiding one, goes straight to the superclass and keeps the result.
    if (visible && !isVisible()) {
      // Resetting here means that any hide that does not pass through doOk or doOk2 leaves
      // RESULT_CANCEL for this showing.
      result = RESULT_CANCEL;
      // Set on every showing, so an overriding getDefaultButton is asked again each time.
      getRootPane().setDefaultButton(getDefaultButton());
      // Sizing happens on the first showing only. The dialog is packed and centered on its owner
      // when setDynamicSizeOnFirstShow was called, or when its width or height is still zero.
      // Later showings keep the current size and place.
      if (!shownOnce) {
        shownOnce = true;
        if (dynamicSizeOnFirstShow) {
          pack();
          setLocationRelativeTo(getOwner());
        } else if (getWidth() == 0 || getHeight() == 0) {
          pack();
          setLocationRelativeTo(getOwner());
        }
      }
    }
    super.setVisible(visible);
  }

  /** @return The insets of a component in the middle of a line. */
  public Insets getDefaultInsetsMiddleOfLine() {
    Insets insets = getDefaultInsets();
    // The right inset is cleared so that the next component on the same line supplies the gap
    // between the two.
    insets.right = 0;
    return insets;
  }

  /** @return The insets of the last component on a line. */
  public Insets getDefaultInsetsLastOnLine() {
    return getDefaultInsets();
  }

  /** @return Insets of zero. */
  public Insets getNoInsets() {
    // A new object on each call, so callers may change it freely.
    return new Insets(0, 0, 0, 0);
  }
}
