/*
 * Defines the three main-frame perspectives in a fixed list whose positions are the EDITOR,
 * XSLT_DEBUGGER and XQUERY_DEBUGGER indexes, plus NONE for any other index. A perspective's layout
 * and toolbar files sit in a layouts/perspectives folder under the user preferences folder, named
 * after its archive entry names. Static fields are initialized in textual order, so the view
 * arrays must stay declared above ALL.
 */
package ro.dalvetec.exml.perspective;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.util.UserDirectories;

/**
 * The perspectives of the main frame, by index, and the files their layouts are kept in.
 */
public class Perspectives {
  /**
   * Index of the editing perspective.
   */
  public static final int EDITOR = 0;
  /**
   * Index of the XSLT debugger perspective.
   */
  public static final int XSLT_DEBUGGER = 1;
  /**
   * Index of the XQuery debugger perspective.
   */
  public static final int XQUERY_DEBUGGER = 2;

  /**
   * Views shown at first in the editing perspective. The DITA Maps Manager is not among them: it
   * belongs to the DITA perspective and is shown from the view catalog.
   */
  private static final String[] EDITOR_VIEWS = {
    "Project", "Outline", "Attributes", "Model", "Elements",
    "Transformation_scenarios", "Results"};

  /**
   * Views shown at first in the debugger perspectives.
   */
  private static final String[] DEBUGGER_VIEWS = {
    "Breakpoints", "XWatch", "Context", "Variables", "Messages", "Stack", "Trace", "Templates",
    "Output", "Results"};

  /**
   * The perspective of no known index: it has no layout files.
   */
  public static final Perspective NONE = new Perspective("none", "Perspective", new String[0],
      Collections.<String, Integer>emptyMap(), 3);

  /**
   * The perspectives, by index.
   */
  private static final List<Perspective> ALL = Arrays.asList(
      new Perspective("editor", "Editor", EDITOR_VIEWS, toolbarRows(
          "File", 1, "Edit", 1, "Search", 1, "Navigation", 1, "Perspective", 1, "Validation", 2,
          "Transformation", 2, "XPath", 2, "Author", 3, "toolbar.review", 3, "Markup", 3), 3),
      new Perspective("xslt.debugger", "XSLT_Debugger", DEBUGGER_VIEWS, toolbarRows(
          "File", 1, "Edit", 1, "Perspective", 1, "Debugger_input_selector", 1,
          "Debugger_preferences", 1, "Debugger_engine", 2, "Debugger_control", 2,
          "Debugger_status", 2), 3),
      new Perspective("xquery.debugger", "XQuery_Debugger", DEBUGGER_VIEWS, toolbarRows(
          "File", 1, "Edit", 1, "Perspective", 1, "Debugger_input_selector", 1,
          "Debugger_preferences", 1, "Debugger_engine", 2, "Debugger_control", 2,
          "Debugger_status", 2), 3));

  private Perspectives() {
  }

  /**
   * Builds a toolbar to row map from key, row pairs.
   */
  private static Map<String, Integer> toolbarRows(Object... keysAndRows) {
    Map<String, Integer> rows = new HashMap<>();
    // Reads the arguments in pairs, so File, 1, Validation, 2 maps File to 1 and Validation to 2.
    // An odd count throws ArrayIndexOutOfBoundsException, and a value of the wrong type throws
    // ClassCastException, both during class initialization.
    for (int i = 0; i < keysAndRows.length; i += 2) {
      // A key given twice keeps its last row.
      rows.put((String) keysAndRows[i], (Integer) keysAndRows[i + 1]);
    }
    return rows;
  }

  /**
   * @param index The perspective index.
   * @return The perspective, {@link #NONE} for an unknown index.
   */
  public static Perspective get(int index) {
    // Indexes 0 to 2 map to list positions; -1 or 3 give NONE, whose empty toolbar map shows no
    // toolbars.
    return index >= 0 && index < ALL.size() ? ALL.get(index) : NONE;
  }

  /**
   * @return All the perspectives, by index.
   */
  public static List<Perspective> getAll() {
    // The list comes from Arrays.asList, so its elements can be replaced through it, but add and
    // remove throw.
    return ALL;
  }

  /**
   * @param index The perspective index.
   * @return <code>true</code> for a debugger perspective.
   */
  public static boolean isDebugger(int index) {
    // This tests the index only, so it must match the list order above.
    return index == XSLT_DEBUGGER || index == XQUERY_DEBUGGER;
  }

  /**
   * @return The folder of the perspective files, created if missing.
   */
  private static File getPerspectivesDirectory() {
    File dir = new File(UserDirectories.getInstance().getPreferencesDirectory(), "layouts/perspectives");
    // Runs on every call and its result is ignored, so a folder that cannot be created still
    // yields a path.
    dir.mkdirs();
    return dir;
  }

  /**
   * @param perspective The perspective.
   * @return The file of its frames and bars layout.
   */
  public static File getLayoutFile(Perspective perspective) {
    // For example, editor gives layouts/perspectives/editor.layout under the preferences folder.
    return new File(getPerspectivesDirectory(), perspective.getLayoutEntryName());
  }

  /**
   * @param perspective The perspective.
   * @return The file of its toolbar contents.
   */
  public static File getToolbarsFile(Perspective perspective) {
    return new File(getPerspectivesDirectory(), perspective.getToolbarsEntryName());
  }
}
