/*
 * Holds the three generator switches: optional elements, optional attributes and filled-in values.
 * All three start as true. The class implements PersistentObject, so an instance can be stored
 * with the options, and clone gives callers an independent copy to edit.
 */
package ro.dalvetec.xml.generator;

import ro.dalvetec.options.PersistentObject;

/**
 * The settings of the XML instances generator.
 */
public class Settings implements PersistentObject, Cloneable {
  /** <code>true</code> to generate the optional elements. */
  private boolean generateOptionalElements = true;
  /** <code>true</code> to generate the optional attributes. */
  private boolean generateOptionalAttributes = true;
  /** <code>true</code> to fill elements and attributes with values. */
  private boolean generateValues = true;

  /** @return <code>true</code> to generate the optional elements. */
  public boolean isGenerateOptionalElements() {
    return generateOptionalElements;
  }

  /** @param generateOptionalElements <code>true</code> to generate the optional elements. */
  public void setGenerateOptionalElements(boolean generateOptionalElements) {
    this.generateOptionalElements = generateOptionalElements;
  }

  /** @return <code>true</code> to generate the optional attributes. */
  public boolean isGenerateOptionalAttributes() {
    return generateOptionalAttributes;
  }

  /** @param generateOptionalAttributes <code>true</code> to generate the optional attributes. */
  public void setGenerateOptionalAttributes(boolean generateOptionalAttributes) {
    this.generateOptionalAttributes = generateOptionalAttributes;
  }

  /** @return <code>true</code> to fill elements and attributes with values. */
  public boolean isGenerateValues() {
    return generateValues;
  }

  /** @param generateValues <code>true</code> to fill elements and attributes with values. */
  public void setGenerateValues(boolean generateValues) {
    this.generateValues = generateValues;
  }

  /**
   * A shallow copy is enough here because every field is a primitive boolean, so the copy and the
   * original share no state.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // Cannot happen while the class implements Cloneable. It is turned into an unchecked
      // exception so that clone does not have to declare CloneNotSupportedException.
      throw new IllegalStateException(e);
    }
  }
}
