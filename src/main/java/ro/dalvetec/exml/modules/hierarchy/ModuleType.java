package ro.dalvetec.exml.modules.hierarchy;

/**
 * The kinds of modules whose hierarchy is built.
 */
public enum ModuleType {
  /**
   * Ant build files, linked by import and include.
   */
  ANT_MODULE,
  /**
   * S1000D data and publication modules, linked by dmRef and pmRef.
   */
  S1000D_MODULE
}
