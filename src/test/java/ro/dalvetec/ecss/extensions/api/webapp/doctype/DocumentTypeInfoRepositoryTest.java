/*
 * Checks that the admin-page info repository builds its entries from the descriptors held by the
 * document type repository. The test points the user-uploaded frameworks location at a fresh
 * temporary folder and registers one descriptor whose store file sits in a subfolder. It then
 * looks infos up by id. Both repositories are singletons, and nothing here resets them.
 */
package ro.dalvetec.ecss.extensions.api.webapp.doctype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * The framework inventory of the admin page.
 */
public class DocumentTypeInfoRepositoryTest {

  /**
   * A known framework gives its info, with the folder holding the framework file; an unknown id none.
   */
  @Test
  public void frameworkInfoById() throws Exception {
    File uploaded = Files.createTempDirectory("uploaded").toFile();
    EditorVariables.setUserUploadedFrameworks(uploaded);
    File fw = new File(uploaded, "myfw");
    fw.mkdirs();
    DocumentTypePO dt = new DocumentTypePO();
    dt.setName("myfw");
    dt.setStoreLocation(new File(fw, "myfw.framework").toURI().toURL());
    // The whole descriptor array is replaced, so the final size check counts exactly this one
    // framework.
    DocumentTypeRepository.getInstance().setDocumentTypeDescriptors(new DocumentTypePO[] {dt});

    DocumentTypeInfoRepository repo = DocumentTypeInfoRepository.getInstance();
    // An id with no registered descriptor gives null rather than an exception.
    assertNull(repo.getDocumentTypeInfo("no.such.type"));
    // The expected folder is "myfw", the parent of the store location file, not the uploaded root.
    assertEquals(fw.toURI().toURL().toExternalForm(),
        repo.getDocumentTypeInfo(dt.getId()).getFrameworkFolderURL().toExternalForm());
    assertEquals(1, repo.getAllDocumentTypeInfos().size());
  }
}
