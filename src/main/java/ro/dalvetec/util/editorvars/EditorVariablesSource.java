package ro.dalvetec.util.editorvars;

import java.io.IOException;
import java.io.Reader;

import ro.dalvetec.io.ReaderSupplier;

/**
 * Gives the editor variables access to the source being expanded: the text of the document
 * (for the variables that read it) and the XPath evaluator built for it.
 */
public class EditorVariablesSource {
  /**
   * Builds XPath evaluators.
   */
  public interface XPathEvaluatorFactory {
    /**
     * @return A new evaluator.
     */
    EditorVariables.XPathEvaluator createEvaluator();
  }

  /**
   * The supplier of the current source, per thread.
   */
  private static final ThreadLocal<ReaderSupplier> READER_SUPPLIER = new ThreadLocal<ReaderSupplier>();

  /**
   * Private constructor.
   */
  private EditorVariablesSource() {
  }

  /**
   * Sets the supplier of the text being expanded, for the current thread.
   *
   * @param supplier The supplier, <code>null</code> to clear it.
   */
  public static void setReaderSupplier(ReaderSupplier supplier) {
    if (supplier == null) {
      READER_SUPPLIER.remove();
    } else {
      READER_SUPPLIER.set(supplier);
    }
  }

  /**
   * @return A reader over the text being expanded, <code>null</code> if none was set.
   * @throws IOException If the reader cannot be created.
   */
  public static Reader getSourceReader() throws IOException {
    ReaderSupplier supplier = READER_SUPPLIER.get();
    return supplier != null ? supplier.getReader() : null;
  }

  /**
   * Creates the XPath evaluator of the editor variables from a factory.
   *
   * @param factory The factory.
   * @return The evaluator; it evaluates each expression with an evaluator made by the factory.
   */
  public static EditorVariables.XPathEvaluator createXPathEvaluator(XPathEvaluatorFactory factory) {
    return (expression, documentURL) -> {
      EditorVariables.XPathEvaluator evaluator = factory.createEvaluator();
      return evaluator != null ? evaluator.evaluate(expression, documentURL) : null;
    };
  }
}
