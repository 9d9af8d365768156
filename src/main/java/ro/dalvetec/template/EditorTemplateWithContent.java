package ro.dalvetec.template;

/** TODO */
public interface EditorTemplateWithContent {
}
