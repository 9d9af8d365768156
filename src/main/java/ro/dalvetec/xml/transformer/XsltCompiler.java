package ro.dalvetec.xml.transformer;

/** TODO */
public class XsltCompiler {
}
