package ro.dalvetec.exml.layout;

import javax.swing.JMenuBar;

import ro.dalvetec.exml.editor.MenuBarComponent;

/**
 * JMenuBar that implements {@link MenuBarComponent}.
 */
public class LayoutMenuBar
		extends JMenuBar
		implements MenuBarComponent {
}
