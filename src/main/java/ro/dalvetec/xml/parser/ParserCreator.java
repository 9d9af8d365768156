package ro.dalvetec.xml.parser;

/** TODO */
public class ParserCreator {
}
