package ro.dalvetec.exml.editor.markdown;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.yaml.util.YAMLUtil;

/**
 * Parses Markdown content and extracts a YAML front matter block, then converts
 * the properties found to a pseudo XML element.<br/>
 * 
 * Example MD content with front matter:<samp>
 *  ---
 *  title: My first Markdown document
 *  date: '2024-05-30'
 *  tags:
 *     - Markdown
 *     - Test
 *  description: The front matter is turned into an XML element
 *  ---
 *  This is what a real document would look like.
 *  </samp>
 *  Example XML tree:<samp>
 *  &lt;Markdown 
 *    topProperties=" title date tags description "
 *    title="My first Markdown document" 
 *    date="2024-05-30" 
 *    description="The front matter is turned into an XML element"/&gt; 
 *  </samp>
 */
public class FrontMatterReader {
  
  private FrontMatterReader() {}
  
  private static final Logger logger= LoggerFactory.getLogger(FrontMatterReader.class.getName());
  
  public static final String MARKDOWN_ELEMENT= "Markdown";
  public static final String TOP_PROPERTIES_ATTR= "topProperties";
  private static final String FRONT_MATTER_DELIM= "---";
  private static final String DOC_END_DELIM= "...";
  private static final char BOM_CHAR= '\uFEFF';
  /**
   * Upper bound on lines scanned after the opening delimiter. A block that is not closed within
   * 100 lines is not treated as front matter.
   */
  private static final int MAX_LINES= 100;
  /**
   * At most 20 properties are kept. Later mapping entries are dropped.
   */
  private static final int MAX_PROPERTIES= 20;

  /**
   * Converts Markdown to a minimal pseudo XML document.
   * @param content Input content.
   * @return Pseudo XML document.
   * @throws IOException In case of IO problems.
   */
  public static NonCloseableReader convertToXml(Reader content) throws IOException {
    // The map keeps document order, so topProperties lists the names in the order they appear in
    // the YAML.
    Map<String, String> properties= parseProperties(content);
    StringBuilder xmlSource= new StringBuilder("<").append(MARKDOWN_ELEMENT);
    if(!properties.isEmpty()) {
      // Names are padded with a space on both sides, e.g. " title date tags ". A whole name can
      // then be matched as " name ".
      StringBuilder propertyNames= new StringBuilder(" ");
      properties.keySet().forEach(name -> propertyNames.append(name).append(' '));
      appendAttribute(xmlSource, TOP_PROPERTIES_ATTR, propertyNames.toString());
      for(var property : properties.entrySet()) {
        String value= property.getValue();
        // Properties with non-scalar values, and keys that are not simple XML names, appear only
        // in topProperties and get no attribute of their own. This keeps the generated element
        // well formed.
        if(value != null && isValidName(property.getKey())) {
          appendAttribute(xmlSource, property.getKey(), value);
        }
      }
    }
    // Without front matter the result is just "<Markdown/>".
    xmlSource.append("/>");
    return new NonCloseableStringReader(xmlSource.toString());
  }

  /**
   * Parses the YAML front matter block from the content.
   * The content must start with {@value FrontMatterReader#FRONT_MATTER_DELIM} and the next 
   * {@value FrontMatterReader#FRONT_MATTER_DELIM} or {@value FrontMatterReader#DOC_END_DELIM}
   * must follow within {@value FrontMatterReader#MAX_LINES} lines.
   * 
   * @param mdContent The content to parse.
   * @return matching properties; may be empty.
   */
  private static Map<String, String> parseProperties(Reader mdContent) throws IOException {
    Map<String, String> properties= new LinkedHashMap<>();
    String frontMatter= readFrontMatter(mdContent);
    if(frontMatter != null) {
      try {
        // The delimiter lines are not part of the block.
        List<Node> roots= YAMLUtil.getYamlRootNodesFromDocument(new StringReader(frontMatter));
        // Only the first YAML document in the block is used.
        Node rootNode= roots.isEmpty() ? null : roots.get(0);
        if(rootNode instanceof MappingNode) {
          for(NodeTuple property: ((MappingNode) rootNode).getValue()) {
            // Ignore mappings with complex keys - only top-level scalars are shown.
            if(property.getKeyNode() instanceof ScalarNode) {
              String key= ((ScalarNode) property.getKeyNode()).getValue();
              if(key != null && !key.isEmpty()) {
                // Non-scalar values map to null - only their names are listed.
                String propertyValue= property.getValueNode() instanceof ScalarNode ? 
                                      ((ScalarNode) property.getValueNode()).getValue() : 
                                      null;
                properties.put(key, propertyValue);
              }
            }
            // The limit is checked after every entry, so entries skipped for complex or empty keys
            // do not count toward it.
            if(properties.size() >= MAX_PROPERTIES) {
              break;
            }
          }
        }
      } catch(RuntimeException ex) {
        // Invalid front matter is ignored.
        if(logger.isDebugEnabled()) {
          // Properties put before the failure stay in the returned map.
          logger.debug(ex + "", ex);
        }
      }
    }
    return properties;
  }

  /**
   * Reads the YAML front matter block, if the content starts with it.
   * @param mdContent The content to read from.
   * @return The lines of the block or {@code null}, if the content doesn't start with one
   * or it is not closed within the line limit.
   */
    private static String readFrontMatter(Reader mdContent) throws IOException {
    BufferedReader reader= new BufferedReader(mdContent);
    String delimiter= reader.readLine();
    // Only the very first line can open the block. A leading BOM and surrounding whitespace are
    // ignored.
    if(delimiter != null && FRONT_MATTER_DELIM.equals(stripBom(delimiter).trim())) {
      List<String> lines= new ArrayList<>();
      for(int count= 0; count < MAX_LINES; count++) {
        String line= reader.readLine();
        if(line == null) {
          // EOF was reached before the ending delimiter.
          return null;
        }
        String trimmed= line.trim();
        // The block may be closed by "---" or "...", compared after trimming. The opening line
        // must be "---".
        if(FRONT_MATTER_DELIM.equals(trimmed) || DOC_END_DELIM.equals(trimmed)) {
          // Lines are rejoined with '\n' whatever line endings the input used.
          return String.join("\n", lines);
        }
        lines.add(line);
      }
    }
    return null;
  }

    private static String stripBom(String s) {
    // Only a BOM at the first character is removed.
    return !s.isEmpty() && s.charAt(0) == BOM_CHAR ? s.substring(1) : s;
  }
  
  private static void appendAttribute(StringBuilder xmlSource, String attrName, String attrValue) {
    xmlSource.append(' ').append(attrName).append("=\"")
             .append(BasicXmlUtil.escapeAttributeValue(attrValue))
             .append('"');
  }
  
  /**
   * Checks if the given name is a simple XML name.
   * @param name Name to check.
   * @return {@code true}, if the name starts with a letter or underscore and contains only letters,
   * digits and other allowed characters.
   */
  private static boolean isValidName(String name) {
    // Character.isLetter accepts any Unicode letter. The colon is not allowed, so prefixed names
    // are rejected. E.g. "my-key.v2" passes, "2nd" and "a:b" do not.
    boolean valid= !name.isEmpty() && (Character.isLetter(name.charAt(0)) || name.charAt(0) == '_');
    for(int i= 1; valid && i < name.length(); i++) {
      char ch= name.charAt(i);
      valid= Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.';
    }
    return  valid;
  }
}
