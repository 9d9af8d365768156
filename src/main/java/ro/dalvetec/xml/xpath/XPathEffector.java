package ro.dalvetec.xml.xpath;

/** TODO */
public interface XPathEffector {
}
