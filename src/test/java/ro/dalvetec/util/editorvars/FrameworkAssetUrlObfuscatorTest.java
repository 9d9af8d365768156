package ro.dalvetec.util.editorvars;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO;
import ro.dalvetec.exml.options.Options;

/**
 * Framework asset URLs are written relative to their framework, as "@id/path".
 */
public class FrameworkAssetUrlObfuscatorTest {

  @Test
  public void frameworkAssetBecomesRelativeToItsFramework() throws Exception {
    URL framework = new URL("file:/fw/dita/");
    // A file inside the framework folder becomes "@" plus the framework id plus its path relative
    // to that folder.
    assertEquals("@dita/css/a.css",
        FrameworkAssetUrlObfuscator.obfuscateWithFramework("dita", framework, new URL("file:/fw/dita/css/a.css")));
    // A jar URL under the framework folder gets a double "@" and keeps the "!/" path inside the
    // jar.
    assertEquals("@@dita/lib/x.jar!/a.css", FrameworkAssetUrlObfuscator.obfuscateWithFramework("dita", framework,
        new URL("jar:file:/fw/dita/lib/x.jar!/a.css")));
    // Web resources are kept as they are.
    assertEquals("https://h/a.css", FrameworkAssetUrlObfuscator.obfuscateSafe(new DocumentTypePO(), "https://h/a.css"));
  }

  /**
   * A remote asset gets the user info back only on the host of its remote framework; a file is no remote asset.
   */
  @Test
  public void remoteAssetGetsUserInfoOnlyOnItsFrameworkHost() throws Exception {
    // The option is emptied and the repository is cleared, so the only document type is the remote
    // one added below.
    Options.getInstance().setObjectArrayProperty("document.types", new DocumentTypePO[0]);
    DocumentTypeRepository.clearInstanceTest();
    RemoteDocumentTypePO remote = new RemoteDocumentTypePO();
    remote.setName("remote");
    remote.setStoreLocation(new URL("https://cms.example/fw/remote.framework"));
    DocumentTypeRepository.getInstance().addDocumentType(remote);
    try {
      // The user "u" is added only because the asset's host matches the remote framework's store
      // location; an asset on another host loses just the prefix.
      assertEquals("https://u@cms.example/fw/a.css",
          FrameworkAssetUrlObfuscator.deobfuscateSafe("u", "@REMOTE_DT/https://cms.example/fw/a.css"));
      assertEquals("https://fonts.example/a.css",
          FrameworkAssetUrlObfuscator.deobfuscateSafe("u", "@REMOTE_DT/https://fonts.example/a.css"));
      // A file URL is no remote asset, so the prefixed text comes back unchanged.
      assertEquals("@REMOTE_DT/file:/fw/a.css", FrameworkAssetUrlObfuscator.deobfuscateSafe("u", "@REMOTE_DT/file:/fw/a.css"));
    } finally {
      // Clearing again in finally keeps the added remote type out of other tests.
      DocumentTypeRepository.clearInstanceTest();
    }
  }
}
