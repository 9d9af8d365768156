package ro.dalvetec.exml.editor.template;

/** TemplateChooserDialog: declared, members still to be written from its callers. */
public class TemplateChooserDialog {
}
