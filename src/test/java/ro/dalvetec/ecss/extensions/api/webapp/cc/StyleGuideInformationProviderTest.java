/*
 * Checks that style-guide annotations are read from a framework found through the document type
 * repository. The test writes a framework folder under a temporary uploaded-frameworks directory.
 * It then registers one document type whose store location sits in that folder, and asks the
 * provider for annotations by type id.
 */
package ro.dalvetec.ecss.extensions.api.webapp.cc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.dalvetec.contentcompletion.xml.styleguide.StyleGuideAnnotation;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Style-guide info of a framework, by document type id.
 */
public class StyleGuideInformationProviderTest {

  /**
   * A framework with a style guide gives its annotations; an unknown id gives none.
   */
  @Test
  public void readsFrameworkStyleGuide() throws Exception {
    File uploaded = Files.createTempDirectory("uploaded").toFile();
    EditorVariables.setUserUploadedFrameworks(uploaded);
    File fw = new File(uploaded, "guided");
    // The style guide sits at styleguide/styleguide.xml inside the framework folder, the same
    // folder that holds the framework's store location.
    File guide = new File(fw, "styleguide/styleguide.xml");
    guide.getParentFile().mkdirs();
    // One annotation for p, with separate inline and block links, both checked below.
    Files.write(guide.toPath(), ("<styleguide><annotation element=\"p\" inline=\"p-inline.html\""
        + " block=\"p-block.html\"/></styleguide>").getBytes(StandardCharsets.UTF_8));
    DocumentTypePO dt = new DocumentTypePO();
    dt.setName("guided");
    dt.setStoreLocation(new File(fw, "guided.framework").toURI().toURL());
    // Replaces the repository's descriptors with just this one.
    DocumentTypeRepository.getInstance().setDocumentTypeDescriptors(new DocumentTypePO[] {dt});

    StyleGuideInformationProvider provider = new StyleGuideInformationProvider();
    // An unknown id gives an empty map, not null.
    assertTrue(provider.getStyleGuideInformation("no.such.type").isEmpty());
    // The id is read from the descriptor rather than written out, so the lookup matches however
    // the id is derived.
    Map<String, StyleGuideAnnotation> info = provider.getStyleGuideInformation(dt.getId());
    assertEquals("p-block.html", info.get("p").getBlockLink());
    assertEquals("p-inline.html", info.get("p").getInlineLink());
  }
}
