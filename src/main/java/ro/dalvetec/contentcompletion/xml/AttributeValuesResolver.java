package ro.dalvetec.contentcompletion.xml;

/**
 * Gives the possible values of an attribute from something else than the schema (for example the
 * properties of an Ant build file).
 */
public abstract class AttributeValuesResolver {
  /**
   * @param context The context of the attribute at the caret.
   * @return The values, <code>null</code> when this resolver gives none here.
   */
  public abstract CIValue[] getPossibleValues(WhatPossibleValuesHasAttributeContext context);
}
