/*
 * Hands out document builders by passing each call on to ParserCreator.newDocumentBuilder; the
 * class keeps no state and cannot be instantiated.
 */
package ro.dalvetec.ecss.dita;

import javax.xml.parsers.DocumentBuilder;

import ro.dalvetec.xml.parser.ParserCreator;

/**
 * Creates the parsers DITA support reads its files with (DITAVAL files, maps): namespace aware,
 * not validating, resolving through the XML catalogs.
 */
public final class ParserProvider {

  private ParserProvider() {
  }

  /**
   * @return A new parser.
   */
  public static DocumentBuilder createParser() {
    return ParserCreator.newDocumentBuilder();
  }
}
