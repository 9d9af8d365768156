package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.accessibility.Accessible;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.BasicListUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Creates a UI for combo boxes optimized for the Aqua Dark LAF.
 * <p>
 * The UI is the Aqua combo box UI, with a customized popup list and editor layout.
 */
public final class ComboBoxUIFactory {

  /**
   * The UI class name for Aqua combo boxes, which is used to create an instance of the UI that modifies.
   */
  private static final String AQUA_COMBO_BOX_UI_CLASS = "com.apple.laf.AquaComboBoxUI";

  /**
   * The client property key indicating that a combo box already hosts a listener which re-installs
   * {@link ComboBoxLayoutWrapper} when the {@code editable} property is changed in place.
   */
  private static final String EDITABLE_LISTENER_KEY = "ro.dalvetec.darkAqua.editableComboListener";

  /**
   * Private constructor, for enforcing non-instantiability.
   */
  private ComboBoxUIFactory() {
    // Nothing
  }

  /**
   * Instantiates a UI for a combo box.
   *
   * @param c The combo box.
   *
   * @return The UI to use for the given combo box.
   */
  public static ComponentUI createComboBoxUI(JComponent c) {
    try {
      // The Aqua UI is loaded reflectively, so this only works where that class exists. Otherwise
      // an Error is thrown and there is no fallback UI.
      ComponentUI ui = (ComponentUI) Class.forName(AQUA_COMBO_BOX_UI_CLASS)
          .getMethod("createUI", JComponent.class)
          .invoke(null, c);

      if (c instanceof JComboBox<?>) {
        JComboBox<?> comboBox = (JComboBox<?>) c;
        // Deferred because the UI is not yet installed when createUI returns. The identity check
        // skips combos whose UI was replaced in the meantime.
        SwingUtilities.invokeLater(
          () -> {
            if (comboBox.getUI() == ui) {
              installPopupHandling(comboBox, ui);
            }
          });
      }
      return ui;
    } catch (ReflectiveOperationException e) {
      throw new Error("DarkAquaComboBoxUI requires " + AQUA_COMBO_BOX_UI_CLASS, e);
    }
  }

  /**
   * Installs a popup handling mechanism for a {@link JComboBox}. This method adds a {@link PopupMenuListener} to handle
   * various popup events and customize the behavior and appearance of the combo box's list.
   *
   * @param comboBox The {@link JComboBox} to which the popup handling will be added.
   * @param ui       The {@link ComponentUI} associated with the combo box.
   */
  private static void installPopupHandling(JComboBox<?> comboBox, ComponentUI ui) {
    // A new listener is added each time this runs, for example after a UI reinstall. Each listener
    // styles at most once.
    comboBox.addPopupMenuListener(new PopupMenuListener() {

      /**
       * A flag to indicate whether the list has been styled when a popup was shown.
       * <p>
       * This flag ensures that the restyling operation is performed only once.
       */
      private boolean styled = false;

      // The list is styled again on the first show, in case the UI replaced the list after the
      // immediate styling below.
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        /* Force re-styling if the list was replaced by the UI */
        if (!styled) {
          styleList(comboBox, ui);
          styled = true;
        }
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        /* Nothing */
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
        /* Nothing */
      }
    });

    /* Also apply styling immediately - may be the popup won't be shown */
    styleList(comboBox, ui);

