/*
 * Writes a frameworks folder holding base.framework with document type Base and an EXF script,
 * my.exf, that extends it, then compiles the folder with FrameworkCompiler. compile points the
 * frameworks property at the folder and reloads the framework store and the document type
 * repository so the base can be found, then undoes both. The tests check the compiled types, the
 * reported issues, the framework file written beside the script and which external action files
 * are copied from the base.
 */
package ro.dalvetec.exml.options.frameworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * The framework compiler: an EXF script extending a framework found in the folder becomes a
 * framework file beside it, and the extension functions copy the base's external actions.
 */
public class FrameworkCompilerTest {

  @TempDir
  Path dir;

  private void write(String path, String text) throws Exception {
    Path file = dir.resolve(path);
    // Parent folders are created first, so paths such as base/base.framework can be written into
    // an empty folder.
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  private void writeFrameworks() throws Exception {
    // Type Base has one association rule, with root element book.
    write("base/base.framework", "<options><option key='document.types'>"
        + "<array type='ro.dalvetec.exml.editor.persistance.DocumentTypePO'>"
        + "<object class='ro.dalvetec.exml.editor.persistance.DocumentTypePO'>"
        + "<field name='name'><String>Base</String></field>"
        + "<field name='doctypeRules'><array type='ro.dalvetec.exml.editor.persistance.DocumentTypeRulePO'>"
        + "<object class='ro.dalvetec.exml.editor.persistance.DocumentTypeRulePO'>"
        + "<field name='rootElem'><String>book</String></field></object></array></field>"
        + "</object></array></option></options>");
    // The script names Base as its base, names the result My Book and adds a rule for root element
    // mybook.
    write("my/my.exf", "<script xmlns='http://www.valtevik.com/ns/framework/extend' base='Base'><name>My Book</name>"
        + "<associationRules><addRule rootElementLocalName='mybook'/></associationRules></script>");
  }

  /**
   * Compiles the scripts, with the folder as the frameworks folder the bases are found in.
   */
  @SuppressWarnings("unchecked")
  private FrameworkLoadResult<DocumentTypePO> compile() throws Exception {
    System.setProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY, dir.toUri().toString());
    try {
      Options.getInstance().getFrameworkFileStore().reset(null);
      DocumentTypeRepository.getInstance().reloadFromOptions();
      return new FrameworkCompiler().loadFrameworkDirectories(new File[] {dir.toFile()});
    } finally {
      // The finally block clears the property and reloads again, so types from this folder do not
      // stay in the shared Options and repository for later tests.
      System.clearProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY);
      Options.getInstance().getFrameworkFileStore().reset(null);
      DocumentTypeRepository.getInstance().reloadFromOptions();
    }
  }

  @Test
  public void testCompileScript() throws Exception {
    writeFrameworks();
    FrameworkLoadResult<DocumentTypePO> result = compile();
    assertEquals(List.of(), result.getIssues());
    assertTrue(Files.exists(dir.resolve("my/my.framework")));
    DocumentTypePO compiled = result.getDocumentTypes().stream()
        .filter(t -> "My Book".equals(t.getName())).findFirst().get();
    // The base's rule comes first and the added rule after it.
    assertEquals(List.of("book", "mybook"), Arrays.stream(compiled.getDoctypeRules())
        .map(r -> r.getRootElem()).collect(Collectors.toList()));

    write("bad/bad.exf", "<script xmlns='http://www.valtevik.com/ns/framework/extend' base='Nope'><name>Bad</name></script>");
    // The second compile sees both scripts, and its issues must name the missing base Nope.
    assertTrue(compile().getIssues().toString().contains("Base not found: Nope"));
  }

  @Test
  public void testBaseActionsCopied() throws Exception {
    writeFrameworks();
    String action = "<a:authorAction xmlns:a='http://www.valtevik.com/ns/author/external-action' id='ID'/>";
    write("base/base_externalAuthorActions/a1.xml", action.replace("ID", "a1"));
    write("base/base_externalAuthorActions/a2.xml", action.replace("ID", "a2"));
    // The compiled framework defines a2 itself, so the base's a2 is not copied.
    write("my/my_externalAuthorActions/own.xml", action.replace("ID", "a2"));
    assertEquals(List.of(), compile().getIssues());
    // Base actions are copied into a base_externalAuthorActions folder inside the compiled
    // framework's own actions folder.
    Path copied = dir.resolve("my/my_externalAuthorActions/base_externalAuthorActions");
    assertTrue(Files.exists(copied.resolve("a1.xml")));
    assertFalse(Files.exists(copied.resolve("a2.xml")));
  }
}
