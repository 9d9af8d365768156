/*
 * Adapts a completion handler to the GrammarLoader interface. Loading is passed to the handler
 * only when it is also a GrammarSource, while element listing always goes to the handler. When
 * keepErrors is set, errors from the last loadGrammars call are collected in a buffer and reported
 * by getLoadingErrors.
 */
package ro.dalvetec.contentcompletion.xml;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads grammars through a grammar source and gives the elements they declare, keeping the
 * loading errors.
 */
public class GrammarLoaderImpl implements GrammarLoader {

  /**
   * Reads the grammars.
   */
  private final CompletionHandler source;
  /**
   * <code>true</code> to keep the loading errors.
   */
  private final boolean keepErrors;
  /**
   * The loading errors.
   */
  private final StringBuilder errors = new StringBuilder();

  /**
   * Constructor.
   *
   * @param source Reads the grammars (a {@link GrammarSource}).
   * @param keepErrors <code>true</code> to keep the loading errors.
   */
  public GrammarLoaderImpl(CompletionHandler source, boolean keepErrors) {
    this.source = source;
    this.keepErrors = keepErrors;
  }

  @Override
  public void loadGrammars(URL[] grammarURLs, String publicId, String systemId, String rootElement) {
    // Clearing the buffer first makes getLoadingErrors report only the latest load.
    errors.setLength(0);
    if (source instanceof GrammarSource) {
      try {
        ((GrammarSource) source).loadGrammars(grammarURLs, publicId, systemId, rootElement);
      } catch (Exception e) {
        if (keepErrors) {
          // An exception without a message is recorded through its toString, so the error text is
          // never just null; each error ends with a newline.
          errors.append(e.getMessage() != null ? e.getMessage() : e.toString()).append('\n');
        }
      }
    } else if (keepErrors) {
      // A handler that cannot load grammars is recorded as an error only when errors are kept;
      // otherwise the call does nothing.
      errors.append("Grammars cannot be loaded by ").append(source).append('\n');
    }
  }

  @Override
  public List<CIElement> getElements() {
    List<CIElement> elements = source.getElements();
    // A null element list from the handler becomes an empty list.
    return elements != null ? elements : new ArrayList<CIElement>();
  }

  @Override
  public String getLoadingErrors() {
    // Returns null, not an empty string, when nothing was recorded, which is always the case when
    // keepErrors is false.
    return errors.length() > 0 ? errors.toString() : null;
  }
}
