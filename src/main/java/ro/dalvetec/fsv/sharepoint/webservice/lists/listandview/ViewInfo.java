/*
 * Maps one SharePoint View element via JAXB field access. Its unqualified attributes become string
 * and boolean fields, and the RowLimit child becomes an int. FieldRef children are read only from
 * inside the ViewFields wrapper and each keeps just its Name attribute. The class can be the root
 * of its own document or nested inside ListAndViewInfo. The getters return the fields as stored,
 * and toString reads every one of them through those getters.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists.listandview;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

/**
 * <p> A view information. </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(
    name="View", namespace="http://schemas.microsoft.com/sharepoint/soap/")
@SkipObfuscate(fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE, classes=SkipLevel.PRIVATE)
public class ViewInfo {
  
  /**
   * Base view ID.
   */
  @XmlAttribute(name="BaseViewID", namespace="")
  private String baseViewID = null;
  
  /**
   * Content type ID.
   */
  @XmlAttribute(name="ContentTypeID", namespace="")
  private String contentTypeID = null;
  
  /**
   * Default view.
   */
  @XmlAttribute(name="DefaultView", namespace="")
  private boolean defaultView = false;
  
  /**
   * Display name.
   */
  @XmlAttribute(name="DisplayName", namespace="")
  private String DisplayName = null;

  /**
   * Image URL.
   */
  @XmlAttribute(name="ImageUrl", namespace="")
  private String imageUrl = null;
  
  /**
   * Level.
   */
  @XmlAttribute(name="Level", namespace="")
  private String level = null;

  /**
   * Mobile default view.
   */
  @XmlAttribute(name="MobileDefaultView", namespace="")
  private boolean mobileDefaultView = false;

  /**
   * Mobile view.
   */
  @XmlAttribute(name="MobileView", namespace="")
  private boolean mobileView = false;

  /**
   * View name.
   */
  @XmlAttribute(name="Name", namespace="")
  private String name = null;

  /**
   * View type.
   */
  @XmlAttribute(name="Type", namespace="")
  private String type = null;

  /**
   * View URL.
   */
  @XmlAttribute(name="Url", namespace="")
  private String url = null;
  
  /**
   * Row limit.
   */
  @XmlElement(
      name="RowLimit", namespace="http://schemas.microsoft.com/sharepoint/soap/")
  private int rowLimit = -1;
  
  /**
   * View field reference.
   */
  @XmlElementWrapper(
      name="ViewFields", namespace="http://schemas.microsoft.com/sharepoint/soap/")
  @XmlElement(name="FieldRef", namespace="http://schemas.microsoft.com/sharepoint/soap/")
  private List<FieldRef> fieldRefs = new ArrayList<ViewInfo.FieldRef>();

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Labels follow the field declaration order, and the field-reference list is printed through
    // each FieldRef's default Object.toString.
    StringBuilder builder = new StringBuilder();
    builder.append("ViewInfo [baseViewID=");
    builder.append(getBaseViewID());
    builder.append(", contentTypeID=");
    builder.append(getContentTypeID());
    builder.append(", defaultView=");
    builder.append(isDefaultView());
    builder.append(", DisplayName=");
    builder.append(getDisplayName());
    builder.append(", imageUrl=");
    builder.append(getImageUrl());
    builder.append(", level=");
    builder.append(getLevel());
    builder.append(", mobileDefaultView=");
    builder.append(isMobileDefaultView());
    builder.append(", mobileView=");
    builder.append(isMobileView());
    builder.append(", name=");
    builder.append(getName());
    builder.append(", Type=");
    builder.append(getType());
    builder.append(", url=");
    builder.append(getUrl());
    builder.append(", rowLimit=");
    builder.append(getRowLimit());
    builder.append(", fieldRefs=");
    builder.append(getFieldRefs());
    builder.append("]");
    return builder.toString();
  }
  

  /**
   * Kept as the attribute's text and never parsed to a number; null when the attribute is missing.
   */
  public String getBaseViewID() {
    return baseViewID;
  }
  

  /**
   * Null when the View element has no ContentTypeID attribute.
   */
  public String getContentTypeID() {
    return contentTypeID;
  }
  

  /**
   * JAXB converts the attribute text to a boolean; when the attribute is absent the field keeps
   * its initial false.
   */
  public boolean isDefaultView() {
    return defaultView;
  }
  

  /**
   * Null when the View element has no DisplayName attribute.
   */
  public String getDisplayName() {
    return DisplayName;
  }
  

  /**
   * Null when the View element has no ImageUrl attribute.
   */
  public String getImageUrl() {
    return imageUrl;
  }
  

  /**
   * Kept as raw text, not converted to a number or enum.
   */
  public String getLevel() {
    return level;
  }
  

  /**
   * False both when the attribute says so and when it is missing, so those two cases cannot be
   * told apart.
   */
  public boolean isMobileDefaultView() {
    return mobileDefaultView;
  }
  

  /**
   * Like the other flags, this keeps its initial false when the MobileView attribute is absent.
   */
  public boolean isMobileView() {
    return mobileView;
  }

  /**
   * This is the Name attribute, which is separate from DisplayName.
   */
  public String getName() {
    return name;
  }

  /**
   * The Type attribute is kept as plain text.
   */
  public String getType() {
    return type;
  }

  /**
   * Null when the View element has no Url attribute.
   */
  public String getUrl() {
    return url;
  }

  /**
   * -1 means no RowLimit element was present, since JAXB only overwrites the field when one is
   * found.
   */
  public int getRowLimit() {
    return rowLimit;
  }
  

  /**
   * Returns the field itself rather than a copy; it starts as an empty list.
   */
  public List<FieldRef> getFieldRefs() {
    return fieldRefs;
  }
  

  /**
   * <p> View field reference. </p>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  public static class FieldRef {
    
    /**
     * Field name.
     */
    @XmlAttribute(name="Name", namespace="")
    private String name = null;

    /**
     * Null when the FieldRef element carries no Name attribute.
     */
    public String getName() {
      return name;
    }
    
  }

}
