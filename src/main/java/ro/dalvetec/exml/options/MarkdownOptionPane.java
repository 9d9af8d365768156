/*
 * Builds a preferences page holding one checkbox for Markdown comments and an informational
 * notice, and keeps the checkbox in sync with a single boolean preference. initComponents adds the
 * controls and then calls readPreferences. savePreferences writes the checkbox state back under
 * the same key.
 */
package ro.dalvetec.exml.options;

import javax.swing.JCheckBox;

import ro.dalvetec.options.OptionsPanel;
import ro.dalvetec.ui.NotificationPanel;

/**
 * Markdown options pane.
 */
public class MarkdownOptionPane extends OptionsPanel {
  /**
   * Markdown pane preferences key.
   */
  public static final String markdownPaneKey = "key.markdown.option.pane";

  /**
   * Markdown title.
   */
  private static final String markdownTitle = "Markdown";
  
  /**
   * Check box for enabling comments.
   */
  private final JCheckBox enableCommentsCheckBox = new JCheckBox(translator.getString("Enable_comments"));

  /**
   * Constructor.
   */
  public MarkdownOptionPane() {
    super(translator.getString(markdownTitle), markdownPaneKey);
  }

  @Override
  protected void initComponents() {
    addSection(translator.getString("Comments"));
    addRow(enableCommentsCheckBox);
    addComponent(new NotificationPanel(
        translator.getString("Markdown_comments_info"), false), 1);

    // Called after the checkbox is added, so its loaded state is set on the component that is
    // shown.
    readPreferences();
  }

  @Override
  protected void readPreferences() {
    // savePreferences writes this same key, so renaming it means changing both methods.
    enableCommentsCheckBox.setSelected(preferences.getBooleanProperty("md.enable.comments"));
  }

  @Override
  protected void savePreferences() {
    preferences.setBooleanProperty("md.enable.comments", enableCommentsCheckBox.isSelected());
  }

  @Override
  public String getHelpPageID() {
    return "markdown-editor";
  }
}
