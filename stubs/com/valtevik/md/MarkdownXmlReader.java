/*
 * Part of the stand-in for the Markdown converter adapter jar (an outside program): an XMLReader
 * whose input is Markdown, parsed by the served CommonMark parser, and whose events are a DITA
 * (or XML-based Lightweight DITA) topic.
 */
package com.valtevik.md;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

/**
 * Parses Markdown and reports a topic to the content handler.
 */
class MarkdownXmlReader implements XMLReader {

  /**
   * <code>true</code> for XML-based Lightweight DITA, <code>false</code> for DITA.
   */
  private final boolean lightweight;
  private ContentHandler contentHandler;
  private ErrorHandler errorHandler;
  private DTDHandler dtdHandler;
  private EntityResolver entityResolver;
  private static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";
  private static final String DECLARATION_HANDLER = "http://xml.org/sax/properties/declaration-handler";
  /**
   * The handler properties set on the reader.
   */
  private final Map<String, Object> properties = new HashMap<>();
  /**
   * The features set on the reader.
   */
  private final Map<String, Boolean> features = new HashMap<>();

  /**
   * @param lightweight <code>true</code> for XML-based Lightweight DITA.
   */
  MarkdownXmlReader(boolean lightweight) {
    this.lightweight = lightweight;
    features.put("http://xml.org/sax/features/namespaces", true);
    features.put("http://xml.org/sax/features/namespace-prefixes", false);
  }

  @Override
  public boolean getFeature(String name) throws SAXNotRecognizedException {
    Boolean value = features.get(name);
    if (value == null) {
      throw new SAXNotRecognizedException(name);
    }
    return value;
  }

  @Override
  public void setFeature(String name, boolean value) throws SAXNotRecognizedException {
    if (!name.startsWith("http://xml.org/sax/features/")) {
      throw new SAXNotRecognizedException(name);
    }
    features.put(name, value);
  }

  @Override
  public Object getProperty(String name) throws SAXNotRecognizedException {
    if (!properties.containsKey(name)) {
      throw new SAXNotRecognizedException(name);
    }
    return properties.get(name);
  }

  @Override
  public void setProperty(String name, Object value) throws SAXNotRecognizedException {
    // The lexical and declaration handlers are kept; the Markdown has no comments or DTD to
    // report to them.
    if (!LEXICAL_HANDLER.equals(name) && !DECLARATION_HANDLER.equals(name)) {
      throw new SAXNotRecognizedException(name);
    }
    properties.put(name, value);
  }

  @Override
  public void setEntityResolver(EntityResolver resolver) {
    this.entityResolver = resolver;
  }

  @Override
  public EntityResolver getEntityResolver() {
    return entityResolver;
  }

  @Override
  public void setDTDHandler(DTDHandler handler) {
    this.dtdHandler = handler;
  }

  @Override
  public DTDHandler getDTDHandler() {
    return dtdHandler;
  }

  @Override
  public void setContentHandler(ContentHandler handler) {
    this.contentHandler = handler;
  }

  @Override
  public ContentHandler getContentHandler() {
    return contentHandler;
  }

  @Override
  public void setErrorHandler(ErrorHandler handler) {
    this.errorHandler = handler;
  }

  @Override
  public ErrorHandler getErrorHandler() {
    return errorHandler;
  }

  @Override
  public void parse(InputSource input) throws IOException, SAXException {
    String markdown = read(input);
    Node document = Parser.builder().build().parse(markdown);
    new DitaEventWriter(contentHandler, lightweight).write(document);
  }

  @Override
  public void parse(String systemId) throws IOException, SAXException {
    parse(new InputSource(systemId));
  }

  /**
   * Reads the whole Markdown text of the input.
   */
  private static String read(InputSource input) throws IOException {
    Reader reader = input.getCharacterStream();
    if (reader == null) {
      if (input.getByteStream() != null) {
        reader = new InputStreamReader(input.getByteStream(),
            input.getEncoding() != null ? input.getEncoding() : StandardCharsets.UTF_8.name());
      } else {
        reader = new InputStreamReader(new URL(input.getSystemId()).openStream(), StandardCharsets.UTF_8);
      }
    }
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    int n;
    while ((n = reader.read(buf)) != -1) {
      sb.append(buf, 0, n);
    }
    return sb.toString();
  }
}
