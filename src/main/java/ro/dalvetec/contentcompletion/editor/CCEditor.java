package ro.dalvetec.contentcompletion.editor;

/** TODO */
public class CCEditor {
}
