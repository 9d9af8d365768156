/*
 * Holds one DITA key definition as read from a map: the scoped and unscoped key names, the raw and
 * resolved href, the scope, format and text attributes, and the map that defines it. Every value
 * is fixed at construction except the list of child subject keys. That list starts empty and is
 * filled through the list that getChildKeys hands out.
 */
package ro.dalvetec.ecss.dita.reference.keyref;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A DITA key definition: the key, what it points to, its text and where it is defined. Subject
 * definitions also keep the keys of their child subjects.
 */
public class KeyInfo {

  private final String keyName;
  /**
   * For a key "intro" defined inside key scope "lib", keyName is "lib.intro" while this field
   * stays "intro".
   */
  private final String originalNotKeyScopedKeyName;
  private final String href;
  /**
   * Kept apart from href: href is the attribute text as written, and this is its resolved
   * location; either may be null.
   */
  private final URL hrefLocation;
  private final String scope;
  private final String format;
  private final String text;
  private final URL definitionLocation;
  /**
   * Mutable and returned directly, so callers add the keys of child subjects to it after
   * construction.
   */
  private final List<String> childKeys = new ArrayList<>();

  /**
   * @param keyName The key name, with its key scope prefix when it is scoped ("scope.key").
   * @param originalNotKeyScopedKeyName The key name as written in keys, without a scope prefix.
   * @param href The href value of the definition, may be null.
   * @param hrefLocation The resolved href location, may be null.
   * @param scope The scope attribute, may be null.
   * @param format The format attribute, may be null.
   * @param text The text (navtitle or keyword) of the definition, may be null.
   * @param definitionLocation The map the key is defined in.
   */
  public KeyInfo(String keyName, String originalNotKeyScopedKeyName, String href, URL hrefLocation,
      String scope, String format, String text, URL definitionLocation) {
    this.keyName = keyName;
    this.originalNotKeyScopedKeyName = originalNotKeyScopedKeyName;
    this.href = href;
    this.hrefLocation = hrefLocation;
    this.scope = scope;
    this.format = format;
    this.text = text;
    this.definitionLocation = definitionLocation;
  }

  /** @return The key name, with its key scope prefix when scoped. */
  public String getKeyName() {
    return keyName;
  }

  /** @return The key name as written in keys, without a scope prefix. */
  public String getOriginalNotKeyScopedKeyName() {
    return originalNotKeyScopedKeyName;
  }

  /** @return The href value, may be null. */
  public String getHref() {
    return href;
  }

  /** @return The resolved href location, may be null. */
  public URL getHrefLocation() {
    return hrefLocation;
  }

  /** @return The scope attribute, may be null. */
  public String getScope() {
    return scope;
  }

  /** @return The format attribute, may be null. */
  public String getFormat() {
    return format;
  }

  /** @return The text of the definition, may be null. */
  public String getText() {
    return text;
  }

  /** @return The map the key is defined in. */
  public URL getDefinitionLocation() {
    return definitionLocation;
  }

  /** @return The keys of the child subjects, for a subject definition. */
  public List<String> getChildKeys() {
    return childKeys;
  }

  @Override
  public String toString() {
    // For "lib.intro" with href "intro.dita" this gives "lib.intro -> intro.dita"; with no href it
    // gives only the key name.
    return keyName + (href != null ? " -> " + href : "");
  }
}
