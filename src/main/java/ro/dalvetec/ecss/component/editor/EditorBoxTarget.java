package ro.dalvetec.ecss.component.editor;

/**
 * What an in-place editor box edits: an element and its attribute.
 */
public interface EditorBoxTarget {
}
