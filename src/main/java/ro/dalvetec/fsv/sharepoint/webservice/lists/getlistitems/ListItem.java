/*
 * Holds one row of a list-items response. JAXB gathers every attribute of the row element into a
 * map keyed by QName. Each SharePointEntity accessor reads one fixed key through getProperty,
 * which adds the "ows_" prefix and passes the raw text through
 * SharePointUtil.extractPropertyValue. Equality and hashing use only the folder flag and the ID,
 * so two rows match even when their other properties differ.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.getlistitems;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.namespace.QName;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.fsv.sharepoint.SharePointUtil;
import ro.dalvetec.fsv.sharepoint.api.entity.SharePointEntity;

/**
 * <p> A list item. </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@SkipObfuscate(fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE, classes=SkipLevel.PRIVATE)
public class ListItem implements SharePointEntity {

  /**
   * List item properties.
   */
  @XmlAnyAttribute
  private Map<QName, String> properties = new HashMap<QName, String>();
  
  /**
   * Get the property specified by name.
   * 
   * @param name The property name.
   * 
   * @return The property value.
   */
  @Override
  public String getProperty(String name) {
    // The QName has no namespace, so only unqualified attributes match; getProperty("ID") looks up
    // "ows_ID", and an absent attribute hands null to extractPropertyValue.
    return SharePointUtil.extractPropertyValue(properties.get(
        new QName("ows_" + name)));
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ListItem [properties=");
    builder.append(properties);
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * @see ro.dalvetec.fsv.sharepoint.api.entity.SharePointEntity#getPath()
   */
  @Override
  public String getPath() {
    // The path comes from the ServerUrl property, and getName derives the file name from this same
    // value.
    return getProperty("ServerUrl");
  }
  
  /**
   * @see ro.dalvetec.fsv.sharepoint.api.entity.SharePointEntity#isFolder()
   */
  @Override
  public boolean isFolder() {
    // Only an extracted value of exactly "1" marks a folder; any other value, including null,
    // counts as a non-folder, and putting the constant first avoids a null dereference.
    return "1".equals(
        getProperty("FSObjType"));
  }
  
  /**
   * @see ro.dalvetec.fsv.sharepoint.api.entity.SharePointEntity#getId()
   */
  @Override
  public String getId() {
    return getProperty("ID");
  }
  
  /**
   * @see ro.dalvetec.fsv.sharepoint.api.entity.SharePointEntity#getCheckOutUser()
   */
  @Override
  public String getCheckOutUser() {
    return getProperty("CheckoutUser");
  }
  
  /**
   * @see ro.dalvetec.fsv.sharepoint.api.entity.SharePointEntity#getUrl()
   */
  @Override
  public String getUrl() {
    return getProperty("EncodedAbsUrl");
  }
  
  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false. For a folder with ID
    // "5": 31*1+1231=1262, then 1262*31+53=39175.
    result = prime * result + (isFolder() ? 1231 : 1237);
    result =
      prime * result + ((getId() == null) ? 0 : getId().hashCode());
    return result;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;

    // Only ListItem instances can be equal. Two items are equal when their folder flags match and
    // their IDs are both null or equal, which keeps this consistent with hashCode.
    if (obj instanceof ListItem) {
      SharePointEntity other = (SharePointEntity) obj;
      if (isFolder() != other.isFolder()) {
        return false;
      }
      if (getId() == null) {
        if (other.getId() != null)
          return false;
      } else if (!getId().equals(other.getId()))
        return false;
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * @see ro.dalvetec.fsv.sharepoint.api.entity.SharePointEntity#getName()
   */
  @Override
  public String getName() {
    // The name is taken from the ServerUrl path, not from a separate property.
    return URLUtil.extractFileName(getPath());
  }
  
}
