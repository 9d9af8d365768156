package ro.dalvetec.contentcompletion.xml.relaxng.attributes;

/**
 * Gives the attributes of the elements read from a RELAX NG schema.
 */
public interface AttributeProvider {
  /**
   * @return <code>true</code> when the datatypes of the attribute values are read too.
   */
  boolean isUseDatatypes();
}
