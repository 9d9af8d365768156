/*
 * Lists the command-line options with their spellings and kinds. CommandLineParser looks an option
 * up by its spelling, ignoring case. It uses takesFile to choose between reading a URL value,
 * possibly from the next argument, and reading a Boolean flag.
 */
package ro.dalvetec.diff.cmdline;

/**
 * The command-line options of the Compare Files program, with their spelling
 * ({@code -left <file>} or {@code -left=<file>}; flags as {@code -leftReadOnly} or
 * {@code -leftReadOnly=false}).
 */
public enum DiffOption {
  /**
   * The left file.
   */
  LEFT("-left", true),
  /**
   * The right file.
   */
  RIGHT("-right", true),
  /**
   * The ancestor file of a 3-way comparison.
   */
  ANCESTOR("-ancestor", true),
  /**
   * The file receiving the merge result.
   */
  MERGE("-merge", true),
  /**
   * The left editor is read-only.
   */
  LEFT_EDITOR_READ_ONLY("-leftReadOnly", false),
  /**
   * The right editor is read-only.
   */
  RIGHT_EDITOR_READ_ONLY("-rightReadOnly", false),
  /**
   * The window is opened by an outside application.
   */
  EXTERNAL_APP("-externalApp", false);

  /**
   * The spelling on the command line.
   */
  private final String name;
  /**
   * <code>true</code> for an option taking a file, <code>false</code> for a flag.
   */
  private final boolean takesFile;

  DiffOption(String name, boolean takesFile) {
    this.name = name;
    this.takesFile = takesFile;
  }

  /**
   * @return The spelling on the command line.
   */
  public String getName() {
    return name;
  }

  /**
   * @return <code>true</code> for an option taking a file (its value is a URL),
   *         <code>false</code> for a flag (its value is a Boolean).
   */
  public boolean takesFile() {
    // A file option makes the parser consume the following argument when no '=' value is given; a
    // flag never consumes it, so that argument is kept as a free argument.
    return takesFile;
  }
}
