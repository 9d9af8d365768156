package ro.dalvetec.exml.controllers;

/**
 * The resources a search over several files goes through.
 */
public enum SearchScope {
  /** The resources selected in the project. */
  SELECTED_FILES,
  /** All the files of the project. */
  PROJECT_FILES,
  /** All the opened files. */
  ALL_OPENED_FILES,
  /** The folder of the current file. */
  PATH_OF_CURENT_FILE,
  /** The whole hierarchy of the current DITA map. */
  SCOPE_OF_CURRENT_DITA_MAP,
  /** A folder the user gives. */
  SPECIFIED_PATH
}
