/*
 * Describes one CSS stylesheet by its href, optional title, alternate flag and origin, which
 * records where the stylesheet was declared. Equality and hashing use only href, title and
 * alternate, so the same stylesheet declared in two places (for example in the document type and
 * by a processing instruction) counts as one. Every field is a String or a primitive, so the
 * shallow clone is a full copy.
 */
package ro.dalvetec.ecss.persistance;

import java.util.Objects;

import ro.dalvetec.options.PersistentObject;

/**
 * A CSS stylesheet of a document type or of a document: its location, its title and whether it
 * is an alternate stylesheet. As in HTML, stylesheets without a title always apply, and those
 * sharing a title form a group of which one is chosen.
 */
public class CSSDescriptorPO implements PersistentObject, Cloneable {

  /** Declared in the document type. */
  public static final byte ORIGIN_DOCUMENT_TYPE = 1;
  /** Declared by an xml-stylesheet processing instruction of the document. */
  public static final byte ORIGIN_PROCESSING_INSTRUCTION = 2;
  /** Declared by a link in the document content. */
  public static final byte ORIGIN_DOCUMENT_LINK = 3;

  private String href;
  private String title;
  private boolean alternate;
  /**
   * The no-argument constructor leaves this default, so a descriptor built that way counts as
   * declared in the document type.
   */
  private byte origin = ORIGIN_DOCUMENT_TYPE;

  /**
   * Constructor.
   */
  public CSSDescriptorPO() {
  }

  /**
   * @param href The stylesheet location, may hold editor variables.
   * @param title The title, or null.
   * @param alternate <code>true</code> for an alternate stylesheet.
   * @param origin Where the stylesheet was declared, one of the ORIGIN_ constants.
   */
  public CSSDescriptorPO(String href, String title, boolean alternate, byte origin) {
    this.href = href;
    this.title = title;
    this.alternate = alternate;
    this.origin = origin;
  }

  /** @return The stylesheet location. */
  public String getHref() {
    return href;
  }

  /** @param href The stylesheet location. */
  public void setHref(String href) {
    this.href = href;
  }

  /** @return The title, or null. */
  public String getTitle() {
    return title;
  }

  /** @return <code>true</code> for an alternate stylesheet. */
  public boolean isAlternate() {
    return alternate;
  }

  /** @return Where the stylesheet was declared. */
  public byte getOrigin() {
    return origin;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CSSDescriptorPO)) {
      return false;
    }
    CSSDescriptorPO o = (CSSDescriptorPO) obj;
    // Origin is left out on purpose: two descriptors with the same href, title and alternate flag
    // are equal whatever their origin, and hashCode below uses the same three fields so hash-based
    // sets treat them as one.
    return Objects.equals(href, o.href) && Objects.equals(title, o.title) && alternate == o.alternate;
  }

  @Override
  public int hashCode() {
    return Objects.hash(href, title, alternate);
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // Returns the href alone, which may be null, so a descriptor shows as its location.
    return href;
  }
}
