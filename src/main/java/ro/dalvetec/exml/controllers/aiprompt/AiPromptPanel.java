package ro.dalvetec.exml.controllers.aiprompt;

import com.jidesoft.swing.JideSplitPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

import ro.dalvetec.ui.application.AutoWrapTextPane;
import ro.dalvetec.ui.NotificationPanel;

/**
 * Wrapper panel that adds a split prompt input area to any component.
 */
public class AiPromptPanel extends JPanel implements PromptInput, PromptStateListener {
  private static final String INFO_CARD = "INFO_PANEL";
  private static final String PROMPT_CARD = "PROMPT_PANEL";

  private PromptTextArea promptPanel;
  private CardLayout cardLayout;
  private JPanel cardPanel;
  private AutoWrapTextPane infoPanel;
  private JideSplitPane splitPane;


  /**
   * Constructor.
   *
   * @param topPanel The top panel.
   * @param topPanelHeight Height for the top panel.
   * @param bottomPanelHeight Height for the bottom prompt panel.
   * @param initialPromptContent Initial prompt content.
   * @param documentListener Document listener for prompt changes.
   */
  public AiPromptPanel(JComponent topPanel,
                       int topPanelHeight,
                       int bottomPanelHeight,
                       String initialPromptContent,
                       DocumentListener documentListener) {
    super(new BorderLayout());

    // Give the top panel a fixed preferred height
    int width = topPanel.getPreferredSize().width;
    // Only the height is forced; the width keeps the panel's current preferred width.
    topPanel.setPreferredSize(new Dimension(width, topPanelHeight));

    promptPanel = new PromptTextArea(initialPromptContent, documentListener);
    // Without a text input no split pane or cards are built, so cardLayout, cardPanel, infoPanel
    // and splitPane stay null; showInfo, showPrompt and adjustDivider check for that.
    if (promptPanel.hasTextInput()) {
      promptPanel.setPreferredSize(new Dimension(promptPanel.getPreferredSize().width, bottomPanelHeight));

      cardLayout = new CardLayout();
      cardPanel = new JPanel(cardLayout);
      infoPanel = new NotificationPanel("", true);
      cardPanel.add(promptPanel, PROMPT_CARD);
      cardPanel.add(infoPanel, INFO_CARD);

      // Create JideSplitPane with a vertical split
      splitPane = new JideSplitPane(0);
      splitPane.setDividerSize(5);
      splitPane.setContinuousLayout(true);
      splitPane.setOneTouchExpandable(false);
      splitPane.setBorder(null);

      // Add components to split pane
      splitPane.add(topPanel);
      splitPane.add(cardPanel);

      // The split pane height is only known once the panel is shown, so the divider is placed on
      // the first componentShown. The listener then removes itself, so later show events do not
      // move a divider the user has dragged. A height of 400 puts the divider at 360.
      addComponentListener(new ComponentAdapter() {
        @Override
        public void componentShown(final ComponentEvent e) {
          // Set divider at 90% to give bottom component less space
          splitPane.setDividerLocation(0, (int)(splitPane.getHeight() * 0.9));
          removeComponentListener(this);
        }
      });

      add(splitPane, BorderLayout.CENTER);

      cardLayout.show(cardPanel, PROMPT_CARD);
    } else {
      add(topPanel, BorderLayout.CENTER);
    }
  }

  /**
   * Get the text from the prompt panel.
   *
   * @return The text content.
   */
  @Override
  public String getText() {
    return promptPanel.getText();
  }

  /**
   * Clear the prompt panel.
   */
  @Override
  public void clear() {
    promptPanel.clear();
  }

  @Override
  public void showInfo(String info) {
    if (cardLayout != null && cardPanel != null && infoPanel != null) {
      infoPanel.setText(info);
      cardLayout.show(cardPanel, INFO_CARD);
      adjustDivider(infoPanel);
    }
  }

  @Override
  public void showPrompt() {
    if (cardLayout != null && cardPanel != null) {
      cardLayout.show(cardPanel, PROMPT_CARD);
      adjustDivider(promptPanel);
    }
  }

  /**
   * Sets the divider of the split pane so the visible card keeps its preferred height.
   *
   * @param visible The component currently visible in the card layout.
   */
  private void adjustDivider(Component visible) {
    if (splitPane != null) {
      int preferred = visible.getPreferredSize().height;
      // This keeps the visible card at its preferred height. A height of 300 with a preferred
      // height of 80 gives 220. The result is clamped to 0 when the card wants more than the pane
      // has, for example while the pane height is still 0.
      int location = Math.max(0, splitPane.getHeight() - preferred);

      splitPane.setDividerLocation(0, location);
    }
  }
}
