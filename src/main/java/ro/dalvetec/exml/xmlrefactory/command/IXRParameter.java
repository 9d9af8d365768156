package ro.dalvetec.exml.xmlrefactory.command;

/**
 * A parameter of a refactoring operation.
 */
public interface IXRParameter {

  /** @return The name, the one the script receives. */
  String getName();

  /** @return The description shown to the user, may be <code>null</code>. */
  String getDescription();

  /** @return The kind of value. */
  XRParameterType getType();

  /** @return <code>true</code> if a value may be left out. */
  boolean isOptional();

  /** @return The values to choose from (texts or {@link XRNamedValue}s), may be <code>null</code>. */
  Object[] getPossibleValues();
}
