package ro.dalvetec.exml.profiling;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ecss.conditions.AuthorDocumentProfilingContext;
import ro.dalvetec.ecss.conditions.ConditionSetDescriptions;
import ro.dalvetec.ecss.conditions.ProfileConditionInfoPO;
import ro.dalvetec.ecss.conditions.ProfileConditionValuePO;
import ro.dalvetec.ecss.conditions.ProfileConditionsSetInfoPO;
import ro.dalvetec.ecss.conditions.ProfilingConditionsUtil;
import ro.dalvetec.ecss.conditions.ProfilingDocumentContext;
import ro.dalvetec.ecss.conditions.display.ProfilingDisplayManager;
import ro.dalvetec.ecss.conditions.display.ProfilingDisplayState;
import ro.dalvetec.ecss.dita.KeysManagerBase;
import ro.dalvetec.ecss.dita.KeysManagerProvider;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.DocumentTypeSelector;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.EditorInstance;
import ro.dalvetec.exml.editor.DocumentSnapshot;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorEditorPage;
import ro.dalvetec.exml.editor.xmleditor.transform.dita.filters.DitavalLocationResolver;
import ro.dalvetec.exml.StandaloneApplication;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.OptionsDefaults;
import ro.dalvetec.exml.plugin.ai.ExternalAIFunction;
import ro.dalvetec.exml.plugin.ai.ExternalServiceException;
import ro.dalvetec.exml.project.ProjectController;
import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.io.UrlInputStream;
import ro.dalvetec.options.PersistentObject;

/**
 * AI tool exposing the profiling (conditional text) configuration for a document.
 * <p>
 * It reports the declared profiling attributes (see {@link ProfileConditionInfoPO}) with their
 * allowed values, the defined condition sets (see {@link ProfileConditionsSetInfoPO}), the
 * condition set currently applied for the document type and the current profiling display
 * state of the editor.
 */
public class ProfilingConditionsTool implements ExternalAIFunction {

  /**
   * The translator.
   */
  private static final Translator messages = I18nManager.getTranslator();

  @Override
  public String getName() {
    return "get_profiling_conditions";
  }

  @Override
  public String getDescription() {
    return "Get the profiling (conditional text) configuration for a document: the profiling "
        + "attributes and the values declared for each of them, the defined profiling condition "
        + "sets, which condition set is currently applied, and how profiled content is currently "
        + "displayed in the editor. A condition set lists, for each profiling attribute, the values "
        + "that are kept: content carrying that attribute with a value outside the list is filtered "
        + "out, while content that does not carry the attribute at all is always kept. Call this "
        + "before adding or changing profiling attributes on content, so that only declared "
        + "attributes and declared values are used, and to explain why some content is excluded, "
        + "greyed out or missing from a build.";
  }

  @Override
  public String getUIDescription() {
    return messages.getString("Get_Profiling_Conditions_Ai_Tool_Description");
  }

  @Override
  public String getCategory() {
    return "Access";
  }

  public String getLocalizedDescription() {
    return getUIDescription();
  }

  @Override
  public boolean isReadOnly() {
    // The tool only reads options and editor state and never changes them.
    return true;
  }
  
  @Override
  public String getParameterDescriptions() {
    JSONObject schema = new JSONObject();

    JSONObject properties = new JSONObject();
    properties.put("document_url", new JSONObject()
        .put("type", "string")
        .put("description",
            "URL or absolute path of the document whose document type decides which profiling "
                + "attributes and condition sets are reported. The document does not have to be "
                + "opened: when it is not, its document type is detected from the file itself. "
                + "Defaults to the document in the currently selected editor, or to the DITA map "
                + "selected in the DITA Maps Manager. When no document can be determined, or the "
                + "document matches no document type, everything that is defined is reported, for "
                + "all document types."));
    properties.put("explanation", new JSONObject()
        .put("type", "string")
        .put("description",
            "One sentence, addressed to the user, explaining why you are calling this tool now. "
                + "This is shown to the user; it is not used by the tool itself."));

    schema.put("type", "object");
    schema.put("properties", properties);
    // Only the explanation is required; document_url may be omitted to use the selected editor.
    schema.put("required", new JSONArray().put("explanation"));
    schema.put("additionalProperties", false);
    return schema.toString();
  }

