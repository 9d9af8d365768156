/*
 * Holds one enumeration binding: an attribute, limited to one element or to none, bound to a list
 * of subject keys with an optional default key. The constructor stores the arguments as given and
 * the getters return them unchanged; toString gives a short path-like form for debugging.
 */
package ro.dalvetec.exml.workspace.api.editor.page.ditamap.keys;

import java.util.List;

/**
 * A subject scheme enumeration definition: it binds an attribute, on all elements or on one, to
 * the subjects under the given subject definitions.
 */
public class EnumerationDefInfo {

  private final String elementName;
  private final String attributeName;
  private final List<String> subjectKeys;
  private final String defaultSubjectKey;

  /**
   * @param elementName The element the binding applies to, null for all.
   * @param attributeName The bound attribute.
   * @param subjectKeys The keys of the bound subject definitions.
   * @param defaultSubjectKey The key of the default subject, may be null.
   */
  public EnumerationDefInfo(String elementName, String attributeName, List<String> subjectKeys,
      String defaultSubjectKey) {
    this.elementName = elementName;
    this.attributeName = attributeName;
    // The list is kept by reference, not copied, so later changes the caller makes to it show
    // through getSubjectKeys, and callers of the getter can change it too.
    this.subjectKeys = subjectKeys;
    this.defaultSubjectKey = defaultSubjectKey;
  }

  /** @return The element the binding applies to, null for all. */
  public String getElementName() {
    return elementName;
  }

  /** @return The bound attribute. */
  public String getAttributeName() {
    return attributeName;
  }

  /** @return The keys of the bound subject definitions. */
  public List<String> getSubjectKeys() {
    return subjectKeys;
  }

  /** @return The key of the default subject, may be null. */
  public String getDefaultSubjectKey() {
    return defaultSubjectKey;
  }

  @Override
  public String toString() {
    // For element "topic", attribute "audience" and keys [a, b] this gives "topic/@audience [a,
    // b]"; with a null element it gives "@audience [a, b]". The default key never appears.
    return (elementName != null ? elementName + "/@" : "@") + attributeName + " " + subjectKeys;
  }
}
