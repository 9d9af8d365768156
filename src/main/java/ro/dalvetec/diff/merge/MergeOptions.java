/*
 * Immutable pair of switches read by MergeEngine.applyMerge: backupFiles controls the ".bak" copy
 * before a file is overwritten, deleted or replaced by merged text, and createParentDirs whether
 * the parent of a copied entry is created first.
 */
package ro.dalvetec.diff.merge;

/**
 * How a merge is applied.
 */
public class MergeOptions {

  /**
   * <code>true</code> to keep a ".bak" copy of each file the merge overwrites or deletes.
   */
  private final boolean backupFiles;
  /**
   * <code>true</code> to create the missing parent directories of the files the merge adds.
   */
  private final boolean createParentDirs;

  /**
   * Constructor.
   *
   * @param backupFiles <code>true</code> to keep a ".bak" copy of each replaced or deleted file.
   * @param createParentDirs <code>true</code> to create the missing parent directories.
   */
  public MergeOptions(boolean backupFiles, boolean createParentDirs) {
    this.backupFiles = backupFiles;
    this.createParentDirs = createParentDirs;
  }

  public boolean isBackupFiles() {
    return backupFiles;
  }

  public boolean isCreateParentDirs() {
    return createParentDirs;
  }
}
