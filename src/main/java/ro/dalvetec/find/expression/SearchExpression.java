package ro.dalvetec.find.expression;

/**
 * An expression searched in texts (for example the filter of the preferences pages).
 */
public interface SearchExpression {
  /**
   * @param text A text, may be <code>null</code>.
   * @return <code>true</code> if the text matches the expression.
   */
  boolean matches(String text);
}
