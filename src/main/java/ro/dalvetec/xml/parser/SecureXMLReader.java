package ro.dalvetec.xml.parser;

/** TODO */
public class SecureXMLReader {
}
