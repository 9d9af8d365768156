package ro.dalvetec.ui.application;

import java.awt.Color;

import javax.swing.UIManager;

import ro.dalvetec.basic.util.LFDetector;
import ro.dalvetec.basic.util.PlatformDetector;

/**
 * The platform facts that decide how a component paints its selection.
 */
public interface SelectionStyled {

  /**
   * <code>true</code> under the Mac look and feel.
   */
  boolean IS_MAC_LF = LFDetector.isMacLF();

  /**
   * <code>true</code> under the Windows look and feel on Windows Vista or later, where the
   * selection is painted as a box.
   */
  boolean IS_WIN_VISTA_OR_LATER = LFDetector.isWindowsLF() && PlatformDetector.isWinVistaOrLater();

  /**
   * <code>true</code> under the GTK look and feel or when {@link #IS_WIN_VISTA_OR_LATER}.
   */
  boolean IS_GTK_OR_WIN_VISTA_OR_LATER = IS_WIN_VISTA_OR_LATER
      || (UIManager.getLookAndFeel() != null && "GTK".equals(UIManager.getLookAndFeel().getID()));

  /**
   * The selection background of an inactive component under the Mac look and feel.
   */
  Color MAC_INACTIVE_SELECTION_COLOR = new Color(212, 212, 212);
}
