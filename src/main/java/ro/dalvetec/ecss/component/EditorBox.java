package ro.dalvetec.ecss.component;

/**
 * A box of the Author layout that holds an in-place editor (a form control).
 */
public interface EditorBox {
}
