package ro.dalvetec.exml.project.folders;

import com.google.common.collect.Iterators;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.transform.sax.SAXSource;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StandaloneApplication;
import ro.dalvetec.exml.plugin.ai.ExternalAIFunction;
import ro.dalvetec.exml.plugin.ai.ExternalServiceException;
import ro.dalvetec.exml.project.ProjectController2;
import ro.dalvetec.exml.project.ProjectFileFilter;
import ro.dalvetec.exml.workspace.ai.ThrottledProgressReporter;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.exml.workspace.api.options.WSOptionsStorage;
import ro.dalvetec.exml.workspace.api.standalone.project.SearchParams;
import ro.dalvetec.find.UrlSearcher;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.io.FileIOUtil;
import ro.dalvetec.io.ProgressTrackerInterface;
import ro.dalvetec.xml.xpath.XPathProcessingException;
import ro.dalvetec.xml.xpath.XPathProcessor;

/**
 * Tool for the AI client to search exact phrases in XML, DITA etc. project files and
 * returns a summary as well as the exact occurrences details.
 */
public class GrepProjectTool implements ExternalAIFunction {

  /**
   * Name of the tool.
   */
  static final String TOOL_NAME = "grep_project";

  /**
   * Option that enables RAG / semantic indexing.
   */
  static final String ENABLE_RAG_OPTION = "oxygen.positron.plugin.enable.rag";

  /**
   * Option that enables access to the project context for the chat actions.
   */
  static final String ENABLE_PROJECT_RAG_CHAT_OPTION = "oxygen.positron.plugin.enable.project.rag.for.chat.actions";

  /**
   * Option that if enabled asks the user for confirmation before executing the RAG tool.
   */
  static final String ASK_CONFIRMATION_RAG_OPTION = "oxygen.positron.plugin.ask.confirmation.rag";

  /**
   * Default and maximum number of match details returned.
   * Used when 'maxNumberOfMatches' is not specified.
   */
  static final int DEFAULT_MAX_MATCHES = 50;

  /**
   * Maximum number of matches the search collects before it stops.
   */
  static final int MAX_SEARCH_MATCHES = 5000;

  /**
   * Maximum number of files listed in the per-file results; the rest are only counted.
   */
  static final int MAX_FILES_LISTED = 100;

  /**
   * Parameter names.
   */
  private static final String INCLUDED_FILE_NAMES_PARAM = "includedFileNamesPattern";
  private static final String TEXT_TO_FIND_PARAM = "textToFind";
  private static final String XPATH_EXPRESSION_PARAM = "xpathExpression";
  private static final String CASE_SENSITIVE_PARAM = "caseSensitive";
  private static final String REGEXP_PARAM = "regexp";
  private static final String MAX_MATCHES_PARAM = "maxNumberOfMatches";
  private static final String FOLDER_PATHS_PARAM = "folderPaths";

  /**
   * Saxon error code that the XPath validation accepts.
   */
  private static final String XPATH_SYNTAX_ERROR_CODE = "XPST0081";

  /**
   * Error message thrown when 'folderPaths' is not a list of strings.
   */
  private static final String INVALID_FOLDER_PATHS_MESSAGE = "The 'folderPaths' parameter must be a list of folder paths.";

  /**
   * Error message returned when the tool runs outside the standalone application.
   */
  private static final String STANDALONE_ONLY_MESSAGE =
      "Searching in the project is only available in the standalone application.";

  /** Logger for logging. */
  private static final Logger LOG = LoggerFactory.getLogger(GrepProjectTool.class.getName());

