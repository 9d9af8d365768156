/*
 * Gives a single static entry point for saving option values to a file. save passes every argument
 * unchanged to OptionsFileIO.save, so key choice, namespace filtering and the backup are all
 * handled there.
 */
package ro.dalvetec.options;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Writes options to files.
 */
public final class OptionsWriter {

  /**
   * Private, so the class is never instantiated and serves only its static save method.
   */
  private OptionsWriter() {
  }

  /**
   * @param serializer Chooses the keys written.
   * @param values The values, by key.
   * @param file The file.
   * @param namespace The key prefixes to write, <code>null</code> for all keys.
   * @param keepBackup <code>true</code> to keep the former file as <code>name.bak</code>.
   *
   * @throws IOException When the file cannot be written.
   */
  public static void save(OptionsSerializer serializer, Map<?, ?> values, File file, String[] namespace,
      boolean keepBackup) throws IOException {
    OptionsFileIO.save(serializer, values, file, namespace, keepBackup);
  }
}
