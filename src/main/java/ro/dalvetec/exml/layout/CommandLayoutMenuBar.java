package ro.dalvetec.exml.layout;

import com.jidesoft.action.CommandMenuBar;

import ro.dalvetec.exml.editor.MenuBarComponent;

/**
 * CommandMenuBar that implements {@link MenuBarComponent}.
 */
public class CommandLayoutMenuBar
		extends CommandMenuBar
		implements MenuBarComponent {
}
