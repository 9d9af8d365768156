/*
 * Holds, in its nested type, one schema reference a document makes. Each reference carries either
 * the resolved URL or the message explaining why it could not be resolved, plus the locator of the
 * declaration. The outer class is only a namespace and is never instantiated.
 */
package ro.dalvetec.exml.editor;

import java.net.URL;

import ro.dalvetec.basic.xml.schema.SchemaDeclarationLocatorImpl;

/**
 * The schemas a document declares.
 */
public final class SchemaAssociation {

  /**
   * Not instantiated.
   */
  private SchemaAssociation() {
  }

  /**
   * A schema a document declares: where it is, or why it could not be resolved, and where it is
   * declared.
   */
  public static class SchemaLocation {

    /**
     * The resolved schema, <code>null</code> if it could not be resolved.
     */
    private final URL url;

    /**
     * Why the schema could not be resolved, <code>null</code> if it was.
     */
    private final String validationMessage;

    /**
     * Where the schema is declared.
     */
    private final SchemaDeclarationLocatorImpl declarationLocator;

    /**
     * Constructor.
     *
     * @param url The resolved schema, <code>null</code> if it could not be resolved.
     * @param validationMessage Why the schema could not be resolved, <code>null</code> if it was.
     * @param declarationLocator Where the schema is declared.
     */
    public SchemaLocation(URL url, String validationMessage, SchemaDeclarationLocatorImpl declarationLocator) {
      // The constructor does not check that exactly one of the URL and the message is set, so
      // callers must keep that pairing themselves.
      this.url = url;
      this.validationMessage = validationMessage;
      this.declarationLocator = declarationLocator;
    }

    /**
     * @return The resolved schema, <code>null</code> if it could not be resolved.
     */
    public URL getUrl() {
      return url;
    }

    /**
     * @return Why the schema could not be resolved, <code>null</code> if it was.
     */
    public String getValidationMessage() {
      return validationMessage;
    }

    /**
     * @return Where the schema is declared.
     */
    public SchemaDeclarationLocatorImpl getDeclarationLocator() {
      return declarationLocator;
    }

    @Override
    public String toString() {
      // Prefers the URL. Only when it is null does the message appear, and String.valueOf turns a
      // null message into the text "null" instead of throwing.
      return url != null ? url.toString() : String.valueOf(validationMessage);
    }
  }
}
