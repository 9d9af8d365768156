package ro.dalvetec.exml.validate.script;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.xml.encoding.EncodingChooser;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StartupException;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingState;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.xmleditor.ValidationSettings;
import ro.dalvetec.exml.project.schema.SchemaDescriptor;
import ro.dalvetec.exml.project.validation.DefaultFilesValidator;
import ro.dalvetec.exml.project.validation.FilesValidationException;
import ro.dalvetec.exml.project.validation.FilesValidator;
import ro.dalvetec.exml.project.validation.ValidationReporter;
import ro.dalvetec.io.ProgressTrackerInterface;
import ro.dalvetec.launch.check.LaunchCheckException;
import ro.dalvetec.util.ScriptUtil;

/**
 * Command line script for validating a file or a directory. It parses the
 * arguments, runs the validation and returns or saves the validation report.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class Validate {

    /** Mandatory argument for oxygen scripting validation. */
    protected static final String[] FILE_PATH_OPTION = new String[] {
            "-fp",
            "fileOrDirPath",
            "Mandatory argument specifying the path of the file or directory to validate "
                    + "(it can also be provided as a URL, but in case of validating directories the only protocol considered is 'file://').\n"
    };

    /** Identification name of the validation scenario. Can be given multiple times. */
    protected static final String[] SCENARIO_NAME_OPTION = new String[] {
            "-sn",
            "scenarioName",
            "Optional argument that specifies the name of the validation scenario to be applied.\n"
    };

    /** Path of the schema used for validation. */
    protected static final String[] SCHEMA_PATH_OPTION = new String[] {
            "-s",
            "schemaFilePath",
            "Optional argument that specifies the file path of the schema to validate against (it can also be provided as a URL).\n"
    };

    /** Oxygen scenarios file, where to seek the provided scenario names. */
    protected static final String[] SCENARIOS_FILE_OPTION = new String[] {
            "-sf",
            "scenariosFilePath",
            "Optional argument that specifies the path of the file that stores the validation scenarios "
                    + "(either an Oxygen scenarios file, or an Oxygen project file). It can also be provided as a URL.\n"
    };

    /**
     * Optional argument defining a filter for the files that must be validated.
     * They can be specified like "*.xml" or as follows: "*.xml,*.xsd,*.json,*.rng", etc.
     * By default, if this argument is not specified, the filter "*" is considered to be enabled.
     */
    protected static final String[] INCLUDE_FILES_OPTION = new String[] {
            "-if",
            "includeFilesFilter",
            "Use this argument to only validate the files that match the specified pattern (e.g. \"*.xml,*.json\"). "
                    + "Default value = \"*\".\n"
    };

    /**
     * Optional argument defining filters for excluding the files that should not be validated.
     * They can be specified like "*test.wsdl,draft*.xsl".
     */
    protected static final String[] EXCLUDE_FILES_OPTION = new String[] {
            "-ef",
            "excludeFilesFilter",
            "Excludes from validation the files that match the specified pattern (e.g. \"*test.wsdl,draft*.xsl\").\n"
    };

    /**
     * Optional argument defining filters for excluding the sub-directories from the scanning / validation
     * process. They can be specified like ".svn,_svn,.git".
     */
    protected static final String[] EXCLUDE_SUBDIRS_OPTION = new String[] {
            "-ed",
            "excludeSubdirsFilter",
            "Excludes from validation the sub-directories that match the specified pattern (e.g. \".svn,_svn,.git\").\n"
    };

    /** The expected format of the validation report. */
    protected static final String[] REPORT_FORMAT_OPTION = new String[] {
            "-rft",
            "reportFormat",
            "Specifies the format of the validation report. Possible values = \"txt\", \"text\", \"xml\", \"json\", \"html\", \"htm\". Default values = \"txt\", \"text\".\n"
    };

    /** The path of the file that should contain the validation report. */
    protected static final String[] REPORT_FILE_OPTION = new String[] {
            "-rf",
            "reportFile",
            "Specifies the path for the report file to save the validation results, instead of presenting them in the console."
                    + " The content of the report file is formatted according to the \""
                    + REPORT_FORMAT_OPTION[0]
                    + "\" argument. The report file path can also be provided as a URL.\n"
    };

    /** Prints additional info in console if true. */
    protected static final String[] VERBOSE_OPTION = new String[] {
            "-v",
            "",
            "Prints additional information to the console. Verbose mode.\n"
    };

    /** The help option of the script. */
    protected static final String HELP_OPTION = "-help | --help | -h | --h";

    /**
     * The command name of invoking the validation tool in Oxygen.
     */
    protected static final String COMMAND_PREFIX = PlatformDetector.isWin() ? "validate " : "sh validate.sh ";

    /**
     * A few additional notes/explanations regarding the script options and the
     * usage.
     */
    protected static final String FURTHER_NOTES = "\n The file that stores the validation scenarios must have a similar format with that generated from Oxygen by "
            + "invoking \"Export Global Validation Scenarios\" from \"Options\" menu.\n Such Oxygen generated scenarios files have \".scenarios\" file extension "
            + "by default, and contain all the necessary information about custom validation scenarios created in Oxygen.\n Oxygen also saves the custom "
            + "validation scenarios, as well as the scenario associations made explicitly for the files you work with, in special formatted Oxygen project "
            + "files (usually having \".xpr\" file extension).\n Therefore, using the arguments provided through \"" + SCENARIO_NAME_OPTION[0]
            + "\" and \"" + SCENARIOS_FILE_OPTION[0] + "\" options, you can apply any scenario that was previously stored in either a scenarios file, or an "
            + "Oxygen project file.\n\nExamples of using \"" + SCENARIOS_FILE_OPTION[0] + "\" and \"" + SCENARIO_NAME_OPTION[0] + "\" options: \n "
            + COMMAND_PREFIX + "\"workspace/xmlFolder/xmlFile.xml\" " + SCENARIO_NAME_OPTION[0] + " \"xmlValScn\" "
            + SCENARIOS_FILE_OPTION[0] + " \"workspace/scn/valScn.scenarios\"\n"
            + " This command line implies validating \"xmlFile.xml\" by applying the validation scenario named \"xmlValScn\", described in \"valScn.scenarios\" file.\n"
            + " If you want to apply more than one validation scenario, you can use \"" + SCENARIO_NAME_OPTION[0] + " " + SCENARIO_NAME_OPTION[1]
            + "\" construct multiple times.\n\n " + COMMAND_PREFIX + "\"workspace/DITAFolder\" " + SCENARIO_NAME_OPTION[0]
            + " \"DITA\"\n In this case, a scenario name is provided, but without specifying a scenarios file.\n "
            + "This command line implies validating all files from \"DITAFolder\" by applying \"DITA\" Oxygen default validation scenario "
            + "(in accordance with the association made in \"Document Type Association\" page from Oxygen Preferences).\n\n "
            + COMMAND_PREFIX + "\"workspace/mainFolder/main.xml\" " + SCENARIOS_FILE_OPTION[0]
            + " \"worksapce/proj/proj-1.xpr\"\n A scenarios file is provided, but without specifying a scenario name.\n "
            + "In this case, the argument provided through \"" + SCENARIOS_FILE_OPTION[0] + "\" option is assumed to be an Oxygen project "
            + "file and it is used to search for validation scenario associations made for \"main.xml\" file.\n "
            + "This command line implies that, if validation scenario associations for \"main.xml\" are found in \"proj-1.xpr\", then those scenarios are identified and applied,"
            + " otherwise the validation first considers the schema associations declared in \"main.xml\" (if any), or finally default Oxygen validation scenarios "
            + "are applied in accordance with the type of the file to validate (XML type, in this case).\n\n " + COMMAND_PREFIX + "../important/xmlFolder "
            + REPORT_FORMAT_OPTION[0] + " json " + REPORT_FILE_OPTION[0] + " \"../important/reports/validation rep.json\"\n"
            + " No validation scenario name, no scenario file provided. This command line involves validating all files from \"xmlFolder\".\n"
            + " Each file is validated against schema(s) internally associated (if any), otherwise default Oxygen validation scenarios for respective file type are applied.\n "
            + "Besides, the validation report is JSON formatted and is saved to \"validation rep.json\" file at specified location.";

    /** The validator used when no specific scenario or local schema to validate against is provided. */
    private static FilesValidator defaultValidator = new DefaultFilesValidator(null, false) {

        /**
         * @return No listener (no msg. displayed in Console).
         */
        @Override
        protected ProgressTrackerInterface getProgressTracker() {
            return null;
        }

        /**
         * Obtain the encodingChooser from Application.
         */
        @Override
        protected EncodingChooser getEncodingChooser() {
            return Application.getInstance().getEncodingChooser();
        }
    };

    /**
     * Contains all the options managed by our implementation.
     * 
     * @return The options
     */
    private static List<String[]> getAllOptions() {
        // Each entry is {flag, argument name, help text} and is read by index. Order matters:
        // printUsage treats the first two as the schema/scenario alternative and the last as the
        // value-less verbose flag. FILE_PATH_OPTION is absent because the path is positional and
        // never matched as a flag.
        return Arrays.asList(new String[][] {
                SCHEMA_PATH_OPTION,
                SCENARIO_NAME_OPTION,
                SCENARIOS_FILE_OPTION,
                INCLUDE_FILES_OPTION,
                EXCLUDE_FILES_OPTION,
                EXCLUDE_SUBDIRS_OPTION,
                REPORT_FILE_OPTION,
                REPORT_FORMAT_OPTION, VERBOSE_OPTION
        });
    }

    /**
     * Print a usage message for the script.
     */
    private static void printUsage() {
        System.out.println("Script for validating a file or a directory\n");
        // Print format of mandatory arguments
        final String OPT_NAME_SEPARATOR = " = ";
        StringBuilder usageCommand = new StringBuilder();
        usageCommand.append(FILE_PATH_OPTION[1]).append(' ');
        usageCommand.append('[');
        usageCommand.append(SCHEMA_PATH_OPTION[0]).append(' ').append(SCHEMA_PATH_OPTION[1])
        .append(' ').append('|');
        usageCommand.append(' ').append(SCENARIO_NAME_OPTION[0]).append(' ').append(SCENARIO_NAME_OPTION[1]);
        usageCommand.append(']');

        // Indices 0 and 1 (schema, scenario name) are already printed as a bracketed alternative,
        // and the last entry (verbose) is printed below without an argument name, so the loop
        // covers indices 2 to size - 2.
        List<String[]> l = getAllOptions();
        // Print format of optional arguments
        for (int i = 2; i < l.size() - 1; i++) {
            String[] opt = l.get(i);
            usageCommand.append(' ').append('[').append(opt[0]).append(' ').append(opt[1]).append(']');
        }
        // Print format of other options
        usageCommand.append(' ').append('[').append(VERBOSE_OPTION[0]).append(']');
        usageCommand.append(' ').append('[').append(HELP_OPTION).append(']');
        System.out.println(COMMAND_PREFIX + usageCommand.toString());
        // Print a help message for each option
        StringBuilder helpMsg = new StringBuilder("\nWhere:\n");
        helpMsg.append(' ').append(FILE_PATH_OPTION[1])
        .append(OPT_NAME_SEPARATOR).append(FILE_PATH_OPTION[2]);
        for (int i = 0; i < l.size(); i++) {
            String[] opt = l.get(i);
            // VERBOSE_OPTION has an empty argument name, so no space is added after its flag.
            helpMsg.append(' ').append(opt[0])
            .append(VERBOSE_OPTION[0].equals(opt[0]) ? "" : " ")
            .append(opt[1])
            .append(OPT_NAME_SEPARATOR)
            .append(opt[2]);
        }
        helpMsg.append(' ').append(HELP_OPTION).append(OPT_NAME_SEPARATOR).append("Shows this help text.");
        helpMsg.append('\n').append("\nFurther notes:").append(FURTHER_NOTES);
        System.out.println(helpMsg.toString());
    }

    /**
     * Parses the arguments of the invoked command and stores them to a Map
     * where each argument is associated to its String value.
     * 
     * @param args Arguments of the command.
     * 
     * @return A Map that contains the arguments of the command line and
     * their proper String values.
     */
    static Map<String, String> parseArgs(String[] args) {
        Map<String, String> validateArgumentToValue = new HashMap<>();
        // The first argument is always taken as the path, even when it looks like an option or is
        // a help flag; main checks for help afterwards. With no arguments the map stays empty and
        // checkArguments exits.
        if (args.length > 0) {
            validateArgumentToValue.put(FILE_PATH_OPTION[0], args[0]);
            if (args.length > 1) {
                // Assume we have only optional arguments
                validateArgumentToValue.putAll(parseOptions(args, getAllOptions()));
            }
        }
        return validateArgumentToValue;
    }

    /**
     * Seek and store the values of the input options which are presented in
     * the options list, on the form "-existingOption value -existingOption value".
     * 
     * @param args The command line arguments (begins parsing from the second argument,
     * after the path to be validated).
     * @param rules The option identifiers and the usage rules.
     * 
     * @return A Map that contains the arguments of the command line
     * associated with their proper String values.
     */
    private static Map<String, String> parseOptions(String[] args, List<String[]> rules) {
        Map<String, String> validateArgumentToValue = new HashMap<>();
        // The identifiers (ones) of the options
        List<String> validationOptionsList = new ArrayList<>();
        for (int i = 0; i < rules.size(); i++) {
            validationOptionsList.add(rules.get(i)[0]);
        }
        // Begin the parsing from the second element of the array,
        // because the first must be the file or folder path
        int c = 0;
        // c is 0 while a flag is expected and 1 while its value is expected; currArgumentName
        // holds the flag awaiting a value.
        String currArgumentName = null;

        StringBuilder scenariosNames = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            String sArg = args[i];
            // While a flag is expected, unknown tokens are skipped. While a value is expected, the
            // next token is taken verbatim even if it is a flag, so "-sn -v" names a scenario
            // "-v". A final flag with no value is dropped, and for a repeated flag the last value
            // wins.
            if (validationOptionsList.indexOf(sArg) != -1 && c == 0) {
                currArgumentName = sArg;
                c = 1;

                // Put the string True as value for option "VERBOSE_OPTION".
                if (VERBOSE_OPTION[0].equals(currArgumentName)) {
                    // -v takes no value, so parsing returns at once to expecting a flag.
                    validateArgumentToValue.put(currArgumentName, "true");
                    c = 0;
                }
            } else if (c != 0) {
                if (SCENARIO_NAME_OPTION[0].equals(currArgumentName)) {
                    // Scenario names accumulate instead of overwriting, each followed by the
                    // delimiter: "-sn A -sn B" yields "A__oxy--dlm__B__oxy--dlm__".
                    scenariosNames.append(sArg).append("__oxy--dlm__");
                } else {
                    validateArgumentToValue.put(currArgumentName, sArg);
                }
                c = 0;
            }
        }

        if (scenariosNames.length() > 0) {
            // Put all the scenario names as one option.
            validateArgumentToValue.put(SCENARIO_NAME_OPTION[0], scenariosNames.toString());
        }
        return validateArgumentToValue;
    }

    /**
     * Checks the parsed arguments of the command line. Exits when no argument
     * was given.
     * 
     * @param validateArgumentToValue Stores the arguments of the validation parsed from the command line.
     */
    private static void checkArguments(Map<String, String> validateArgumentToValue) {
        // System.exit does not return, so callers only ever see a map holding at least the path.
        // Names are checked only when options beyond the path were given.
        if (validateArgumentToValue.isEmpty()) {
            System.err.println("ERROR: Wrong argument list. At least the path of the file/directory to validate must be provided.\n");
            System.exit(1);
        } else if (validateArgumentToValue.size() > 1) {
            // Check the given argument names
            ValidateSupport.checkArgumentNames(validateArgumentToValue);
        }
    }

    /**
     * Run validation based on provided command line arguments.
     * 
     * @param validateArgumentToValue The arguments which store the values
     * introduced by user for invoking and configuring the validation.
     * @param requestedFile Receives the URL of the report file, when one is requested.
     * Not used in case of presenting the report into the console.
     * 
     * @return The resulted validation report in the form specified by the value of
     * option REPORT_FORMAT_OPTION, or the error message.
     */
    protected static String runValidation(Map<String, String> validateArgumentToValue, URL[] requestedFile) {
        // Check the command line arguments values.
        checkArguments(validateArgumentToValue);

        List<DocumentPositionedInfo> resMessages = new ArrayList<>();
        try {
            // Absent options read as null. The file iterator below is built once, before the mode
            // is chosen, so the filters apply in all three branches.
            String validationTarget = validateArgumentToValue.get(FILE_PATH_OPTION[0]);
            String includedFiletypes = validateArgumentToValue.get(INCLUDE_FILES_OPTION[0]);
            String excludedFiletypes = validateArgumentToValue.get(EXCLUDE_FILES_OPTION[0]);
            String excludedDirs = validateArgumentToValue.get(EXCLUDE_SUBDIRS_OPTION[0]);
            // Build an iterator with all the files that must be validated, filtered by the provided patterns
            Iterator<URL> it = ValidateSupport.createFileIterator(validationTarget,
                    ValidateSupport.createFileFilter(includedFiletypes, excludedFiletypes, excludedDirs));

            // Extract the arguments values of the command line
            String scenarioName = validateArgumentToValue.get(SCENARIO_NAME_OPTION[0]);
            String customScenariosFile = validateArgumentToValue.get(SCENARIOS_FILE_OPTION[0]);
            String schemaPath = validateArgumentToValue.get(SCHEMA_PATH_OPTION[0]);

            // Precedence: no scenario name, scenarios file or schema means default validation. A
            // schema path wins, and any scenario names or scenarios file are then ignored.
            // Otherwise scenarios are used.
            if (scenarioName == null && customScenariosFile == null && schemaPath == null) {
                // No validation scenario option, no schema path, no scenarios file applied.
                resMessages = validateFiles(it,
                        (SchemaDescriptor) null,
                        Boolean.parseBoolean(validateArgumentToValue.get(VERBOSE_OPTION[0])));
            } else if (schemaPath != null) { // A schema path is provided
                resMessages = validateAgainstSchema(validateArgumentToValue, it, schemaPath);
            } else { // Don't have a schema path
                resMessages = validateWithNamedScenarios(Boolean.parseBoolean(validateArgumentToValue.get(VERBOSE_OPTION[0])),
                        it, customScenariosFile, scenarioName);
            }

            // If option REPORT_FILE_OPTION is present, then the validation report will be stored to a file.
            // Obtain the path to store the script output, if it is the case.
            String reportFile = requestedFile != null ? validateArgumentToValue.get(REPORT_FILE_OPTION[0]) : null;
            // A null requestedFile means the caller will not save a report, and -rf is then
            // ignored. Otherwise requestedFile[0] is always overwritten, with null when -rf is
            // absent, which runCommandLine reads as printing to the console.
            if (requestedFile != null) {
                // Transform the file path to URL and store it to requestedFile.
                requestedFile[0] = reportFile != null ? ValidateSupport.toReportFileUrl(reportFile, false) : null;
            }
        } catch (ValidationException2 ex) {
            // The message starts with "ERROR: ", which runCommandLine uses to tell it from a
            // report; no report format is applied to it.
            return ex.getMessage();
        } catch (IllegalStateException ex) {
            return ValidationException2.ERROR_PREFIX + ex.getMessage();
        }
        // Return an appropriate string representation for the type of report the user wishes.
        return ValidateSupport.formatReport(resMessages, validateArgumentToValue.get(REPORT_FORMAT_OPTION[0]));
    }

    /**
     * Validate the files against a local schema.
     * 
     * @param validateArgumentToValue The arguments which store the values
     * introduced by user for invoking and configuring the validation.
     * @param it List of files to validate.
     * @param validationSchema The local schema involved in validation.
     * 
     * @return The validation reports (given by XML messages indicating errors from all files processed).
     * @throws ValidationException2
     */
    private static List<DocumentPositionedInfo> validateAgainstSchema(Map<String, String> validateArgumentToValue, Iterator<URL> it,
            String validationSchema) throws ValidationException2 {
        List<DocumentPositionedInfo> resMessages = new ArrayList<>();
        // Obtain the schema URL from provided path
        URL sch = ValidateSupport.toUrl(validationSchema, false);
        // Determine the schema type; -1 means an unknown type.
        int type = ValidateSupport.getSchemaType(EditorFileTypes.getFileType(sch));
        // On an unknown type the process exits with status 1, so the empty list is never returned
        // for that case.
        if (type != -1) {
            resMessages = validateFiles(it,
                    new SchemaDescriptor(sch.toExternalForm(), type),
                    Boolean.parseBoolean(validateArgumentToValue.get(VERBOSE_OPTION[0])));
        } else {
            // Unknown type of schema arg.
            System.err.println("ERROR: Unknown type of schema to validate against");
            System.exit(1);
        }
        return resMessages;
    }

    /**
     * Validate a file or a list of files based on pre-defined explicit validation scenarios,
     * associated with the files to validate.
     * 
     * @param verbose Verbose option if provided from command line arguments, when true message in console will be displayed.
     * @param it List of files to validate.
     * @param customScenariosFile The scenarios file involved in validation
     * (either an Oxygen scenarios file, or an Oxygen project file).
     * @param scenarioName Name of the pre-defined explicit validation scenario to use.
     * 
     * @return The validation reports (given by XML messages indicating errors from all files processed).
     * @throws ValidationException2
     */
    private static List<DocumentPositionedInfo> validateWithNamedScenarios(boolean verbose, Iterator<URL> it,
            String customScenariosFile, String scenarioName) throws ValidationException2 {
        List<DocumentPositionedInfo> resMessages = new ArrayList<>();
        // Obtain the proper scenarios file if it was provided as URL or local path.
        URL scenariosURL = customScenariosFile != null ? ValidateSupport.toUrl(customScenariosFile, false) : null;

        // Load the scenarios file, supposed to be an Oxygen scenarios or project file.
        if (scenariosURL != null) {
            // Loaded into the shared ProjectEditingState only when a file was given; getScenarios
            // then receives the same URL, or null.
            ProjectEditingState.getInstance().load(scenariosURL);
        }

        if (scenarioName != null) {
            List<BaseScenario> l = ValidateSupport.getScenarios(scenariosURL, false);
            List<BaseScenario> scenarios = null;

            // An empty scenario list skips the name search, leaves scenarios null and ends in the
            // error exit below.
            if (!l.isEmpty()) {
                // Select the scenarios matching the provided names.
                scenarios = ValidateSupport.findScenariosByName(l, scenarioName);
            }
            if (scenarios != null) {
                // Perform validation with the scenarios whose name matches the provided scenario names list.
                resMessages = validateWithScenarios(it, scenarios, verbose);
            } else {
                // Unknown scenario(s).
                System.err.println("ERROR: No scenario found whose name matches the provided scenario names(s)");
                System.exit(1);
            }
        } else { // No scenario name provided: each file gets its associated scenarios, else the default validation.
            List<BaseScenario> all = ValidateSupport.getScenarios(scenariosURL, false);
            while (it.hasNext()) {
                List<URL> file = List.of(it.next());
                List<BaseScenario> associated = ValidateSupport.getAssociatedScenarios(all, file);
                resMessages.addAll(associated.isEmpty() ? validateFiles(file.iterator(), null, verbose)
                        : validateWithScenarios(file.iterator(), associated, verbose));
            }
        }
        return resMessages;
    }

    /**
     * Performs validation of documents specified by the list of files (URLs)
     * based on pre-defined explicit validation scenarios,
     * associated with the files to validate.
     * 
     * @param resourceURLIterator Iterator over the files URLs to be validated
     * @param validationScenarios List of validation scenarios involved.
     * @param verbose If true the results will be displayed in console.
     * 
     * @return The list of validation reports from which each one will have extra
     * information regarding the processed file.
     */
    static List<DocumentPositionedInfo> validateWithScenarios(Iterator<URL> resourceURLIterator,
            List<BaseScenario> validationScenarios,
            boolean verbose) {
        ArrayList<DocumentPositionedInfo> resMessages = new ArrayList<>();
        // Messages reach resMessages through the reporter as validation runs, so the list can be
        // partly filled when validation fails.
        ValidationReporter reporter = ValidateSupport.createReporter(ValidateSupport.createCollector(resMessages), verbose);
        try {
            // Paired with endValidation in the finally block, which also runs when a
            // FilesValidationException is rethrown.
            ValidateSupport.startValidation();
            defaultValidator.validateFiles(resourceURLIterator,
                    false,
                    reporter,
                    new ValidationSettings(50),
                    validationScenarios);
        } catch (FilesValidationException ex) {
            // A failed run is reported to the caller instead of returning a partial report.
            throw new IllegalStateException("Validation could not be completed: " + ex.getMessage(), ex);
        } finally {
            ValidateSupport.endValidation();
        }
        return resMessages;
    }

    /**
     * Performs validation of documents specified by the list of
     * files (URLs) based on the given schema.
     * 
     * @param it Iterator over the files URLs to be validated.
     * @param validationSchema The schema used for validation, or null for the default validation.
     * @param verbose If true the results will be displayed in console.
     * 
     * @return The list of validation reports from which each one will have extra
     * information regarding the processed file.
     */
    static List<DocumentPositionedInfo> validateFiles(Iterator<URL> it, SchemaDescriptor validationSchema, boolean verbose) {
        FilesValidator osv = null;
        // A schema gets its own validator on each call; with null, the shared static
        // defaultValidator is used instead.
        if (validationSchema != null) {
            osv = new DefaultFilesValidator(validationSchema, false) {

                /**
                 * @return No listener (no msg. displayed in Console).
                 */
                @Override
                protected ProgressTrackerInterface getProgressTracker() {
                    return null; // no listener
                }

                /**
                 * Obtain the encodingChooser from Application.
                 */
                @Override
                protected EncodingChooser getEncodingChooser() {
                    return Application.getInstance().getEncodingChooser();
                }
            };
        }

        ArrayList<DocumentPositionedInfo> resMessages = new ArrayList<>();
        ValidationReporter reporter = ValidateSupport.createReporter(ValidateSupport.createCollector(resMessages), verbose);

        // Run the validation process.
        try {
            ValidateSupport.startValidation();
            if (osv != null) {
                // The schema validator is called without ValidationSettings, unlike the default
                // path below.
                osv.validateFiles(it, false, reporter);
            } else {
                defaultValidator.validateFiles(it,
                        false,
                        reporter,
                        new ValidationSettings(50));
            }
        } catch (FilesValidationException ex) {
            throw new IllegalStateException("Validation could not be completed: " + ex.getMessage(), ex);
        } finally {
            ValidateSupport.endValidation();
        }
        return resMessages;
    }

    /**
     * Run validation based on the options given from the command line.
     * 
     * It makes use of method runValidation(Map, URL[]) to run the validation.
     * 
     * @param validateArgumentToValue The arguments which store the values
     * introduced by user for invoking and configuring the validation.
     * 
     * @return true if validation process performed without apparent errors.
     */
    protected static boolean runCommandLine(Map<String, String> validateArgumentToValue) {
        ScriptUtil.initOutput(Boolean.parseBoolean(validateArgumentToValue.get(VERBOSE_OPTION[0])), true);

        // Initialize a URL array in order to transfer (return) the
        // file if the user has chosen to write the output to a file.
        URL[] file = new URL[] { null };

        // Build a report, according to specified REPORT_FORMAT_OPTION.
        // The report file URL is stored to file[0]
        // in case REPORT_FILE_OPTION is provided.
        String report = runValidation(validateArgumentToValue, file);

        boolean success = false;
        // Error strings from runValidation start with this prefix, as every ValidationException2
        // message uses ERROR_PREFIX; the result then stays false and nothing is saved.
        if (report.startsWith("ERROR: ")) {
            // Print the error report.
            System.err.println(report);
        } else {
            success = true;
            // The host application error is shown only in verbose mode and does not affect
            // success.
            String hostAppError = ValidateSupport.getHostApplicationError();
            boolean verbose = Boolean.parseBoolean(validateArgumentToValue.get(VERBOSE_OPTION[0]));
            if (hostAppError != null && verbose) {
                ValidateSupport.getOutputLog().append(hostAppError).append('\n');
                System.out.println(hostAppError);
            }

            // When the user wishes to write the results into a file.
            if (file[0] != null) {
                // When a report file was requested, success depends on saving it, not on what the
                // report contains.
                success = ValidateSupport.saveReport(report, file[0]);
            } else {
                // present the result into the console
                if (!report.isEmpty()) {
                    if (verbose) {
                        System.out.println("\nVALIDATION REPORT");
                    }
                    // Print the validation report
                    System.out.println(report);
                }
            }
        }

        // Validation findings never make this false; only an error string or a failed save does.
        return success;
    }

    /**
     * Validates the given files and returns the report in the requested form.
     * 
     * @param requestedFiles The files selected and requested to be validated.
     * @param type The type of the report to be formatted and returned.
     * @param verbose Whether additional information is displayed.
     * @return The formatted report.
     * @throws IOException if the application could not be started.
     */
    public static String validateAndGenerateReport(List<URL> requestedFiles, String type, boolean verbose) throws IOException {
        ScriptUtil.initOutput(verbose, true);
        try {
            // The application is started before the requested files and scenarios are prepared. A
            // startup failure is rethrown as an IOException carrying only its message.
            ScriptUtil.startApplication("Validate", true, true, true);
        } catch (StartupException | LaunchCheckException ex) {
            throw new IOException(ex.getMessage());
        }
        // Keep the list of the selected files.
        ValidateSupport.setRequestedFiles(requestedFiles);
        // The count comes from the given list, so directories are not scanned here.
        ValidateSupport.setFilesCount(requestedFiles.size());
        ValidateSupport.prepareEnvironment();
        ValidateSupport.prepareScenarios();

        // Always runs the default validation; no schema, scenario name or scenarios file is
        // applied here.
        List<DocumentPositionedInfo> messages = validateFiles(requestedFiles.iterator(), (SchemaDescriptor) null, verbose);

        return ValidateSupport.formatReport(messages, type);
    }

    /**
     * Main method of the scripting launcher.
     * 
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        ValidateSupport.initScript("Validate");

        // Arguments are parsed before the help check, so a lone help flag is first stored as the
        // path and then discarded by the exit.
        Map<String, String> validateArgumentToValue = parseArgs(args);

        // Check if user has called for help, summarize the use instructions
        if (args.length == 1 && ScriptUtil.isHelpOption(args[0])) {
            // Help is recognized only as the single argument; in "file.xml -h", -h is skipped as
            // an unknown token and the file is validated.
            printUsage();
            System.exit(0);
        }

        // Exit status is 0 on success, and 1 on an error string or a failed report save.
        System.exit(runCommandLine(validateArgumentToValue) ? 0 : 1);
    }

    protected static class ValidationException2 extends Exception {

        /**
         * Every message constant begins with this prefix, which runCommandLine tests to tell
         * errors from reports.
         */
        protected static final String ERROR_PREFIX = "ERROR: ";

        protected static final String ERROR_NOT_FOUND = ERROR_PREFIX + "Directory/file not found: ";
        protected static final String ERROR_PROTOCOL = ERROR_PREFIX + "Protocols other than 'file' not considered: ";
        protected static final String ERROR_BAD_REPORT_FILE = ERROR_PREFIX + "Wrongly specified report file: ";
        protected static final String ERROR_PARENT_DIR_MISSING = ERROR_PREFIX + "The parent directory of the specified report file does not exist: ";
        protected static final String ERROR_SAVE_FAILED = ERROR_PREFIX + "Could not save the validation report to: ";

        protected ValidationException2(String errorMsg) {
            super(errorMsg);
        }

    }

}
