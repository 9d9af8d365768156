/*
 * A panel with the question label in the centre and a translated "Do not ask again" check box
 * below it, 10 pixels apart, whose state callers read through isDoNotAskAgainSelected.
 */
package ro.dalvetec.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ro.dalvetec.i18n.I18nManager;

/**
 * The message of a question dialog: the question and a "Do not ask again" check box.
 */
@SuppressWarnings("serial")
public class QuestionMessage extends JPanel {

  /**
   * The "Do not ask again" check box.
   */
  private final JCheckBox doNotAskAgain =
      new JCheckBox(I18nManager.getTranslator().getString("Do_not_ask_again"));

  /**
   * Constructor.
   *
   * @param question The question.
   */
  public QuestionMessage(String question) {
    super(new BorderLayout(0, 10));
    JLabel label = new JLabel(question);
    add(label, BorderLayout.CENTER);
    // Removing the check box border lines its box up with the left edge of the question label.
    doNotAskAgain.setBorder(BorderFactory.createEmptyBorder());
    add(doNotAskAgain, BorderLayout.SOUTH);
  }

  /**
   * @return <code>true</code> if the user asked not to be asked again.
   */
  public boolean isDoNotAskAgainSelected() {
    return doNotAskAgain.isSelected();
  }
}
