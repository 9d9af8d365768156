/*
 * Stand-in for the editor page framework (kind 2): the layout of an editor in the main window,
 * where a page may add an extra panel.
 */
package ro.dalvetec.exml;

/**
 * The layout of an editor in the main window.
 */
public interface EditorLayout {
}
