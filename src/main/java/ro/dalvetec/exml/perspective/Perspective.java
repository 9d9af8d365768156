/*
 * Holds the fixed description of one main-frame perspective: its id and title key, the views and
 * toolbars shown when it first opens, and each toolbar's row. The id is the root of every option
 * key and layout entry name the class builds, so perspectives with different ids never share
 * stored state. Frame setup goes through configureFrame, and toolbar placement through
 * getToolbarRow and isToolbarVisible.
 */
package ro.dalvetec.exml.perspective;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.jidesoft.docking.DockableFrame;

import ro.dalvetec.exml.help.DockableHelpPanel;

/**
 * A perspective of the main frame: which views and toolbars it shows at first, where, and the
 * option keys and layout files of its state.
 */
public class Perspective {
  /**
   * The initial mode of a hidden frame or bar.
   */
  private static final int HIDDEN_MODE = 0;

  /**
   * The id, used in option keys and file names.
   */
  private final String id;

  /**
   * The message key of the title.
   */
  private final String titleKey;

  /**
   * The views shown when the perspective is first opened.
   */
  private final Set<String> shownViews;

  /**
   * Toolbar key to its row (1 based); the toolbars not in the map are hidden at first.
   */
  private final Map<String, Integer> toolbarRows;

  /**
   * The row of the first extra (plugin) toolbar.
   */
  private final int extraToolbarsRow;

  /**
   * Constructor.
   *
   * @param id The id, used in option keys and file names.
   * @param titleKey The message key of the title.
   * @param shownViews The views shown at first.
   * @param toolbarRows Toolbar key to its row; the others are hidden at first.
   * @param extraToolbarsRow The row of the first extra toolbar, 1 to 3.
   */
  public Perspective(String id, String titleKey, String[] shownViews,
      Map<String, Integer> toolbarRows, int extraToolbarsRow) {
    this.id = id;
    this.titleKey = titleKey;
    // The array is copied into an unmodifiable set, so later changes to the caller's array do not
    // reach it; a null array fails here.
    this.shownViews = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(shownViews)));
    // The map is kept as given and not copied, so later changes the caller makes to it show in the
    // toolbar answers.
    this.toolbarRows = toolbarRows;
    this.extraToolbarsRow = extraToolbarsRow;
  }

  /**
   * @return The id.
   */
  public String getId() {
    return id;
  }

  /**
   * @return The message key of the title.
   */
  public String getTitleKey() {
    return titleKey;
  }

  /**
   * Sets the initial state of a view frame: views that are not shown at first start hidden.
   *
   * @param frame The frame.
   * @param panel The view panel, may be <code>null</code>.
   */
  public void configureFrame(DockableFrame frame, DockableHelpPanel panel) {
    // This only hides frames; a view in shownViews keeps whatever initial mode the frame already
    // has.
    if (!shownViews.contains(frame.getKey())) {
      frame.setInitMode(HIDDEN_MODE);
    }
  }

  /**
   * @param toolbarKey The toolbar key.
   * @return The row of the toolbar, 1 if it has none.
   */
  public int getToolbarRow(String toolbarKey) {
    Integer row = toolbarRows.get(toolbarKey);
    // A toolbar missing from the map gets row 1, even though isToolbarVisible reports it as
    // hidden.
    return row != null ? row : 1;
  }

  /**
   * @param toolbarKey The toolbar key.
   * @return <code>true</code> if the toolbar is shown at first.
   */
  public boolean isToolbarVisible(String toolbarKey) {
    // Visibility depends only on membership in the map; the row value plays no part.
    return toolbarRows.containsKey(toolbarKey);
  }

  /**
   * @return The row of the first extra toolbar.
   */
  public int getExtraToolbarsRow() {
    return extraToolbarsRow;
  }

  /**
   * @return The option key of the maximized state of the editor area (0 normal, 1 or 2 maximized).
   */
  public String getMaximizedStateKey() {
    // For id editor this is perspective.editor.maximized.state; the other option keys follow the
    // same pattern.
    return "perspective." + id + ".maximized.state";
  }

  /**
   * @return The option key of the frames that were autohidden before maximizing.
   */
  public String getAutohiddenFramesKey() {
    return "perspective." + id + ".autohidden.frames";
  }

  /**
   * @return The option key of the frames that were showing before maximizing.
   */
  public String getShownFramesKey() {
    return "perspective." + id + ".shown.frames";
  }

  /**
   * @return The option key telling if the menu is native.
   */
  public String getNativeMenuKey() {
    return "perspective." + id + ".native.menu";
  }

  /**
   * @return The option key telling if the toolbars are native.
   */
  public String getNativeToolbarsKey() {
    return "perspective." + id + ".native.toolbars";
  }

  /**
   * @return The name of the layout entry in a layout archive.
   */
  public String getLayoutEntryName() {
    // For id xslt.debugger this is xslt.debugger.layout; the same names serve as file names in the
    // perspectives folder.
    return id + ".layout";
  }

  /**
   * @return The name of the toolbars entry in a layout archive.
   */
  public String getToolbarsEntryName() {
    return id + ".toolbars";
  }

  /**
   * @param entryName An entry name of a layout archive.
   * @return <code>true</code> if it is the layout entry of this perspective.
   */
  public boolean isLayoutEntry(String entryName) {
    // An exact, case-sensitive match; a null entry name gives false.
    return getLayoutEntryName().equals(entryName);
  }

  /**
   * @param entryName An entry name of a layout archive.
   * @return <code>true</code> if it is the toolbars entry of this perspective.
   */
  public boolean isToolbarsEntry(String entryName) {
    return getToolbarsEntryName().equals(entryName);
  }
}
