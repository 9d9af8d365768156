/*
 * Binds a GetListCollectionResult into a list with one AdvancedListInfo per List element. JAXB
 * collects only List elements that sit inside the Lists wrapper and are in the SharePoint SOAP
 * namespace. It adds them to the field's list in document order. The getter returns that list
 * directly.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.listcollection;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.fsv.sharepoint.webservice.lists.AdvancedListInfo;

/**
 * <p> GetListCollection XML deserialization descriptor. </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
    name="GetListCollectionResult", namespace="http://schemas.microsoft.com/sharepoint/soap/")
@SkipObfuscate(fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE, classes=SkipLevel.PRIVATE)
public class ListCollectionInfo {
  
  /**
   * List collection.
   */
  @XmlElementWrapper(
      name="Lists", namespace="http://schemas.microsoft.com/sharepoint/soap/")
  @XmlElement(
      name="List", namespace="http://schemas.microsoft.com/sharepoint/soap/")
  private List<AdvancedListInfo> lists = new ArrayList<AdvancedListInfo>();

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // The list's toString calls each AdvancedListInfo's toString, so the output covers every list
    // found.
    StringBuilder builder = new StringBuilder();
    builder.append("ListCollectionInfo [lists=");
    builder.append(lists);
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * Returns the field itself rather than a copy; it starts as an empty list.
   */
  public List<AdvancedListInfo> getLists() {
    return lists;
  }

}
