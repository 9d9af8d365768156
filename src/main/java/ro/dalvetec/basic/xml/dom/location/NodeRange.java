package ro.dalvetec.basic.xml.dom.location;

/** TODO */
public class NodeRange {
}
