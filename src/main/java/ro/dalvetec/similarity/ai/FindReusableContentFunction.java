package ro.dalvetec.similarity.ai;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.mapeditor.DitaMapEditor;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.plugin.ai.ExternalAIFunction;
import ro.dalvetec.exml.plugin.ai.ExternalServiceException;
import ro.dalvetec.exml.project.ProjectController;
import ro.dalvetec.exml.project.ProjectController2;
import ro.dalvetec.exml.StandaloneApplication;
import ro.dalvetec.exml.workspace.ai.ThrottledProgressReporter;
import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.io.FileIOUtil;
import ro.dalvetec.similarity.files.FileCollector;
import ro.dalvetec.similarity.reusable.element.ReusableElement;
import ro.dalvetec.similarity.reusable.replaceblecontent.ReusableElementsFinderSettings;
import ro.dalvetec.similarity.reusable.replaceblecontent.ProgressListener;
import ro.dalvetec.similarity.reusable.replaceblecontent.ReusableElementsFinder;
import ro.dalvetec.similarity.reusable.replaceblecontent.SimilarGroup;
import ro.dalvetec.similarity.reusable.replaceblecontent.SimilarElement;
import ro.dalvetec.similarity.reusable.ui.ReusableFinder;

/**
 * AI function that finds groups of possibly reusable elements, that is
 * elements with similar text content.
 */
public class FindReusableContentFunction implements ExternalAIFunction {

  private static final Translator translator = I18nManager.getTranslator();

  /**
   * Discrete similarity thresholds exposed to the AI agent. Any different
   * value is rejected.
   */
  private static final double[] SIMILARITY_THRESHOLDS = new double[] {100, 95, 90, 80};

  /**
   * Default maximum number of groups returned when the caller does not
   * specify a value.
   */
  private static final int DEFAULT_MAX_GROUPS = 10;

  /**
   * Default threshold used for the computation and presentation of results
   */
  private static final double DEFAULT_SIMILARITY_THRESHOLD = 100;

  @Override
  public String getName() {
    return "find_possible_reusable_content";
  }

  @Override
  public String getDescription() {
    return "Get a list of groups of possible reusable elements (elements with similar text content)";
  }

  @Override
  public String getUIDescription() {
    return translator.getString("Find_Reusable_Button");
  }

  @Override
  public String getCategory() {
    return "Analyze";
  }

  public String getButtonLabel() {
    return getUIDescription();
  }

  @Override
  public String getParameterDescriptions() {
    JSONObject params = new JSONObject();

    params.put("elements_to_search", new JSONObject()
        .put("type", "string")
        .put("description",
            "Space-separated list of XML/HTML tag names to search for reusable content."
                + " Defaults to: title p para li div note section shortdesc pre codeblock programlisting"));

    params.put("search_folder", new JSONObject()
        .put("type", "string")
        .put("description",
            "URL or absolute path of the project, folder, or single file to search "
                + "for reusable content. It is recommanded to use absolute paths if "
                + "the resource is locally stored. A local folder is scanned recursively; "
                + "a remote URL (e.g. a file hosted on a CMS) is treated "
                + "as a single file, not a folder. Defaults "
                + "to the currently opened project when omitted; if no project is "
                + "open (or the project is not locally stored, e.g. when working "
                + "against a CMS) and a DITA map is open in the DITA Maps Manager, "
                + "defaults instead to the entire hierarchy of resources referenced "
                + "by that map."));

    params.put("context_resources_urls", new JSONObject()
        .put("type", "array")
        .put("items", new JSONObject().put("type", "string"))
        .put("description",
            "URLs of the editors/files to restrict results to. "
                + "When provided, only groups that have at least one occurrence in one of "
                + "these resources are returned. When omitted, groups are not restricted "
                + "to any particular resource."));

    params.put("ignore_stop_words", new JSONObject()
        .put("type", "boolean")
        .put("description",
            "When true, common stop words are stripped before comparing content.")
        .put("default", false));

    // The threshold parameter is advertised only when the feature is enabled, matching how
    // executeFunction reads it.
    if (FeatureSettings.getInstance().isSimilarityThresholdEnabled()) {
    params.put("minimum_similarity_threshold", new JSONObject()
        .put("type", "number")
        .put("enum", new JSONArray(Arrays.asList(
            SIMILARITY_THRESHOLDS[0], SIMILARITY_THRESHOLDS[1],
            SIMILARITY_THRESHOLDS[2], SIMILARITY_THRESHOLDS[3])))
        .put("description",
            "Minimum similarity percentage two elements must share to be grouped "
                + "together. Must be one of the fixed values 100, 95, 90 or 80. "
                + "Lower thresholds require comparing far more candidate pairs and take "
                + "significantly longer to compute: on a project with a few thousand sizeable "
                + "files and a lot of content to search, thresholds below 90 can take "
                + "10-30 minutes. Prefer 100 or 95 unless the user specifically asks for a "
                + "looser match, or warn them about the expected wait before using a lower "
                + "threshold.")
        .put("default", DEFAULT_SIMILARITY_THRESHOLD));
    }

    params.put("max_number_of_groups", new JSONObject()
        .put("type", "integer")
        .put("description", "Maximum number of reusable-content groups to return.")
        .put("default", DEFAULT_MAX_GROUPS));

    params.put("explanation", new JSONObject()
        .put("type", "string")
        .put("description",
            "One sentence, addressed to the user, explaining why you are calling this "
                + "tool now and how you chose the other parameter values (e.g. why this "
                + "search_folder, threshold or elements list). This is shown to the user; "
                + "it is not used by the tool itself."));

    JSONObject schema = new JSONObject();
    schema.put("type", "object");
    schema.put("properties", params);
    // Only explanation is required. Every other key is read with a default in executeFunction.
    schema.put("required", new JSONArray().put("explanation"));
    schema.put("additionalProperties", false);

    return schema.toString();
  }

