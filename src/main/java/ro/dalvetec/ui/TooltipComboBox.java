/*
 * Adds to an action combo box a popup that shows a text for the item selected in the open
 * drop-down, with the text supplied by subclasses through getTooltipText. A popup-menu listener
 * attaches a list selection listener when the drop-down opens and removes it when it closes. Each
 * settled selection change recomputes the text and places the popup using the combo's bounds and
 * the drop-down's bounds, both converted to the root container's coordinates.
 */
package ro.dalvetec.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

import ro.dalvetec.contentcompletion.editor.TooltipPopup;
import ro.dalvetec.ui.application.ScrollPanel;

public abstract class TooltipComboBox extends ActionComboBox {
  
  
  public TooltipComboBox(Action action) {
    super(action);
    
    // The tooltip field is already set here, since field initializers run before the constructor
    // body even though it is declared below.
    tooltip.setSticky(true);
    addPopupMenuListener(new PopupMenuListener() {
      
      private ListSelectionListener selectionListener = new ListSelectionListener() {
        
        @Override
        public void valueChanged(ListSelectionEvent e) {
          // Adjusting events are skipped so the tooltip is refreshed once per settled selection.
          if(!e.getValueIsAdjusting()){
            JList list = getPopupList();
            if(list != null){
              updateTooltip(list.getSelectedValue());
            }
          }
        }
      };
      
      /**
       * Update the tooltip using the given value.
       * 
       * @param value The element in the list whose title is displayed.
       */
      private void updateTooltip(Object value) {
        // Nothing happens while the drop-down is closed. Null or empty text hides the tooltip;
        // otherwise it is sized 300 by 50 and shown, but only when the drop-down bounds can be
        // found.
        if(isPopupVisible()){
          String text = getTooltipText(value);
          if(text != null && text.length() > 0){
            tooltip.setPreferredSize(new Dimension(300, 50));
            Rectangle bounds = getPopupBounds();
            if(bounds != null){
              Rectangle comboBounds = UiUtil.convertRectangle(getParent(), TooltipComboBox.this.getBounds(), UiUtil.getRootContainer(TooltipComboBox.this));
              tooltip.showTooltip(text, TooltipComboBox.this, comboBounds, bounds, false);
            }
          } else {
            tooltip.setVisible(false);
          }
        }
      }
      
      /**
       * Get combo-box popup list.
       * 
       * @return The popup list. <code>null</code> if not available (ex: popup wasn't yet visible).
       */
      private JList getPopupList(){
        JList list = null;
        // The combo's first accessible child is taken as its popup when it is a ComboPopup;
        // otherwise null is returned.
        if(getAccessibleContext().getAccessibleChild(0) instanceof ComboPopup cp){
          list = cp.getList();
        }
        return list;
      }
      
      /**
       * Get the bounds of the popup in combo-boxes coordinates
       * 
       * @return The popup bounds or <code>null</code> if the popup is not available.
       */
      private Rectangle getPopupBounds(){
        Rectangle bounds = null;
        Container container = null;
        if(getAccessibleContext().getAccessibleChild(0) instanceof ComboPopup cp){
          // The measured area is the popup menu itself, else the ScrollPanel around the list's
          // viewport, else the bare list.
          if (cp instanceof JPopupMenu) {
            bounds = SwingUtilities.getLocalBounds((JPopupMenu)cp);
            container = (JComponent) cp;
          } else {
            Container parent = cp.getList().getParent();
            if (parent instanceof JViewport && parent.getParent() instanceof ScrollPanel) {
              bounds = SwingUtilities.getLocalBounds(parent.getParent());
              container = parent.getParent();
            } else {
              bounds = SwingUtilities.getLocalBounds(cp.getList());
              container = cp.getList();
            }
          }
        }
        
        // Converted to the same root-container coordinates as the combo bounds used in
        // updateTooltip, so the two rectangles can be compared.
        if (bounds != null) {
          bounds = UiUtil.convertRectangle(container, bounds, UiUtil.getRootContainer(TooltipComboBox.this));
        }
        return bounds;
      }
      
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Run later rather than during the will-become-visible notification, while the popup is
        // not yet shown; the listener is added on each opening and removed on closing.
        UiUtil.invokeLater(
          new Runnable() {
            @Override
            public void run() {
              JList list = getPopupList();
              if(list != null){
                list.addListSelectionListener(selectionListener);
                updateTooltip(list.getSelectedValue());
              }
            }
          }
        );
      }
      
      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // The tooltip is hidden only when the list is found, the same condition under which the
        // listener was added.
        JList list = getPopupList();
        if(list != null){
          list.removeListSelectionListener(selectionListener);
          tooltip.hideTooltip();
        }
      }
      
      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {}
    });
  }

  /**
   * Tooltip popup.
   */
  private TooltipPopup tooltip = new TooltipPopup(false);

  /**
   * Get the tooltip popup used for this combobox.
   * 
   * @return the tooltip
   */
  public TooltipPopup getTooltip() {
    // The same instance serves every opening, so settings made on it persist.
    return tooltip;
  }
  
  /**
   * Get the title for the given object.
   * 
   * @param value The combo box value.
   * 
   * @return The title or <code>null</code>.
   */
  protected abstract String getTooltipText(Object value);
}
