package ro.dalvetec.exml.editor.validate;

/**
 * A running validation, as the scanners see it: they report their progress to it and ask it
 * whether they must stop.
 */
public interface ValidationTask extends ScanStatusListener {
}
