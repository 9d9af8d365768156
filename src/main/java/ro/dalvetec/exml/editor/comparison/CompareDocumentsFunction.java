package ro.dalvetec.exml.editor.comparison;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.api.DiffPerformerFactory;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferencePerformer;
import ro.dalvetec.diff.factory.CannotHandleException;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.ui.DiffEditorInterface;
import ro.dalvetec.diff.ui.files.ComparisonFilesView;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.compare.DiffEditor;
import ro.dalvetec.exml.editor.compare.CompareFilesDescriptor;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.StandaloneApplication;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.plugin.ai.ExternalAIFunction;
import ro.dalvetec.exml.plugin.ai.ExternalServiceException;
import ro.dalvetec.exml.project.ProjectController;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.workspace.ai.EditorUtil;
import ro.dalvetec.io.UrlInputStream;

/**
 * AI function that reports the differences between two documents, as a unified diff.
 * <p>
 * It is called in one of two ways. With no document URLs it reports the files comparison which is
 * selected in the editing area, including the modifications made in its documents that were not
 * saved yet.
 * <br>With 'left_url' and 'right_url' it compares those two documents, optionally against the
 * common ancestor given as 'ancestor_url'. A named document which is open with modifications that
 * were not saved yet is compared as it stands in its editor.
 * </p>
 */
public class CompareDocumentsFunction implements ExternalAIFunction {

  /**
   * The default cap on the changes one call reports. A request without 'max_changes' gets it.
   */
  private static final int DEFAULT_MAX_CHANGES = 100;

  /**
   * The greatest number of changes one call may report, whatever 'max_changes' asks for.
   */
  private static final int MAX_CHANGES_LIMIT = 1000;

  /**
   * The greatest number of characters of document content one side of a change may show. Whole
   * lines longer than this are not shown whole.
   */
  private static final int MAX_HUNK_CHARS = 2000;

  /**
   * The greatest number of characters the diff of one result may hold.
   */
  private static final int MAX_OUTPUT_CHARS = 20000;

  /**
   * The line which marks that the content of one side was cut short.
   */
  private static final String TRUNCATED_MARKER = "\\ content truncated";

  /**
   * The line which marks that the last reported line of one side ends without a newline.
   */
  private static final String NO_NEWLINE_MARKER = "\\ No newline at end of file";

  /**
   * The gap between two differences, in characters, above which they are only merged when the
   * line they are on is not longer than {@link #MAX_HUNK_CHARS}.
   */
  private static final int LONG_LINE_THRESHOLD = 200;

  /**
   * How a document with no saved file is named when it has no other name.
   */
  private static final String UNSAVED_LABEL = "(not saved)";

  /**
   * The note which tells that a three way comparison's ancestor is not written out in the diff.
   */
  private static final String ANCESTOR_NOTE =
      "The two documents were compared against a common ancestor, which is what decided where the "
      + "differences are. The diff itself has two sides, the left document and the right one; the"
      + " ancestor is not written out in it.";

  @Override
  public String getName() {
    return "compare_documents";
  }

  @Override
  public String getDescription() {
    return "Get the differences between two documents, as a unified diff. It is called in one of two ways. "
        + "(1) Only when the selected editor of the main editing area is a files comparison - a diff "
        + "editor which presents two documents side by side, recognized by the URL of the current document "
        + "starting with 'diff:' (as in 'diff:?left=...&right=...') - leave out 'left_url' and 'right_url': "
        + "it then reports that comparison, including the modifications that have not been saved yet. "
        + "(2) In every other case 'left_url' and 'right_url' are required, and it compares those two "
        + "documents without opening anything. That includes two documents the user has open in ordinary "
        + "editor tabs: they are not a files comparison, so give their URLs. "
        + "A named document which is open with modifications that have not been saved yet is compared as "
        + "it stands in its editor. "
        + "The 'diff' it returns is in the usual unified format, with no context lines: the left document "
        + "is the '-' side and the right document the '+' side, so a change reads as going from the left "
        + "document to the right one. Use it to summarize what changed between two versions of a document, "
        + "to explain one change, or to answer a question about a comparison the user is looking at.";
  }

