/*
 * Declares a processing instruction as its target and data strings.
 */
package ro.dalvetec.exml.xmltree;

/**
 * A processing instruction.
 */
public interface ProcessingInstructionNode extends XmlNode {

  String getTarget();

  String getData();
}