  @Override
  public String executeFunction(String argumentsJSON, Map<String, Object> contextMap)
      throws IllegalArgumentException, ExternalServiceException {

    JSONObject params;
    try {
      // A null or empty argument string is treated as an empty object, so every parameter takes
      // its default.
      params = (argumentsJSON != null && !argumentsJSON.isEmpty())
          ? new JSONObject(argumentsJSON)
          : new JSONObject();
    } catch (JSONException e) {
      throw new IllegalArgumentException("Invalid parameters: " + e.getMessage(), e);
    }

    String elementsToSearch = params.optString("elements_to_search", null);
    String searchFolder = params.optString("search_folder", null);
    List<URL> contextUrls = parseContextUrls(params.optJSONArray("context_resources_urls"), contextMap);
    // Sibling elements are treated as overlapping only when the results are restricted to context
    // resources.
    boolean treatSiblingElementsAsOverlapping = !contextUrls.isEmpty();
    boolean ignoreStopWords = params.optBoolean("ignore_stop_words", false);

    double minSimilarityThreshold = DEFAULT_SIMILARITY_THRESHOLD;
    // When the feature is off, any supplied threshold is ignored and the default of 100 is used.
    if (FeatureSettings.getInstance().isSimilarityThresholdEnabled()) {
      minSimilarityThreshold = params.optDouble("minimum_similarity_threshold",
          DEFAULT_SIMILARITY_THRESHOLD);
    }
    // Exact double comparison: 95 or 95.0 passes, while 95.5 or 85 is rejected.
    if (!isAllowedThreshold(minSimilarityThreshold)) {
      throw new IllegalArgumentException("'minimum_similarity_threshold' must be one of "
          + Arrays.toString(SIMILARITY_THRESHOLDS) + ", but was: " + minSimilarityThreshold);
    }
    // Zero is allowed. It returns an empty groups list, while totalGroupsFound still reports the
    // full count.
    int maxNumberOfGroups = params.optInt("max_number_of_groups", DEFAULT_MAX_GROUPS);
    if (maxNumberOfGroups < 0) {
      throw new IllegalArgumentException("'max_number_of_groups' cannot be negative.");
    }

    // Checked before the potentially long URL collection, so a stop that was already requested
    // ends the call early.
    checkStopRequested(contextMap);

    List<URL> searchUrls = collectSearchUrls(
        searchFolder, getWorkspaceController(), contextMap);
    ReusableElementsFinderSettings settings = new ReusableElementsFinderSettings(elementsToSearch,
        treatSiblingElementsAsOverlapping, ignoreStopWords, minSimilarityThreshold, null);
    ReusableElementsFinder finder = new ReusableElementsFinder(settings);
    // The finder polls the same stop flag during the search.
    finder.setStopCondition(() -> isStopRequested(contextMap));
    ThrottledProgressReporter progress = ThrottledProgressReporter.fromActionContext(contextMap);
    finder.setProgressListener(createProgressListener(progress::report));
    // No per-URL work is needed here beyond what the finder does.
    ReusableFinder.searchUrls(searchUrls,
        settings.getElementNamesToReuse(),
        url -> {},
        finder);
    // Checked again after the search, so a stop requested during it skips ranking and result
    // building.
    checkStopRequested(contextMap);
    List<SimilarGroup> groups = ReusableFinder.rankElements(finder, contextUrls);
    // For 25 groups and a limit of 10, the first 10 ranked groups are returned and 25 is reported
    // as the total.
    List<SimilarGroup> result = maxNumberOfGroups < groups.size()
        ? groups.subList(0, maxNumberOfGroups) : groups;

    return buildResultJson(finder, groups.size(), result).toString();
  }

