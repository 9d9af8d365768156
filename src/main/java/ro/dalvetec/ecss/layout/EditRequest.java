package ro.dalvetec.ecss.layout;

/**
 * A request to edit the content of an in-place editor at a point of the layout.
 */
public interface EditRequest {
}
