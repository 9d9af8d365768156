/*
 * Holds only the useDatatypes flag given at construction, which isUseDatatypes returns unchanged;
 * the compact RELAX NG reader creates it with the flag false.
 */
package ro.dalvetec.contentcompletion.xml.relaxng.attributes;

/**
 * The attribute provider of the RELAX NG schemas.
 */
public class DefaultAttributeProvider implements AttributeProvider {
  /**
   * <code>true</code> when the datatypes of the attribute values are read too.
   */
  private final boolean useDatatypes;

  /**
   * Constructor.
   *
   * @param useDatatypes <code>true</code> to read the datatypes of the attribute values too.
   */
  public DefaultAttributeProvider(boolean useDatatypes) {
    this.useDatatypes = useDatatypes;
  }

  @Override
  public boolean isUseDatatypes() {
    return useDatatypes;
  }
}
