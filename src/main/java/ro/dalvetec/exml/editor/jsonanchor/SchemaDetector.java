/*
 * Composes YAML content into node trees without constructing objects, then looks in the root
 * mapping of the first document for a "$schema" key with a scalar value. The value found is
 * resolved against the document location. A scanning error is thrown as a YamlScanException; other
 * YAML errors give a result with no schema.
 */
package ro.dalvetec.exml.editor.jsonanchor;

import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.scanner.ScannerException;

import ro.dalvetec.exml.validate.scanners.json.SchemaDetectionResult;
import ro.dalvetec.exml.validate.scanners.yaml.YamlScanException;

/**
 * Finds the JSON schema a YAML document declares in its root "$schema" property.
 */
public class SchemaDetector {

  /**
   * Private constructor.
   */
  private SchemaDetector() {
  }

  /**
   * @param location The location of the document, the base of a relative schema location.
   * @param reader The content.
   * @return The declared schema, resolved against the document location.
   * @throws YamlScanException When the content is not well-formed YAML.
   */
  public static SchemaDetectionResult detectSchema(URL location, Reader reader) throws YamlScanException {
    String source = null;
    try {
      // The reader is consumed and not reset, and only the first composed document is taken; an
      // empty stream gives no root.
      Iterator<Node> docs = new Yaml(new LoaderOptions()).composeAll(reader).iterator();
      Node root = docs.hasNext() ? docs.next() : null;
      if (root instanceof MappingNode) {
        for (NodeTuple t : ((MappingNode) root).getValue()) {
          // Key and value must both be scalars, and the first such pair wins; a "$schema" whose
          // value is a sequence or a mapping is skipped and the search goes on.
          if (t.getKeyNode() instanceof ScalarNode && "$schema".equals(((ScalarNode) t.getKeyNode()).getValue())
              && t.getValueNode() instanceof ScalarNode) {
            source = ((ScalarNode) t.getValueNode()).getValue();
            break;
          }
        }
      }
    } catch (ScannerException e) {
      // Malformed YAML is reported to the caller; any other YAMLException is treated as declaring
      // no schema.
      throw new YamlScanException(e);
    } catch (YAMLException e) {
      source = null;
    }
    if (source != null && location != null) {
      try {
        // Resolves a relative location: "s.json" in file:/p/a.yaml becomes file:/p/s.json; when
        // resolving fails, the text is kept.
        source = new URL(location, source).toExternalForm();
      } catch (MalformedURLException e) {
        // Keep it as written.
      }
    }
    return new SchemaDetectionResult(source);
  }
}
