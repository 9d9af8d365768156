/*
 * Receives each transformed resource as a UTF-8 temporary file, can strip an XML declaration the
 * original lacked, then hands each file to a subclass and deletes it. Calls follow the order
 * createOutput for each resource, cleanupOutputs, then commitOutputs; after commitOutputs both
 * maps are empty, so a later cleanup does nothing.
 */
package ro.dalvetec.exml.xmlrefactory.engine.output;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.io.TemporaryFilesFactory;

/**
 * Writes the outputs of a refactoring run to temporary files (UTF-8) and hands each on when
 * committed.
 */
public abstract class FileOutputHandler implements OutputHandler {

  /**
   * The output file of each resource, in the order written.
   */
  private final Map<URL, File> outputs = new LinkedHashMap<>();

  /**
   * The content of each resource before the run.
   */
  private final Map<URL, String> originals = new LinkedHashMap<>();

  @Override
  public Writer createOutput(URL resource, String originalContent) throws IOException {
    File file = TemporaryFilesFactory.createTempFile("refactored", ".xml");
    // A second output for the same resource replaces its map entry while keeping the resource's
    // first position.
    outputs.put(resource, file);
    originals.put(resource, originalContent);
    // The caller owns the writer and must close it before cleanup or commit reads the file.
    return new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
  }

  @Override
  public void cleanupOutputs() {
    for (Map.Entry<URL, File> output : outputs.entrySet()) {
      String original = originals.get(output.getKey());
      // Only resources whose original had no declaration, ignoring leading whitespace, are
      // changed; the declaration the transform adds is then removed.
      if (original != null && !original.trim().startsWith("<?xml")) {
        try {
          String content = new String(Files.readAllBytes(output.getValue().toPath()), StandardCharsets.UTF_8);
          if (content.startsWith("<?xml")) {
            int end = content.indexOf("?>");
            content = content.substring(end + 2);
            // One line break after the declaration is also dropped: "<?xml
            // version=\"1.0\"?>\n<a/>" becomes "<a/>".
            if (content.startsWith("\r\n")) {
              content = content.substring(2);
            } else if (content.startsWith("\n")) {
              content = content.substring(1);
            }
            Files.write(output.getValue().toPath(), content.getBytes(StandardCharsets.UTF_8));
          }
        } catch (IOException e) {
          // The output stays as written; committing it reports the problem.
        }
      }
    }
  }

  @Override
  public void commitOutputs(OutputListener listener) {
    for (Map.Entry<URL, File> output : outputs.entrySet()) {
      File file = output.getValue();
      try {
        // The key is the resource URL given to createOutput, so the subclass knows which resource
        // the file replaces.
        outputFileWritten(file, output.getKey());
      } catch (IOException e) {
        listener.invalidOutput(e, file.getAbsolutePath());
      } finally {
        // The temporary file is deleted and reported even when handing it on failed, so no output
        // survives a commit.
        file.delete();
        listener.outputDeleted(file.getAbsolutePath());
      }
    }
    // Clearing both maps readies the handler for another run.
    outputs.clear();
    originals.clear();
    listener.outputsCommitted();
  }

  /**
   * Hands on the output of a resource.
   *
   * @param file The file holding the new content.
   * @param contextURL The resource.
   *
   * @throws IOException If the output cannot be used.
   */
  protected abstract void outputFileWritten(File file, URL contextURL) throws IOException;
}