  /**
   * Builds a {@link ProgressListener} that forwards each pipeline phase as
   * a user-visible status message.
   *
   * @param messageSink receives the status text to display.
   * @return the progress listener that converts pipeline progress to messages.
   */
  static ProgressListener createProgressListener(Consumer<Supplier<String>> messageSink) {
    // Each message is passed as a Supplier, so the text is built only if the sink evaluates it.
    return new ProgressListener() {
      @Override
      public void onFilesRead(int filesRead, int filesTotal) {
        messageSink.accept(() -> "Files read: " + filesRead + " of " + filesTotal);
      }

      @Override
      public void onElementsPrepared(int elementsPrepared, int elementsTotal) {
        messageSink.accept(() -> "Elements prepared: " + elementsPrepared + " of " + elementsTotal);
      }

      @Override
      public void onElementsCompared(int comparedElements, int elementsToCompare) {
        messageSink.accept(() -> "Elements compared: " + comparedElements
            + " of " + elementsToCompare);
      }
    };
  }

  /**
   * Checks whether the given threshold is one of the allowed discrete values.
   */
  private static boolean isAllowedThreshold(double threshold) {
    // The allowed values are 100, 95, 90 and 80.
    for (double allowed : SIMILARITY_THRESHOLDS) {
      if (allowed == threshold) {
        return true;
      }
    }
    return false;
  }

  private ProjectController getWorkspaceController() throws ExternalServiceException {
    Application application = Application.getInstance();
    // Only the standalone application provides the workspace controller needed to find the project
    // and the open map.
    if (!(application instanceof StandaloneApplication)) {
      throw new ExternalServiceException(
          "The reusable content finder is only available in the standalone application.", false);
    }
    return ((StandaloneApplication) application).getWorkspaceController();
  }

  /**
   * Collects the URLs of the content scanned for reusable elements.
   *
   * <ul>
   *   <li>An explicit {@code search_folder} scans that folder or one file.</li>
   *   <li>Without an explicit folder, the resources of the open project are used,
   *       unless the map open in the DITA Maps Manager is virtual (for example when
   *       working against a CMS).</li>
   *   <li>If no project is open, or the map open in the DITA Maps Manager is
   *       virtual, the URLs of the open editors are used.</li>
   * </ul>
   *
   * @throws ExternalServiceException If the analyzed content cannot be accessed.
   * @throws IllegalArgumentException If no project and no DITA map are open.
   */
  private List<URL> collectSearchUrls(String searchFolder,
                                      ProjectController workspace,
                                      Map<String, Object> contextMap)
      throws ExternalServiceException {
    // A non-empty search_folder takes precedence over the project and any open map.
    if (searchFolder != null && !searchFolder.isEmpty()) {
      return collectUrlsFromFolder(searchFolder, contextMap);
    }

    boolean projectOpen = hasProjectResources(workspace);
    // A DITA map open in the DITA Maps Manager whose URL cannot be turned into a
    // local file is a virtual (CMS) resource.
    URL activeMapUrl = getActiveEditorUrl(workspace);
    // A map whose URL has no canonical local file counts as virtual.
    boolean activeMapVirtual = activeMapUrl != null
        && URLUtil.getCanonicalFileFromFileUrl(activeMapUrl) == null;
    // With a DITA map open and either no project or a virtual map, the URLs of the open editors
    // are scanned.
    if (activeMapUrl != null && (!projectOpen || activeMapVirtual)) {
      return filterAccessibleUrls(collectProjectUrls(workspace), contextMap);
    }
    // With no project and no open map, the caller must supply search_folder.
    if (!projectOpen) {
      throw new IllegalArgumentException("No project is currently open and no DITA map "
          + "is open in the DITA Maps Manager; the 'search_folder' parameter is required.");
    }

    // Otherwise the resources listed by the open project are scanned. Both branches drop URLs that
    // fail the AI access checks.
    return filterAccessibleUrls(collectMapResourceUrls(workspace, contextMap), contextMap);
  }

