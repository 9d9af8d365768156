package ro.dalvetec.exml.editor.structured;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.basic.xml.BasicXmlUtil;

/**
 * Converts a structured (YAML or JSON) document to XML, so that the document type rules (root
 * name, attributes) can be matched on it: a mapping becomes elements named by its keys, a list
 * repeats the element of its key (or "item"), and scalars become text.
 */
public class ReaderConverter {

  /**
   * Private constructor.
   */
  private ReaderConverter() {
  }

  /**
   * @param reader The YAML content.
   * @return The XML form of the content.
   * @throws IOException When the content cannot be read or parsed.
   */
  public static NonCloseableReader convert(NonCloseableReader reader) throws IOException {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    int n;
    while ((n = reader.read(buf)) != -1) {
      sb.append(buf, 0, n);
    }
    Object root;
    try {
      root = new Yaml(new SafeConstructor(new LoaderOptions())).load(sb.toString());
    } catch (YAMLException e) {
      throw new IOException(e.getMessage(), e);
    }
    StringBuilder xml = new StringBuilder();
    if (root instanceof Map && ((Map<?, ?>) root).size() == 1
        && !(((Map<?, ?>) root).values().iterator().next() instanceof List)) {
      Map.Entry<?, ?> e = ((Map<?, ?>) root).entrySet().iterator().next();
      write(xml, String.valueOf(e.getKey()), e.getValue());
    } else {
      write(xml, "root", root instanceof List ? Collections.singletonMap("item", root) : root);
    }
    return new NonCloseableStringReader(xml.toString());
  }

  /**
   * Writes a value as the element(s) of a name.
   */
  private static void write(StringBuilder xml, String name, Object value) {
    String element = XPathFormatter.isXmlName(name) ? name : "item";
    if (value instanceof List) {
      for (Object item : (List<?>) value) {
        write(xml, element, item);
      }
      return;
    }
    xml.append('<').append(element).append('>');
    if (value instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        write(xml, String.valueOf(e.getKey()), e.getValue());
      }
    } else if (value != null) {
      xml.append(BasicXmlUtil.escape(String.valueOf(value)));
    }
    xml.append("</").append(element).append('>');
  }
}
