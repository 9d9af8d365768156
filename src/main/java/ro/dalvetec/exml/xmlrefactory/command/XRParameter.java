/*
 * Immutable basic parameter of a refactoring operation; the group types extend it to add child
 * parameters.
 */
package ro.dalvetec.exml.xmlrefactory.command;

/**
 * A parameter of a refactoring operation.
 */
public class XRParameter implements IXRParameter {

  private final String name;
  private final String description;
  private final XRParameterType type;
  private final boolean optional;
  /**
   * The array is stored and returned as passed, so changes the caller makes to it afterwards show
   * through getPossibleValues.
   */
  private final Object[] possibleValues;

  /**
   * @param name The name.
   * @param description The description, may be <code>null</code>.
   * @param type The kind of value.
   * @param optional <code>true</code> if a value may be left out.
   * @param possibleValues The values to choose from, may be <code>null</code>.
   */
  public XRParameter(String name, String description, XRParameterType type, boolean optional,
      Object[] possibleValues) {
    // No argument is checked, so name, type and the array may be null unless the caller prevents
    // it.
    this.name = name;
    this.description = description;
    this.type = type;
    this.optional = optional;
    this.possibleValues = possibleValues;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public XRParameterType getType() {
    return type;
  }

  @Override
  public boolean isOptional() {
    return optional;
  }

  @Override
  public Object[] getPossibleValues() {
    return possibleValues;
  }
}
