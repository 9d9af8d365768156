package ro.dalvetec.ecss.extensions.api;

import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.WhatElementsCanGoHereContext;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;

/**
 * Answers what the schema of an Author document allows where.
 */
public interface AuthorSchemaManager {

  /**
   * @return <code>true</code> when the schema could not be loaded without errors.
   */
  boolean hasLoadingErrors();

  /**
   * @return <code>true</code> when the schema is learned from the document, not declared.
   */
  boolean isLearnSchema();

  /**
   * @param fragment A fragment.
   * @param offset The insertion offset.
   * @param actionType The kind of edit that inserts it.
   * @return <code>true</code> when the document stays valid with the fragment at the offset.
   */
  boolean canInsertDocumentFragment(AuthorDocumentFragment fragment, int offset, short actionType);

  /**
   * @param offset An offset.
   * @return The context for asking what elements can go at the offset.
   * @throws BadLocationException When the offset is outside the document.
   */
  WhatElementsCanGoHereContext createWhatElementsCanGoHereContext(int offset) throws BadLocationException;

  /**
   * @param context A context made by createWhatElementsCanGoHereContext.
   * @return The elements allowed there.
   */
  List<CIElement> whatElementsCanGoHere(WhatElementsCanGoHereContext context);

  /**
   * @param element An element proposed by content completion.
   * @return A fragment holding the element with its required content.
   */
  AuthorDocumentFragment createAuthorDocumentFragment(CIElement element);
}
