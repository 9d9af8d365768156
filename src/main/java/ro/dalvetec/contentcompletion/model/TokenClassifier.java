/*
 * Holds the lexer token type numbers for the pieces of a qualified name and tests a token type
 * against them, as a static utility with no state.
 */
package ro.dalvetec.contentcompletion.model;

/**
 * Classifies the token types of the query lexer.
 */
public final class TokenClassifier {

  /**
   * The token type of a name (NCName).
   */
  public static final int NCNAME = 116;

  /**
   * The token type of the colon between a prefix and a local name.
   */
  public static final int COLON = 31;

  /**
   * No instances.
   */
  private TokenClassifier() {
  }

  /**
   * @param type A token type.
   * @return <code>true</code> for the tokens a qualified name is made of.
   */
  public static boolean isNameToken(int type) {
    // Only these two types count, so name parts and the colon between them pass, while every other
    // token type fails.
    return type == NCNAME || type == COLON;
  }
}
