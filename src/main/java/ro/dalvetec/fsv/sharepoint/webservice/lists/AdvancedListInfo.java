/*
 * Holds the attributes of one list as the Lists web service reports them. With field access, JAXB
 * fills the private fields directly, and callers read them through getters only. Each attribute is
 * unqualified, as the empty namespace on every mapping states.
 */
package ro.dalvetec.fsv.sharepoint.webservice.lists;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

/**
 * <p> A SharePoint list ("List" element of the Lists web service responses). </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@SkipObfuscate(fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE, classes=SkipLevel.PRIVATE)
public class AdvancedListInfo {

  /**
   * List ID.
   */
  @XmlAttribute(name="ID", namespace="")
  private String id = null;

  /**
   * List title.
   */
  @XmlAttribute(name="Title", namespace="")
  private String title = null;

  /**
   * List internal name.
   */
  @XmlAttribute(name="Name", namespace="")
  private String name = null;

  /**
   * Base type ("1" for document libraries).
   */
  @XmlAttribute(name="BaseType", namespace="")
  private String baseType = null;

  /**
   * Server template ("101" for document libraries).
   */
  @XmlAttribute(name="ServerTemplate", namespace="")
  private String serverTemplate = null;

  /**
   * Default view URL.
   */
  @XmlAttribute(name="DefaultViewUrl", namespace="")
  private String defaultViewUrl = null;

  /**
   * Root folder path.
   */
  @XmlAttribute(name="RootFolder", namespace="")
  private String rootFolder = null;

  /**
   * Full URL of the site that holds the list.
   */
  @XmlAttribute(name="WebFullUrl", namespace="")
  private String webFullUrl = null;

  /**
   * Hidden list.
   */
  @XmlAttribute(name="Hidden", namespace="")
  private boolean hidden = false;

  /**
   * Each String getter returns null when the response lacked that attribute, since the
   * unmarshaller leaves the field's initial value in place.
   */
  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getName() {
    return name;
  }

  /**
   * Kept as text, so compare it with strings such as "1", not with numbers.
   */
  public String getBaseType() {
    return baseType;
  }

  public String getServerTemplate() {
    return serverTemplate;
  }

  public String getDefaultViewUrl() {
    return defaultViewUrl;
  }

  public String getRootFolder() {
    return rootFolder;
  }

  public String getWebFullUrl() {
    return webFullUrl;
  }

  /**
   * Returns false both when the attribute says so and when it is absent.
   */
  public boolean isHidden() {
    return hidden;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Lists only the identifying attributes; the default view URL, the site URL and the hidden
    // flag are left out of the text.
    StringBuilder builder = new StringBuilder();
    builder.append("AdvancedListInfo [id=");
    builder.append(id);
    builder.append(", title=");
    builder.append(title);
    builder.append(", name=");
    builder.append(name);
    builder.append(", baseType=");
    builder.append(baseType);
    builder.append(", serverTemplate=");
    builder.append(serverTemplate);
    builder.append(", rootFolder=");
    builder.append(rootFolder);
    builder.append("]");
    return builder.toString();
  }
}