  @Override
  public boolean isSafe(String aiPayload) {
    // Both paths of executeFunction only read documents and editor contents.
    return true;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public String getUIDescription() {
    return "Compare documents";
  }

  /**
   * Gives the category of the function in the AI Provider Settings Page.
   *
   * @return The function category.
   */
  @Override
  public String getCategory(){
    return "Analyze";
  }

  public String describeUI() {
    return getUIDescription();
  }

  @SuppressWarnings("java:S1192")
  @Override
  public String getParameterDescriptions() {
    JSONObject left = new JSONObject()
        .put("type", "string")
        .put("description",
            "URL or absolute path of the document compared on the left side, the one the changes are measured "
            + "from. Give it together with 'right_url'. Required, also for documents open in editor tabs, "
            + "unless the URL of the current document starts with 'diff:', which is a files comparison: only "
            + "then leave both out to report that comparison. Never give a 'diff:' URL here.");
    JSONObject right = new JSONObject()
        .put("type", "string")
        .put("description",
            "URL or absolute path of the document compared on the right side, the one the changes lead to. "
            + "Give it together with 'left_url', under the same conditions.");
    JSONObject ancestor = new JSONObject()
        .put("type", "string")
        .put("description",
            "URL or absolute path of the common ancestor of the two documents, which turns the comparison "
            + "into a three way one: each side is then compared against this version instead of against the "
            + "other side. Only used together with 'left_url' and 'right_url'.");
    JSONObject maxChanges = new JSONObject()
        .put("type", "integer")
        .put("description",
            "How many changes the diff may hold, at most " + MAX_CHANGES_LIMIT + ". Defaults to "
            + DEFAULT_MAX_CHANGES + ". The diff is also cut when it grows too long to return, whatever "
            + "this value is. The total number of changes found is always reported, and a diff that was cut "
            + "short reports in 'next_first_change' where the rest starts.");
    JSONObject firstChange = new JSONObject()
        .put("type", "integer")
        .put("description",
            "The number of the first change the diff holds, counting from 1. Defaults to 1. Give the "
            + "'next_first_change' of a diff that was cut short to get the changes after it. The changes "
            + "are found again on every call, so when the compared documents are edited in between, the "
            + "numbers can point to other changes.");
    JSONObject explanation = new JSONObject()
        .put("type", "string")
        .put("description",
            "One sentence, addressed to the user, explaining why you are calling this tool now. "
            + "This is shown to the user; it is not used by the tool itself.");
    JSONObject properties = new JSONObject()
        .put("left_url", left)
        .put("right_url", right)
        .put("ancestor_url", ancestor)
        .put("max_changes", maxChanges)
        .put("first_change", firstChange)
        .put("explanation", explanation);
    JSONObject parameters = new JSONObject();
    parameters.put("type", "object");
    parameters.put("properties", properties);
    // Only 'explanation' is required because the URL pair is required only conditionally, and
    // executeFunction enforces that.
    parameters.put("required", new JSONArray().put("explanation"));
    parameters.put("additionalProperties", false);
    return parameters.toString();
  }

  @Override
  public String executeFunction(String jsonParameters, Map<String, Object> properties)
      throws IllegalArgumentException, ExternalServiceException {
    JSONObject params;
    try {
      // A missing or empty payload parses as no parameters, which selects the opened comparison.
      params = jsonParameters == null || jsonParameters.isEmpty() ? new JSONObject() : new JSONObject(jsonParameters);
    } catch (JSONException e) {
      throw new IllegalArgumentException("Invalid parameters: " + e.getMessage(), e);
    }

    // URLs are parsed before the pairing checks, so a malformed value is reported as malformed
    // even when its partner is missing. An empty string counts as not given.
    URL leftUrl = parseUrlParam(params.optString("left_url", null), "left_url");
    URL rightUrl =  parseUrlParam(params.optString("right_url", null), "right_url");
    // The common ancestor of the two documents, when the comparison is the three way one. It is
    // only used together with the two URLs.
    URL ancestorUrl = parseUrlParam(params.optString("ancestor_url", null), "ancestor_url");
    // The result is bounded by both: by this limit on the changes it holds, and by a limit on the
    // characters it returns, which the report observes while building it.
    int maxChanges = readMaxChanges(params);
    // The changes before this one, counting from 1, are left out of the result.
    int firstChange = readFirstChange(params);

    // Compare the two documents when both are given, report the opened comparison otherwise.
    if (leftUrl != null ^ rightUrl != null) {
      throw new IllegalArgumentException(
          "Both 'left_url' and 'right_url' must be given to compare two documents. "
          + "Leave both out to report the comparison opened in the editing area.");
    }
    // An ancestor without both sides of the comparison has no comparison to turn three way.
    if (leftUrl == null && ancestorUrl != null) {
      throw new IllegalArgumentException(
          "'ancestor_url' can only be given together with 'left_url' and 'right_url'.");
    }
    JSONObject result =
        leftUrl != null
        ? compareUrls(leftUrl, rightUrl, ancestorUrl, firstChange, maxChanges, properties)
        : buildOpenedComparison(firstChange, maxChanges, properties);
    return result.toString();
  }

  /**
   * Reports the files comparison selected in the editing area. Its documents are compared as they
   * stand in the comparison, with the diff options kept for its kind.
   *
   * @param firstChange The changes below this number are left out.
   * @param maxChanges The bound on the changes the diff holds.
   * @param properties The function call properties.
   *
   * @return The changes between the documents of the comparison.
   *
   * @throws ExternalServiceException When no comparison is selected or presented yet, or one of its
   *           documents can not be accessed or read.
   */
  private JSONObject buildOpenedComparison(int firstChange, int maxChanges, Map<String, Object> properties)
      throws ExternalServiceException {
    // The snapshot is read once, so the readiness check and the diff see the same contents even if
    // the editors change meanwhile.
    ComparisonSnapshot snapshot = readOpenedComparison(getSelectedComparisonEditor());
    // No diff is computed before all the compared sides are presented.
    if (snapshot == null || !isComparable(snapshot.leftText, snapshot.rightText, snapshot.threeWay, snapshot.ancestorText)) {
      throw new ExternalServiceException(
          "The files comparison is still being opened. Ask again once "
          + (snapshot != null && snapshot.threeWay ? "all three" : "both") + " compared resources are presented.", false);
    }

    // The resources are checked against the same rules as compared resources given by the AI.
    CompareFilesDescriptor descriptor = snapshot.documents;
    // A two way comparison passes no ancestor, so its ancestor URL is neither checked nor
    // reported.
    URL ancestorUrl = snapshot.threeWay ? descriptor.getAncestorUrl() : null;
    checkUrlAccess(descriptor.getLeftUrl(), properties);
    checkUrlAccess(descriptor.getRightUrl(), properties);
    checkUrlAccess(ancestorUrl, properties);

    // The diff is measured between the contents read into the snapshot.
    List<Difference> differences = performDiff(snapshot.leftText, snapshot.rightText,
        snapshot.ancestorText, descriptor.getLeftUrl(), descriptor.getRightUrl(), ancestorUrl, snapshot.diffInfo);

    JSONObject result = new JSONObject();
    result.put("source", "opened_comparison");
    putUrl(result, "left_url", descriptor.getLeftUrl());
    putUrl(result, "right_url", descriptor.getRightUrl());
    putUrl(result, "ancestor_url", ancestorUrl);
    // What the user sees for each document replaces its URL in the diff.
    putLabel(result, "left_label", descriptor.getLeftLabel());
    putLabel(result, "right_label", descriptor.getRightLabel());
    result.put("is_three_way", snapshot.threeWay);
    // Any page other than Author is reported as "text".
    result.put("editing_mode", snapshot.authorMode ? "author" : "text");
    if (snapshot.comparisonStatus != null && !snapshot.comparisonStatus.isEmpty()) {
      result.put("comparison_status", snapshot.comparisonStatus);
    }
    // The diff header uses the labels the user sees, with the paths as a fallback.
    addDiffResult(result, differences, snapshot.leftText, snapshot.rightText, firstChange, maxChanges,
        displayName(descriptor.getLeftLabel(), descriptor.getLeftUrl()),
        displayName(descriptor.getRightLabel(), descriptor.getRightUrl()));
    if (differences.isEmpty()) {
      appendNote(result, "The two compared resources have no differences.");
    }
    if (snapshot.authorMode) {
      appendNote(result, "The documents are compared in the Author editing mode, so the compared "
          + "content is the markup their Author documents serialize to. Its lines are the ones the "
          + "diff reports, and they do not have to be the lines of the files on disk.");
    }
    if (snapshot.threeWay) {
      // In the three way comparison the ancestor is the version each side was compared against,
      // not a third document which the diff changed.
      appendNote(result, ANCESTOR_NOTE);
    }
    return result;
  }

  /**
   * Reads what the comparison displays, in one go: the descriptor of its documents, the content of
   * each presented side, how it is presented and a copy of the diff options kept for its kind.
   *
   * @param comparisonEditor The selected editor, already known to be a files comparison.
   *
   * @return What was read, or null when the comparison has no panel or no descriptor yet. A side
   *         which presents no document yet is left null.
   *
   * @throws ExternalServiceException When one of the sides can not be read.
   */
  private ComparisonSnapshot readOpenedComparison(DiffEditor comparisonEditor) throws ExternalServiceException {
    ComparisonSnapshot snapshot = null;
    ComparisonFilesView diffPanel = comparisonEditor.getDiffPanel();
    // Without a panel or a descriptor, null is returned, and the caller answers that the
    // comparison is still being opened.
    if (diffPanel != null && comparisonEditor.getDescriptor() != null) {
      snapshot = new ComparisonSnapshot();
      snapshot.documents = comparisonEditor.getDescriptor();
      snapshot.authorMode = diffPanel.isAuthorMode();
      snapshot.comparisonStatus = diffPanel.getComparisonStatus();
      snapshot.leftText = readEditorSide(diffPanel.getLeftEditor(), "left");
      snapshot.rightText = readEditorSide(diffPanel.getRightEditor(), "right");
      // The ancestor is read only when the panel presents it as a side.
      boolean threeWayEditor = diffPanel.isThreeWay();
      // The comparison can count as three way without the panel presenting the ancestor. The
      // ancestor text is then left null.
      snapshot.threeWay = isThreeWay(threeWayEditor, diffPanel.isShowAncestor(), snapshot.documents.getAncestorUrl());
      if (threeWayEditor) {
        snapshot.ancestorText = readEditorSide(diffPanel.getAncestorEditor(), "ancestor");
      }
      // The diff options of the comparison live in the options, under the key the panel gives.
      // The diff itself works on a copy of them.
      DiffInfo diffInfoOption = (DiffInfo) Options.getInstance().getObjectProperty(diffPanel.getDiffInfoKey());
      snapshot.diffInfo = diffInfoOption != null ? (DiffInfo) diffInfoOption.clone() : null;
    }
    return snapshot;
  }

  /**
   * Reads one displayed side of the comparison.
   *
   * @return The content of the side, or null when the side does not present a document.
   *
   * @throws ExternalServiceException When it can not be read.
   */
  private String readEditorSide(DiffEditorInterface sideEditor, String side) throws ExternalServiceException {
    // A side without a page document counts as not presented. The null returned makes isComparable
    // fail, and the call asks to be retried.
    if (sideEditor != null && sideEditor.getPageDocument() != null) {
      try {
        return IOUtil.read(sideEditor.createReader()).toString();
      } catch (IOException e) {
        throw new ExternalServiceException(
            "The " + side + " side of the files comparison could not be read: "
            + URLUtil.filterPasswords(e.getMessage()), e, false);
      }
    }
    return null;
  }

  /**
   * Decides whether the opened comparison is three way: either its panel presents the ancestor as
   * a side, or the ancestor is set to be shown and one is set.
   *
   * @param threeWayEditor Whether the panel presents the ancestor as a side.
   * @param showAncestor Whether the ancestor is set to be shown.
   * @param ancestorUrl The ancestor of the comparison, or null when none is set.
   *
   * @return True when the comparison is three way.
   */
  static boolean isThreeWay(boolean threeWayEditor, boolean showAncestor, URL ancestorUrl) {
    // Examples: (true, false, null) is three way; (false, true, null) is two way, since an
    // ancestor set to be shown still needs a URL.
    return threeWayEditor || (showAncestor && ancestorUrl != null);
  }

  /**
   * Checks whether a snapshot already holds both sides of the comparison, and the ancestor when
   * the comparison is three way.
   *
   * @param leftText The content of the left side. Not yet presented when null.
   * @param rightText The content of the right side. Not yet presented when null.
   * @param threeWay Whether the comparison is three way.
   * @param ancestorText The content of the ancestor side. Not yet presented when null. Meaningful
   *          only for a three way comparison.
   *
   * @return True when both sides - and, for a three way comparison, the ancestor as well - are
   *         presented.
   */
  static boolean isComparable(String leftText, String rightText, boolean threeWay, String ancestorText) {
    // Examples: ("a", "b", false, null) is comparable, and so are two empty texts; with threeWay
    // true it is not until the ancestor text is read.
    return leftText != null && rightText != null && (!threeWay || ancestorText != null);
  }

  /**
   * Gets the selected editor of the editing area, when it is a files comparison.
   *
   * @return The files comparison the user is presenting.
   *
   * @throws ExternalServiceException When the selected editor is not a files comparison.
   */
  private DiffEditor getSelectedComparisonEditor() throws ExternalServiceException {
    EditorManager editorManager = getStandaloneWorkspaceController().getEditorManager();
    // A missing editor manager is treated like a selected editor that is not a comparison.
    BaseEditor selectedEditor = editorManager != null ? editorManager.getSelectedEditor() : null;
    if (selectedEditor instanceof DiffEditor) {
      return (DiffEditor) selectedEditor;
    }
    throw new ExternalServiceException(
        "The selected editor is not a files comparison (its URL would start with 'diff:'), so there is "
        + "no comparison to report. To compare two documents - also ones open in editor tabs - "
        + "give their URLs or absolute paths as 'left_url' and 'right_url'.", false);
  }

  /**
   * Compares two named documents. A document open with modifications that were not saved is
   * compared as it stands in its editor; any other document is read from its URL.
   *
   * @param leftUrl The URL of the document compared on the left side, the one the changes are measured from.
   * @param rightUrl The URL of the document compared on the right side, the one the changes lead to.
   * @param ancestorUrl The URL of the common ancestor. When not null the comparison is a three way
   *          one, where each side is compared against this version instead of against the other side.
   * @param firstChange The number of the first change to be reported, counting from 1.
   * @param maxChanges The most changes the diff may hold.
   * @param properties The function call properties.
   *
   * @return The changes between the two documents.
   *
   * @throws ExternalServiceException When a document can not be accessed or read, or the diff
   *           encounters an error.
   */
  private JSONObject compareUrls(
      URL leftUrl,
      URL rightUrl,
      URL ancestorUrl,
      int firstChange,
      int maxChanges,
      Map<String, Object> properties) throws ExternalServiceException {
    // The documents are access checked, before they are read.
    checkUrlAccess(leftUrl, properties);
    checkUrlAccess(rightUrl, properties);
    checkUrlAccess(ancestorUrl, properties);

    // An open but unmodified document gives null here and is read from its URL; only a modified
    // one is read from its editor.
    BaseEditor leftEditor = findModifiedEditor(leftUrl);
    BaseEditor rightEditor = findModifiedEditor(rightUrl);
    BaseEditor ancestorEditor = ancestorUrl != null ? findModifiedEditor(ancestorUrl) : null;
    // The side names passed differ between the two readers: "left" for editor errors, "left_url"
    // for URL errors, matching the parameter the message names.
    String leftText = leftEditor != null ? readEditorContent(leftEditor, "left") : readDocumentFromUrl(leftUrl, "left_url");
    String rightText = rightEditor != null ? readEditorContent(rightEditor, "right") : readDocumentFromUrl(rightUrl, "right_url");
    String ancestorText = null;
    if (ancestorUrl != null) {
      ancestorText = ancestorEditor != null ? readEditorContent(ancestorEditor, "ancestor") : readDocumentFromUrl(ancestorUrl, "ancestor_url");
    }

    // The persisted diff options are used.
    List<Difference> differences = performDiff(
        leftText, rightText, ancestorText, leftUrl, rightUrl, ancestorUrl, getDiffInfo());

    JSONObject result = new JSONObject();
    result.put("source", "compared_now");
    putUrl(result, "left_url", leftUrl);
    putUrl(result, "right_url", rightUrl);
    putUrl(result, "ancestor_url", ancestorUrl);
    // The comparison is three way exactly when an ancestor is given.
    result.put("is_three_way", ancestorUrl != null);
    addDiffResult(result, differences, leftText, rightText, firstChange, maxChanges,
        displayPath(leftUrl), displayPath(rightUrl));
    if (differences.isEmpty()) {
      appendNote(result, "The two documents have no differences.");
    }
    if (ancestorUrl != null) {
      // The ancestor is the version each side was compared against; it is not written out in the diff.
      appendNote(result, ANCESTOR_NOTE);
    }
    // Each side read from an editor adds its own note, in left, right, ancestor order.
    addModifiedNote(result, "left", leftEditor);
    addModifiedNote(result, "right", rightEditor);
    addModifiedNote(result, "ancestor", ancestorEditor);
    return result;
  }

  /**
   * Gets the editor where the document is open with modifications which are not saved yet.
   *
   * @param documentUrl The URL the document is open under.
   *
   * @return The modified editor, or null when the document is not open or not modified.
   */
  private static BaseEditor findModifiedEditor(URL documentUrl) {
    BaseEditor editor = EditorUtil.getEditorForURL(documentUrl);
    return editor != null && editor.isModified() ? editor : null;
  }

  /**
   * Reads the unsaved content of an editor.
   *
   * @param editor The editor holding the modifications.
   * @param side How the side of the comparison is called, in the error message.
   *
   * @return The content of the document shown in the editor.
   *
   * @throws ExternalServiceException When it can not be read.
   */
  private static String readEditorContent(BaseEditor editor, String side) throws ExternalServiceException {
    try {
      return IOUtil.read(editor.createReader()).toString();
    } catch (IOException e) {
      throw new ExternalServiceException(
          "The " + side + " document could not be read from the editor it is open in: "
          + URLUtil.filterPasswords(e.getMessage()), e, false);
    }
  }

  /**
   * Tells the AI which of the compared documents was taken from an editor instead of from its file.
   *
   * @param result The result to amend.
   * @param side How the side of the comparison is called.
   * @param modifiedEditor The editor those modifications were read from, or null when none.
   */
  private static void addModifiedNote(JSONObject result, String side, BaseEditor modifiedEditor) {
    if (modifiedEditor == null) {
      return;
    }
    StringBuilder note = new StringBuilder("The ").append(side)
        .append(" document is open with modifications which are not saved yet, so its content in the "
            + "editor was compared instead of the saved file.");
    // The Author note is added only when that page ID matches exactly.
    if ("Author".equals(modifiedEditor.getCurrentPageID())) {
      note.append(" It is presented in the Author editing mode, so that content is the markup its "
          + "Author document serializes to. Its lines are the ones the diff reports, and they do not "
          + "have to be the lines of the file on disk.");
    }
    appendNote(result, note.toString());
  }

  /**
   * Computes the changes between two documents - all of them, the bounding is applied only to
   * what is returned.
   *
   * @param leftText The content of the document compared on the left side.
   * @param rightText The content of the document compared on the right side.
   * @param ancestorText The content of the common ancestor. Null when the comparison is two way.
   * @param leftUrl The URL of the document compared on the left side.
   * @param rightUrl The URL of the document compared on the right side.
   * @param ancestorUrl The URL of the common ancestor. Null when the comparison is two way.
   * @param diffInfo The diff options to apply, or null to use the defaults.
   *
   * @return The changes between the two documents. Never null.
   *
   * @throws ExternalServiceException When the diff encounters an error.
   */
  private List<Difference> performDiff(
      String leftText,
      String rightText,
      String ancestorText,
      URL leftUrl,
      URL rightUrl,
      URL ancestorUrl,
      DiffInfo diffInfo) throws ExternalServiceException {
    // The comparison is the three way one exactly when an ancestor exists to compare against.
    boolean twoWay = ancestorText == null;
    // The left URL decides the mime type, and the right one is used only when the left is null. A
    // type that is not recognized falls back to "text/plain".
    String mimeType = detectMimeType(leftUrl, rightUrl);
    // Without persisted options the defaults apply. With them, the options are taken for the two
    // way or three way kind.
    DiffOptions options = diffInfo != null ? diffInfo.getAsDiffOptions(twoWay) : new DiffOptions();
    try {
      DifferencePerformer performer = DiffPerformerFactory.createDiffPerformer();
      List<Difference> diff = twoWay
          ? performer.performDiff(new StringReader(leftText),
              new StringReader(rightText),
              toExternalString(leftUrl), toExternalString(rightUrl),
              mimeType, options, null)
          : performer.performDiff(new StringReader(leftText),
              new StringReader(rightText),
              new StringReader(ancestorText),
              toExternalString(leftUrl), toExternalString(rightUrl), toExternalString(ancestorUrl),
              mimeType, options, null);
      // Callers test isEmpty() on the result, so a null list from the performer becomes an empty
      // one.
      return diff != null ? diff : Collections.emptyList();
    } catch (DiffException | CannotHandleException | IOException e) {
      throw new ExternalServiceException(
          "The documents could not be compared: " + URLUtil.filterPasswords(e.getMessage()), e, false);
    }
  }

  /**
   * Gets the persisted diff options.
   *
   * @return The persisted diff options, or null when none are kept.
   */
  private DiffInfo getDiffInfo() {
    return (DiffInfo) Options.getInstance().getObjectProperty("diff.info.v12");
  }

  /**
   * Gets the mime type of the documents, based on their URL.
   *
   * @param leftUrl The URL of the left document. May be null.
   * @param rightUrl The URL of the right document. May be null. Used when the left one is missing.
   *
   * @return The detected mime type, "text/plain" when none is detected.
   */
  private static String detectMimeType(URL leftUrl, URL rightUrl) {
    URL sourceUrl = leftUrl != null ? leftUrl : rightUrl;
    if (sourceUrl == null) {
      return "text/plain";
    }
    String mimeType = EditorFileTypes.getMimeType(sourceUrl.toExternalForm());
    return mimeType != null ? mimeType : "text/plain";
  }

  /**
   * Converts a URL to its external form. Null stays null.
   *
   * @param url The URL to convert.
   *
   * @return The external form of the URL, or null.
   */
  private static String toExternalString(URL url) {
    return url != null ? url.toExternalForm() : null;
  }

  /**
   * Puts the changes between the two documents in the result, as a unified diff.
   *
   * @param result The result to amend.
   * @param differences All the differences between the two documents, as the diff algorithm lists them.
   * @param leftText The content of the document compared on the left side.
   * @param rightText The content of the document compared on the right side.
   * @param firstChange The number of the first change to be reported, counting from 1.
   * @param maxChanges The most changes the diff may hold.
   * @param leftName How the left side is called, in the diff header.
   * @param rightName How the right side is called, in the diff header.
   */
  private static void addDiffResult(
      JSONObject result, List<Difference> differences, String leftText, String rightText,
      int firstChange, int maxChanges, String leftName, String rightName) {
    // With no differences, no "---" or "+++" header is written, and the diff is the empty string.
    if (differences.isEmpty()) {
      result.put("changes_count", 0);
      result.put("diff", "");
      return;
    }
    LineIndex leftIndex = new LineIndex(leftText);
    LineIndex rightIndex = new LineIndex(rightText);
    // Differences separated on both sides only by text within one line are reported as one change.
    List<ChangeRange> changes = mergeDifferences(differences, leftText, rightText, leftIndex, rightIndex);
    // The reported range is counted in merged changes, not in the differences the algorithm returned.
    int totalChanges = changes.size();
    result.put("changes_count", totalChanges);
    // changes_count has already been put, so the caller learns the real total even though the diff
    // is empty.
    if (firstChange > totalChanges) {
      result.put("diff", "");
      appendNote(result, totalChanges == 1
          ? "There is only 1 change, so there is no change " + firstChange
              + ". Call again with 'first_change' set to 1."
          : "There are only " + totalChanges + " changes, so there is no change " + firstChange
          + ". Call again with a 'first_change' between 1 and " + totalChanges + ".");
      return;
    }
    StringBuilder diff = new StringBuilder();
    diff.append("--- ").append(leftName).append('\n');
    diff.append("+++ ").append(rightName).append('\n');
    int returned = 0;
    boolean sizeCapped = false;
    int firstIndex = firstChange - 1;
    // 'max_changes' and the number of changes both bound the range; the output size may cut it
    // shorter, below.
    int lastIndex = Math.min(totalChanges, firstIndex + maxChanges);
    for (int i = firstIndex; i < lastIndex; i++) {
      ChangeRange change = changes.get(i);
      HunkPair hunk = new HunkPair();
      boolean leftSideEmpty = change.leftEnd <= change.leftStart;
      boolean rightSideEmpty = change.rightEnd <= change.rightStart;
      boolean boundedBothSides = fitsLimit(change.leftStart, change.leftEnd, leftIndex) && fitsLimit(change.rightStart, change.rightEnd, rightIndex);
      // Example: left "a\nb" and right "a\nb\nc", with an empty left side at 3 against "\nc" at
      // right 3 to 5. Both sides then show from line 2, "-b" against "+b" and "+c", under the
      // header "-2,1 +2,2". Each side is marked as having no final newline.
      if (leftSideEmpty != rightSideEmpty && boundedBothSides && needsNewlineSplit(change, leftSideEmpty, leftText, rightText)) {
        // The empty side is at the end of a document without a final newline, while the other
        // side adds lines: both are shown as the whole lines they touch, without the final newline.
        int leftEnd = clampEnd(change.leftEnd, leftText);
        int rightEnd = clampEnd(change.rightEnd, rightText);
        hunk.oldSide = buildWholeSide(change.leftStart, leftEnd, leftText, leftIndex);
        hunk.newSide = buildWholeSide(change.rightStart, rightEnd, rightText, rightIndex);
      } else if (leftSideEmpty != rightSideEmpty && boundedBothSides && isWhitespaceOnlySplit(change, leftSideEmpty, leftText, rightText, leftIndex, rightIndex)) {
        // The change lies within lines which hold other content, so both sides are shown as the
        // whole lines they touch - see isWhitespaceOnlySplit().
        hunk.oldSide = buildWholeSide(change.leftStart, change.leftEnd, leftText, leftIndex);
        hunk.newSide = buildWholeSide(change.rightStart, change.rightEnd, rightText, rightIndex);
      } else {
        // Each side is shown as the whole lines it covers, or only as its changed range when those
        // lines are too long.
        hunk.oldSide = buildSide(change.leftStart, change.leftEnd, rightSideEmpty, true, leftText, leftIndex);
        hunk.newSide = buildSide(change.rightStart, change.rightEnd, leftSideEmpty, true, rightText, rightIndex);
        // When only one side fell back to its changed range, the other side is shown that way too.
        if (hunk.oldSide.wholeLines && !hunk.newSide.wholeLines) {
          hunk.newSide = buildSide(change.rightStart, change.rightEnd, leftSideEmpty, false, rightText, rightIndex);
        } else if (hunk.newSide.wholeLines && !hunk.oldSide.wholeLines) {
          hunk.oldSide = buildSide(change.leftStart, change.leftEnd, rightSideEmpty, false, leftText, leftIndex);
        }
        // An empty side is numbered by the line it follows, aligned with where the other side is
        // shown from.
        if (leftSideEmpty && !rightSideEmpty) {
          // adjustLine takes the empty side's offset, the other side's change start, and the
          // offset that side is shown from.
          hunk.oldSide.lineNumber = adjustLine(change.leftStart, change.rightStart,
              hunk.newSide.startOffset, hunk.newSide.wholeLines, leftIndex);
        } else if (rightSideEmpty && !leftSideEmpty) {
          hunk.newSide.lineNumber = adjustLine(change.rightStart, change.leftStart,
              hunk.oldSide.startOffset, hunk.oldSide.wholeLines, rightIndex);
        }
      }
      // A side whose last reported line is the last line of a document without a final newline
      // is marked as such.
      markNoNewline(hunk.oldSide, leftText, leftIndex);
      markNoNewline(hunk.newSide, rightText, rightIndex);
      String hunkText = formatHunk(hunk);
      // The header lines count toward the 20000-character cap. The first hunk is always appended,
      // even when it alone passes the cap, so a call never returns an empty diff while changes
      // remain.
      if (diff.length() + hunkText.length() > MAX_OUTPUT_CHARS && returned > 0) {
        // The result would grow too long; at least one change is always reported.
        sizeCapped = true;
        break;
      }
      diff.append(hunkText);
      returned++;
    }
    result.put("diff", diff.toString());
    // This is the number of the last reported change, counting from 1. For example, first_change
    // 101 with 100 changes returned gives 200, and the next call starts at 201.
    int reportedLast = firstIndex + returned;
    // Changes are left when the report does not reach the last one.
    boolean morePresent = reportedLast < totalChanges;
    if (morePresent) {
      // Ready for the next call, which should start with this number as 'first_change'.
      int nextFirst = reportedLast + 1;
      result.put("changes_truncated", true);
      result.put("next_first_change", nextFirst);
      String rangeNote = describeChangeRange(firstChange, reportedLast, totalChanges);
      String nextAction = "Call again with 'first_change' set to " + nextFirst + " to get the next ones";
      if (sizeCapped) {
        appendNote(result, rangeNote + ", cut there to keep the result short enough. " + nextAction + ".");
      } else if (maxChanges < MAX_CHANGES_LIMIT) {
        appendNote(result, rangeNote + ", as many as 'max_changes' allows. " + nextAction + ", or with a larger 'max_changes'.");
      } else {
        appendNote(result, rangeNote + ", as many as 'max_changes' allows. " + nextAction + ".");
      }
    } else if (firstIndex > 0) {
      appendNote(result, describeChangeRange(firstChange, totalChanges, totalChanges) + ", the last of them.");
    }
  }

  /**
   * Describes the range of changes one call reports, for the AI.
   *
   * @param firstChange The number of the first reported change, counting from 1.
   * @param lastChange The number of the last reported change, counting from 1.
   * @param totalChanges The total number of changes found.
   *
   * @return The beginning of the sentence saying which changes the diff holds.
   */
  private static String describeChangeRange(int firstChange, int lastChange, int totalChanges) {
    String changes = firstChange == lastChange
        ? "change " + firstChange
        : "changes " + firstChange + " to " + lastChange;
    return "The diff holds " + changes + " of the " + totalChanges + " found";
  }

  /**
   * Groups the differences into changes. A difference joins the change before it when, on both
   * sides, the gap between them lies within one line and is not a long gap on a very long line.
   *
   * @param differences All the differences between the two documents, as the algorithm lists them.
   * @param leftText The content of the document compared on the left side.
   * @param rightText The content of the document compared on the right side.
   * @param leftIndex The line index of the document compared on the left side.
   * @param rightIndex The line index of the document compared on the right side.
   *
   * @return The changes between the two documents. Never null.
   */
  private static List<ChangeRange> mergeDifferences(
      List<Difference> differences, String leftText, String rightText,
      LineIndex leftIndex, LineIndex rightIndex) {
    List<ChangeRange> changes = new ArrayList<>();
    ChangeRange last = null;
    for (Difference difference : differences) {
      // Differences on the same line are joined, except across a long gap on a line too long to
      // be shown whole.
      boolean joinable = last != null
          && isSingleLineRange(leftText, last.leftEnd, difference.getLeftIntervalStart())
          && isSingleLineRange(rightText, last.rightEnd, difference.getRightIntervalStart())
          && !isLongLine(leftIndex, last.leftEnd, difference.getLeftIntervalStart())
          && !isLongLine(rightIndex, last.rightEnd, difference.getRightIntervalStart());
      if (!joinable) {
        last = new ChangeRange();
        last.leftStart = difference.getLeftIntervalStart();
        last.leftEnd = difference.getLeftIntervalEnd();
        last.rightStart = difference.getRightIntervalStart();
        last.rightEnd = difference.getRightIntervalEnd();
        changes.add(last);
      } else {
        // The ends only grow. A difference that ends inside the change it joins does not shrink
        // that change.
        last.leftEnd = Math.max(last.leftEnd, difference.getLeftIntervalEnd());
        last.rightEnd = Math.max(last.rightEnd, difference.getRightIntervalEnd());
      }
    }
    return changes;
  }

  /**
   * Checks whether a range holds no newline.
   *
   * @param text The document the range is given on.
   * @param start The start offset of the range.
   * @param end The end offset of the range.
   *
   * @return Whether the range is empty or holds no newline. False when the end is before the start.
   */
  private static boolean isSingleLineRange(String text, int start, int end) {
    if (end == start) {
      return true;
    }
    // A gap of negative length means the next difference starts before the current change ends.
    // Such a difference is never joined and starts a change of its own.
    if (end < start) {
      return false;
    }
    return safeSubstring(text, start, end).indexOf('\n') < 0;
  }

  /**
   * Checks whether a gap is longer than {@link #LONG_LINE_THRESHOLD} characters and lies on a line
   * longer than {@link #MAX_HUNK_CHARS} characters.
   *
   * @param index The line index of the document the gap is on.
   * @param start The start offset of the gap.
   * @param end The end offset of the gap.
   *
   * @return Whether the gap is long and its line is too long to be shown whole.
   */
  private static boolean isLongLine(LineIndex index, int start, int end) {
    // The cheap length check comes first.
    return end - start > LONG_LINE_THRESHOLD && index.lineEndOf(start) - index.lineStartOf(start) > MAX_HUNK_CHARS;
  }

  /**
   * Builds one side of a change: the content shown for it and the line number it starts at.
   *
   * @param start The start offset of the change within the document.
   * @param end The end offset of the change within the document.
   * @param evenWholeLines Whether the whitespace around the change is trimmed first - used when the
   *          other side is empty. A side made only of whitespace and newlines is then shown as the
   *          lines its newlines span.
   * @param whiteWholeLines Whether the side may be shown as the whole lines it covers. When false,
   *          or when those lines are too long, only the changed range is shown.
   * @param text The text of the document.
   * @param index The line index of the document.
   *
   * @return The side.
   */
  private static HunkSide buildSide(
      int start, int end, boolean evenWholeLines, boolean whiteWholeLines, String text, LineIndex index) {
    HunkSide side = new HunkSide();
    if (end <= start) {
      // An empty side shows no lines, only the position it is at.
      side.lineNumber = index.lineOf(start);
      side.startOffset = start;
      return side;
    }
    int capStart = start;
    int capEnd = end;
    if (evenWholeLines) {
      // These are the trimmed bounds. For a range covering all of "  ab \n", capStart becomes 2
      // and capEnd becomes 4.
      capStart = skipWhitespace(text, start, end, true);
      capEnd = skipWhitespace(text, start, end, false);
      if (capStart >= capEnd) {
        // The side holds only whitespace: when it holds newlines, it is shown as the lines they span.
        int length = countNewlines(text, start, end);
        if (length > 0) {
          return buildSideFromLines(start, length, text, index);
        }
        // Whitespace without newlines, such as an inserted pair of spaces, has no lines to
        // present, so the untrimmed range is shown.
        capStart = start;
        capEnd = end;
      }
    }
    int lineStart = index.lineStartOf(capStart);
    // capEnd - 1 is the last character of the range. When it is a newline, lineOf places it on the
    // line it ends, so the line after it is not taken in.
    int lineEnd = index.lineEndOf(capEnd - 1);
    // Only the changed range is shown when whole lines are not allowed or they span more than 2000
    // characters. wholeLines then becomes true, which for a HunkSide means "range only". For
    // example, a 3-character change on a 5000-character line shows just those 3 characters.
    if (!whiteWholeLines || lineEnd - lineStart > MAX_HUNK_CHARS) {
      // Only the changed range is shown, not the whole lines.
      lineStart = capStart;
      lineEnd = capEnd;
      side.wholeLines = true;
    }
    String content = safeSubstring(text, lineStart, lineEnd);
    side.lineNumber = index.lineOf(lineStart);
    side.startOffset = lineStart;
    // Range-only content can still pass the cap. It is then cut at 2000 characters and flagged, so
    // the truncation marker follows its lines.
    if (content.length() > MAX_HUNK_CHARS) {
      content = content.substring(0, MAX_HUNK_CHARS);
      side.contentTruncated = true;
    }
    // Without this trim, split would return an empty last string, and "a\nb\n" would give three
    // lines instead of two.
    if (content.endsWith("\n")) {
      // A trailing newline does not start another line.
      content = content.substring(0, content.length() - 1);
    }
    // A range holding only the newline of an empty line gives empty content. The side then reports
    // no lines and a count of 0.
    if (!content.isEmpty()) {
      // The -1 limit keeps empty strings, so each blank line inside the content is reported:
      // "a\n\nb" gives three lines.
      side.lines = Arrays.asList(content.split("\n", -1));
    }
    side.lineCount = side.lines.size();
    return side;
  }

  /**
   * Counts the newlines of some portion of a document.
   *
   * @param text The document.
   * @param start The start offset of the portion.
   * @param end The end offset of the portion.
   *
   * @return The number of newlines within the portion.
   */
  private static int countNewlines(String text, int start, int end) {
    int count = 0;
    for (int i = start; i < end; i++) {
      if (text.charAt(i) == '\n') {
        count++;
      }
    }
    return count;
  }

  /**
   * Presents a whitespace-only side which holds newlines as the whole lines the newlines span.
   *
   * @param start The start offset of the side.
   * @param length The number of newlines of the side. At least one.
   * @param text The document the side belongs to.
   * @param index The line index of the document.
   *
   * @return The side.
   */
  private static HunkSide buildSideFromLines(int start, int length, String text, LineIndex index) {
    // When the line the side starts on holds content before it, the shown lines start on the next one.
    int lineNumber = index.lineOf(start);
    // Example: in "x\n\n\ny" the range 1 to 3 holds "\n\n". Offset 1 is on line 1, after "x", so
    // the shown lines start at line 2. Two newlines span lines 2 and 3, whose content "\n" splits
    // into two empty lines.
    if (!isBlank(text, index.lineStartOf(start), start)) {
      lineNumber++;
    }
    HunkSide side = new HunkSide();
    side.lineNumber = lineNumber;
    side.startOffset = index.startOfLine(lineNumber);
    // This is the end of the last spanned line, without its newline. No trailing newline is left
    // to trim here, and the side always reports at least one line, since splitting "" gives one
    // empty string.
    int lineEnd = index.lineEndOf(index.startOfLine(lineNumber + length - 1));
    String content = safeSubstring(text, side.startOffset, lineEnd);
    if (content.length() > MAX_HUNK_CHARS) {
      content = content.substring(0, MAX_HUNK_CHARS);
      side.contentTruncated = true;
    }
    side.lines = Arrays.asList(content.split("\n", -1));
    side.lineCount = side.lines.size();
    return side;
  }

  /**
   * Gets the line number of an empty side. When the other side is shown from whole lines that
   * start before its change, the empty side's position is moved back by as many characters, and
   * it is numbered by the line before it.
   *
   * @param lineNumber The offset of the empty side within its document.
   * @param shorterStart The start offset of the change on the other side.
   * @param firstLineNumber The offset the other side is shown from.
   * @param wholeLinesShown Whether the other side shows only its changed range.
   * @param shorterIndex The line index of the document the empty side is on.
   *
   * @return The line number of the empty side.
   */
  static int adjustLine(
      int lineNumber, int shorterStart, int firstLineNumber, boolean wholeLinesShown, LineIndex shorterIndex) {
    // The other side shows only its range, or starts at or after its change. Either way no shift
    // applies, and the empty side is numbered by the line its own offset is on.
    if (wholeLinesShown || firstLineNumber > shorterStart) {
      return shorterIndex.lineOf(lineNumber);
    }
    // The empty side is moved back by as many characters as the other side starts before its
    // change, and the line before that position is returned. Example: left "ab\ncd" is empty at 4
    // and right "ab\ncXd" changes 4 to 5. The right side is shown from its line start, 3, so the
    // left position becomes 3, on line 2, and the result is 1.
    return shorterIndex.lineOf(lineNumber - (shorterStart - firstLineNumber)) - 1;
  }

  /**
   * Checks whether the empty side of a change is at the end of a non-empty document which ends
   * without a newline, while the other side holds newlines.
   *
   * @param change The change.
   * @param leftSideEmpty Whether the left side is the empty one.
   * @param leftText The content of the document compared on the left side.
   * @param rightText The content of the document compared on the right side.
   *
   * @return True in that case.
   */
  private static boolean needsNewlineSplit(ChangeRange change, boolean leftSideEmpty, String leftText, String rightText) {
    int emptySideStart = leftSideEmpty ? change.leftStart : change.rightStart;
    String emptySideText = leftSideEmpty ? leftText : rightText;
    String contentText = leftSideEmpty ? rightText : leftText;
    int contentStart = leftSideEmpty ? change.rightStart : change.leftStart;
    int contentEnd = leftSideEmpty ? change.rightEnd : change.leftEnd;
    return !emptySideText.isEmpty() && !emptySideText.endsWith(Character.toString('\n'))
        && emptySideStart == emptySideText.length()
        && countNewlines(contentText, contentStart, contentEnd) > 0;
  }

  /**
   * Cuts the last newline off an offset when it is at the end of a document which ends with a
   * newline, so the whole lines of that document do not present one more, empty line.
   *
   * @param offset The end offset of the change.
   * @param text The document it points into.
   *
   * @return The end offset, which stays put when it is not at the end of the document.
   */
  private static int clampEnd(int offset, String text) {
    // Example: "a\nb\n" with offset 4. Taken as it is, lineEndOf would reach the empty line after
    // the final newline, and splitting "b\n" gives "b" and "". Stepping back to 3, the newline,
    // keeps line 2 as the last line.
    return offset == text.length() && text.endsWith(Character.toString('\n')) ? offset - 1 : offset;
  }

  /**
   * Marks a side whose last reported line is the last line of a non-empty document which ends
   * without a newline. Sides which show only a changed range, or were cut short, are not marked.
   *
   * @param hunk The side of the change.
   * @param text The document of the side.
   * @param index The line index of the document.
   */
  private static void markNoNewline(HunkSide hunk, String text, LineIndex index) {
    // lineCount() includes an empty last line when the text ends with '\n', but such texts are
    // excluded first, so here it is the real last line. A range-only side may stop mid-line, so it
    // is not marked.
    hunk.missingFinalNewline = hunk.lineCount > 0 && !hunk.wholeLines && !hunk.contentTruncated
        && !text.isEmpty() && !text.endsWith(Character.toString('\n'))
        && hunk.lineNumber + hunk.lineCount - 1 == index.lineCount();
  }

  /**
   * Checks whether a change with one empty side should be shown as the whole lines it touches on
   * both sides.
   *
   * @param change The change.
   * @param leftSideEmpty Whether the left side is the empty one.
   * @param leftText The content of the document compared on the left side.
   * @param rightText The content of the document compared on the right side.
   * @param leftIndex The line index of the left document.
   * @param rightIndex The line index of the right document.
   *
   * @return True when the empty side lies on a line which holds content on neither of its sides of
   *         the position, or when the other side's trimmed content shares its first or last line
   *         with other content. When the other side holds only whitespace, true when it holds no
   *         newline.
   */
  private static boolean isWhitespaceOnlySplit(
      ChangeRange change, boolean leftSideEmpty, String leftText, String rightText,
      LineIndex leftIndex, LineIndex rightIndex) {
    int emptySideStart = leftSideEmpty ? change.leftStart : change.rightStart;
    String emptySideText = leftSideEmpty ? leftText : rightText;
    LineIndex emptySideIndex = leftSideEmpty ? leftIndex : rightIndex;
    // The empty side lies inside a line which holds content both before and after it.
    if (!isBlank(emptySideText, emptySideIndex.lineStartOf(emptySideStart), emptySideStart)
        && !isBlank(emptySideText, emptySideStart, emptySideIndex.lineEndOf(emptySideStart))) {
      return true;
    }
    int contentStart = leftSideEmpty ? change.rightStart : change.leftStart;
    int contentEnd = leftSideEmpty ? change.rightEnd : change.leftEnd;
    String contentText = leftSideEmpty ? rightText : leftText;
    LineIndex contentIndex = leftSideEmpty ? rightIndex : leftIndex;
    int start = skipWhitespace(contentText, contentStart, contentEnd, true);
    int end = skipWhitespace(contentText, contentStart, contentEnd, false);
    if (start >= end) {
      // Only whitespace: shown whole when it holds no newline.
      return safeSubstring(contentText, contentStart, contentEnd).indexOf('\n') < 0;
    }
    // The trimmed content shares its first or its last line with other content.
    return !isBlank(contentText, contentIndex.lineStartOf(start), start)
        || !isBlank(contentText, end, contentIndex.lineEndOf(end - 1));
  }

  /**
   * Checks whether a portion of a document holds only blanks - spaces or tabs.
   *
   * @param text The document.
   * @param start The start offset of the portion.
   * @param end The end offset of the portion.
   *
   * @return True when the portion holds no other chars, including when it is empty.
   */
  private static boolean isBlank(String text, int start, int end) {
    // Unlike in skipWhitespace, a newline counts as content here. The callers only pass portions
    // that lie within one line.
    for (int i = start; i < end; i++) {
      char c = text.charAt(i);
      if (c != ' ' && c != '\t') {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks whether the whole lines a side covers fit {@link #MAX_HUNK_CHARS}.
   *
   * @param start The start offset of the side.
   * @param end The end offset of the side.
   * @param index The line index of the document.
   *
   * @return Whether the lines fit the cap.
   */
  private static boolean fitsLimit(int start, int end, LineIndex index) {
    // The line holding the end offset counts. For an end just past a newline, that is the whole
    // next line as well.
    return index.lineEndOf(end) - index.lineStartOf(start) <= MAX_HUNK_CHARS;
  }

  /**
   * Shows the whole lines a change covers on one side.
   *
   * @param start The start offset of the change.
   * @param end The end offset of the change.
   * @param text The document the change is on.
   * @param index The line index of the document.
   *
   * @return The side.
   */
  private static HunkSide buildWholeSide(int start, int end, String text, LineIndex index) {
    int lineStart = index.lineStartOf(start);
    int lineEnd = index.lineEndOf(end);
    HunkSide side = new HunkSide();
    side.lineNumber = index.lineOf(lineStart);
    side.lines = Arrays.asList(safeSubstring(text, lineStart, lineEnd).split("\n", -1));
    side.lineCount = side.lines.size();
    return side;
  }

  /**
   * Skips the whitespace - spaces, tabs and newlines - at one end of a range of a document.
   *
   * @param text The document.
   * @param start The start offset of the range.
   * @param end The end offset of the range.
   * @param fromStart Whether the scan starts at the start of the range, not its end.
   *
   * @return The offset where the whitespace stops.
   */
  private static int skipWhitespace(String text, int start, int end, boolean fromStart) {
    int i = fromStart ? start : end;
    // From the end, the scan returns an exclusive offset: the character before it is the last one
    // that is not whitespace. Newlines count as whitespace here.
    while (fromStart ? i < end : i > start) {
      char c = text.charAt(fromStart ? i : i - 1);
      if (c != '\n' && c != ' ' && c != '\t') {
        break;
      }
      i += fromStart ? 1 : -1;
    }
    return i;
  }

  /**
   * Renders one change as a unified diff hunk.
   *
   * @param hunk The change.
   *
   * @return The rendered change, ended with a newline.
   */
  private static String formatHunk(HunkPair hunk) {
    StringBuilder hunkText = new StringBuilder();
    // Both counts are always written, so an empty side reads like "-5,0", meaning after line 5.
    hunkText.append("@@ -").append(formatRange(hunk.oldSide)).append(" +").append(formatRange(hunk.newSide)).append(" @@\n");
    appendLines(hunkText, hunk.oldSide, '-');
    appendLines(hunkText, hunk.newSide, '+');
    return hunkText.toString();
  }

  /**
   * Renders the lines of one side of a change, each on its line, prefixed with the sign of the side.
   *
   * @param hunkText The result to amend.
   * @param hunk The side whose lines to show.
   * @param sign The character prefixing each of the lines.
   */
  private static void appendLines(StringBuilder hunkText, HunkSide hunk, char sign) {
    for (String line : hunk.lines) {
      hunkText.append(sign).append(line).append('\n');
    }
    // markNoNewline never marks a truncated side, so at most one of the two markers follows the
    // lines.
    if (hunk.missingFinalNewline) {
      hunkText.append(NO_NEWLINE_MARKER).append('\n');
    }
    if (hunk.contentTruncated) {
      hunkText.append(TRUNCATED_MARKER).append('\n');
    }
  }

  /**
   * Gives the range of one side of a change, for the header of the change.
   *
   * @param hunk The side to describe.
   *
   * @return The start line and the number of lines.
   */
  private static String formatRange(HunkSide hunk) {
    return hunk.lineNumber + "," + hunk.lineCount;
  }

  /**
   * Checks whether the AI is allowed to access a document.
   *
   * @param documentUrl The URL of the document. Nothing is checked when null.
   * @param aiRequestParams The function call properties.
   *
   * @throws ExternalServiceException When the document may not be accessed.
   */
  private void checkUrlAccess(URL documentUrl, Map<String, Object> aiRequestParams)
      throws ExternalServiceException {
    // A null URL stands for a missing ancestor and is skipped. Each check throws to end the call.
    if (documentUrl != null) {
      String urlString = documentUrl.toExternalForm();
      checkDocumentAccessPermissions(urlString, aiRequestParams);
      checkNotIgnoredFromAiIgnoreFile(urlString, aiRequestParams);
    }
  }

  /**
   * Reads a named document from its URL.
   *
   * @param documentUrl The URL of the document.
   * @param paramName The parameter the document was named in.
   *
   * @return The content of the document.
   *
   * @throws IllegalArgumentException When it names a missing file or a folder.
   * @throws ExternalServiceException When it can not be read.
   */
  private String readDocumentFromUrl(URL documentUrl, String paramName)
      throws ExternalServiceException {
    // A local file that is missing, or a folder, is reported as a wrong parameter.
    File diskFile = URLUtil.getCanonicalFileFromFileUrl(documentUrl);
    // Only a URL that maps to a local file is checked here. Other URLs go straight to the stream,
    // and a failure there becomes an ExternalServiceException rather than an argument error.
    if (diskFile != null) {
      if (!diskFile.exists()) {
        throw new IllegalArgumentException("'" + paramName
            + "' does not point to an existing file: " + safeUrlString(documentUrl));
      }
      if (diskFile.isDirectory()) {
        throw new IllegalArgumentException("'" + paramName
            + "' points to a folder, not to a document: " + safeUrlString(documentUrl));
      }
    }
    UrlInputStream urlInputStream = null;
    try {
      urlInputStream = new UrlInputStream(documentUrl, null);
      return IOUtil.read(urlInputStream).toString();
    } catch (IOException e) {
      throw new ExternalServiceException("The document named by '" + paramName + "' could not be read: "
          + safeUrlString(documentUrl) + " - " + URLUtil.filterPasswords(e.getMessage()), e, false);
    } finally {
      // The stream is closed whether reading succeeds or fails. It stays null when the constructor
      // itself failed.
      if (urlInputStream != null) {
        urlInputStream.close();
      }
    }
  }

  /**
   * Appends a note to what the JSON result has to tell the AI.
   *
   * @param result The result to amend.
   * @param note The note.
   */
  private static void appendNote(JSONObject result, String note) {
    String existingNote = result.optString("note", null);
    // Notes accumulate in call order under the single 'note' key, separated by a space.
    result.put("note", existingNote == null || existingNote.isEmpty() ? note : existingNote + " " + note);
  }

  /**
   * Gives a substring without failing: the offsets are clamped to the text.
   *
   * @param text The text to cut.
   * @param start The start position.
   * @param end The end position.
   *
   * @return The substring, or an empty string when it would cover nothing.
   */
  private static String safeSubstring(String text, int start, int end) {
    int safeStart = Math.max(0, Math.min(start, text.length()));
    // The end never falls before the start. For "abc", (2, 10) gives "c" and (5, 1) gives "".
    int safeEnd = Math.max(safeStart, Math.min(end, text.length()));
    return text.substring(safeStart, safeEnd);
  }

  /**
   * Reads from the request how many changes are wanted.
   *
   * @param params The function call params.
   *
   * @return The number of changes, the default one when not positive, at most {@link #MAX_CHANGES_LIMIT}.
   */
  private int readMaxChanges(JSONObject params) {
    int maxChanges = params.optInt("max_changes", DEFAULT_MAX_CHANGES);
    // Zero or a negative value falls back to 100, not to 1, and 5000 is lowered to 1000. optInt
    // reads a value that is not a number as missing.
    if (maxChanges <= 0) {
      return DEFAULT_MAX_CHANGES;
    }
    return Math.min(maxChanges, MAX_CHANGES_LIMIT);
  }

  /**
   * Reads from the request which is the first change to be received.
   *
   * @param params The function call params.
   *
   * @return The number of the first change to receive, counting from 1.
   */
  private int readFirstChange(JSONObject params) {
    // Zero or a negative number starts from change 1.
    return Math.max(params.optInt("first_change", 1), 1);
  }

  /**
   * Parses a URL / path parameter. It accepts both, an URL and an absolute file path.
   *
   * @param value The parameter value as given by the AI. May be null.
   * @param paramName The name of the parameter, used in the error messages.
   *
   * @return The parsed URL, or null when no value was given.
   *
   * @throws IllegalArgumentException When the value is neither an URL, nor an absolute file path.
   */
  private URL parseUrlParam(String value, String paramName) {
    if (value == null || value.isEmpty()) {
      return null;
    }
    try {
      try {
        return URLUtil.correct(new URL(value));
      } catch (MalformedURLException e) {
        // an absolute file path is accepted too
        File file = new File(value);
        // A relative path such as "docs/a.xml" is rejected, because there is no base folder to
        // resolve it against.
        if (!file.isAbsolute()) {
          throw new IllegalArgumentException(
              "'" + paramName + "' must be an URL or an absolute file path, but was: " + value);
        }
        return URLUtil.correct(file);
      }
    } catch (MalformedURLException e) {
      // This catches the failure of URLUtil.correct on either path. The relative path error above
      // is thrown as it is.
      throw new IllegalArgumentException("Invalid '" + paramName + "' parameter: " + value, e);
    }
  }

  /**
   * Gets how a document is named in the diff header: its label, otherwise its path, or
   * "(not saved)" when it has no URL.
   *
   * @param label The label of the document.
   * @param url The URL of the document. May be null.
   *
   * @return The name to use in the diff header.
   */
  private static String displayName(String label, URL url) {
    // The label the comparison shows wins over the path. A document with neither label nor URL is
    // called "(not saved)".
    if (label != null && !label.isEmpty()) {
      return label;
    }
    return url != null ? displayPath(url) : UNSAVED_LABEL;
  }

  /**
   * Gets how a document is named to the AI: its absolute path when it is a local file.
   *
   * @param url The URL of the document.
   *
   * @return The path of the document, or its safe URL form when it has none.
   */
  private static String displayPath(URL url) {
    // A local file is named by its absolute path; any other URL by its form without credentials.
    File file = URLUtil.getAbsoluteFileFromFileUrl(url);
    if (file != null) {
      return file.getAbsolutePath();
    }
    return safeUrlString(url);
  }

  /**
   * Gets the external form of an URL which is safe to return to the AI: its user info is cleared
   * and passwords are filtered.
   *
   * @param url The URL to serialize.
   *
   * @return The serialized URL.
   */
  static String safeUrlString(URL url) {
    URL clearedUrl = URLUtil.clearUserInfo(url);
    // The user info is cleared before passwords are filtered. When clearing gives no URL, the
    // original one is filtered instead.
    return URLUtil.filterPasswords((clearedUrl != null ? clearedUrl : url).toExternalForm());
  }

  /**
   * Puts the URL of a compared document in the result, when it has one.
   *
   * @param result The result to amend.
   * @param key The key of the URL in the result.
   * @param url The URL of the compared document. May be null.
   */
  private static void putUrl(JSONObject result, String key, URL url) {
    if (url != null) {
      // The user name and the password of the URL never go out.
      result.put(key, safeUrlString(url));
    }
  }

  /**
   * Puts the label of a compared document in the result, when it has one.
   *
   * @param result The result to amend.
   * @param key The key of the label in the result.
   * @param label The label of the compared document. May be null.
   */
  private static void putLabel(JSONObject result, String key, String label) {
    if (label != null && !label.isEmpty()) {
      result.put(key, label);
    }
  }

  /**
   * Gets the workspace which presents the files comparison.
   *
   * @return The project controller of the application.
   *
   * @throws ExternalServiceException When the application is not the standalone one, or its
   *           workspace is not ready.
   */
  private ProjectController getStandaloneWorkspaceController() throws ExternalServiceException {
    Application app = Application.getInstance();
    if (!(app instanceof StandaloneApplication)) {
      throw new ExternalServiceException(
          "A files comparison can only be reported in the standalone application.", false);
    }
    ProjectController workspaceController = ((StandaloneApplication) app).getWorkspaceController();
    if (workspaceController == null) {
      throw new ExternalServiceException(
          "The application is not ready to report a files comparison.", false);
    }
    return workspaceController;
  }

  /**
   * A change: a range of each document where neighbouring differences are gathered together.
   */
  private static final class ChangeRange {

    /** The start of the range within the document compared on the left side, in chars. */
    private int leftStart;

    /** The end of the range within the document compared on the left side, in chars. */
    private int leftEnd;

    /** The start of the range within the document compared on the right side, in chars. */
    private int rightStart;

    /** The end of the range within the document compared on the right side, in chars. */
    private int rightEnd;
  }

  /**
   * One side of a change in the reported format: the lines it reports, and where they start.
   */
  private static final class HunkSide {

    /** The number of the first line of this side, counting from 1. */
    private int lineNumber;

    /** The document offset this side is shown from. */
    private int startOffset;

    /** The lines this side reports - empty for an empty side. */
    private List<String> lines = Collections.emptyList();

    /** The number of lines of this side. */
    private int lineCount;

    /** Whether the lines were cut before the end of the content they report. */
    private boolean contentTruncated;

    /** Whether the side shows only the changed range, instead of the whole lines it covers. */
    private boolean wholeLines;

    /** Whether the last reported line ends without a newline, and is the last one of the document. */
    private boolean missingFinalNewline;
  }

  /**
   * A change: its two sides.
   */
  private static final class HunkPair {
    private HunkSide oldSide;
    private HunkSide newSide;
  }

  /**
   * What was read from the opened files comparison, kept together so the comparability check and
   * the diff use the same contents.
   */
  private static final class ComparisonSnapshot {

    /** Whether the comparison is three way. */
    private boolean threeWay;

    /** The content of the left document. Null when the editor does not present it yet. */
    private String leftText = "";

    /** The content of the right document. Null when the editor does not present it yet. */
    private String rightText = "";

    /** The content of the ancestor. Null when the editor does not present one. */
    private String ancestorText;

    /** A copy of the persisted diff options for the comparison. Null when none are kept. */
    private DiffInfo diffInfo;

    /** The status of the comparison, as its panel gives it. */
    private String comparisonStatus;

    /** Whether the presenting mode is the Author editing one. */
    private boolean authorMode;

    /** The compared documents of the comparison, as they are opened in its editor. */
    private CompareFilesDescriptor documents;
  }

  /**
   * Maps the offsets of a text to its lines.
   */
  static final class LineIndex {

    /** The line starts, from 0 to the end. Never empty. */
    private final int[] lineStarts;

    /** The length of the text. Clamps the given positions. */
    private final int textLength;

    /**
     * @param text The text to index.
     */
    LineIndex(String text) {
      textLength = text.length();
      List<Integer> starts = new ArrayList<>();
      starts.add(0);
      // Only '\n' starts a line, so a '\r' before it stays at the end of that line's content. A
      // text ending with '\n' gets one more start, equal to its length: "ab\n" has starts 0 and 3
      // and counts 2 lines.
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '\n') {
          starts.add(i + 1);
        }
      }
      lineStarts = new int[starts.size()];
      for (int i = 0; i < lineStarts.length; i++) {
        lineStarts[i] = starts.get(i);
      }
    }

    /**
     * Gives the line a position lies on. A position holding a newline is on the line it ends.
     *
     * @param offset The position.
     *
     * @return The number of the line, counting from 1.
     */
    int lineOf(int offset) {
      int index = Arrays.binarySearch(lineStarts, clampOffset(offset));
      // Arrays.binarySearch gives the index of an exact line start, or minus the insertion point
      // minus one. Both branches come to the number of line starts at or before the offset, and
      // that number is the line number. For "ab\ncd", whose lines start at 0 and 3, offset 3 is on
      // line 2 and offset 2, the newline, is on line 1.
      return index >= 0 ? index + 1 : -index - 1;
    }

    /**
     * @return The number of lines of the text.
     */
    int lineCount() {
      return lineStarts.length;
    }

    /**
     * Gives the position a line starts at, clamping the number to the existing lines.
     *
     * @param lineNumber The number of the line, counting from 1.
     *
     * @return The start position of the line.
     */
    int startOfLine(int lineNumber) {
      // A number below 1 gives the first line's start and a number past the last gives the last
      // line's start, so the index always stays inside the array.
      return lineStarts[Math.max(0, Math.min(lineNumber, lineStarts.length) - 1)];
    }

    /**
     * Gives the start of the line a position is on.
     *
     * @param offset The position.
     *
     * @return The start position of the line.
     */
    int lineStartOf(int offset) {
      return lineStarts[lineOf(offset) - 1];
    }

    /**
     * Gives the end of the line a position is on, without the newline it ends with. The last line
     * ends at the end of the text.
     *
     * @param offset The position.
     *
     * @return The end position of the line.
     */
    int lineEndOf(int offset) {
      int line = lineOf(offset);
      // The next line's start minus one is the newline that ends this line, so the end leaves the
      // newline out: in "ab\ncd", offset 0 ends at 2. A text ending with a newline has an empty
      // last line starting at its length, and that line ends at the length too.
      return line < lineStarts.length ? lineStarts[line] - 1 : textLength;
    }

    private int clampOffset(int offset) {
      // An offset before the text counts as 0 and one past it counts as its length. Because of
      // this, lineOf always returns a line from 1 to lineCount(), and lineStartOf and lineEndOf
      // never index outside lineStarts.
      return Math.max(0, Math.min(offset, textLength));
    }
  }
}
