package ro.dalvetec.contentcompletion.xml.extensibility.elements;

import javax.xml.namespace.QName;

import ro.dalvetec.exml.workspace.api.node.customizer.BasicRenderingInformation;

/**
 * The content completion configuration of a document type: how its elements are named to the
 * user.
 */
public interface CCConfiguration {

  /**
   * @param elementName An element name.
   * @return How the element is named to the user, or null when the configuration does not say.
   */
  BasicRenderingInformation getRenderingInformation(QName elementName);
}
