/*
 * Binds a GetListAndView "ListAndView" result via JAXB into two children in the SharePoint SOAP
 * namespace. The List element becomes an AdvancedListInfo and the View element becomes a ViewInfo.
 * JAXB writes the fields directly, and the getters only read them.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.listandview;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.fsv.sharepoint.webservice.lists.AdvancedListInfo;

/**
 * <p> GetListAndView XML deserialization descriptor. </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
    name="ListAndView", namespace="http://schemas.microsoft.com/sharepoint/soap/")
@SkipObfuscate(fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE, classes=SkipLevel.PRIVATE)
public class ListAndViewInfo {
  
  /**
   * List information.
   */
  @XmlElement(name="List", namespace="http://schemas.microsoft.com/sharepoint/soap/")
  private AdvancedListInfo listInfo = null;
  
  /**
   * View information.
   */
  @XmlElement(name="View", namespace="http://schemas.microsoft.com/sharepoint/soap/")
  private ViewInfo viewInfo = null;

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Reads through the getters, so each child is printed by its own toString, or as "null" when
    // absent.
    StringBuilder builder = new StringBuilder();
    builder.append("ListAndViewInfo [listInfo=");
    builder.append(getListInfo());
    builder.append(", viewInfo=");
    builder.append(getViewInfo());
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * Null when the result has no List element in the SOAP namespace.
   */
  public AdvancedListInfo getListInfo() {
    return listInfo;
  }
  
  /**
   * Null when the result has no View element in the SOAP namespace.
   */
  public ViewInfo getViewInfo() {
    return viewInfo;
  }

}
