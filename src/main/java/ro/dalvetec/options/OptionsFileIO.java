/*
 * Static helpers that move options between files and maps. load reads a file into an existing map.
 * save writes a filtered copy of a value map through a temporary OptionsMap. Both use OptionsMap's
 * XML form.
 */
package ro.dalvetec.options;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Reads and writes options files in the XML form of {@link OptionsMap}.
 */
public final class OptionsFileIO {

  private OptionsFileIO() {
  }

  /**
   * Loads an options file into a map.
   *
   * @param options The map.
   * @param file    The file; nothing is read when it does not exist.
   * @return <code>true</code> if the file cannot be written. A file that cannot be read is
   *         logged and leaves the map as it was.
   */
  public static boolean load(NotifyableMap options, File file) {
    // A missing path or a folder is skipped without any message, and the map is left untouched.
    if (file.isFile()) {
      try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
        options.load(in);
      } catch (IOException e) {
        LoggerFactory.getLogger(OptionsFileIO.class.getName()).warn("Cannot read " + file + ": " + e.getMessage(), e);
      }
    }
    // The result flags a read-only file: an existing file that cannot be written gives true, and a
    // missing file gives false.
    return file.exists() && !file.canWrite();
  }

  /**
   * Writes options to a file.
   *
   * @param supported  The keys that may be written.
   * @param values     The values, by key.
   * @param file       The file.
   * @param namespace  The key prefixes to write, <code>null</code> for all keys.
   * @param keepBackup <code>true</code> to keep the former file as <code>name.bak</code>.
   * @throws IOException When the file cannot be written.
   */
  public static void save(SupportedProperties supported, Map<?, ?> values, File file, String[] namespace,
      boolean keepBackup) throws IOException {
    // A fresh map without defaults, so only the given values are written and no listeners run.
    OptionsMap toWrite = new OptionsMap(false, null);
    for (Map.Entry<?, ?> entry : values.entrySet()) {
      String key = String.valueOf(entry.getKey());
      // A null supported set keeps every entry. Keys go through String.valueOf, so a null key is
      // written as "null".
      if (supported == null || supported.isSupported(key, entry.getValue())) {
        toWrite.putObject(key, entry.getValue());
      }
    }
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    // The backup is taken before the output stream opens, because opening a FileOutputStream
    // truncates the file.
    if (keepBackup && file.exists()) {
      File backup = new File(file.getPath() + ".bak");
      backup.delete();
      file.renameTo(backup);
    }
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      // The namespace filter applies at write time, after the supported filter, and no extension
      // keys are passed.
      toWrite.store(out, namespace, null);
    }
  }
}
