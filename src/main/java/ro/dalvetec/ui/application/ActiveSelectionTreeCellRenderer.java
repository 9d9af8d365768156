package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.accessibility.AccessibleContext;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeColors;
import ro.dalvetec.ui.theme.ThemeManager;

/*
 *  Allows highlighting a selection from the tree.
 */
public class ActiveSelectionTreeCellRenderer extends DefaultTreeCellRenderer implements TreeActiveProvider, SelectionStyled {

  /**
   * Tree active or not.
   */
  private boolean treeActive = true;

  /**
   * Selection painter.
   */
  private final ThemedSelectionPainter selectionPainter = 
    new ThemedSelectionPainter() {
      @Override
      protected boolean isActive() {
        // Reflects the state captured in the last getTreeCellRendererComponent call.
        return isTreeActive();
      }
    };
  
  /**
   * Saved cell selection text color.
   */
  private Color savedTextSelectionColor;
  
  /**
   * Saved cell non-selection text color.
   */
  private Color savedTextNonSelectionColor;

  /**
   * Saved Selection background color
   */
  private Color savedBackgroundSelectionColor;
  
  /**
   * Whether to handle differently active and inactive selection.
   */
  private boolean activeInactiveSelectionEnabled = true;

  /**
   * Constructor.
   */
  public ActiveSelectionTreeCellRenderer() {
    // The look and feel defaults are saved before any change so that the active Mac styles can be
    // restored later.
    savedTextSelectionColor = super.getTextSelectionColor();
    savedTextNonSelectionColor = super.getTextNonSelectionColor();
    savedBackgroundSelectionColor = super.getBackgroundSelectionColor();

    if (IS_GTK_OR_WIN_VISTA_OR_LATER) {
      setBorder(BorderUtil.insetBorder(0, 4, 0, 0));
      setBackgroundSelectionColor(null);
      // The constructor tests for dark or light themes, but each render tests only for dark, so
      // light themes get the selection text color from the first render on.
      setTextSelectionColor((AppearanceDetector.isDarkTheme() ||
                            AppearanceDetector.isLightTheme()) && !ThemeManager.getInstance().isHighContrastTheme() ?
                                  textNonSelectionColor : textSelectionColor);
      setOpaque(false);
      setBorderSelectionColor(null);
    }
  }

  /**
   * @see javax.swing.tree.TreeCellRenderer#
   * getTreeCellRendererComponent(JTree, Object, boolean, boolean, boolean, int, boolean)
   */
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value,
          boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // The tree counts as active while it has focus or while its popup menu flag is set, so the
    // selection keeps its active look during a context menu. A null tree is inactive.
    treeActive = (tree != null) && ( 
        tree.isFocusOwner() ||
        Boolean.TRUE.equals(tree.getClientProperty("ApplicationPopupMenu.popupVisible")));


    if (IS_GTK_OR_WIN_VISTA_OR_LATER) {
      // The selection box is painted by the selection painter,
      // so no selection background or border is set here.
      setBackgroundSelectionColor(null);
      setBorderSelectionColor(null);
      setTextSelectionColor(
              AppearanceDetector.isDarkTheme() && !ThemeManager.getInstance().isHighContrastTheme() ?
                      textNonSelectionColor : savedTextSelectionColor);
      // Non-opaque, so that a selection box painted before super.paint stays visible.
      setOpaque(false);
    } else if (activeInactiveSelectionEnabled) {
      // Render the tree

      if (isTreeActive()) {
        // The tree is active

        if (IS_MAC_LF) {
          // On mac restore the active styles
          setTextSelectionColor(savedTextSelectionColor);
          setBackgroundSelectionColor(savedBackgroundSelectionColor);
        } else if (PlatformDetector.isLinux()) {
          // On Linux use the tree selection background.
          setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
        }
      } else {
        // The tree is inactive
        if (IS_MAC_LF) {
          // On mac inactive has different styles set for the tree so we must change them
          setTextSelectionColor(savedTextNonSelectionColor);
        }

        // Choose a new background selection color.
        Color newSelectionColor = null;
        if (IS_MAC_LF) {
          newSelectionColor = MAC_INACTIVE_SELECTION_COLOR;
        }

        // When theme colors are available and the condition holds, the theme color overrides the
        // Mac color chosen above.
        ThemeColors themeColors = AppearanceDetector.getThemeColors();
        if (themeColors != null &&
                (PlatformDetector.isLinux() || 
                    !AppearanceDetector.isDarkTheme() || 
                    AppearanceDetector.isDarkTheme() && AppearanceDetector.useThemeSelectionColor())) {
          newSelectionColor = ColorConverter.toAwtColor(themeColors.getSelectionColor());
        }

        // If no color was chosen, the last background selection color set stays in effect.
        if (newSelectionColor != null) {
          setBackgroundSelectionColor(newSelectionColor);
        }
      }
    }

    final Component treeCellRendererComponent =
            super.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
    
    return treeCellRendererComponent;
  }

  /**
   *  @see java.awt.Component#paint(java.awt.Graphics)
   */
  @Override
  public void paint(Graphics g) {
    // Paint the selection box if we have to.
    if(selected && activeInactiveSelectionEnabled && IS_WIN_VISTA_OR_LATER){

      // The box is painted first, and the label text is drawn over it by super.paint.
      selectionPainter.paintBox( g, 0, 0, getWidth(), getHeight());
      // Clearing focus stops super.paint from drawing its focus border over the box.
      hasFocus = false;
    }

    super.paint( g);
  }
    
  /**
   * Enable different selection for active and inactive state.
   * 
   * @param activeInactiveSelectionEnabled Enables different selection for 
   * active and inactive state.
   */
  public void setActiveInactiveSelectionEnabled( boolean activeInactiveSelectionEnabled) {
    this.activeInactiveSelectionEnabled = activeInactiveSelectionEnabled;
  }

  /**
   * Tells if the tree is active or inactive.
   * 
   * @return True if the tree is active.
   */
  @Override
  public boolean isTreeActive() {
    return treeActive;
  }
  
  /**
   * @see javax.swing.JComponent#getAccessibleContext()
   */
  @Override
  public AccessibleContext getAccessibleContext() {
    // The context is wrapped once and cached in the inherited field.
    if (accessibleContext == null) {
      accessibleContext = super.getAccessibleContext();
      accessibleContext = new TreeCellAccessibleContext(
          accessibleContext);
    }
    return accessibleContext;
  }
}
