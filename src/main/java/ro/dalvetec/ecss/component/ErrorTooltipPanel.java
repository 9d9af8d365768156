package ro.dalvetec.ecss.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.document.EditableDocument;
import ro.dalvetec.document.PlainTextDocument;
import ro.dalvetec.exml.ActionLink;
import ro.dalvetec.options.ResourceNavigator;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.PaddingBorder;
import ro.dalvetec.ui.UIColors;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.AutoWrapTextPane;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Non-focusable warning popup shown on the root pane's popup layer, with an optional "Go to" link
 * and an auto-hide timer.
 */
public class ErrorTooltipPanel extends JPanel {
  /**
   * Logger.
   */
  private static final  Logger LOG = LoggerFactory.getLogger(ErrorTooltipPanel.class.getName());
	/**
	 * Default visible period.
	 */
	private static final int defaultDelay = 2500;
	/**
	 * The text color.
	 */
	private final static Color textColor = !AppearanceDetector.isDefaultTheme() ? ColorConverter.toAwtColor(ThemeManager.getInstance().getInactiveTextColor()) : new Color(100, 100, 100);
	/**
	 * The background color.
	 */
	private final static Color backgroundColor = UIColors.TOOLTIP_BACKGROUND;
	/**
	 * The label showing the message.
	 */
	private JLabel messageLabel;
	/**
	 * The text area showing the tooltip text.
	 */
	private AutoWrapTextPane textArea;
	/**
	 * Close timer.
	 */
	private Timer timer;
	/**
	 * The top panel containing the warning icon and the marker description.
	 */
	private JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	/**
	 * The bottom panel containing the "goTo" button.
	 */
	private JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	/**
	 * The "goTo" button action.
	 */
	private ActionLink goToButton;
  /**
   * The resource on which the "goTo" button should go.
   */
  private String targetPath;

	/**
	 * Constructor.
	 */
	public ErrorTooltipPanel() {
		// Uses the default visible period of 2500 ms.
		this(defaultDelay);
	}