  /**
   * Translation resource.
   */
  private static final Translator MESSAGES = I18nManager.getTranslator();

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return TOOL_NAME;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription() {
    StringBuilder description = new StringBuilder();
    description.append(
        "Search project files for exact text matches and returns results in JSON format. Similar to grep command-line tool.")
        .append("\n");
    description.append("Returns:").append("\n");
    description.append("- Total match count across all files").append("\n");
    description.append("- Per-file match counts").append("\n");
    description.append("- Up to 'maxNumberOfMatches' individual match details including:").append("\n");
    description.append("  - Line number (1-indexed)").append("\n");
    description.append("  - Column number (1-indexed)").append("  ").append("\n");
    description.append("  - Match length in characters").append("\n");
    description.append("  - Matched text").append("\n");
    description.append("  - Contextual text content containing the match").append("\n");
    // These limits are read from the constants, so the text stays in step with them.
    description.append(
        "- 'limitReached': true when the search stopped after " + MAX_SEARCH_MATCHES + " matches. The counts and files then cover only the files searched so far, not the whole search scope.")
        .append("\n");
    description.append(
        "- 'resultsPerFile' lists at most " + MAX_FILES_LISTED + " files: first those with the returned match details, then those with the most matches. When more files have matches, 'fileListCut' is true and 'filesWithMatchesCount' tells how many; 'totalMatchesCount' still counts the matches in all of them.")
        .append("\n\n");
    description.append(
        "When total match count exceeds 'maxNumberOfMatches', only the first 'maxNumberOfMatches' matches are returned.")
        .append("\n");
    description.append(
        "For large result sets, refine results by using a more specific 'includedFileNamesPattern' or 'folderPaths' parameter.")
        .append("\n");
    description.append(
        "Cost: Low to moderate, higher when the whole of a large project is searched");
    return description.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getUIDescription() {
    return MESSAGES.getString("Grep_Project_Ai_Tool_Description");
  }

  /**
   * @return The translated description of the tool.
   */
  public String getLocalizedDescription() {
    return getUIDescription();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getCategory() {
    return "Access";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getParameterDescriptions() {
    JSONObject parameters = new JSONObject();

    // Optional: glob pattern for file names
    parameters.put(INCLUDED_FILE_NAMES_PARAM, new JSONObject()
        .put("type", "string")
        .put("description", "A wildcard pattern that must match the whole file name (not the path), "
            + "by default all file names are included. '*' matches any characters and '?' matches "
            + "one character, so to filter by extension use '*.ext', not '.ext' or 'ext', which "
            + "match no files. Separate several patterns with commas, for example '*.ext1,*.ext2'. "
            + "Prefix a pattern with '!' to exclude the files it matches, for example '!*.ext'."));

    // Required: text to find
    parameters.put(TEXT_TO_FIND_PARAM, new JSONObject()
        .put("type", "string")
        .put("description", "The text to find"));

    // Optional: folders to search in
    parameters.put(FOLDER_PATHS_PARAM, new JSONObject()
        .put("type", "array")
        .put("items", new JSONObject().put("type", "string"))
        .put("description", "The folders to search in, including their subfolders, by default the "
            + "whole project. Give the path of each folder relative to the project root directory, "
            + "or the absolute path or URL of a folder in the project. You can list several "
            + "folders, such as the folder of the content you work on and the folders of the "
            + "content it reuses. The folders are searched in the order listed, so list first the "
            + "one most likely to hold what you look for. On large projects searching all the "
            + "files can take a long time, so limit the search to the folders holding the content "
            + "you need when you know them. If nothing is found, search wider folders or the whole "
            + "project."));

    // Optional: XPath expression
    parameters.put(XPATH_EXPRESSION_PARAM, new JSONObject()
        .put("type", "string")
        .put("description", "An XPath expression useful to find specific text in specific XML elements"));

    // Optional: case sensitive
    parameters.put(CASE_SENSITIVE_PARAM, new JSONObject()
        .put("type", "boolean")
        .put("description", "Case sensitivity"));

    // Optional: regexp
    parameters.put(REGEXP_PARAM, new JSONObject()
        .put("type", "boolean")
        .put("description", "Regular expressions support. The text to find will be treated as a Java regular expression pattern when this option is true"));

    // Optional: max number of match details
    parameters.put(MAX_MATCHES_PARAM, new JSONObject()
        .put("type", "integer")
        .put("description", "Maximum number of matches returned with details, from 0 to "
            + DEFAULT_MAX_MATCHES + ". Use 0 to get only the match counts.")
        .put("default", DEFAULT_MAX_MATCHES));

    // Mandatory: tool call explanation
    parameters.put("explanation", new JSONObject()
        .put("type", "string")
        .put("description", "One sentence explanation as to why this tool is being used, and how it contributes to the goal."));

    JSONObject functionParametersDef = new JSONObject();
    functionParametersDef.put("type", "object");
    functionParametersDef.put("properties", parameters);
    // Only the text and the explanation are required, and parameters not described here are
    // rejected by the schema.
    functionParametersDef.put("required", new JSONArray().put(TEXT_TO_FIND_PARAM).put("explanation"));
    functionParametersDef.put("additionalProperties", false);
    return functionParametersDef.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String executeFunction(String functionArguments, Map<String, Object> additionalProperties) 
      throws IllegalArgumentException, ExternalServiceException {
    // Parse arguments
    JSONObject args;
    try {
      // Null or empty arguments become an empty object, which then fails on the missing textToFind
      // rather than on parsing.
      args = (functionArguments != null && !functionArguments.isEmpty()) ? 
          new JSONObject(functionArguments) : new JSONObject();
    } catch (JSONException e) {
      throw new IllegalArgumentException("Invalid parameters: " + e.getMessage(), e);
    }
    
    String textToFind = getStringParam(args, TEXT_TO_FIND_PARAM);
    if (textToFind == null) {
      throw new IllegalArgumentException("The '" + TEXT_TO_FIND_PARAM + "' parameter is required.");
    }
    
    // Create search parameters
    boolean isRegexp = args.optBoolean(REGEXP_PARAM, false);
    if (isRegexp) {
      // Validate before the search, so an invalid pattern is reported clearly.
      validateRegex(textToFind);
    }
    String xpathExpression = getStringParam(args, XPATH_EXPRESSION_PARAM);
    // A whitespace-only expression is not validated but is passed on to the search unchanged.
    if (xpathExpression != null && !xpathExpression.trim().isEmpty()) {
      validateXPath(xpathExpression);
    }
    String fileFilter = getStringParam(args, INCLUDED_FILE_NAMES_PARAM);
    // Without a file name pattern, "*" includes every file name.
    SearchParams searchParams = new SearchParams(
        fileFilter != null ? fileFilter : "*",
        textToFind,
        xpathExpression,
        args.optBoolean(CASE_SENSITIVE_PARAM, false),
        isRegexp,
        MAX_SEARCH_MATCHES);
    
    // How many match details to return, at most DEFAULT_MAX_MATCHES.
    int requestedMaxMatches = args.optInt(MAX_MATCHES_PARAM, DEFAULT_MAX_MATCHES);
    if (requestedMaxMatches < 0) {
      throw new IllegalArgumentException("The '" + MAX_MATCHES_PARAM + "' parameter cannot be negative. Use 0 to get only the match counts.");
    }
    // Larger requests are capped, so 200 gives 50 details, while 0 returns only the counts.
    int maxMatches = Math.min(requestedMaxMatches, DEFAULT_MAX_MATCHES);

    // Folder paths are parsed before the search, so a malformed parameter fails before any file is
    // read.
    List<DocumentPositionedInfo> matches =
        searchDocuments(parseFolderPaths(args), searchParams, additionalProperties);

    JSONObject responseJson = buildResultJson(matches, maxMatches);
    return responseJson.toString();
  }

  /**
   * Checks that the given string is a valid regular expression.
   *
   * @param regex The regular expression to validate.
   *
   * @throws IllegalArgumentException If the regular expression is invalid.
   */
  private static void validateRegex(String regex) {
    try {
      Pattern.compile(regex);
    } catch (PatternSyntaxException e) {
      throw new IllegalArgumentException("Invalid regular expression in '" + TEXT_TO_FIND_PARAM +
          "': " + e.getDescription() +
          (e.getIndex() >= 0 ? " near index " + e.getIndex() : "") +
          ". Correct it, or set '" + REGEXP_PARAM + "' to false to search for the text as written.", e);
    }
  }

  /**
   * Checks that the given string is a valid XPath expression, without executing it. Failures
   * with the accepted Saxon error code are not reported.
   *
   * @param xpath The XPath expression to validate.
   *
   * @throws IllegalArgumentException If the XPath expression is invalid.
   */
  private static void validateXPath(String xpath) {
    try {
      XPathProcessor.compile(xpath, null, (SAXSource) null, 2, true);
    } catch (XPathProcessingException e) {
      // XPST0081 is the standard code for a namespace prefix that cannot be resolved. An
      // expression failing only with it is let through here; any other compile error rejects the
      // call.
      if (!hasErrorCode(e, XPATH_SYNTAX_ERROR_CODE)) {
        throw new IllegalArgumentException("Invalid XPath expression in '" + XPATH_EXPRESSION_PARAM +
            "': " + e.getMessage() +
            ". Correct it, or omit '" + XPATH_EXPRESSION_PARAM +
            "' to search the whole content of the files.", e);
      }
    }
  }

  /**
   * Checks whether the given exception was caused by a Saxon error with the given code.
   *
   * @param exception The exception to inspect.
   * @param errorCode The expected Saxon error code local name.
   *
   * @return <code>true</code> if the first Saxon error in the exception cause chain has the given code.
   */
  private static boolean hasErrorCode(XPathProcessingException exception, String errorCode) {
    for (Throwable cause = exception.getCause(); cause != null; cause = cause.getCause()) {
      // Only the first SaxonApiException in the chain is looked at; a later one with the accepted
      // code does not count.
      if (cause instanceof SaxonApiException) {
        QName qName = ((SaxonApiException) cause).getErrorCode();
        return qName != null && errorCode.equals(qName.getLocalName());
      }
    }
    return false;
  }

  /**
   * Reads a string parameter, treating a missing, JSON null or empty value as absent.
   *
   * @param args The arguments JSON object.
   * @param name The parameter name.
   *
   * @return The parameter value, or <code>null</code> if the parameter is absent.
   */
  private static String getStringParam(JSONObject args, String name) {
    // isNull is true for a missing key as well as a JSON null, and an empty string is also treated
    // as absent. An empty textToFind is therefore reported as missing.
    String value = args.isNull(name) ? null : args.optString(name, null);
    return value != null && !value.isEmpty() ? value : null;
  }

  /**
   * Reads the folder paths to search in.
   *
   * @param args The arguments JSON object.
   *
   * @return The folder paths, or an empty list to search in the whole project.
   *
   * @throws IllegalArgumentException If the 'folderPaths' parameter is not a list of folder paths.
   */
  private static List<String> parseFolderPaths(JSONObject args) {
    List<String> folderPaths = new ArrayList<>();
    Object pathsParam = args.isNull(FOLDER_PATHS_PARAM) ? null : args.opt(FOLDER_PATHS_PARAM);
    // A string that encodes a JSON array is unpacked first. "[\"a\",\"b\"]" gives two paths,
    // "docs" stays one path, and "[a" fails to parse and is kept as a single path.
    if (pathsParam instanceof String) {
      pathsParam = parseFolderPathsJson((String) pathsParam);
    }
    if (pathsParam instanceof String) {
      addFolderPath((String) pathsParam, folderPaths);
    } else if (pathsParam instanceof JSONArray) {
      for (Object path : (JSONArray) pathsParam) {
        if (path instanceof String) {
          addFolderPath((String) path, folderPaths);
        } else if (path != JSONObject.NULL) {
          throw new IllegalArgumentException(INVALID_FOLDER_PATHS_MESSAGE);
        }
      }
    } else if (pathsParam != null) {
      // A number, boolean or object given for the folders is rejected; a missing or null parameter
      // means the whole project.
      throw new IllegalArgumentException(INVALID_FOLDER_PATHS_MESSAGE);
    }
    return folderPaths;
  }

  /**
   * Parses the given string as JSON when it encodes an array, to handle clients that serialize a
   * JSON array argument as a JSON-encoded string.
   *
   * @param pathsText The folder paths argument as text.
   *
   * @return The parsed JSON array, or the given string if it does not encode an array.
   */
  private static Object parseFolderPathsJson(String pathsText) {
    Object folderPathsParam = pathsText;
    // Leading whitespace before the bracket is allowed.
    if (pathsText.trim().startsWith("[")) {
      try {
        folderPathsParam = new JSONArray(pathsText);
      } catch (JSONException ignore) {
        // not a valid JSON array
      }
    }
    return folderPathsParam;
  }

  /**
   * Adds a non-empty folder path to the list of folder paths.
   *
   * @param path The folder path.
   * @param folderPaths The list of folder paths to add to.
   */
  private static void addFolderPath(String path, List<String> folderPaths) {
    // Empty paths are dropped, so a list holding only empty strings searches the whole project.
    if (!path.isEmpty()) {
      folderPaths.add(path);
    }
  }

  /**
   * Searches the text for the given parameters in the given folders.
   *
   * @param folderPaths The folder paths to search in, relative to the project root directory or absolute
   * paths/URLs of project folders. Empty to search in the whole project.
   * @param searchParams The search parameters.
   * @param additionalProperties Additional properties, may contain a stop requested flag.
   *
   * @return The list of matches.
   *
   * @throws IllegalArgumentException If a folder path is invalid or points to a folder outside the project,
   * or the XPath expression is not valid.
   * @throws ExternalServiceException If the search cannot run or fails for another reason.
   */
  private List<DocumentPositionedInfo> searchDocuments(List<String> folderPaths, SearchParams searchParams,
      Map<String, Object> additionalProperties) throws ExternalServiceException {
    // A stop requested before the call prevents resolving folders and listing project files.
    checkStopRequested(additionalProperties);
    // So long searches can be aborted while they iterate the files
    BooleanSupplier stopRequested = () -> isStopRequested(additionalProperties);
    ProgressTrackerInterface progressTracker = FileIOUtil.createCancellableTracker(stopRequested);

    ProjectController2 projectManager = requireProjectManager(searchParams);
    // Folder paths are resolved and their access checked here, before any file is searched, so a
    // bad path fails the call without partial results. An empty list searches the whole project.
    Iterator<URL> urlIterator =
        folderPaths.isEmpty() ? runSearchGuarded(searchParams, () -> getProjectUrls(projectManager, progressTracker))
        : iterateFolderFiles(projectManager,
            resolveFolderFiles(projectManager, folderPaths, searchParams, additionalProperties), progressTracker);
    // Skip the files the AI may not access
    Predicate<String> urlFilter = createAccessPredicate(additionalProperties);

    MatchTracker matchTracker = new MatchTracker(ThrottledProgressReporter.fromActionContext(additionalProperties));
    List<DocumentPositionedInfo> matches = runSearchGuarded(searchParams,
        () -> runSearch(urlIterator, searchParams, matchTracker.countMatches(urlFilter), stopRequested,
            matchTracker::onFileSearched));
    // Checked again once the search returns, so a stop requested while it ran is acted on here as
    // well.
    checkStopRequested(additionalProperties);

    return matches;
  }

  /**
   * Returns all the files in the whole project.
   */
  private static Iterator<URL> getProjectUrls(ProjectController2 projectManager, ProgressTrackerInterface progressTracker) {
    // A null iterator means no project is loaded and is searched as an empty project.
    Iterator<URL> urls = projectManager.getDescendantResources(true, progressTracker);
    // Return the empty iterator if no project is loaded
    return urls != null ? urls : Collections.emptyIterator();
  }

  /**
   * Resolves the given folder paths to project folders.
   *
   * @param projectManager The project manager used to resolve the folders.
   * @param folderPaths The folder paths to resolve, relative to the project root directory or
   * absolute paths/URLs of project folders.
   * @param searchParams The search parameters, used to identify the search on errors.
   * @param additionalProperties Additional properties, used to check access to the folders.
   *
   * @return The resolved folders, nested ones removed.
   *
   * @throws IllegalArgumentException If a folder path is invalid, for example because it is not a
   * folder or points to a folder outside the project.
   * @throws ExternalServiceException If the folder cannot be resolved for another reason.
   */
  private List<File> resolveFolderFiles(ProjectController2 projectManager, List<String> folderPaths,
      SearchParams searchParams, Map<String, Object> additionalProperties) throws ExternalServiceException {
    FolderPathResolver folderPathResolver = new FolderPathResolver(projectManager);
    List<File> folders = new ArrayList<>();
    for (String folderPath : folderPaths) {
      folders.add(resolveFolder(folderPathResolver, folderPath, searchParams, additionalProperties));
    }
    // Folders inside other listed folders are dropped, so their files are not added again.
    return folderPathResolver.removeNestedFolders(folders);
  }

  /**
   * Returns the project manager.
   *
   * @param searchParams The search parameters.
   *
   * @return The project manager.
   *
   * @throws ExternalServiceException If no project manager is available, for example when the tool
   * runs outside the standalone application.
   */
  private ProjectController2 requireProjectManager(SearchParams searchParams) throws ExternalServiceException {
    ProjectController2 projectManager = getProjectManager();
    if (projectManager == null) {
      throw new ExternalServiceException(STANDALONE_ONLY_MESSAGE, false);
    }
    return projectManager;
  }

  /**
   * Creates a predicate that lets all project files pass, except the ones excluded by the access
   * restrictions or the AI ignore file.
   * 
   * @param additionalProperties Additional properties used for the access checks.
   * 
   * @return The access predicate.
   */
  private Predicate<String> createAccessPredicate(Map<String, Object> additionalProperties) {
    // Cache the decisions per URL
    Map<String, Boolean> accessAllowed = new HashMap<>();
    return url ->
        accessAllowed.computeIfAbsent(
            url,
            u -> isDocumentAccessAllowed(u, additionalProperties) && !isIgnoredFromAiIgnoreFile(u, additionalProperties));
  }

  /**
   * Searches the text in the given URLs.
   */
  List<DocumentPositionedInfo> runSearch(Iterator<URL> urls, SearchParams searchParams, Predicate<String> urlFilter,
      BooleanSupplier stopRequested, Consumer<URL> onFileSearched) throws IOException {
    return UrlSearcher.findInUrlsFiltered(urls, searchParams, urlFilter, stopRequested, onFileSearched);
  }

  /**
   * Resolves a folder path to a project folder.
   *
   * @param folderPathResolver The folder resolver.
   * @param folderPath The folder path to resolve, relative to the project root directory or an absolute
   * path/URL of a project folder.
   * @param searchParams The search parameters, used to identify the search in the error message.
   * @param additionalProperties Additional properties, used to check access to the folder.
   *
   * @return The resolved folder.
   *
   * @throws IllegalArgumentException If the folder path is relative and does not resolve to a project
   * folder, or if it points outside the project.
   * @throws ExternalServiceException If the folder cannot be resolved for another reason.
   */
  private File resolveFolder(FolderPathResolver folderPathResolver, String folderPath,
      SearchParams searchParams, Map<String, Object> additionalProperties) throws ExternalServiceException {
    // Resolution failures other than invalid arguments are reported as service failures naming the
    // searched text.
    File folder = runSearchGuarded(searchParams, () -> folderPathResolver.resolveFolder(folderPath));
    try {
      // Access to each requested folder is checked on its URL form before searching. A folder that
      // cannot be turned into a URL is reported as an invalid path.
      checkDocumentAccessPermissions(URLUtil.correct(folder).toExternalForm(), additionalProperties);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid folder path: " + folderPath, e);
    }
    return folder;
  }

  /**
   * Iterates the files in the given folders.
   *
   * @return The iterator over the files in the folders.
   */
  private static Iterator<URL> iterateFolderFiles(ProjectController2 projectManager, List<File> folderFiles,
      ProgressTrackerInterface progressTracker) {
    // Iterators.transform is lazy, so a folder's files are listed only once the previous folder's
    // files are used up. The folders are searched in the order given, and a search that reaches
    // its match limit never lists the later folders.
    return Iterators.concat(Iterators.transform(folderFiles.iterator(), folderFile -> {
      // A folder without a file iterator adds nothing to the search.
      Iterator<URL> urlIterator = projectManager.getFolderResources(folderFile, ProjectFileFilter.DEFAULT, true, progressTracker);
      // Return the empty iterator if no files are available
      return urlIterator != null ? urlIterator : Collections.emptyIterator();
    }));
  }

  /**
   * Returns the current project manager, if any.
   * 
   * @return The project manager, or <code>null</code> if no project is loaded or this is not an Oxygen standalone
   * application.
   */
  ProjectController2 getProjectManager() {
    Application application = Application.getInstance();
    ProjectController2 projectManager = null;
    // Outside the standalone application, or when the project panel cannot be reached, there is no
    // project manager and the tool reports itself as disabled.
    if (application instanceof StandaloneApplication) {
      try {
        projectManager = ((StandaloneApplication) application).getWorkspaceController().getProjectPanel()
            .getProjectController();
      } catch (RuntimeException e) {
        // No project available
        LOG.debug(e.getMessage(), e);
      }
    }
    return projectManager;
  }

  /**
   * Runs the given action, reporting its I/O and runtime failures as an ExternalServiceException.
   * Illegal argument failures are passed on unchanged.
   */
  private static <T> T runSearchGuarded(SearchParams searchParams,
      ThrowingSupplier<T> searchAction) throws ExternalServiceException {
    try {
      return searchAction.get();
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (IOException | RuntimeException e) {
      throw new ExternalServiceException(
          "Could not search for text: " + searchParams.getSearchString() + " Reason: "
              + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()),
          e, false);
    }
  }

  /**
   * Builds the JSON response with the total match count, per-file match counts and the details
   * of the first maxMatches matches.
   */
  static JSONObject buildResultJson(List<DocumentPositionedInfo> matches, int maxMatches) {
    // Keyed by system ID; insertion order keeps the order in which files were first matched.
    Map<String, MatchCounts> resultsPerFile = new LinkedHashMap<>();
    int totalMatchesCount = 0;
    int returnedMatchesCount = 0;

    if (matches != null) {
      for (DocumentPositionedInfo match : matches) {
        MatchCounts counts = resultsPerFile.computeIfAbsent(match.getSystemID(), s -> new MatchCounts());
        counts.matchCount++;
        // Details go to the first maxMatches matches overall, in search order, not to the first
        // few of each file. With maxMatches 50 and files of 30, 40 and 10 matches, they get 30, 20
        // and 0 details.
        if (totalMatchesCount < maxMatches) {
          counts.matches.put(matchToJson(match));
          returnedMatchesCount++;
        }
        totalMatchesCount++;
      }
    }

    JSONObject resultsPerFileJson = new JSONObject();
    for (Map.Entry<String, MatchCounts> fileResult : sortFilesByMatchCount(resultsPerFile)) {
      resultsPerFileJson.put(fileResult.getKey(), fileResult.getValue().toJson());
    }
    JSONObject resultJson = new JSONObject()
        .put("totalMatchesCount", totalMatchesCount)
        .put("returnedMatchesCount", returnedMatchesCount);

    // The search stops collecting at MAX_SEARCH_MATCHES, so reaching it means the results may be
    // partial. A search with exactly 5000 matches is flagged too.
    if (totalMatchesCount >= MAX_SEARCH_MATCHES) {
      resultJson.put("limitReached", true);
    }
    if (resultsPerFile.size() > MAX_FILES_LISTED) {
      resultJson.put("filesWithMatchesCount", resultsPerFile.size());
      resultJson.put("fileListCut", true);
    }
    resultJson.put("resultsPerFile", resultsPerFileJson);
    return resultJson;
  }

  /**
   * Sorts the files to list by most interesting first, cutting the list to the first
   * MAX_FILES_LISTED entries.
   *
   * @param resultsPerFile The per-file match counts.
   *
   * @return The entries to include in the result JSON, in listing order.
   */
  private static List<Map.Entry<String, MatchCounts>> sortFilesByMatchCount(
      Map<String, MatchCounts> resultsPerFile) {
    // At or under the limit, the files keep the order in which they were found.
    if (resultsPerFile.size() <= MAX_FILES_LISTED) {
      // Not cut, LinkedHashMap already keeps a stable file order
      return new ArrayList<>(resultsPerFile.entrySet());
    }
    List<Map.Entry<String, MatchCounts>> fileEntries = new ArrayList<>(resultsPerFile.entrySet());
    // Files with match details first, then the ones with most matches. Stable sorts keep
    // the file discovery order as a tie breaker, as the result LinkedHashMap does.
    fileEntries.sort(Comparator
        .comparing((Map.Entry<String, MatchCounts> e) -> !e.getValue().hasMatches())
        .thenComparing(e -> e.getValue().matchCount, Comparator.reverseOrder()));
    // Drop the least interesting files, they stay counted by filesWithMatchesCount
    return fileEntries.subList(0, MAX_FILES_LISTED);
  }

  /**
   * Builds the JSON representation of a match.
   */
  private static JSONObject matchToJson(DocumentPositionedInfo match) {
    JSONObject matchJson = new JSONObject();
    String contentAroundMatch = match.getMessage();
    int matchOffset = match.getMessageHighlightOffset();
    // The matched text is added only when the highlighted range lies within the message. A null
    // message leaves contentAroundMatch out, since org.json removes a key set to null.
    if (contentAroundMatch != null
        && matchOffset >= 0
        && matchOffset + match.getLength() <= contentAroundMatch.length()) {
      // Only when the highlighted range lies within the message
      matchJson.put("match", contentAroundMatch.substring(matchOffset, matchOffset + match.getLength()));
    }
    matchJson.put("contentAroundMatch", contentAroundMatch);
    matchJson.put("line", match.getLine());
    matchJson.put("column", match.getColumn());
    matchJson.put("length", match.getLength());
    return matchJson;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEnabled() {
    PluginWorkspace workspace = PluginWorkspaceProvider.getPluginWorkspace();
    // This tool needs the standalone application to search the project, so it is disabled when
    // there is no project manager.
    return workspace != null
        && getProjectManager() != null
        && isOptionEnabled(workspace, ENABLE_RAG_OPTION)
        && isOptionEnabled(workspace, ENABLE_PROJECT_RAG_CHAT_OPTION)
        // Disabled while an editor shows a document that is not a local file
        && !isNonFileEditor(workspace.getCurrentEditorAccess(0))
        && !isNonFileEditor(workspace.getCurrentEditorAccess(1));
  }

  /**
   * Checks whether the document opened in the given editor comes from a non-file location.
   *
   * @param editor The editor to check, can be <code>null</code>.
   *
   * @return <code>true</code> if the editor document is not a local file.
   */
  private static boolean isNonFileEditor(WSEditor editor) {
    URL editorLocation = editor != null ? editor.getEditorLocation() : null;
    return editorLocation != null && !"file".equals(editorLocation.getProtocol());
  }

  /**
   * <p>Tells if the RAG option, identified by the given key, is enabled in the given plugin workspace.</p>
   *
   * <p>Use the convention that if the option does not exist the feature is enabled by default.</p>
   *
   * @param pluginWorkspace The plugin workspace to check on. Can be <code>null</code>.
   * @param optionKey       The option key to check. Must not be <code>null</code>.
   *
   * @return <code>true</code> if the given plugin workspace is <code>null</code>, or there is no RAG option stored
   *     yet, or if it is enabled. <code>false</code> if it is disabled.
   */
  private static boolean isOptionEnabled(PluginWorkspace pluginWorkspace, String optionKey) {
    WSOptionsStorage optionStorage = pluginWorkspace != null ? pluginWorkspace.getOptionsStorage() : null;
    // A missing option or storage means enabled. Any stored value other than "true", ignoring
    // case, means disabled.
    return optionStorage == null || Boolean.parseBoolean(optionStorage.getOption(optionKey, Boolean.TRUE.toString()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isSafe(String functionArguments) {
    // Safe unless the user asked for confirmation before running the RAG tools
    PluginWorkspace pluginWorkspace = PluginWorkspaceProvider.getPluginWorkspace();
    // With no stored option, confirmation is on, so this returns false and the user is asked
    // before each run.
    return !isOptionEnabled(pluginWorkspace, ASK_CONFIRMATION_RAG_OPTION);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getUnsafeToolMessage(String functionArguments) {
    return MESSAGES.getString("Grep_Project_Ai_Tool_Unsafe_Message");
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public boolean canRunInBackground() {
    return true;
  }

  /**
   * Counts and details of the matches in a file.
   */
  private static class MatchCounts {

    /**
     * The total match count in the file.
     */
    private int matchCount;

    /**
     * The details of the returned matches in the file.
     */
    private final JSONArray matches = new JSONArray();

    /**
     * @return <code>true</code> if the match details were returned for this file.
     */
    boolean hasMatches() {
      // True only for files that received at least one detail before maxMatches was used up.
      return !matches.isEmpty();
    }

    /**
     * Builds the JSON representation of the per-file result.
     */
    JSONObject toJson() {
      JSONObject fileJson = new JSONObject()
          .put("totalMatchesCount", matchCount);
      // Files that got no details list only their total count.
      if (hasMatches()) {
        fileJson.put("returnedMatchesCount", matches.length());
        fileJson.put("matches", matches);
      }
      return fileJson;
    }
  }

  /**
   * Supplies a value and may throw exceptions.
   *
   * @param <T> The type of the value.
   */
  @FunctionalInterface
  private interface ThrowingSupplier<T> {
    /**
     * Only IOException is declared; runtime failures pass through unchecked for runSearchGuarded
     * to wrap.
     */
    T get() throws IOException;
  }

  /**
   * Tracks search progress and reports it through a throttled reporter.
   */
  private static final class MatchTracker {

    /**
     * Throttles the progress reports.
     */
    private final ThrottledProgressReporter reporter;

    /**
     * Files seen so far during the search.
     */
    private final AtomicInteger filesSearched = new AtomicInteger();

    /**
     * Matches found so far during the search.
     */
    private final AtomicInteger matchesFound = new AtomicInteger();

    MatchTracker(ThrottledProgressReporter reporter) {
      this.reporter = reporter;
    }

    /**
     * Counts the next file and reports the progress, throttled.
     *
     * @param ignoredUrl The file being searched.
     */
    void onFileSearched(URL ignoredUrl) {
      // getAndIncrement returns the count before this file, so the third call reports "Files
      // searched: 2". The first call reports nothing.
      int searchedSoFar = filesSearched.getAndIncrement();
      // Report from the second file on
      if (searchedSoFar > 0) {
        // The match count is read when the reporter builds the message, not when the file is
        // counted.
        reporter.report(() -> "Files searched: " + searchedSoFar + ", matches found: " + matchesFound.get());
      }
    }

    /**
     * @param urlFilter The URL filter used for the search.
     *
     * @return The given filter also counting the matches it passes.
     */
    Predicate<String> countMatches(Predicate<String> urlFilter) {
      // matchesFound grows each time the filter accepts a URL, so the progress figure depends on
      // how often the searcher calls the filter.
      return url -> {
        boolean accepted = urlFilter.test(url);
        if (accepted) {
          matchesFound.incrementAndGet();
        }
        return accepted;
      };
    }
  }
}