  @Override
  public String executeFunction(String parametersJSON, Map<String, Object> options)
      throws IllegalArgumentException, ExternalServiceException {

    JSONObject params;
    try {
      // Null or empty parameters mean all defaults. Malformed JSON is reported as an
      // IllegalArgumentException, as required by the method's throws clause.
      params = parametersJSON == null || parametersJSON.isEmpty()
          ? new JSONObject()
          : new JSONObject(parametersJSON);
    } catch (JSONException e) {
      throw new IllegalArgumentException("Invalid parameters: " + e.getMessage(), e);
    }

    URL documentURL = parseDocumentUrl(params.optString("document_url", null));
    BaseEditor editor =
        findEditorForDocument(documentURL, getWorkspaceController());

    String documentType = ProfilingConditionsUtil.getDocumentTypeName(
        editor != null ? editor.getDocumentTypeProvider() : null);
    // The editor's own location wins over the given URL. With no URL and no selected editor, this
    // is null and the whole report covers all document types.
    URL resolvedDocumentURL = editor != null ? editor.getEditorLocation() : documentURL;
    // Only a URL that matches no opened editor reaches here. A missing local file fails the call
    // with IllegalArgumentException before any output is built, and the detected type replaces the
    // null from the editor-less lookup.
    if (editor == null && documentURL != null) {
      // The document is not opened: check that it exists at all, and work the document
      // type out from the file.
      checkDocumentExists(documentURL);
      documentType = detectDocumentType(documentURL);
    }

    JSONObject result = new JSONObject();
    List<String> notes = new ArrayList<>();

    // Falls back to the unmodified URL when cleaning returns null.
    if (resolvedDocumentURL != null) {
      // Mask any user-info in the URL before it is reported.
      URL cleanURL = URLUtil.clearUserInfo(resolvedDocumentURL);
      result.put("document_url",
          (cleanURL != null ? cleanURL : resolvedDocumentURL).toExternalForm());
    }
    // Exactly one of a document type or a note explaining why everything is reported ends up in
    // the result.
    if (documentType != null) {
      result.put("document_type", documentType);
    } else if (resolvedDocumentURL != null) {
      notes.add("The document does not match any document type (framework) configured in the "
          + "application, so the profiling attributes and condition sets defined for all "
          + "document types are reported. None of them is known to apply to this document.");
    } else {
      notes.add("No document could be determined, so the profiling attributes and condition "
          + "sets defined for all document types are reported.");
    }

    // Runs before condition_sets is filled but does not depend on it. It may add to notes, which
    // are only written to the result at the end.
    addCurrentConditionSet(result, documentType, resolvedDocumentURL, notes);
    // Built before the notes, because addProfilingNotes decides on the emptiness of this array.
    JSONArray conditionSets = buildConditionSets(documentType, resolvedDocumentURL);
    result.put("condition_sets", conditionSets);

    // Collects the attributes whose allowed values come from the subject scheme.
    Set<ProfileConditionInfoPO> attributesWithSubjectSchemeValues = new HashSet<>();
    // Null when there is no editor, when the editor is not in Author mode, or when the context is
    // unavailable. Attribute lookup and notes then work without it.
    ProfilingDocumentContext profilingContext = getProfilingContext(editor);
    List<ProfileConditionInfoPO> attributes = findProfilingAttributes(
        documentType, profilingContext, attributesWithSubjectSchemeValues);
    result.put("profiling_attributes",
        buildAttributesJson(attributes, attributesWithSubjectSchemeValues));
    addProfilingNotes(notes, conditionSets, attributes, attributesWithSubjectSchemeValues,
        profilingContext);

    result.put("profiling_display_state", buildDisplayStateJson());
    if (!notes.isEmpty()) {
      result.put("notes", new JSONArray(notes));
    }
    return result.toString();
  }

