package ro.dalvetec.ui.application;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.JToolTip;

import ro.dalvetec.exml.ActionLink;
import ro.dalvetec.ui.tooltip.ToolTipFactory;

/**
 * Utility toolbar which presents actions as links
 *
 */
public class ActionToolBar extends JToolBar {

  /**
   * @param parent The parent which gets as child this toolbar
   */
  public ActionToolBar(JComponent parent) {
    super();
    this.setFloatable(false);
    this.setOpaque(false);
    // Links are right-aligned with no gap. Spacing between them comes from the struts added in
    // setActions.
    this.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 3));
    // Positioned and shown through 'placeAt'
    parent.add(this);
  }

  /**
   * @param actions Actions to display
   */
  public void setActions(List<Action> actions) {
    // Repeated calls replace the links instead of adding to them.
    this.removeAll();
    for (int i = 0; i < actions.size(); i++) {
      // Make the action a link
      Action a = actions.get(i);
      // The NAME value is cast to String, so a non-String name throws here.
      ActionLink toolActionLink = new ActionLink((String) a.getValue(Action.NAME)) {
        /**
         * Uses the tooltip created by {@link ToolTipFactory}.
         */
        @Override
        public JToolTip createToolTip() {
          return ToolTipFactory.createToolTip(this);
        }

        @Override
        protected void performAction() {
          // The action is invoked with a null event, so it must not rely on the event.
          a.actionPerformed(null);
        }
      };
      toolActionLink.setFocusable(false);
      toolActionLink.setOpaque(false);

      // Add spacing between actions
      if (i > 0) {
        // The 7 px strut goes only between links, so n actions get n - 1 struts.
        add(Box.createHorizontalStrut(7));
      }

      // Any non-null description is turned into text. Null leaves the link without a tooltip.
      String tooltip = Optional.ofNullable(a.getValue(Action.SHORT_DESCRIPTION))
          .map(val -> String.valueOf(val))
          .orElse(null);
      toolActionLink.setToolTipText(tooltip);
      add(toolActionLink);
    }
  }

  /**
   * Position the toolbar
   * 
   * @param x x coordinate of the upper-left corner
   * @param y y coordinate of the upper-left corner
   */
  public void placeAt(int x, int y) {
    //update sizes
    final Dimension preferredSize = getPreferredSize();
    // The size is taken from the preferred size at call time, so call this after setActions.
    this.setBounds(x, y, preferredSize.width, preferredSize.height);
    this.setVisible(true);
  }

}
