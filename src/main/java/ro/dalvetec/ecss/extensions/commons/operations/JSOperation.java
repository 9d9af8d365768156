package ro.dalvetec.ecss.extensions.commons.operations;

/**
 * The Author operation that runs a JavaScript script; an action mode names it by this class name.
 * The script engine belongs to the Author editing engine.
 */
public class JSOperation {
}