  private void addCurrentConditionSet(
      JSONObject result, String documentType, URL documentURL, List<String> notes) {
    // The applied condition set is looked up per document type, so with no type nothing about a
    // current set is reported.
    if (documentType == null) {
      return;
    }
    String currentName = ProfilingConditionsUtil.getAppliedConditionSetName(documentType);
    // Null means no set is applied; both current_condition_set keys are then omitted.
    if (currentName == null) {
      return;
    }

    result.put("current_condition_set_name", currentName);
    ProfileConditionsSetInfoPO currentSet =
        ProfilingConditionsUtil.getAppliedConditionSet(documentType);
    if (currentSet != null) {
      result.put("current_condition_set", conditionSetToJson(currentSet, documentURL));
    } else {
      // The name is still reported in current_condition_set_name, without a current_condition_set
      // object.
      notes.add("The condition set '" + currentName + "' is recorded as applied but is not "
          + "defined any more, so no profiling filter is actually in effect.");
    }
  }

  private JSONArray buildConditionSets(String documentType, URL documentURL) {
    JSONArray result = new JSONArray();
    PersistentObject[] allSets =
        Options.getInstance().getObjectArrayProperty(
            "profiling.conditions.set.list",
            ProfileConditionsSetInfoPO.class);
    // Null when no condition sets are stored, which gives an empty array.
    if (allSets != null) {
      for (PersistentObject setObject : allSets) {
        ProfileConditionsSetInfoPO conditionSet = (ProfileConditionsSetInfoPO) setObject;
        // With no document type known, list all the defined condition sets; otherwise list
        // just the ones that apply to the document.
        if (documentType == null
            || ProfilingConditionsUtil.matchesDocumentType(
                documentType, conditionSet.getDocumentTypePattern())) {
          result.put(conditionSetToJson(conditionSet, documentURL));
        }
      }
    }
    return result;
  }

  private JSONObject conditionSetToJson(ProfileConditionsSetInfoPO conditionSet,
      URL documentURL) {
    JSONObject json = new JSONObject();
    json.put("name", conditionSet.getConditionSetName());
    json.put("document_type_pattern", conditionSet.getDocumentTypePattern());
    json.put("uses_ditaval", conditionSet.useDITAVAL());

    Map<String, String[]> conditions = conditionSet.getConditions();
    // A DITAVAL-based set is reported through its file. Its conditions map is not listed as
    // kept_values and gets no description.
    if (conditionSet.useDITAVAL()) {
      addDitavalInfo(json, conditionSet, documentURL);
    } else {
      // A null conditions map gets no description and an empty kept_values object.
      if (conditions != null) {
        json.put("description", ConditionSetDescriptions.getDescription(conditionSet));
      }
      // Reported as an empty object when the condition set has no conditions.
      JSONObject keepValues = new JSONObject();
      if (conditions != null) {
        for (Map.Entry<String, String[]> entry : conditions.entrySet()) {
          keepValues.put(entry.getKey(),
              new JSONArray(Arrays.asList(entry.getValue())));
        }
      }
      json.put("kept_values", keepValues);
    }

    String shortcut = conditionSet.getShortcut();
    // An empty shortcut is treated as no shortcut.
    if (shortcut != null && !shortcut.isEmpty()) {
      json.put("keyboard_shortcut", shortcut);
    }
    return json;
  }

  private void addDitavalInfo(JSONObject json, ProfileConditionsSetInfoPO conditionSet,
      URL documentURL) {
    String ditaval = conditionSet.getDITAVALFile();
    // A set without a DITAVAL file reports neither ditaval key.
    if (ditaval == null) {
      return;
    }
    // Resolve the configured reference against the document being inspected.
    URL resolvedDitaval = DitavalLocationResolver.resolve(
        ditaval, documentURL != null ? documentURL.toExternalForm() : null);
    // When the reference cannot be resolved, the configured string is reported as it stands and no
    // ditaval_file_setting is added.
    if (resolvedDitaval == null) {
      json.put("ditaval_file", ditaval);
      return;
    }

    URL cleanURL = URLUtil.clearUserInfo(resolvedDitaval);
    String location = (cleanURL != null ? cleanURL : resolvedDitaval).toExternalForm();
    json.put("ditaval_file", location);
    // 'ditaval_file' is the resolved location, 'ditaval_file_setting' is the value as it is
    // configured, reported only when the two differ.
    if (!location.equals(ditaval)) {
      json.put("ditaval_file_setting", ditaval);
    }
  }

