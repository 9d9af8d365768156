package ro.dalvetec.exml.editor.validate;

/**
 * The validation support of the plain text editors (JavaScript, Markdown source...): they are
 * validated by the scanners of their content type, with no schema of their own.
 */
public class TextValidator implements ValidationSupport {
}
