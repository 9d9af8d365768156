/*
 * Holds a fixed, read-only table that pairs each editor variable, written as it would be typed
 * (for example "${cfd}" or "${env(VAR_NAME)}"), with a short description. The translator is
 * fetched first, and the table is then built from it when the class initializes. Code in the same
 * package reads the table directly. Keys with an argument list show sample placeholder arguments
 * rather than real values, so they can be displayed but not matched against a concrete call.
 */
package ro.dalvetec.util.editorvars;

import com.google.common.collect.ImmutableMap;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * A map from the name of editor variables to their descriptions.
 */
class EditorVariableDescriptions {

  /**
   * Must stay declared above the table: static fields initialize in textual order, so moving it
   * below would leave it null while the table is built and make class initialization fail with a
   * NullPointerException. Each description is looked up only once, at that moment, so the text
   * comes from the translator as it stood then.
   */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The builder keeps insertion order, so iterating the map lists variables in the order written
   * here. Adding a key that already exists makes build() throw, which would make the class
   * unusable. URL variants reuse their path entry's text plus " (URL)": "${cfdu}" gets the
   * "${cfd}" description with " (URL)" appended. A few entries, such as the base framework ones,
   * use fixed English text and are never translated.
   */
  static final ImmutableMap<String, String> descriptions = ImmutableMap.<String, String>builder()
    .put("${cfd}", messages.getString("The_path_of_the_current_file_directory"))
    .put("${cfdu}", messages.getString("The_path_of_the_current_file_directory")+ " (URL)")
    .put("${cf}", messages.getString("The_path_of_the_current_file"))
    .put("${currentFileURL}", messages.getString("The_path_of_the_current_file")+ " (URL)")
    .put("${cfu}", messages.getString("The_path_of_the_current_file")+ " (URL)")
    .put("${cfn}", messages.getString("The_current_file_name_without_extension"))
    .put("${cfne}", messages.getString("The_current_file_name_with_extension"))
    .put("${pdu}", messages.getString("Project_directory")+ " (URL)")
    .put("${pd}", messages.getString("Project_directory"))
    .put("${pn}", messages.getString("Project_name"))
    .put("${frameworks}", messages.getString("Frameworks_dir")+ " (URL)")
    .put("${frameworkDir}", messages.getString("Framework_dir"))
    .put("${framework}", messages.getString("Framework_dir")+ " (URL)")
    .put("${baseFramework}", "Base Framework (URL)")
    .put("${baseFrameworkDir}", "Base Framework Directory")
    .put("${home}", messages.getString("User_home")+ " (URL)")
    .put("${frameworksDir}", messages.getString("Frameworks_dir"))
    .put("${homeDir}", messages.getString("User_home"))
    .put("${oxygenInstallDir}", messages.getString("Oxygen_installation_directory"))
    .put("${oxygenHome}", messages.getString("Oxygen_installation_directory")+ " (URL)")
    .put("${ds}", messages.getString("Path_of_detected_schema_file"))
    .put("${dsu}", messages.getString("Path_of_detected_schema_file")+ " (URL)")
    .put("${tsf}", messages.getString("Transformation_saved_file"))
    .put("${dbgXML}", messages.getString("The_path_to_the_current_Debugger_source_selection"))
    .put("${dbgXSL}", messages.getString("The_path_to_the_current_Debugger_stylesheet_selection"))
    .put("${method}", messages.getString("The_fop_transformation_method")+ "(txt, pdf, ps)")
    .put("${ah_method}", "Antenna House " + messages.getString("The_fop_transformation_method")
        + "(txt, pdf, ps)")
    .put("${fo}", messages.getString("The_input_fo_file"))
    .put("${out}", messages.getString("The_output_file"))
    .put("${outu}", messages.getString("The_output_file")+ " (URL)")
    .put("${xml}", messages.getString("XML_Document"))
    .put("${xsl}", "XSLT " + messages.getString("Document"))
    .put("${xq}", "XQuery " + messages.getString("Document"))
    .put("${sql}", "SQL " + messages.getString("Document"))
    .put("${xproc}", "XProc " + messages.getString("Document"))
    .put("${xmlu}", messages.getString("XML_Document")+ " (URL)")
    .put("${xslu}", "XSLT " + messages.getString("Document") + " (URL)")
    .put("${xqu}", "XQuery " + messages.getString("Document") + " (URL)")
    .put("${sqlu}", "SQL " + messages.getString("Document") + " (URL)")
    .put("${xprocu}", "XProc " + messages.getString("Document") + " (URL)")
    .put("${ps}", messages.getString("Platform_independent_path_separator"))
    .put("${timeStamp}", messages.getString("Timestamp"))
    .put("${env(VAR_NAME)}", messages.getString("Value_of_environment_variable") + " VAR_NAME")
    .put("${system(var.name)}", messages.getString("Value_of_system_variable") + " var.name")
    .put("${secret(SECRET_NAME)}", messages.getString("Value_of_secret") + " SECRET_NAME")
    .put("${date(yyyy-MM-dd)}", messages.getString("Current_date_with_pattern"))
    .put("${xpath_eval(expression)}", messages.getString("Evaluate_xpath_3_0_expression"))
    .put("${makeRelative(${currentFileURL}, ${dictionaryURL})}",
        messages.getString("Make_relative_editor_variable"))
    .put("${caret}", messages.getString("Caret_position_after_insert"))
    .put("${selection}", messages.getString("Current_selected_text"))
    .put("${ask('Message', input_type, 'default_value')}", messages.getString("Ask_template_description"))
    .put("${uuid}", messages.getString("Universally_unique_identifier"))
    .put("${id}", messages.getString("Application_generated_unique_identifier"))
    .put("${afn}", messages.getString("Archive_name_without_extension"))
    .put("${afne}", messages.getString("Archive_name_with_extension"))
    .put("${af}", messages.getString("Archive_path"))
    .put("${afu}", messages.getString("Archive_path")+ " (URL)")
    .put("${afd}", messages.getString("Archive_directory_path"))
    .put("${afdu}", messages.getString("Archive_directory_path")+ " (URL)")
    .put("${cp}", messages.getString("Print_current_page_number"))
    .put("${tp}", messages.getString("Print_total_number_of_pages"))
    .put("${user_name}", messages.getString("Print_user_name"))
    .put("${frameworkDir(framework_name)}", messages.getString("Framework_function_description"))
    .put("${framework(framework_name)}", messages.getString("Framework_function_description")+ " (URL)")
    .put("${pluginDir(plugin_id)}", messages.getString("Plugin_function_description"))
    .put("${pluginDirURL(plugin_id)}", messages.getString("Plugin_function_description")+ " (URL)")
    .put("${configured.ditaot.dir}", messages.getString("Configured_dita_ot_dir_description"))
    .put("${author.name}", messages.getString("Review_author_name"))
    .put("${rootMapFile}", messages.getString("Root_map_file_path"))
    .put("${rootMapDir}", messages.getString("Root_map_dir_path"))
    .put("${rootMapURL}", messages.getString("Root_map_url"))
    .put("${rootMapDirURL}", messages.getString("Root_map_dir_url"))
    .put("${xmlCatalogFilesList}", messages.getString("XML_catalogs_list_description"))
    .put("${saxonConfigFile}", messages.getString("Saxon_config_file_description"))
    .put("${activeConditionSet}", messages.getString("Active_profiling_condition_set"))
    .build();
}
