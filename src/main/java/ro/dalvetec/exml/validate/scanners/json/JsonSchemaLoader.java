package ro.dalvetec.exml.validate.scanners.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.everit.json.schema.Schema;
import org.everit.json.schema.loader.SchemaClient;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONObject;
import org.json.JSONTokener;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Loads JSON Schemas (everit), resolving the schema URLs and their references relative to a base
 * and through the XML catalogs.
 */
public class JsonSchemaLoader {

  /**
   * The base the schema URLs are relative to, <code>null</code> if none.
   */
  private final String baseSystemID;

  /**
   * Constructor.
   *
   * @param baseSystemID The base the schema URLs are relative to, <code>null</code> if none.
   */
  public JsonSchemaLoader(String baseSystemID) {
    this.baseSystemID = baseSystemID;
  }

  /**
   * @param schemaUrl The schema URL, relative to the base.
   *
   * @return The schema.
   *
   * @throws IOException If the schema cannot be read.
   * @throws RuntimeException If the schema is not valid JSON or not a valid schema.
   */
  public Schema load(String schemaUrl) throws IOException {
    URL url = resolve(schemaUrl);
    JSONObject json;
    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
      json = new JSONObject(new JSONTokener(IOUtil.read(reader).toString()));
    }
    SchemaClient client = new SchemaClient() {
      @Override
      public InputStream get(String reference) {
        try {
          return resolve(reference).openStream();
        } catch (IOException e) {
          throw new java.io.UncheckedIOException(e);
        }
      }
    };
    return SchemaLoader.builder().schemaClient(client).resolutionScope(url.toExternalForm())
        .schemaJson(json).build().load().build();
  }

  /**
   * @param location A schema location, relative to the base.
   *
   * @return Its URL, after the catalog mappings.
   */
  URL resolve(String location) throws IOException {
    URL url = baseSystemID != null ? new URL(new URL(baseSystemID), location) : new URL(location);
    URIResolver resolver = CatalogResolverFactory.getURIResolver();
    if (resolver != null) {
      try {
        Source mapped = resolver.resolve(url.toExternalForm(), null);
        if (mapped != null && mapped.getSystemId() != null) {
          url = new URL(mapped.getSystemId());
        }
      } catch (TransformerException e) {
        // Not mapped.
      }
    }
    return url;
  }
}
