/*
 * Checks FrontMatterReader.convertToXml, which turns the block between the --- lines of Markdown
 * text into a single Markdown element.
 */
package ro.dalvetec.exml.editor.markdown;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import ro.dalvetec.basic.io.IOUtil;

/**
 * Markdown front matter read as XML for the framework detection.
 */
public class FrontMatterReaderTest {

  /**
   * The top properties become attributes of the Markdown element.
   */
  @Test
  public void testFrontMatter() throws Exception {
    String xml = IOUtil.read(FrontMatterReader.convertToXml(
        new StringReader("---\ntitle: Hello\nauthor: Ann\n---\n# Body"))).toString();
    // topProperties lists the keys in order, space-separated with a space at each end, and each
    // key is also an attribute.
    assertEquals("<Markdown topProperties=\" title author \" title=\"Hello\" author=\"Ann\"/>", xml);
    // Text with no front matter gives an empty element.
    assertEquals("<Markdown/>", IOUtil.read(FrontMatterReader.convertToXml(new StringReader("# Body"))).toString());
  }
}
