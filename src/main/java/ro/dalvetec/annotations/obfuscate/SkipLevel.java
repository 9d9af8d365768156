package ro.dalvetec.annotations.obfuscate;

/**
 * The visibility level down to which names are kept when the code is obfuscated.
 */
public enum SkipLevel {
  /** Nothing specified: the obfuscator decides. */
  NOT_SPECIFIED,
  /** Keep public names. */
  PUBLIC,
  /** Keep public and protected names. */
  PROTECTED,
  /** Keep all names, private ones included. */
  PRIVATE
}
