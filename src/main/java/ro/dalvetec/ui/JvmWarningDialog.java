package ro.dalvetec.ui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.exml.options.Options;

/**
 * The JVM version warning dialog.
 */
class JvmWarningDialog extends Dialog {
  
	/**
   * Message area.
   */
  private TextArea messageArea;
	

  /**
   * <code>Do not show this warning again</code> checkbox.
   */
  private Checkbox doNotShowCheckbox;
	

  /**
   * Create the dialog.
   * @param parent The parent.
   * @param title The dialog title.
   * @param message The message to be displayed.
   * @param modal <code>true</code> to make the dialog modal, <code>false</code > otherwise.
   * @param restrictMode <code>true</code> for restricted mode (just show the warning), 
   * <code>false</code> for standard mode, with continue and exit options.
   * @param showScrollbar <code>true</code> to show the scrollbars of the message area.
   */
  public JvmWarningDialog(
      Frame parent, String title, String message,
      boolean modal, boolean restrictMode, boolean showScrollbar) {
    super(parent, title, modal);
    try {
      // Zero rows and columns leave the area's size to the layout and the minimum dialog size.
      messageArea = 
          new TextArea(
              null, 0, 0, 
              showScrollbar ? TextArea.SCROLLBARS_BOTH : TextArea.SCROLLBARS_NONE);
      messageArea.setEditable(false);
      // Any failure while building is only printed. The dialog still exists, possibly without
      // controls.
      jbInit(message, restrictMode);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

	/**
	 * Exit.
	 * 
	 * @param actionEvent The exit event.
	 */
  void onExit(ActionEvent actionEvent) {
    // Ends the whole JVM, not just the dialog.
    System.exit(0);
  }
  	

	/**
	 * Set 'do not show' option.
	 * 
	 * @param actionEvent The 'continue' event.
	 */
  void onContinue(ActionEvent actionEvent) {
    // The checkbox exists only outside restricted mode. The Continue button that reaches this
    // method is added under the same condition.
    Options.getInstance().setBooleanProperty(
        "do.not.show.jvm.warning", doNotShowCheckbox.getState());
    this.setVisible(false);
  }
  

  /**
   * Build the dialog layout.
	 *
   * @param message Warning message.
   * @param restrictMode If it is <code>true</code> use the restrict mode.
   */
  private void jbInit(String message, boolean restrictMode) {
    Button exitButton = new Button();
    Button continueButton = new Button();
    exitButton.setLabel("Exit");
    continueButton.setLabel("Continue");
    messageArea.setText(message);
    
		continueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onContinue(e);
			}
		});

		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onExit(e);
			}
    });
    
    // Closing the window also exits, so the "do not show" option is stored only through Continue.
    addWindowListener(new WindowAdapter() { 
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    
    
    setLayout(new BorderLayout());
    add(messageArea, BorderLayout.CENTER);
    Panel chkBoxPanel = new Panel(new BorderLayout());
    if(!restrictMode){
      doNotShowCheckbox = new Checkbox("Do not show this warning again");
      Panel p2 = new Panel(new FlowLayout(FlowLayout.LEFT));
      p2.add(doNotShowCheckbox);
      chkBoxPanel.add(p2, BorderLayout.NORTH);
    }
    Panel buttonsPanel = new Panel();
    buttonsPanel.add(exitButton);
    if(!restrictMode){
      buttonsPanel.add(continueButton);
    }
    chkBoxPanel.add(buttonsPanel, BorderLayout.SOUTH);
    this.add(chkBoxPanel, BorderLayout.SOUTH);
    // pack() will not shrink the dialog below this size.
    int minHeight = PlatformDetector.isMacOS() ? 230 : 280; 
    setMinimumSize(new Dimension(600, minHeight));
    pack();

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres on the default screen. For example, a 1920 px wide screen and a 600 px dialog give x
    // = 660.
    int mainX = (int)((screenSize.getWidth() - this.getWidth()) /2);
    int mainY = (int)((screenSize.getHeight() - this.getHeight()) /2);
    this.setLocation(mainX, mainY);
  }

}
