/*
 * Pairs the result of compiling a stylesheet with the messages the compilation reported: a
 * possibly null transformer and the list of errors and warnings. XsltCompiler builds one for every
 * compile, with a null transformer when compilation failed.
 */
package ro.dalvetec.xml.transformer;

import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;

/**
 * The result of compiling a stylesheet: the transformer, and the errors and warnings reported
 * while compiling.
 */
public class TransformerBundle {
  /**
   * The transformer, <code>null</code> when the stylesheet did not compile.
   */
  private final Transformer transformer;
  /**
   * The errors and warnings of the compilation.
   */
  private final List<TransformerException> errorList;

  /**
   * Constructor.
   *
   * @param transformer The transformer, <code>null</code> when the stylesheet did not compile.
   * @param errorList   The errors and warnings of the compilation.
   */
  public TransformerBundle(Transformer transformer, List<TransformerException> errorList) {
    this.transformer = transformer;
    // The list is kept as given and not copied. From XsltCompiler it is the same list the error
    // listener filled in.
    this.errorList = errorList;
  }

  /**
   * @return The transformer, <code>null</code> when the stylesheet did not compile.
   */
  public Transformer getTransformer() {
    return transformer;
  }

  /**
   * @return The errors and warnings of the compilation, empty when none.
   */
  public List<TransformerException> getErrorList() {
    // Warnings can be present even when getTransformer is not null.
    return errorList;
  }
}
