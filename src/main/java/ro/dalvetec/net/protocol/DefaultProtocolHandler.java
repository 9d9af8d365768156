package ro.dalvetec.net.protocol;

import java.net.URL;

import ro.dalvetec.exml.editor.ProtocolRegistry;

/**
 * Handles the documents of the protocols the Java runtime can connect to (file, http, https,
 * jar, and the protocols installed by the program).
 */
public class DefaultProtocolHandler implements ProtocolRegistry.ProtocolHandler {
  @Override
  public boolean canHandle(URL url) {
    return url != null;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof DefaultProtocolHandler;
  }

  @Override
  public int hashCode() {
    return DefaultProtocolHandler.class.hashCode();
  }
}
