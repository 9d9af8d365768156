package ro.dalvetec.exml.editor;

/** SchemaDetector: declared, members still to be written from its callers. */
public class SchemaDetector {
}