  private List<ProfileConditionInfoPO> findProfilingAttributes(String documentType,
      ProfilingDocumentContext profilingContext,
      Set<ProfileConditionInfoPO> attributesWithSubjectSchemeValues) {
    // A known document type uses the per-type lookup, which can add subject scheme values.
    // Otherwise every configured attribute is returned regardless of document type.
    if (documentType != null) {
      return findAttributesForDocumentType(
          documentType, profilingContext, attributesWithSubjectSchemeValues);
    }
    return getConfiguredAttributes();
  }

  /**
   * Finds the profiling attributes relevant for the given document type.
   * 
   * @param documentType              The document type of the inspected document.
   * @param profilingContext          The profiling context of the inspected document, may be
   *                                  {@code null} when it could not be determined.
   * @param attributesWithSubjectSchemeValuesOut Output set, filled with the attributes whose
   *                                  allowed values were resolved from a subject scheme.
   * 
   * @return The relevant attributes.
   */
  protected List<ProfileConditionInfoPO> findAttributesForDocumentType(String documentType,
      ProfilingDocumentContext profilingContext,
      Set<ProfileConditionInfoPO> attributesWithSubjectSchemeValuesOut) {
    return ProfilingConditionsUtil.getProfilingAttributes(
        documentType, profilingContext, KeysManagerProvider.getKeysManager(),
        attributesWithSubjectSchemeValuesOut);
  }

  /**
   * Creates the profiling context of the document in the given editor, or {@code null} when
   * there is no editor or the document can not be inspected.
   */
  private ProfilingDocumentContext getProfilingContext(BaseEditor editor) {
    if (editor == null) {
      return null;
    }
    return createProfilingContext(editor);
  }

  /**
   * Creates the profiling context of the edited document - see
   * {@link #findAttributesForDocumentType}.
   */
  private ProfilingDocumentContext createProfilingContext(BaseEditor editor) {
    AuthorDocument authorDocument =
        getAuthorDocument(editor != null ? editor.getCurrentPage() : null);
    if (authorDocument == null) {
      return null;
    }
    AuthorDocumentProfilingContext profilingContext =
        new AuthorDocumentProfilingContext(authorDocument);
    // An unavailable context is turned into null, so callers treat it the same as having no
    // editor.
    if (!profilingContext.isAvailable()) {
      return null;
    }
    // Only the type name, location and enumeration names are kept, not the Author document itself.
    return new ProfilingContext(
        profilingContext.getDocumentTypeName(),
        profilingContext.getEditorLocation(),
        profilingContext.getEnumerationNames());
  }

  /**
   * Returns the Author document model behind the given editor page, or {@code null} when
   * the editor is not in Author mode.
   */
  private AuthorDocument getAuthorDocument(EditorPage2 editorPage) {
    AuthorDocumentController documentController = null;
    // Author pages and Author components are the only page kinds read. Any other page, including a
    // null one, yields no document.
    if (editorPage instanceof AuthorEditorPage) {
      AuthorAccess authorAccess = ((AuthorEditorPage) editorPage).getAuthorAccess();
      documentController = authorAccess != null ? authorAccess.getDocumentController() : null;
    } else if (editorPage instanceof AuthorComponent) {
      documentController = ((AuthorComponent) editorPage).getController();
    }
    return documentController != null ? documentController.getAuthorDocumentNode() : null;
  }

