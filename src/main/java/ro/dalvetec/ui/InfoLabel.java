/*
 * Shows the look and feel's information icon with the text as an HTML tooltip and as the
 * accessible name, and keeps a help page ID for callers to read.
 */
package ro.dalvetec.ui;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * A small information icon whose tooltip explains the field next to it.
 */
public class InfoLabel extends JLabel {

  /**
   * The help page about the field, may be <code>null</code>.
   */
  private final String helpPageID;

  /**
   * Constructor.
   *
   * @param info The explanation (line ends are kept).
   * @param helpPageID The help page about the field, may be <code>null</code>.
   */
  public InfoLabel(String info, String helpPageID) {
    super(UIManager.getIcon("OptionPane.informationIcon"));
    this.helpPageID = helpPageID;
    // & is escaped before < so the &lt; it produces is not escaped again: "a<b & c" becomes
    // "a&lt;b &amp; c"; info must not be null.
    setToolTipText("<html>" + info.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
    getAccessibleContext().setAccessibleName(info);
  }

  /**
   * @return The help page about the field, or <code>null</code>.
   */
  public String getHelpPageID() {
    return helpPageID;
  }
}
