package ro.dalvetec.exml;

/**
 * The context of an editor opened on its own, outside the main window's editor area.
 */
public interface StandaloneEditor {
}
