package ro.dalvetec.util.editorvars;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;

/**
 * Editor variables constants.
 */
@API(type=APIType.NOT_EXTENDABLE, src=SourceType.PRIVATE)
@SkipObfuscate(classes=SkipLevel.PRIVATE, fields=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE)
public interface EditorVariablesConstants {
  /**
   * The prefix used for any editor variable.
   */
  String EDITOR_VARIABLES_PREFIX = "${";

  /**
   * The suffix used for any editor variable.
   */
  String EDITOR_VARIABLES_SUFIX = "}";

  /**
   * The suffix used for variables which are functions.
   */
  String FUNCTION_VARIABLE_SUFFIX = ")}";

  /**
   * The prefix used for the system property function editor variable.
   */
  String SYSTEM_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "system(";

  /**
   * The prefix used for the environment variable function editor variable.
   */
  String ENV_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "env(";

  /**
   * The sample environment variable function parameter.
   */
  String ENV_VAR_NAME = "VAR_NAME";
  
  /**
   * The sample system variable function parameter.
   */
  String SYSTEM_VAR_NAME = "var.name";
  
  /**
   * The sample environment variable function.
   */
  String ENV_FUNCTION_SAMPLE = ENV_FUNCTION_VARIABLE_PREFIX + ENV_VAR_NAME + FUNCTION_VARIABLE_SUFFIX;

  /**
   * The sample system variable function.
   */
  String SYSTEM_FUNCTION_SAMPLE = SYSTEM_FUNCTION_VARIABLE_PREFIX + SYSTEM_VAR_NAME + FUNCTION_VARIABLE_SUFFIX;

  /**
   * The prefix used for the user secret function editor variable. 
   */
  String SECRET_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "secret(";

  /**
   * The sample user secret function parameter.
   */
  String SECRET_PARAM_NAME = "SECRET_NAME";
  
  /**
   * The sample user secret function.
   */
  String SECRET_FUNCTION_SAMPLE = SECRET_FUNCTION_VARIABLE_PREFIX + SECRET_PARAM_NAME + FUNCTION_VARIABLE_SUFFIX;
  
  /**
   * The prefix used for the date function editor variable. 
   */
  String DATE_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "date(";
  
  /**
   * The sample date function.
   */
  String DATE_FUNCTION_SAMPLE = DATE_FUNCTION_VARIABLE_PREFIX + "yyyy-MM-dd" + FUNCTION_VARIABLE_SUFFIX;

  /**
   * The Editor Variable used to get a String representation of the current time stamp.
   */
  String TIMESTAMP = "${timeStamp}";
  
  /**
   * Like the other plain variables below, the constant holds the whole token with "${" and "}".
   * Because of that, fastEquals("ps", PATH_SEPARATOR) is true after stripping.
   */
  String PATH_SEPARATOR = "${ps}";
  
  /**
   * Because the closing "}" is part of the token, a substring search for USER_HOME_URL "${home}"
   * does not hit "${homeDir}". The same holds for the other pairs whose names share a start.
   */
  String USER_HOME_DIR = "${homeDir}";
  
  
  /**
   * This is a plain variable with no parameters. fastEquals compares it as "caret".
   */
  String CT_CARET_EDITOR_VARIABLE = "${caret}";
  
  
  /**
   * The Editor Variable used to get a String representation of the current selected text.
   */
  String CT_SELECTION_EDITOR_VARIABLE = "${selection}";
  
  /**
   * Author name.
   */
  String AUTHOR_NAME = "${author.name}";
  
  /**
   * Configured DITA-OT directory.
   */
  String CONFIGURED_DITA_OT_DIR = "${configured.ditaot.dir}";
  /**
   * This differs from CONFIGURED_DITA_OT_DIR only by the ".url" part before the closing brace.
   * Both are full tokens, so neither contains the other.
   */
  String CONFIGURED_DITA_OT_DIR_URL = "${configured.ditaot.dir.url}";
  
  /**
   * Current File directory as url.
   */
  String CURRENT_FILE_DIRECTORY_URL = "${cfdu}";
  /**
   * Current File directory. 
   */
  String CURRENT_FILE_DIRECTORY = "${cfd}";
  /**
   * Editor variable for the URL representing the current editor file.
   */
  String CURRENT_FILE_URL = "${currentFileURL}";
  /**
   * Editor variables for the current editor file
   * WARNING: use the ${currentFileURL} instead.
   * @see CURRENT_FILE_URL
   */
  String CURRENT_FILE_URL_OLD = "${cfu}";
  
  /**
   * Editor variables for the current editor file
   */
  String CURRENT_FILE = "${cf}";
  /**
   * Editor variables for the current file name
   */
  String CURRENT_FILENAME = "${cfn}";
  /**
   * Editor variables for the current file name and extension
   */
  String CURRENT_FILENAME_WITH_EXTENSION = "${cfne}";
  