	/**
	 * Constructor.
	 * 
	 * @param delay The visible period in ms.
	 */
	public ErrorTooltipPanel(int delay) {
		setLayout(new BorderLayout());
		// Not focusable, so showing the popup never takes keyboard focus away from the component
		// it points at.
		setFocusable(false);
		setBackground(backgroundColor);
		setOpaque(false);

		textArea = new ro.dalvetec.ui.application.AutoWrapTextPane();
		textArea.setBorder(BorderUtil.createEmptyBorder());
		textArea.setBackground(backgroundColor);
		textArea.setForeground(textColor);
		// The document is kept read-only; showAt unlocks it only while it replaces the text, then
		// locks it again.
		EditableDocument textDocument = new PlainTextDocument(false);
		textDocument.setModifiable(false);
		textArea.setDocument(textDocument);
		textArea.setEditable(false);
		textArea.setAutoscrolls(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setBorder(BorderUtil.createEmptyBorder());
		topPanel.setOpaque(true);

		messageLabel= new JLabel(Icons.getIcon("/images/ValidationWarning12.png"));
		messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
		topPanel.add(messageLabel);
		topPanel.setBackground(backgroundColor);

		// Add the top panel.
		add(topPanel, BorderLayout.NORTH);
		// Add the message.
		add(textArea, BorderLayout.CENTER);
		// Add the border (including padding).
		setBorder(
				BorderUtil.createCompoundBorder(
						BorderUtil.createCompoundBorder(new PaddingBorder(4),
								BorderUtil.createLineBorder(UIColors.TOOLTIP_BORDER, 1)),
								BorderUtil.createMatteBorder(2, 4, 2, 4, backgroundColor)));

		// targetPath is read when the link is clicked, so it always goes to the path from the most
		// recent showAt call.
		goToButton = new ActionLink("Go to") {
      @Override
      protected void performAction() {
        ResourceNavigator.navigateTo(new String[] { targetPath }, targetPath);
      }
		};
		bottomPanel.add(goToButton);
		bottomPanel.setBackground(backgroundColor);

		add(bottomPanel, BorderLayout.SOUTH);
		
	    // The timer is not started here. showAt starts it only when restartTimer is true, and it
	    // hides the popup only if it is still on screen.
	    timer = new Timer(delay, new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		if (ErrorTooltipPanel.this.isShowing()) {
	    			hidePopup();
	    		}
	    	}
	    });
	}
	
	/**
	 * Shows the tooltip at the specified position.
	 * 
	 * @param message The message.
   * @param toolTip The tooltip message.
   * @param targetPath The target path, used with the 'Go to' link.
   * @param goToText The text for the 'Go to' link. 
	 * @param component The parent component.
	 * @param componentBounds The bounds relative to which the tooltip is placed.
	 * @param restartTimer Restart timer.
	 */
	public void showAt(
	    String message,
	    String toolTip, 
	    String targetPath, 
	    String goToText,
	    JComponent component, 
	    Rectangle componentBounds,
	    boolean restartTimer) {
	  
	  // targetPath is stored before the message check, so even a hiding call (null message)
	  // replaces it.
	  this.targetPath = targetPath;
	  boolean showGoTo = targetPath != null;
		// A null message means hide: the popup is hidden if visible and nothing else changes.
		if(message == null) {
			if(isVisible()) {
				hidePopup();
			}
			return;
		}
		
		messageLabel.setText(message);
		
		// The panel bounds are set on the layered pane,
		// so first get the root pane.
		try {
			// Without a root pane nothing is shown, although the label text has already been
			// updated.
			JRootPane rootPane = UiUtil.getRootPane(component);
			if (rootPane != null) {
        // Clear the previous text.
        EditableDocument document = (EditableDocument) textArea.getDocument();
        document.setModifiable(true);
        document.remove(0, document.getLength());
        
  			JLayeredPane layeredPane = rootPane.getLayeredPane();
        // Remove self so that we can add again to refresh the order.
        layeredPane.remove(this);
        layeredPane.add(this, JLayeredPane.POPUP_LAYER, 0 /*add to front of popup layer*/);
        // Width is at least 300 px. Height defaults to the label height when there is no tooltip
        // text.
        int messageLabelWidth = Math.max(300, messageLabel.getWidth());
        int messageLabelHeight = messageLabel.getHeight();
        int messageMaxHeight = messageLabelHeight;
        if(toolTip != null) {
          toolTip = toolTip.trim();
          if(toolTip.length() > 0) {
            document.insertString(0, toolTip, null);
            FontMetrics fm = component.getFontMetrics(textArea.getFont());
            // Text height is capped at 8 lines of the text area font. With a 15 px line height the
            // cap is 120 px, plus 2 px.
            messageMaxHeight = 8 * fm.getHeight();
            textArea.setCaretPosition(0);
            messageLabelHeight = UiUtil.computeTextHeight(textArea, messageLabelWidth, messageMaxHeight) + 2/*for ensuring height*/;
          }
        }
        
        Dimension size = new Dimension(messageLabelWidth, messageLabelHeight);
        
        // Add border extra space.
        Insets borderInsets = getBorder().getBorderInsets(this);
        size.width += borderInsets.left + borderInsets.right;
        size.height += borderInsets.top + borderInsets.bottom;
        
        // If the bordered popup is wider than the root pane, it is narrowed to the root width
        // minus 5 px and the text height is recomputed for that width.
        if (size.width > rootPane.getWidth()) {
          int ensureSpaceAroundPopup = 5;
          int newWidth = rootPane.getWidth() - ensureSpaceAroundPopup;
          int newHeight = messageLabelHeight;
          if(toolTip != null && toolTip.length() > 0) {
            newHeight = UiUtil.computeTextHeight(textArea, newWidth, messageMaxHeight);
          }
          size = new Dimension(newWidth, newHeight);
        }
          
        // Get the computed bounds.
        Rectangle panelBounds = UiUtil.computePopupBounds(
            rootPane.getBounds(), componentBounds, size);
        
        //verify if the panelBounds are defined
        if(panelBounds!=null) {
          //add the topPanel height
          panelBounds.height += topPanel.getPreferredSize().height;
          //add the bottom panel height
          if(showGoTo) {
            // The top panel height is always added; the bottom panel height only when the "Go to"
            // link is shown.
            panelBounds.height += bottomPanel.getPreferredSize().height;
          }
          
          // Ensure the entire tooltip is visible
          if((panelBounds.y+panelBounds.height) > rootPane.getHeight()) {
            // Shifts the popup up so its bottom edge fits. For y 500, height 150 and root height
            // 600, the offset is 50 and y becomes 450.
            int offset = (panelBounds.y+panelBounds.height) - rootPane.getHeight();
            panelBounds.y -= offset;
          }

          //set tooltip bounds
          setBounds(panelBounds);
          
          //activate the Go To button
          bottomPanel.setVisible(showGoTo);
          if(showGoTo) {
            goToButton.setText(goToText);
          }
          
          revalidate();
          setVisible(true);
          if(restartTimer) {
            // Stopping first makes the full delay count from this call.
            stopTimer();
            timer.start();
          }
        } 
        else {
          // No bounds could be computed, so an already visible popup is hidden instead of left in
          // a stale place.
          if(isVisible()) {
            hidePopup();
          }
        }
			  // Relocked on every path that reached the unlock above, except when
			  // BadLocationException is thrown.
			  document.setModifiable(false);
			}
		} catch (BadLocationException ex) {
	    // Text insertion errors are logged, not propagated to the caller.
	    LOG.error(ex.toString(), ex);
		}
	}

	/**
	 * JPanel's constructor can call setFont through the look and feel before the fields are
	 * assigned, hence the null checks.
	 */
	@Override
  public void setFont(Font font) {
	  super.setFont(font);
	  if(textArea != null) {
	    textArea.setFont(font);
	  }
	  if(messageLabel != null) {
	    // A null font is passed through to the label unchanged; otherwise the label keeps its bold
	    // style.
	    Font boldFont = font;
      if(font != null) {
        boldFont = font.deriveFont(Font.BOLD);
      }
      messageLabel.setFont(boldFont);
	  }
	}

	/**
	 * Hide the Swing popup.
	 */
	public void hidePopup() {
		// Does nothing unless the popup is on screen and has a parent; the timer is stopped before
		// the popup is removed.
		if (isShowing()) {
			Container parent = getParent();
			if (parent != null) {
				stopTimer();
				// Hide the popup
				setVisible(false);
				// Remove self
				parent.remove(this);
			}
		}
	}

	/**
	 * Stop the timer used to trigger the popup closing.
	 */
	private void stopTimer () {
		timer.stop();
	}
}
