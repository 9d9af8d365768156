package ro.dalvetec.contentcompletion.editor;

/** TODO */
public interface CCTextComponent {
}
