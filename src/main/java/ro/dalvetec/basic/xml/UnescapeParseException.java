package ro.dalvetec.basic.xml;

/** TODO */
public class UnescapeParseException extends Exception {
}