  private JSONArray buildAttributesJson(List<ProfileConditionInfoPO> attributes,
      Set<ProfileConditionInfoPO> attributesWithSubjectSchemeValues) {
    JSONArray result = new JSONArray();
    for (ProfileConditionInfoPO attribute : attributes) {
      boolean valuesFromSubjectScheme =
          attributesWithSubjectSchemeValues.contains(attribute);
      // A sample flag is only reported when the values are not from the subject scheme, because
      // subject scheme values override the declared ones and the attribute then no longer shows
      // sample values.
      boolean unmodifiedSample = !valuesFromSubjectScheme && isSampleAttribute(attribute);

      JSONObject json = new JSONObject();
      json.put("name", attribute.getAttributeName());
      String renderName = attribute.getAttributeRenderName();
      // render_name is left out when it is null or equal to the attribute name.
      if (renderName != null && !renderName.equals(attribute.getAttributeName())) {
        json.put("render_name", renderName);
      }
      json.put("document_type_pattern", attribute.getDocumentTypePattern());
      json.put("allows_multiple_values", attribute.isAllowsMultipleValues());
      if (attribute.isAllowsMultipleValues()) {
        // Only meaningful when several values are allowed.
        json.put("values_separator", attribute.getValuesSeparator());
      }
      if (valuesFromSubjectScheme) {
        // These allowed values come from the subject scheme map of the document's current
        // root map.
        json.put("values_from_subject_scheme", true);
      } else if (unmodifiedSample) {
        json.put("is_unmodified_sample", true);
      }

      JSONArray values = new JSONArray();
      ProfileConditionValuePO[] allowedValues = attribute.getAllowedValues();
      if (allowedValues != null) {
        for (ProfileConditionValuePO value : allowedValues) {
          JSONObject valueJson = new JSONObject();
          valueJson.put("value", value.getValue());
          String description = value.getDescription();
          // Descriptions of unmodified sample values are left out.
          if (!unmodifiedSample && description != null && !description.isEmpty()) {
            valueJson.put("description", description);
          }
          values.put(valueJson);
        }
      }
      json.put("allowed_values", values);
      result.put(json);
    }
    return result;
  }

  private boolean isSampleAttribute(ProfileConditionInfoPO attribute) {
    // Matching relies on ProfileConditionInfoPO.equals against the shipped samples.
    for (ProfileConditionInfoPO sample : OptionsDefaults.SAMPLE_PROFILING_CONDITIONS) {
      if (sample.equals(attribute)) {
        return true;
      }
    }
    return false;
  }

  private void addProfilingNotes(List<String> notes, JSONArray conditionSets,
      List<ProfileConditionInfoPO> attributes,
      Set<ProfileConditionInfoPO> attributesWithSubjectSchemeValues,
      ProfilingDocumentContext profilingContext) {
    boolean noConditionSets = conditionSets.isEmpty();
    // True when every reported attribute is one of the samples shipped with the application.
    boolean onlySampleAttributes = !attributes.isEmpty();
    for (ProfileConditionInfoPO attribute : attributes) {
      if (!attributesWithSubjectSchemeValues.contains(attribute)
          && isSampleAttribute(attribute)) {
        continue;
      }
      onlySampleAttributes = false;
      break;
    }
    if (!attributesWithSubjectSchemeValues.isEmpty()) {
      notes.add("The attributes marked 'values_from_subject_scheme' get their values from the "
          + "DITA subject scheme map of the current root map, which overrides what the "
          + "\"Profiling/Conditional Text\" preferences page declares for them. Use only the "
          + "values listed for those attributes.");
    }
    // Reported only when no document context exists but the keys manager still holds enumeration
    // definitions.
    if (profilingContext == null && hasSubjectSchemeEnumerations()) {
      // Without the context of the edited document, DITA subject scheme values can not be
      // fully resolved.
      notes.add("A DITA subject scheme map is in use, but the document context could not be "
          + "read - it is not showing in Author mode and is not the root map. Values the "
          + "subject scheme binds to a specific element, and attributes only it defines, "
          + "could not be resolved, so the list of attributes and values may be incomplete.");
    }
    // The branches are exclusive and ordered. No attributes at all wins, and the combined
    // sample-and-no-sets note replaces the two single notes, so at most one of these four notes is
    // added.
    if (attributes.isEmpty()) {
      notes.add("No profiling attributes are declared for this document type, so content here "
          + "cannot be profiled until the user declares some on the \"Profiling/Conditional "
          + "Text\" preferences page.");
    } else if (noConditionSets && onlySampleAttributes) {
      notes.add("No profiling configuration of this project's own was found: no profiling "
          + "condition sets are defined, and the profiling attributes reported here are just "
          + "the samples the application ships with. Do not treat these sample values as the "
          + "project's profiling vocabulary - ask the user which attributes and values to use "
          + "before profiling content.");
    } else if (noConditionSets) {
      notes.add("No profiling condition sets are defined, so no filter can be applied. The "
          + "profiling attributes below are still the ones to use when profiling content.");
    } else if (onlySampleAttributes) {
      notes.add("The profiling attributes reported here are the samples the application ships "
          + "with, not values chosen for this project. Ask the user before profiling content "
          + "with them.");
    }
  }

