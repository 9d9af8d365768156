/*
 * Checks isExtensionAllowed for a stylesheet inside the frameworks folder, one in a temporary
 * folder and one in the working folder, and then again with the option that allows extensions
 * everywhere.
 */
package ro.dalvetec.xml.transformer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Extension functions are allowed for stylesheets in the trusted folders only, unless the option
 * allows them everywhere.
 */
public class ExtensionFunctionPolicyTest {

  @Test
  public void testTrustedLocations(@TempDir Path outside) throws Exception {
    String inside = new File(EditorVariables.getFrameworksDir(), "x.xsl").toURI().toString();
    String workDir = new File("x.xsl").getAbsoluteFile().toURI().toString();
    String elsewhere = outside.resolve("evil.xsl").toUri().toString();
    // With true first and false last, only the location inside the frameworks folder is accepted.
    assertTrue(ExtensionFunctionPolicy.isExtensionAllowed(true, inside, false));
    assertFalse(ExtensionFunctionPolicy.isExtensionAllowed(true, elsewhere, false));
    // The working folder is trusted only when no frameworks folder is defined.
    assertFalse(ExtensionFunctionPolicy.isExtensionAllowed(true, workDir, false));
    // With false first and true last, even a stylesheet inside the frameworks folder is refused.
    assertFalse(ExtensionFunctionPolicy.isExtensionAllowed(false, inside, true));
    // The option lives in the shared Options instance, so it is turned back off in finally.
    Options.getInstance().setBooleanProperty("allow.extension.functions.outside.frameworks", true);
    try {
      assertTrue(ExtensionFunctionPolicy.isExtensionAllowed(true, elsewhere, false));
    } finally {
      Options.getInstance().setBooleanProperty("allow.extension.functions.outside.frameworks", false);
    }
  }
}
