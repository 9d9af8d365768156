package ro.dalvetec.exml.editor;

/** DockableViewer: declared, members still to be written from its callers. */
public abstract class DockableViewer {
}
