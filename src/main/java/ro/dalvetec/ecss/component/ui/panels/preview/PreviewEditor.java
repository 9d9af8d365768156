package ro.dalvetec.ecss.component.ui.panels.preview;

/**
 * An editor shown in a preview panel.
 */
public interface PreviewEditor {
}
