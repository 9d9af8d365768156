package ro.dalvetec.exml.editor;

/**
 * A menu bar of the main frame: a Swing menu bar or one hosted by a dockable bar.
 */
public interface MenuBarComponent {
}