  /**
   * Collects eligible URLs for a directly supplied absolute path or URL.
   */
  private List<URL> collectUrlsFromFolder(String searchFolder, Map<String, Object> contextMap)
      throws ExternalServiceException {
    URL rootUrl;
    try {
      // Tries the text as a URL first. A malformed URL is then retried as a file path, e.g. an
      // absolute path with no scheme. Only a failure of that second conversion is reported as an
      // invalid parameter.
      try {
        rootUrl = URLUtil.correct(new URL(searchFolder));
      } catch (MalformedURLException ignored) {
        rootUrl = URLUtil.correct(new File(searchFolder));
      }
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Invalid 'search_folder' parameter: " + searchFolder, e);
    }
    // The root goes through the check methods. Files found under a local folder are instead
    // filtered one by one and dropped silently.
    checkDocumentAccessPermissions(rootUrl.toExternalForm(), contextMap);
    checkNotIgnoredFromAiIgnoreFile(rootUrl.toExternalForm(), contextMap);

    // A null file means the URL is not local. It is treated as a single file, not a folder.
    File rootDirectory = URLUtil.getCanonicalFileFromFileUrl(rootUrl);
    if (rootDirectory != null) {
      if (!rootDirectory.exists()) {
        throw new IllegalArgumentException(
            "'search_folder' does not point to an existing file or folder: " + searchFolder);
      }
      return filterAccessibleUrls(collectUrlsFromFiles(FileCollector.listFiles(rootDirectory)), contextMap);
    }
    List<URL> result = new ArrayList<>();
    // A remote URL is kept only if it is eligible, so the result can be empty.
    ReusableFinder.addIfEligible(rootUrl, result);
    return result;
  }

  /**
   * Returns only URLs that satisfy the same AI access restrictions as other tools.
   */
  private List<URL> filterAccessibleUrls(List<URL> urls, Map<String, Object> contextMap) {
    // Keeps the original order and drops disallowed or ignored URLs without failing.
    List<URL> allowed = new ArrayList<>(urls.size());
    for (URL url : urls) {
      String documentUrl = url.toExternalForm();
      if (isDocumentAccessAllowed(documentUrl, contextMap)
          && !isIgnoredFromAiIgnoreFile(documentUrl, contextMap)) {
        allowed.add(url);
      }
    }
    return allowed;
  }

  /**
   * Converts directly enumerated folder files to eligible URLs.
   */
  private List<URL> collectUrlsFromFiles(List<File> files) throws ExternalServiceException {
    List<URL> result = new ArrayList<>(files.size());
    try {
      for (File file : files) {
        // A single malformed file URL aborts the whole collection.
        ReusableFinder.addIfEligible(URLUtil.correct(file), result);
      }
    } catch (MalformedURLException e) {
      throw new ExternalServiceException("Failed to analyze the project content.", e, false);
    }
    return result;
  }

  /**
   * Returns the URL of the map that is currently open in the DITA Maps Manager,
   * or {@code null} when none is open.
   */
  private URL getActiveEditorUrl(ProjectController workspace) {
    MapEditorView mapManager = workspace.getMapEditorView();
    if (mapManager == null) {
      return null;
    }
    BaseEditor selectedEditor = mapManager.getSelectedEditor();
    // Only a DITA map editor counts. Any other selected editor gives null.
    return selectedEditor instanceof DitaMapEditor ? selectedEditor.getEditorLocation() : null;
  }

  /**
   * Checks if a project is open on the workspace.
   *
   * @return {@code true} when a project is open.
   */
  private boolean hasProjectResources(ProjectController workspace) {
    ProjectController2 project = workspace.getProjectManager().getProject();
    // A project without a location counts as not open.
    return project != null && project.getLocation() != null;
  }

  /**
   * Collects the eligible resources listed by the open project. The caller has
   * already verified that a project is open.
   */
  private List<URL> collectMapResourceUrls(ProjectController workspace,
                                           Map<String, Object> contextMap) {
    ProjectController2 project = workspace.getProjectManager().getProject();
    List<URL> resources = new ArrayList<>();
    // Returns an empty list if the project was closed after the caller's check.
    if (project != null) {
      Iterator<URL> iter = project.listResources(
          true,
          FileIOUtil.cancelWhen(() -> isStopRequested(contextMap)));
      // A null iterator yields an empty list.
      if (iter != null) {
        iter.forEachRemaining((url) -> ReusableFinder.addIfEligible(url, resources));
      }
    }
    return resources;
  }

