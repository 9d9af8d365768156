package ro.dalvetec.exml.editor.pagetext.formatandindent;

/**
 * The format and indent options kept for a project.
 */
public interface FormattingOptions {
}
