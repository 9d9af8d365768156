/*
 * Maps a resource or a transformation processor to the validation engine that should check it,
 * returning an EngineBinding or null for the default engine. Location lookups go through
 * getEngineOptions, which matches the parsed connection of a URL against the known database
 * connections. Transformer lookups accept a processor only when its name is among the XSL or
 * XQuery engine names for the document's content type.
 */
package ro.dalvetec.exml.editor.validate;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import ro.dalvetec.db.DBConnectionInfo;
import ro.dalvetec.db.DBConnectionManager;
import ro.dalvetec.db.nxd.NXDURLConnection;
import ro.dalvetec.xml.transformer.XsltCompiler;

/**
 * Finds the validation engine bound to a resource: the database engine for resources of a
 * database connection, the processor of a transformation scenario applied as validation.
 */
public class EngineResolver {

  /**
   * The engine bound to a resource.
   */
  public static class EngineBinding {
    /**
     * The engine name.
     */
    public String engineType;
    /**
     * The engine version, <code>null</code> for the only one.
     */
    public String engineVersion;
    /**
     * <code>true</code> if the extensions of the scenario are passed to the engine.
     */
    public boolean useExtensions;
    /**
     * The advanced options of the engine, <code>null</code> if none.
     */
    public Object advancedOptions;

    /**
     * @param engineType The engine name.
     * @param engineVersion The engine version.
     * @param useExtensions <code>true</code> if the extensions are passed to the engine.
     */
    public EngineBinding(String engineType, String engineVersion, boolean useExtensions) {
      this.engineType = engineType;
      this.engineVersion = engineVersion;
      this.useExtensions = useExtensions;
    }
  }

  /**
   * The options of the engine that serves a location.
   */
  public static class EngineOptions {
    /**
     * The engine name.
     */
    public String engineName;

    /**
     * @param engineName The engine name.
     */
    public EngineOptions(String engineName) {
      this.engineName = engineName;
    }
  }

  /**
   * Private constructor.
   */
  private EngineResolver() {
  }

  /**
   * @param location A resource location.
   * @return The engine of the database connection serving the location, <code>null</code> if no
   * connection serves it.
   */
  public static EngineOptions getEngineOptions(URL location) {
    // Only URLs with this one protocol can belong to a database connection. Every other URL, and
    // null, falls back to the default engine.
    if (location == null || !"oxygen".equals(location.getProtocol())) {
      return null;
    }
    NXDURLConnection.URLInfo info = NXDURLConnection.parseUrl(location);
    if (info != null && info.connectionInfo != null) {
      // The first connection equal to the parsed one wins, and its session name is used as the
      // engine name.
      for (DBConnectionInfo connection : DBConnectionManager.getInstance().getConnections(1)) {
        if (info.connectionInfo.equals(connection)) {
          return new EngineOptions(connection.getSessionName());
        }
      }
    }
    return null;
  }

  /**
   * @param location A resource location.
   * @return The binding to the engine serving the location, <code>null</code> for the default.
   */
  public static EngineBinding getBindingForLocation(URL location) {
    EngineOptions options = getEngineOptions(location);
    // Location bindings never name a version and never pass the extensions of a scenario.
    return options != null ? new EngineBinding(options.engineName, null, false) : null;
  }

  /**
   * @param transformer The processor of a transformation scenario.
   * @param scenarioType The scenario type ("XSL", "XQUERY"...).
   * @param contentType The content type of the document.
   * @return The binding to the processor as validation engine, <code>null</code> if the processor
   * cannot validate documents of this content type.
   */
  public static EngineBinding getBindingForTransformer(String transformer, String scenarioType,
      String contentType) {
    if (transformer == null) {
      return null;
    }
    List<String> engines = null;
    // The content type picks the list of engines. For any other content type the list stays null,
    // so no binding is made.
    if ("text/xsl".equals(contentType)) {
      engines = Arrays.asList(XsltCompiler.getXslEngineNames());
    } else if ("text/xquery".equals(contentType)) {
      engines = Arrays.asList(XsltCompiler.getXQueryEngineNames(false));
    }
    // The match is exact and case-sensitive. "text/xsl" with a listed XSL processor gives a
    // binding that uses the extensions, while the same processor with "text/xml" gives null.
    return engines != null && engines.contains(transformer)
        ? new EngineBinding(transformer, null, true) : null;
  }
}