  private List<ProfileConditionInfoPO> getConfiguredAttributes() {
    PersistentObject[] configuredAttributes =
        Options.getInstance().getObjectArrayProperty(
            "profiling.conditions.list",
            ProfileConditionInfoPO.class);
    List<ProfileConditionInfoPO> attributes = new ArrayList<>();
    // Null when nothing is stored, which gives an empty list and the no-attributes note.
    if (configuredAttributes != null) {
      for (PersistentObject attribute : configuredAttributes) {
        attributes.add((ProfileConditionInfoPO) attribute);
      }
    }
    return attributes;
  }

  private JSONObject buildDisplayStateJson() {
    ProfilingDisplayState displayState = ProfilingDisplayManager.getDisplayState();
    JSONObject json = new JSONObject();
    json.put("show_profiling_attributes", displayState.isShowProfilingAttributes());
    json.put("show_profiling_colors_and_styles", displayState.isShowColorsAndStyles());
    json.put("show_excluded_content", displayState.isShowExcludedContent());
    // Whether the filters referenced from ditavalref elements are applied in the editor.
    json.put("apply_ditavalref_filters", displayState.isApplyDitavalrefFilters());
    return json;
  }

  private URL parseDocumentUrl(String documentUrlString) {
    // An empty string is treated exactly like an absent parameter.
    if (documentUrlString == null || documentUrlString.isEmpty()) {
      return null;
    }
    try {
      // A string that is not a URL, such as a plain file path with no protocol, is retried as a
      // file. Only when both forms fail is the parameter rejected.
      try {
        return URLUtil.correct(new URL(documentUrlString));
      } catch (MalformedURLException e) {
        return URLUtil.correct(new File(documentUrlString));
      }
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(
          "Invalid 'document_url' parameter: " + documentUrlString, e);
    }
  }

  /**
   * Finds the editor of the document identified by {@code documentURL}, or the editor of the
   * currently selected document when no document URL is given.
   */
  private BaseEditor findEditorForDocument(URL documentURL, ProjectController workspaceController) {
    EditorManager mainEditorManager = workspaceController.getMainEditorManager();
    EditorManager independentEditorManager = workspaceController.getIndependentEditorManager();

    BaseEditor result = null;
    // With a URL given, there is no fallback to the selected editor. A document that is not opened
    // yields null even while another editor is selected.
    if (documentURL != null) {
      result = findEditorByUrl(mainEditorManager, documentURL);
      if (result == null) {
        result = findEditorByUrl(independentEditorManager, documentURL);
      }
    } else {
      // With no URL given, the main editor area is searched first and the independent editors only
      // when it has no selection.
      result = mainEditorManager != null ? mainEditorManager.getSelectedEditor() : null;
      if (result == null && independentEditorManager != null) {
        result = independentEditorManager.getSelectedEditor();
      }
    }
    return result;
  }

  /**
   * Verifies that a document given by URL which is not opened in the application actually
   * exists.
   */
  private void checkDocumentExists(URL documentURL) {
    // Only local files are checked.
    File documentFile = URLUtil.getCanonicalFileFromFileUrl(documentURL);
    // A file URL that resolves to a missing file is rejected. A null file skips the check.
    if (documentFile != null && !documentFile.exists()) {
      throw new IllegalArgumentException(
          "The document is not opened in the application and does not exist: "
              + documentURL.toExternalForm());
    }
  }

