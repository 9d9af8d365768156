package ro.dalvetec.exml.modules.hierarchy;

import java.io.IOException;

/**
 * Reads the references of one module document.
 */
public abstract class ModuleParser {

  /**
   * @param url The URL of a document.
   * @return <code>true</code> if the parser handles the document.
   */
  protected abstract boolean accept(String url);

  /**
   * Parses a document and collects its references.
   *
   * @param url The URL of the document.
   * @return The document with its references.
   * @throws IOException When the document cannot be read or is not well-formed.
   */
  public abstract ModuleDocument parse(String url) throws IOException;
}
