/*
 * Holds three sets of view keys (views left out, views that handle their own shortcut, and add-on
 * views) plus a list of contributed toolbars, and answers the view menu questions from them.
 * filterViewKeys and customizeView apply the left-out set. addCustomViews creates frames for
 * add-on views that are not docked yet. The toolbar queries read the contributed list. A new
 * instance has all of these empty, so every query answers false and filtering returns the input
 * keys unchanged.
 */
package ro.dalvetec.exml.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import com.jidesoft.docking.DockableFrameFactory;

import ro.dalvetec.exml.docking.DockingContainer;
import ro.dalvetec.exml.plugin.PluginContributedToolbar;
import ro.dalvetec.exml.workspace.api.standalone.ToolbarInfo;
import ro.dalvetec.exml.workspace.api.standalone.ViewInfo;

/**
 * What plugins and add-ons contribute to the views, toolbars and menus of the main frame: the
 * views they leave out or add, and the toolbars they add. The main frame starts with none.
 */
public class WorkspaceContributions implements ViewMenuManager {
  /**
   * Views left out.
   */
  private final Set<String> excludedViews = new HashSet<>();
  /**
   * Views that handle their own shortcut.
   */
  private final Set<String> nativeViews = new HashSet<>();
  /**
   * Views add-ons contribute.
   */
  private final Set<String> addonViews = new HashSet<>();
  /**
   * Toolbars plugins contribute.
   */
  private final List<PluginContributedToolbar> contributedToolbars = new ArrayList<>();

  @Override
  public boolean isExcluded(String viewKey) {
    return excludedViews.contains(viewKey);
  }

  @Override
  public boolean isNative(String viewKey) {
    return nativeViews.contains(viewKey);
  }

  @Override
  public String[] filterViewKeys(String[] viewKeys) {
    // Works on a copy, so the caller's array is never changed. removeAll drops every occurrence of
    // a left-out key, then the add-on keys are appended after the kept ones. For example, input
    // [A, B, C] with B left out and add-on D gives [A, C, D].
    List<String> kept = new ArrayList<>(Arrays.asList(viewKeys));
    kept.removeAll(excludedViews);
    kept.addAll(addonViews);
    return kept.toArray(new String[0]);
  }

  @Override
  public boolean isAddonView(String viewKey) {
    return addonViews.contains(viewKey);
  }

  /**
   * Lets the contributions change a view before it is shown. Views left out get no component.
   *
   * @param builtinViewKeys The keys of the built-in views.
   * @param info The view.
   */
  public void customizeView(String[] builtinViewKeys, ViewInfo info) {
    // Only a left-out view is changed: its component is set to null. Every other view passes
    // through untouched.
    if (isExcluded(info.getViewID())) {
      info.setComponent(null);
    }
  }

  /**
   * Lets the contributions change a toolbar before it is shown.
   *
   * @param info The toolbar.
   * @param builtinToolbarKeys The keys of the built-in toolbars.
   * @param rebuilt <code>true</code> if the toolbar components are rebuilt.
   */
  public void customizeToolbar(ToolbarInfo info, String[] builtinToolbarKeys, boolean rebuilt) {
    // The components stay as built: no contribution changes them.
  }

  /**
   * Lets the contributions change the menu bar.
   *
   * @param menuBar The menu bar.
   */
  public void customizeMenuBar(JComponent menuBar) {
    // The menus stay as built: no contribution changes them.
  }

  /**
   * Adds the frames of the contributed views.
   *
   * @param frameFactory Creates the frames.
   * @param dockingContainer The docking manager.
   * @param perspectiveIndex The perspective index.
   */
  public void addCustomViews(DockableFrameFactory frameFactory, DockingContainer dockingContainer,
      int perspectiveIndex) {
    // Only add-on views that have no frame in the container yet get one, so calling this again
    // adds no duplicates. A key for which the factory returns null is skipped.
    for (String key : addonViews) {
      if (dockingContainer.getFrame(key) == null) {
        com.jidesoft.docking.DockableFrame frame = frameFactory.create(key);
        if (frame != null) {
          dockingContainer.addFrame(frame);
        }
      }
    }
  }

  /**
   * @return The toolbars plugins contribute.
   */
  public List<PluginContributedToolbar> getContributedToolbars() {
    return Collections.unmodifiableList(contributedToolbars);
  }

  /**
   * @return <code>true</code> if a plugin contributes the Custom toolbar.
   */
  public boolean hasCustomToolbar() {
    for (PluginContributedToolbar toolbar : contributedToolbars) {
      // The id is compared case-sensitively, and the first match ends the scan.
      if ("Custom".equals(toolbar.getComponentID())) {
        return true;
      }
    }
    return false;
  }
}