  /**
   * Detects the name of the document type of a document which is not opened in the
   * application.
   * 
   * @return The document type name, or {@code null} when the document matches no document
   *         type.
   */
  protected String detectDocumentType(URL documentURL) {
    UrlInputStream urlInputStream = null;
    try {
      // The stream is closed in the finally block even when loading fails. Any exception from
      // loading reaches the caller.
      urlInputStream = new UrlInputStream(documentURL, null);
      DocumentSnapshot documentSnapshot = new DocumentSnapshot();
      documentSnapshot.load(
          documentURL, urlInputStream, EditorFileTypes.detectFileType(documentURL.toExternalForm()));
      DocumentTypeSelector documentTypeSelector = documentSnapshot.getDocumentTypeSelector();
      DocumentTypePO detectedType =
          documentTypeSelector != null ? documentTypeSelector.getDocumentType() : null;
      return detectedType != null ? detectedType.getName() : null;
    } finally {
      if (urlInputStream != null) {
        urlInputStream.close();
      }
    }
  }

  /**
   * Finds the already opened editor of the given document inside the provided editor manager.
   */
  private BaseEditor findEditorByUrl(EditorManager editorManager, URL documentURL) {
    if (editorManager == null) {
      return null;
    }
    EditorInstance editorInstance = editorManager.getEditor(documentURL.toExternalForm());
    return editorInstance != null ? editorInstance.getBaseEditor(false) : null;
  }

  /**
   * Checks whether a DITA subject scheme map is in use, that is whether the keys manager
   * knows at least one enumeration definition.
   */
  protected boolean hasSubjectSchemeEnumerations() {
    KeysManagerBase keysManager = KeysManagerProvider.getKeysManager();
    Set<?> enumerationDefs =
        keysManager != null ? keysManager.getEnumerationDefs(null) : null;
    // A missing keys manager, a null set and an empty set all mean no subject scheme is in use.
    return enumerationDefs != null && !enumerationDefs.isEmpty();
  }

  /**
   * Return the workspace controller to be used to discover the opened documents.
   *
   * @return The workspace controller. Not null.
   */
  private ProjectController getWorkspaceController() throws ExternalServiceException {
    Application application = Application.getInstance();
    // Outside the standalone application the whole call fails here, before any parameter beyond
    // parsing is used.
    if (application instanceof StandaloneApplication) {
      return ((StandaloneApplication) application).getWorkspaceController();
    }
    throw new ExternalServiceException(
        "The profiling conditions are only available in the standalone application.", false);
  }

  /**
   * A snapshot of the profiling context of the document being inspected.
   */
  private static final class ProfilingContext implements ProfilingDocumentContext {

    /**
     * @see ProfilingDocumentContext#getDocumentTypeName()
     */
    private final String documentTypeName;

    /**
     * @see ProfilingDocumentContext#getEditorLocation()
     */
    private final URL editorLocation;

    /**
     * @see ProfilingDocumentContext#getEnumerationNames()
     */
    private final Set<String> enumerationNames;

    /**
     * Create the context.
     * 
     * @param documentTypeName The document type name.
     * @param editorLocation   The location of the document being edited.
     * @param enumerationNames The enumeration names, or {@code null}; copied when given.
     */
    ProfilingContext(String documentTypeName, URL editorLocation,
        Set<String> enumerationNames) {
      this.documentTypeName = documentTypeName;
      this.editorLocation = editorLocation;
      // The copy keeps later changes to the caller's set from reaching this snapshot. Null stays
      // null.
      this.enumerationNames =
          enumerationNames != null ? new HashSet<>(enumerationNames) : null;
    }

    /**
     * @see ProfilingDocumentContext#getDocumentTypeName()
     */
    @Override
    public String getDocumentTypeName() {
      return documentTypeName;
    }

    /**
     * @see ProfilingDocumentContext#getEditorLocation()
     */
    @Override
    public URL getEditorLocation() {
      return editorLocation;
    }

    /**
     * @see ProfilingDocumentContext#getEnumerationNames()
     */
    @Override
    public Set<String> getEnumerationNames() {
      return enumerationNames;
    }

    /**
     * Always available.
     * 
     * @see ProfilingDocumentContext#isAvailable()
     */
    @Override
    public boolean isAvailable() {
      // Instances are only created after the source context reported itself available.
      return true;
    }
  }
}