  /**
   * Project directory URL
   */
  String PROJECT_DIRECTORY_URL = "${pdu}";   
  /**
   * Project directory
   */
  String PROJECT_DIRECTORY = "${pd}";   
  /**
   * Project name.
   */
  String PROJECT_NAME = "${pn}";   
  /**
   * Archive file name.
   */
  String ARCHIVE_NAME = "${afn}";
  /**
   * Archive file name with extension.
   */
  String ARCHIVE_NAME_WITH_EXTENSION = "${afne}";
  /**
   * Archive file path.
   */
  String ARCHIVE_PATH = "${af}";
  /**
   * Archive file path as URL.
   */
  String ARCHIVE_PATH_URL = "${afu}";
  /**
   * Archive folder path.
   */
  String ARCHIVE_FILE_DIRECTORY = "${afd}";
  /**
   * Archive folder path as URL.
   */
  String ARCHIVE_FILE_DIRECTORY_URL = "${afdu}";
  /**
   * The url for the frameworks directory
   * 
   * @see FRAMEWORKS_DIRECTORY for the non-url version
   */
  String FRAMEWORKS_DIRECTORY_URL = "${frameworks}";
    
  /**
   * "${home}" and "${homeDir}" are distinct tokens because the brace ends the name. The closing
   * "}" must be kept in both constants for exact matching.
   */
  String USER_HOME_URL = "${home}"; 
  
  /**
   * "${frameworks}" and "${frameworksDir}" differ only before the brace. Matching on the full
   * token keeps them apart.
   */
  String FRAMEWORKS_DIRECTORY = "${frameworksDir}";
  /**
   * fastEquals strips either a trailing '}' or '('. So "${frameworkDir}" and the function prefix
   * "${frameworkDir(" both compare equal to "frameworkDir".
   */
  String FRAMEWORK_DIRECTORY = "${frameworkDir}";
  /**
   * Both this and FRAMEWORK_FUNCTION_VARIABLE_PREFIX "${framework(" reduce to "framework" in
   * fastEquals. Only the last character tells the plain variable from the function.
   */
  String FRAMEWORK_URL = "${framework}";
  /**
   * This shares the "${baseFramework" start with BASE_FRAMEWORK_URL. Only the full token, brace
   * included, distinguishes them.
   */
  String BASE_FRAMEWORK_DIRECTORY = "${baseFrameworkDir}";
  String BASE_FRAMEWORK_URL = "${baseFramework}";
  String OXYGEN_INSTALL_DIR = "${oxygenInstallDir}";
  /**
   * Because of the closing brace, the token "${ds}" does not occur inside "${dsu}".
   */
  String DETECTED_SCHEMA = "${ds}";
  /**
   * Editor variable for detected schema
   */
  String DETECTED_SCHEMA_URL = "${dsu}";
  /**
   * Editor variable for the most recent transformation out file
   */
  String TRANSFORMATION_SAVED_FILE = "${tsf}";
  /**
   * Editor variable for debugger source file
   */
  String DEBUGGER_XML_SOURCE = "${dbgXML}";
  /**
   * Editor variable for debugger XSL source file
   */
  String DEBUGGER_XSL_SOURCE = "${dbgXSL}";
  /**
   * Editor variable for fop transformation method
   */
  String FOP_TRANSFORMATION_METHOD = "${method}";

  /**
   * Editor variable for ah fop transformation method
   */
  String FOP_AH_TRANSFORMATION_METHOD = "${ah_method}";

  /**
   * Editor variable for fo input file
   */
  String FO_INPUT_FILE = "${fo}";
  /**
   * Editor variable for fop output
   */
  String OUTPUT_FILE = "${out}";
  /**
   * Editor variable for fop output url
   */
  String OUTPUT_FILE_URL = "${outu}";
  /**
   * Editor variable for the application home directory
   */
  String OXYGEN_HOME_URL = "${oxygenHome}";

  /**
   * XML File path.
   */
  String XML = "${xml}";
  /**
   * XSL File path.
   */
  String XSL = "${xsl}";
  /**
   * SQL File path.
   */
  String SQL = "${sql}";
  /**
   * XQuery File path.
   */
  String XQUERY = "${xq}";
  /**
   * XProc File path;
   */
  String XPROC = "${xproc}";
  
  /**
   * XML File URL
   */
  String XML_URL = "${xmlu}";
  /**
   * XSL File URL
   */
  String XSL_URL = "${xslu}";
  /**
   * SQL File URL
   */
  String SQL_URL = "${sqlu}";
  /**
   * XQuery File URL
   */
  String XQUERY_URL = "${xqu}";
  /**
   * XProc File URL
   */
  String XPROC_URL = "${xprocu}";
  
  /** 
   * The first file to diff
   */
  String FIRST_FILE_TO_DIFF = "${firstFile}";
  /** 
   * The second file to diff
   */
  String SECOND_FILE_TO_DIFF = "${secondFile}";
  /** 
   * The ancestor file to diff
   */
  String ANCESTOR_FILE_TO_DIFF = "${ancestorFile}";
  /**
   * UUID.
   */
  String UUID = "${uuid}";
  
