/*
 * Holds the three forms of cut or copied Author content. AuthorTransferable puts it on the
 * clipboard and falls back from text to XML for plain-text pastes.
 */
package ro.dalvetec.ecss.component;

import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;

/**
 * What the Author page puts on the clipboard when content is cut or copied: the content as a
 * fragment of the document model, as XML and as plain text.
 */
public class AuthorClipboardObject {

  /**
   * The three forms are fixed at construction; any of them may be null, and the getters return
   * them as given.
   */
  private final AuthorDocumentFragment fragment;
  private final String xml;
  private final String text;

  /**
   * @param fragment The content as a fragment of the document model.
   * @param xml The content as XML.
   * @param text The content as plain text.
   */
  public AuthorClipboardObject(AuthorDocumentFragment fragment, String xml, String text) {
    this.fragment = fragment;
    this.xml = xml;
    this.text = text;
  }

  /** @return The content as a fragment of the document model. */
  public AuthorDocumentFragment getFragment() {
    return fragment;
  }

  /** @return The content as XML. */
  public String getXML() {
    return xml;
  }

  /** @return The content as plain text. */
  public String getText() {
    return text;
  }

  @Override
  public String toString() {
    // This returns the plain-text form, so it is null when no text was given.
    return text;
  }
}
