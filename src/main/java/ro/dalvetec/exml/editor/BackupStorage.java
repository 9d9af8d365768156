/*
 * Keeps an editor's unsaved text in a single file: saveBackup writes it, hasBackup tells whether
 * the file is there, readBackup returns it and deleteBackup removes it. Writing and reading both
 * use UTF-8, so the text read back equals the text written.
 */
package ro.dalvetec.exml.editor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The backup of the unsaved content of an editor, kept in a file.
 */
public class BackupStorage {

  /**
   * The backup file.
   */
  private final File backupFile;

  /**
   * @param backupFile The backup file.
   */
  public BackupStorage(File backupFile) {
    this.backupFile = backupFile;
  }

  /**
   * @return <code>true</code> if a backup exists.
   */
  public boolean hasBackup() {
    // False when nothing exists at the path or when the path is a directory.
    return backupFile.isFile();
  }

  /**
   * @param content The content to keep.
   *
   * @throws IOException If the backup cannot be written.
   */
  public void saveBackup(String content) throws IOException {
    // Replaces any earlier backup entirely, because Files.write with no options creates or
    // truncates the file.
    Files.write(backupFile.toPath(), content.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * @return The content kept.
   *
   * @throws IOException If the backup cannot be read.
   */
  public String readBackup() throws IOException {
    return new String(Files.readAllBytes(backupFile.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Deletes the backup.
   */
  public void deleteBackup() {
    backupFile.delete();
  }
}
