/*
 * Checks how framework asset URLs are rewritten as references to a framework id, and that web URLs
 * pass through unchanged.
 */
package ro.dalvetec.util.editorvars;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Framework asset URLs are written relative to their framework, as "@id/path".
 */
public class FrameworkAssetUrlObfuscatorTest {

  @Test
  public void frameworkAssetBecomesRelativeToItsFramework() throws Exception {
    URL framework = new URL("file:/fw/dita/");
    assertEquals("@dita/css/a.css",
        FrameworkAssetUrlObfuscator.obfuscateWithFramework("dita", framework, new URL("file:/fw/dita/css/a.css")));
    // For a jar: URL, the prefix doubles to @@ and the entry path after the ! is kept.
    assertEquals("@@dita/lib/x.jar!/a.css", FrameworkAssetUrlObfuscator.obfuscateWithFramework("dita", framework,
        new URL("jar:file:/fw/dita/lib/x.jar!/a.css")));
    // Web resources are kept as they are.
    assertEquals("https://h/a.css", FrameworkAssetUrlObfuscator.obfuscateSafe(new DocumentTypePO(), "https://h/a.css"));
  }
}
