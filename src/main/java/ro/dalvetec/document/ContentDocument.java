package ro.dalvetec.document;

/** TODO */
public class ContentDocument {
}