  /**
   * System Id.
   */
  String ID = "${id}";

  /**
   * Function variable used to ask user for different type of values.
   */
  String ASK_PARAM_VALUE_TEMPLATE = "${ask('Message', input_type, 'default_value')}";
  
  /**
   * Prefix used for the ask function.
   */
  String ASK_PARAM_START = EDITOR_VARIABLES_PREFIX + "ask(";
  /**
   * Prefix used for the answer function.
   */
  String ANSWER_PARAM_START = EDITOR_VARIABLES_PREFIX + "answer(";
  /**
   * Starter  for the framework build in function
   */
  String FRAMEWORK_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "framework(";
  
  /**
   * Editor variables function template for the framework URL.
   */
  String FRAMEWORK_URL_FUNCTION_TEMPLATE = FRAMEWORK_FUNCTION_VARIABLE_PREFIX + "framework_name" +
  FUNCTION_VARIABLE_SUFFIX;
  
  /**
   * Starter for the framework dir build in function.
   */
  String FRAMEWORK_DIR_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "frameworkDir(";
  /**
   * Editor variable template for the framework dir URL.
   */
  String FRAMEWORK_DIR_FUNCTION_TEMPLATE = FRAMEWORK_DIR_FUNCTION_VARIABLE_PREFIX + "framework_name" + 
  FUNCTION_VARIABLE_SUFFIX;

  
  /**
   * Editor variable for root map URL
   */
  String ROOT_MAP_URL = "${rootMapURL}";
  
  /**
   * Editor variable for root map directory
   */
  String ROOT_MAP_DIR = "${rootMapDir}";
  
  /**
   * Editor variable for root map directory URL
   */
  String ROOT_MAP_DIR_URL = "${rootMapDirURL}";
  /**
   * The active root map file.
   */
  String ROOT_MAP_FILE = "${rootMapFile}";
  /**
   * The active condition set.
   */
  String ACTIVE_PROFILING_CONDITION_SET = "${activeConditionSet}";
  
  /**
   * The list of XML catalog files.
   */
  String XML_CATALOG_FILES_LIST = "${xmlCatalogFilesList}";
  
  /**
   * Translation function initial prefix.
   */
  String TRANSLATE_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "i18n(";
  
  /**
   * Evaluate XPath expression to static value prefix string.
   */
  String STATIC_XPATH_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "xpath_eval(";
  
  /**
   * Make relative URL to another URL prefix string.
   */
  String MAKE_RELATIVE_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "makeRelative(";
  
  /**
   * Evaluated XPath expression function sample. 
   */
  String XPATH_FUNCTION_SAMPLE = STATIC_XPATH_FUNCTION_VARIABLE_PREFIX + "expression"
      + FUNCTION_VARIABLE_SUFFIX;

  /**
   * Make relative function sample.
   */
  String MAKE_RELATIVE_FUNCTION_SAMPLE = MAKE_RELATIVE_FUNCTION_VARIABLE_PREFIX +
      CURRENT_FILE_URL + "," + " " + "${dictionaryURL}" + FUNCTION_VARIABLE_SUFFIX;
  
  /**
   * Unique Marker used for the caret.
   */
  String UNIQUE_CARET_MARKER_PI_NAME_FOR_AUTHOR = "UNIQUE_CARET_MARKER_FOR_AUTHOR"; //$NON-NLS-1$
  
  /**
   * Unique Marker used for the caret.
   */
  String UNIQUE_CARET_MARKER_FOR_AUTHOR = "" + '<' + '?' //$NON-NLS-1$
      + UNIQUE_CARET_MARKER_PI_NAME_FOR_AUTHOR + '?' + '>'; 

  /**
   * Editor variable for the plugin directory URL.
   */
  String PLUGIN_DIR_URL_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "pluginDirURL(";
  /**
   * Template for the Editor variable for the plugin directory URL.
   */
  String PLUGIN_URL_FUNCTION_TEMPLATE = PLUGIN_DIR_URL_FUNCTION_VARIABLE_PREFIX + "plugin_id" +
        FUNCTION_VARIABLE_SUFFIX; 
  
  /**
   * Editor variable for the plugin directory.
   */
  String PLUGIN_DIR_FUNCTION_VARIABLE_PREFIX = EDITOR_VARIABLES_PREFIX + "pluginDir(";
  /**
   * Template for the Editor variable for the plugin directory.
   */
  String PLUGIN_DIR_FUNCTION_TEMPLATE = PLUGIN_DIR_FUNCTION_VARIABLE_PREFIX + "plugin_id" +
        FUNCTION_VARIABLE_SUFFIX; 
  /**
   * Editor Variable containing path to the SaxonConfig file.
   */
  String SAXON_CONFIG_FILE = "${saxonConfigFile}";
  
}
