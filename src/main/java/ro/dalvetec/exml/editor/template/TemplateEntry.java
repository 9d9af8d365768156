package ro.dalvetec.exml.editor.template;

/**
 * A document template that project resources can be added to.
 */
public interface TemplateEntry {
}