  /**
   * Collects the URLs of the currently open editors.
   */
  private List<URL> collectProjectUrls(ProjectController workspace) {
    Set<URL> openEditorUrls = workspace.getEditorUrls(true, false);
    List<URL> urls = new ArrayList<>();
    for (URL url : openEditorUrls) {
      ReusableFinder.addIfEligible(url, urls);
    }
    return urls;
  }

  /**
   * Parses and corrects the context resource URLs supplied by the AI agent.
   *
   * @throws IllegalArgumentException If the parameter shape or a URL is invalid.
   */
  private List<URL> parseContextUrls(JSONArray contextUrlsArray,
                                     Map<String, Object> contextMap)
      throws ExternalServiceException {
    // A null or empty array means no restriction. It also leaves sibling overlap off in
    // executeFunction.
    if (contextUrlsArray == null || contextUrlsArray.isEmpty()) {
      return Collections.emptyList();
    }
    List<URL> urls = new ArrayList<>();
    for (int i = 0; i < contextUrlsArray.length(); i++) {
      String urlString;
      try {
        // getString fails on an entry that is not a string. This is reported as a wrong parameter
        // shape.
        urlString = contextUrlsArray.getString(i);
      } catch (JSONException e) {
        throw new IllegalArgumentException(
            "Invalid 'context_resources_urls' parameter: expected an array of URL strings.", e);
      }
      try {
        // Unlike search_folder, context entries must be well-formed URLs and are not retried as
        // file paths. Each one must pass the same access and ignore-file checks as the search
        // root.
        URL url = URLUtil.correct(new URL(urlString));
        checkDocumentAccessPermissions(url.toExternalForm(), contextMap);
        checkNotIgnoredFromAiIgnoreFile(url.toExternalForm(), contextMap);
        urls.add(url);
      } catch (MalformedURLException e) {
        throw new IllegalArgumentException(
            "Invalid URL in 'context_resources_urls': " + urlString, e);
      }
    }
    return urls;
  }

  /**
   * Converts the ranked groups into the JSON structure returned to the AI agent.
   *
   * @param finder The finder that performed the search (used to list group members).
   * @param totalGroups The number of groups found before capping.
   * @param groups The ranked groups to include.
   */
  private JSONObject buildResultJson(ReusableElementsFinder finder,
                                     int totalGroups,
                                     List<SimilarGroup> groups) {
    JSONArray groupsArray = new JSONArray();
    for (SimilarGroup group : groups) {
      ReusableElement representative = group.getElement();
      List<SimilarElement> members = new ArrayList<>(
          finder.getGroupsByKey().get(representative.getDisplayText()));
      // The most similar members come first.
      members.sort(Comparator.comparingDouble(SimilarElement::getSimilarity).reversed());
      JSONArray elementsArray = new JSONArray();
      for (SimilarElement member : members) {
        elementsArray.put(buildElementJson(member));
      }
      JSONObject groupJson = new JSONObject();
      // The minimum similarity percentage between the group's elements
      groupJson.put("minimumSimilarityPercent", group.getSimilarity() * 100);
      // The count of members listed for the group, representative lookup included.
      groupJson.put("occurrenceCount", members.size());
      groupJson.put("elements", elementsArray);
      groupsArray.put(groupJson);
    }
    JSONObject result = new JSONObject();
    result.put("totalGroupsFound", totalGroups);
    result.put("groups", groupsArray);
    return result;
  }

  /**
   * Converts a single group member to its JSON representation.
   */
  private JSONObject buildElementJson(SimilarElement member) {
    ReusableElement element = member.getElement();
    URL sourceUrl = element.getSourceUrl();
    JSONObject json = new JSONObject();
    json.put("elementName", element.getElementName());
    json.put("elementContent", element.getText());
    // A missing source URL is written as JSON null, so every element has the same keys.
    json.put("fileUrl", sourceUrl != null ? sourceUrl.toExternalForm() : JSONObject.NULL);
    json.put("line", element.getLine());
    json.put("column", element.getColumn());
    // How similar the group representative is to this element
    json.put("similarityToRepresentativePercent", member.getSimilarity() * 100);
    return json;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isSafe(String argumentsJSON) {
    return true;
  }

  @Override
  public String getUnsafeToolMessage(String argumentsJSON) {
    return translator.getString("Find_Reusable_Content_Ai_Tool_Unsafe_Message");
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public boolean canRunInBackground() {
    return true;
  }
}
