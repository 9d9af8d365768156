package ro.dalvetec.xml.transformer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.options.Options;

/**
 * Extension functions are allowed for stylesheets in the trusted folders only, unless the option
 * allows them everywhere.
 */
public class ExtensionFunctionPolicyTest {

  @Test
  public void testTrustedLocations(@TempDir Path outside) {
    String inside = new File("x.xsl").getAbsoluteFile().toURI().toString();
    String elsewhere = outside.resolve("evil.xsl").toUri().toString();
    assertTrue(ExtensionFunctionPolicy.isExtensionAllowed(true, inside, false));
    assertFalse(ExtensionFunctionPolicy.isExtensionAllowed(true, elsewhere, false));
    assertFalse(ExtensionFunctionPolicy.isExtensionAllowed(false, inside, true));
    Options.getInstance().setBooleanProperty("allow.extension.functions.outside.frameworks", true);
    try {
      assertTrue(ExtensionFunctionPolicy.isExtensionAllowed(true, elsewhere, false));
    } finally {
      Options.getInstance().setBooleanProperty("allow.extension.functions.outside.frameworks", false);
    }
  }
}