    installEditableHandling(comboBox);
  }

  /**
   * Installs handling for a {@link JComboBox} that is or may become editable. If the initial state of the combo box is
   * editable, the layout is wrapped immediately. Additionally, a property change listener is added to ensure that if
   * the {@code editable} property of the combo box changes, the layout wrapper is applied accordingly.
   *
   * @param box The {@link JComboBox} for which editable handling will be installed.
   */
  private static void installEditableHandling(JComboBox<?> box) {
    if (box.isEditable()) {
      wrapLayout(box);
    }

    // The client property flag keeps repeated installs from adding more "editable" listeners.
    if (!Boolean.TRUE.equals(box.getClientProperty(EDITABLE_LISTENER_KEY))) {
      box.putClientProperty(EDITABLE_LISTENER_KEY, Boolean.TRUE);
      // Deferred so that wrapping happens after the UI has reacted to the change and possibly
      // replaced the layout.
      box.addPropertyChangeListener("editable", evt -> SwingUtilities.invokeLater(() -> {
        if (box.isEditable()) {
          wrapLayout(box);
        }
      }));
    }
  }

  /**
   * Wraps the layout manager of the given combo box with {@link ComboBoxLayoutWrapper}.
   *
   * @param box The {@link JComboBox} whose layout needs to be wrapped.
   */
  private static void wrapLayout(JComboBox<?> box) {
    final LayoutManager existingLayout = box.getLayout();
    // A null layout is left alone, and a layout that is already wrapped is not wrapped twice.
    if (existingLayout != null && !(existingLayout instanceof ComboBoxLayoutWrapper)) {
      box.setLayout(new ComboBoxLayoutWrapper(existingLayout));
      box.revalidate();
      box.repaint();
    }
  }

  /**
   * Styles the list component of a {@link JComboBox} by customizing its UI to apply specific visual enhancements. This
   * method replaces the UI of the combo box list with a custom implementation of {@link BasicListUI} that ensures
   * consistent cell selection colors. It also applies predefined selection background and foreground colors.
   *
   * @param box The {@link JComboBox} whose list will be styled.
   * @param ui  The {@link ComponentUI} used by the combo box, expected to be an instance of {@link ComboBoxUI}.
   */
  @SuppressWarnings("rawtypes")
  private static void styleList(JComboBox<?> box, ComponentUI ui) {
    if (!(ui instanceof ComboBoxUI)) {
      return;
    }

    // This relies on the UI exposing its popup as accessible child 0. Otherwise the list is left
    // unstyled.
    ComboPopup popup = getPopup((ComboBoxUI) ui, box);
    if (!(popup instanceof BasicComboPopup)) {
      return;
    }

    JList list = ((BasicComboPopup) popup).getList();
    // This replaces the list UI, so any earlier list UI customization is lost.
    list.setUI(
      new BasicListUI() {
        @Override
        protected void paintCell(
            Graphics g,
            int row,
            Rectangle rowBounds,
            ListCellRenderer cellRenderer,
            ListModel dataModel,
            ListSelectionModel selModel,
            int leadIndex) {

          /* Paint the selection background of the list for the selected item */
          if (selModel.isSelectedIndex(row)) {
            // The background is filled before the renderer paints, so the selection shows even
            // under a non-opaque renderer.
            g.setColor(list.getSelectionBackground());
            g.fillRect(rowBounds.x, rowBounds.y, rowBounds.width, rowBounds.height);
          }

          super.paintCell(g, row, rowBounds, cellRenderer, dataModel, selModel, leadIndex);
        }
      });

    // Colors are applied only when the UIManager defines them. Otherwise the list keeps its own.
    Color color = UIManager.getColor("ComboBox.selectionBackground");
    if (color != null) {
      list.setSelectionBackground(color);
    }

    color = UIManager.getColor("ComboBox.selectionForeground");
    if (color != null) {
      list.setSelectionForeground(color);
    }
  }

  /**
   * Retrieves the {@link ComboPopup} associated with the specified combo box UI and combo box.
   *
   * @param ui  The {@link ComboBoxUI} instance.
   * @param box The {@link JComboBox} instance.
   *
   * @return The {@link ComboPopup} associated with the combo box, or {@code null} if not found.
   */
  private static ComboPopup getPopup(ComboBoxUI ui, JComboBox<?> box) {
    Accessible child = ui.getAccessibleChild(box, 0);
    if (child instanceof ComboPopup) {
      return (ComboPopup) child;
    }
    return null;
  }

  /**
   * A wrapper for a {@link LayoutManager} of an editable {@link JComboBox}. This wrapper delegates all method calls
   * to the wrapped layout manager and applies an offset to the bounds of the editor component.
   */
  private static final class ComboBoxLayoutWrapper implements LayoutManager {

    /**
     * Adjust editor geometry because of an Aqua Dark specific problem.
     */
    private static final int[] editorOffsets = Runtime.version().feature() >= 21
        /* No adjustment for Java 21 and above */
        ? new int[] {0, 0, 0}
        /* Adjustment for older Java versions */
        : new int[] {-2, -1, 1};

    /**
     * The wrapped layout manager.
     */
    private final LayoutManager layout;

    /**
     * Constructs a new {@link ComboBoxLayoutWrapper} that wraps the given {@link LayoutManager}.
     *
     * @param layout The {@link LayoutManager} to delegate layout operations to. Must not be {@code null}.
     */
    private ComboBoxLayoutWrapper(LayoutManager layout) {
      this.layout = layout;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
      layout.addLayoutComponent(name, comp);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
      layout.removeLayoutComponent(comp);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
      return layout.preferredLayoutSize(parent);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
      return layout.minimumLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
      // The wrapped layout runs first, then the editor bounds are adjusted.
      layout.layoutContainer(parent);

      if (parent instanceof JComboBox<?>) {
        JComboBox<?> box = (JComboBox<?>) parent;

        if (box.isEditable() && box.getEditor() != null) {
          Component editorComponent = box.getEditor().getEditorComponent();
          // Only an editor that is a direct child of the combo is moved.
          if (editorComponent != null && editorComponent.getParent() == box) {
            Rectangle bounds = editorComponent.getBounds();
            // The offsets are the y shift, the width change and the height change. Below Java 21,
            // an editor at (5, 3, 100, 20) becomes (5, 1, 99, 21). This repeats on every layout
            // pass, after the wrapped layout has recomputed the bounds.
            editorComponent.setBounds(
                bounds.x, bounds.y + editorOffsets[0],
                bounds.width + editorOffsets[1], bounds.height + editorOffsets[2]);
          }
        }
      }
    }
  }
}
