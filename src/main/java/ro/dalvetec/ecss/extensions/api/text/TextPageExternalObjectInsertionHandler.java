package ro.dalvetec.ecss.extensions.api.text;

/**
 * Inserts objects dropped or pasted in the Text page from outside (a framework extension handler).
 */
public interface TextPageExternalObjectInsertionHandler {
}
