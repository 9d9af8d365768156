package ro.dalvetec.exml.editor;

/**
 * The kind of problems shown in a results tab of the Problems view.
 */
public enum ProblemCategory {
  /** Problems reported by validating a document. */
  VALIDATION,
  /** Problems reported by validating an archive. */
  ARCHIVE_VALIDATION,
  /** Other problems. */
  GENERIC
}
