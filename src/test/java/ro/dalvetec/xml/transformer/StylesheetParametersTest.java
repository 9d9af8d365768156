/*
 * Builds StylesheetParameters from stylesheets written to a temporary folder and checks the
 * parameters it gathers across imports. A parameter declared in several sheets takes its default
 * value, level and comment from the closest one, and mergeValues adds the user values on top. A
 * second test shows that an import cycle with unprefixed XSLT names still ends and finds the
 * imported parameter.
 */
package ro.dalvetec.xml.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;

/**
 * The parameters of a stylesheet and of the sheets it imports: the closest declaration wins, and
 * user values are merged in.
 */
public class StylesheetParametersTest {

  /**
   * Only the opening tag; each test appends its children and the closing tag.
   */
  private static final String XSL = "<xsl:stylesheet version='3.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>";

  @Test
  public void testImportedParameters(@TempDir Path dir) throws Exception {
    // main.xsl imports lib.xsl and declares p again, with the comment just before it.
    Files.write(dir.resolve("main.xsl"), (XSL + "<xsl:import href='lib.xsl'/><!-- Main p -->"
        + "<xsl:param name='p' select='1'/></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("lib.xsl"), (XSL + "<xsl:param name='p' select='2'/>"
        + "<xsl:param name='q'>x</xsl:param><xsl:param name='r'><a b='1'/></xsl:param></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
    StylesheetParameters parameters = new StylesheetParameters(dir.resolve("main.xsl").toUri().toString(), null);

    TransformationParameter p = StylesheetParameters.findByName("p", parameters.getParameters());
    // p comes from main.xsl, level 0, so main's value "1" overrides lib's "2", and the comment
    // text keeps its spaces.
    assertEquals("1", p.getDefaultValue());
    assertEquals(0, p.getLevel());
    assertEquals(" Main p ", p.getComment());
    TransformationParameter q = StylesheetParameters.findByName("q", parameters.getParameters());
    assertEquals("x", q.getDefaultValue());
    // q is declared only in the imported sheet, one import deep, so its level is 1.
    assertEquals(1, q.getLevel());
    // A parameter whose value is element content has that content as its default, written with
    // double quotes.
    assertEquals("<a b=\"1\"/>", StylesheetParameters.findByName("r", parameters.getParameters()).getDefaultValue());

    Set<TransformationParameter> values = new HashSet<>();
    values.add(new TransformationParameter("q", "y"));
    values.add(new TransformationParameter("z", "w"));
    Set<TransformationParameter> merged = parameters.mergeValues(values);
    // Merging gives four entries: p, q and r from the sheets plus z, which comes only from the
    // user values.
    assertEquals(4, merged.size());
    assertEquals("y", StylesheetParameters.findByName("q", merged).getValue());
    // With no user values the merged q has no value, only its default.
    assertNull(StylesheetParameters.findByName("q", parameters.mergeValues(new HashSet<>())).getValue());
  }

  @Test
  public void testImportCycleWithDefaultNamespace(@TempDir Path dir) throws Exception {
    // main.xsl uses XSLT as the default namespace, and lib.xsl imports main.xsl back, making a
    // cycle.
    Files.write(dir.resolve("main.xsl"), ("<stylesheet version='3.0' xmlns='http://www.w3.org/1999/XSL/Transform'>"
        + "<import href='lib.xsl'/></stylesheet>").getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("lib.xsl"), (XSL + "<xsl:import href='main.xsl'/>"
        + "<xsl:param name='q' select='2'/></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
    StylesheetParameters parameters = new StylesheetParameters(dir.resolve("main.xsl").toUri().toString(), null);
    // Construction ends despite the cycle, and q is still found through the import.
    assertEquals("2", StylesheetParameters.findByName("q", parameters.getParameters()).getDefaultValue());
  }
}
