// Stand-in for the Author engine's commons operations (kind 2): the engine's operations are not rebuilt; this gives the names the code template list reads.
package ro.dalvetec.ecss.extensions.commons.operations;

/**
 * The operation inserting a MathML equation.
 */
public final class InsertEquationOperation {

  /**
   * The MathML equation inserted by default.
   */
  public static final String MATH_ML = "<mml:math xmlns:mml=\"http://www.w3.org/1998/Math/MathML\"/>";

  /**
   * No instances.
   */
  private InsertEquationOperation() {
  }
}
