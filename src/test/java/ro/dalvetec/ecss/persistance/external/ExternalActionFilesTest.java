package ro.dalvetec.ecss.persistance.external;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import ro.dalvetec.ecss.persistance.ActionPO;

/**
 * External Author action files: ids and the folder beside a framework.
 */
public class ExternalActionFilesTest {

  /**
   * The id is read from the root authorAction element; the actions folder sits beside the framework.
   */
  @Test
  public void readsIdAndNamesFolder() throws Exception {
    File a = File.createTempFile("action", ".xml");
    Files.write(a.toPath(), ("<authorAction xmlns=\"" + ExternalActionFiles.NAMESPACE
        + "\" id=\"bold.it\"/>").getBytes(StandardCharsets.UTF_8));
    assertEquals(Optional.of("bold.it"), ExternalActionFiles.readActionId(a));
    assertEquals("file:/fw/dita_externalAuthorActions/", ExternalActionFiles
        .namedExternalActionsUrl(new URL("file:/fw/dita.framework")).toExternalForm());
  }

  /**
   * A saved action file is in the external-action namespace and loads back with its id and name.
   */
  @Test
  public void saveThenLoadKeepsIdAndName() throws Exception {
    ActionPO action = new ActionPO();
    action.setId("bold.it");
    action.setName("Bold it");
    File f = new File(Files.createTempDirectory("actions").toFile(), "bold.xml");
    ExternalActionFiles.saveActionFile(action, f);
    assertEquals(Optional.of("bold.it"), ExternalActionFiles.readActionId(f));
    ActionPO loaded = ExternalActionFiles.loadActionFile(f);
    assertEquals("bold.it", loaded.getId());
    assertEquals("Bold it", loaded.getName());
  }

  /**
   * An action is also loaded from a location that is not a file, here an entry of a jar.
   */
  @Test
  public void loadsActionFromNonFileUrl() throws Exception {
    ActionPO action = new ActionPO();
    action.setId("bold.it");
    File f = new File(Files.createTempDirectory("actions").toFile(), "bold.xml");
    ExternalActionFiles.saveActionFile(action, f);
    File jar = new File(f.getParentFile(), "actions.jar");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
      zip.putNextEntry(new ZipEntry("bold.xml"));
      zip.write(Files.readAllBytes(f.toPath()));
    }
    assertEquals("bold.it", ExternalActionFiles.loadActionFromUrl(new URL("jar:" + jar.toURI() + "!/bold.xml")).getId());
  }
}
