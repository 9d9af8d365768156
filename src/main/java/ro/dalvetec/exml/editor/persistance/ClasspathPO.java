/*
 * Persistent holder for a list of classpath entry strings, kept as given. DocumentTypeClasspath
 * later expands them into URLs.
 */
package ro.dalvetec.exml.editor.persistance;

import ro.dalvetec.options.PersistentObject;

/**
 * A list of classpath entries (URLs, which may hold editor variables).
 */
public class ClasspathPO implements PersistentObject, Cloneable {

  /**
   * The entries.
   */
  private String[] entries;

  /**
   * Constructor.
   */
  public ClasspathPO() {
  }

  /**
   * Constructor.
   *
   * @param entries The entries.
   */
  public ClasspathPO(String[] entries) {
    this.entries = entries;
  }

  /**
   * @return The entries.
   */
  public String[] getEntries() {
    return entries;
  }

  /**
   * @param entries The entries.
   */
  public void setEntries(String[] entries) {
    this.entries = entries;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    try {
      // super.clone keeps the runtime class, so cloning a DocumentTypeClasspath gives a
      // DocumentTypeClasspath, as the cast in DocumentTypePO.clone requires.
      ClasspathPO po = (ClasspathPO) super.clone();
      if (entries != null) {
        // Copying the array lets either copy replace its entries without touching the other; the
        // immutable Strings are shared.
        po.entries = entries.clone();
      }
      return po;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
