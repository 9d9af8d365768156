package ro.dalvetec.contentcompletion.model;

import ro.dalvetec.basic.util.Equaler;

/**
 * A namespace completion item.
 */
public class NamespaceItem extends CompletionItem {

  /**
   * The prefix.
   */
  private String prefix;
  
  /**
   * The name.
   */
  private String name;

  /**
   * The namespace item description.
   */
  private String description = null;
  
  public NamespaceItem() {
    super(0, "uri", "Namespaces");
  }
  
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setName(String name) {
    // The stored name is the value after XmlEscaper.escape, so getName, equals, hashCode and the
    // namespace property all use that escaped form.
    this.name = XmlEscaper.escape(name);
  }

  /**
   * Constructor.
   * 
   * @param prefix The prefix.
   * @param name The name.
   */
  public NamespaceItem(String prefix, String name) {
    super(0, "uri", "Namespaces");
    this.prefix = prefix;
    // Goes through setName so the name is escaped, while the prefix is kept exactly as passed.
    setName(name);
  }

  /**
   * Create a namespace completion item.
   *
   * @param prefix The prefix to match the namespace.
   * @param name The namespace to match.
   * @param desc The namespace description.
   */
  public NamespaceItem(String prefix, String name, String desc) {
    this(prefix, name);
    description = desc;
  }
  /**
   * Get the namespace escaped value.
   * 
   * @return The namespace value.
   */
  public String getName() {
    return name;
  }
  
  /**
   * @return The qualified name.
   */
  public String getQualifiedName() {
    if(name == null) {
      // A null name is replaced by an empty string here and stays so, which changes how equals
      // compares this item afterwards.
      name = "";
    }
    // A null or empty prefix gives the bare name; prefix "x" with name "u" gives "x:u".
    if(prefix != null && !"".equals(prefix)) {
      return prefix + ":" + name;
    } else {
      return name;
    }
  }
  
  /**
   * @return The prefix.
   */
  public String getPrefix() {
    return prefix;
  }
  
  /**
   * @see Object#equals(Object)
   */
  @Override
  public boolean equals(Object obj) {
    boolean eq = false;
    if(obj != null && obj instanceof NamespaceItem) {
      // The description is ignored, matching hashCode, which uses the same three fields.
      eq = Equaler.verifyEquals(name, ((NamespaceItem)obj).name) && 
           Equaler.verifyEquals(prefix, ((NamespaceItem)obj).prefix) && 
           Equaler.verifyEquals(getLine(), ((NamespaceItem)obj).getLine());
    }
    return eq;
  }
  
  /**
   * @see Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Null fields add nothing, so a null name and a null prefix hash the same as the line alone.
    int hc = getLine();
    if(name != null) {
      hc += name.hashCode();
    }
    if(prefix != null) {
      hc += prefix.hashCode();
    }
    return hc;
  }
  
  /**
   * Get the namespace message
   * @return The namespace message
   */
  @Override
  public String toString() {
    return getQualifiedName();
  }
  
  /**
   * 
   * @see ro.dalvetec.contentcompletion.model.CompletionItem#getMessage()
   */
  @Override
  public String getMessage() {
    return getQualifiedName();
  }

  /**
   * Returns the namespace for the namespace component property.
   */
  @Override
  public Object getProperty(String partName) {
    // partName must not be null, since equals is called on it.
    if (partName.equals("com.valtevik.component.namespace")) {
      return name;
    }
    return super.getProperty(partName);
  }

  /**
   * @return The name, followed by the description if there is one.
   */
  public String getFullDescription() {
    String ret = getName();
    if (description != null) { 
      ret += "\n\n"; 
      ret += description;
    }
    return ret;
  }
}
