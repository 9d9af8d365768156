/*
 * Describes a resource that has a system ID and content type but no content yet, so any reader
 * over it sees an empty document.
 */
package com.valtevik.resource;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import ro.dalvetec.exml.resources.ResourceInfo;

/**
 * A resource that does not exist yet (created by an operation): its content is empty.
 */
public class EmptyXmlResource implements ResourceInfo {

  /** The system ID. */
  private final String systemID;

  /** The content type. */
  private final String contentType;

  /**
   * Constructor.
   *
   * @param systemID The system ID.
   * @param contentType The content type.
   */
  public EmptyXmlResource(String systemID, String contentType) {
    this.systemID = systemID;
    this.contentType = contentType;
  }

  @Override
  public String getSystemID() {
    return systemID;
  }

  @Override
  public String getContentType() {
    return contentType;
  }

  @Override
  public Reader getReader() throws IOException {
    // Each call returns a fresh reader, so callers may read it more than once.
    return new StringReader("");
  }
}
