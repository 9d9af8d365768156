/*
 * Gives listeners of comparison-window options one no-op method per option, so a subclass
 * overrides only the changes it reacts to and inherits empty bodies for the rest. Most methods
 * receive the new value. diffInfoChanged receives the settings from before the change, and
 * appearanceChanged and comparisonOptionsChanged carry no value.
 */
package ro.dalvetec.exml.editor;

import java.awt.Color;

import ro.dalvetec.diff.factory.DiffInfo;

/**
 * Told when the options of the comparison windows change; every method does nothing, listeners
 * override the ones they need.
 */
public class DiffOptionsAdapter {

  /**
   * The three diff colors arrive together in one call, even when only one of them changed.
   */
  public void diffColorsChanged(Color insertedText, Color deletedText, Color movedText) {
  }

  public void lineNumbersVisibleChanged(boolean visible) {
  }

  public void overviewVisibleChanged(boolean visible) {
  }

  public void fontSizeChanged(int fontSize) {
  }

  public void selectionColorChanged(Color selectionColor) {
  }

  public void retainedBackgroundChanged(Color retainedBackground) {
  }

  public void currentLineBackgroundChanged(Color currentLineBackground) {
  }

  public void highlightBackgroundChanged(Color highlightBackgroundColor) {
  }

  public void backgroundChanged(Color backgroundColor) {
  }

  public void foregroundChanged(Color foregroundColor) {
  }

  public void underlineLinksChanged(boolean underlineLinks) {
  }

  public void tabWidthChanged(int tabWidth) {
  }

  public void convertTabsChanged(boolean convertTabs) {
  }

  public void appearanceChanged() {
  }

  public void showHyperlinksChanged(boolean showHyperlinks) {
  }

  /**
   * The diff settings changed.
   *
   * @param oldDiffInfo The settings before the change.
   */
  public void diffInfoChanged(DiffInfo oldDiffInfo) {
  }

  public void horizontalScrollbarPolicyChanged(int horizontalScrollbarPolicy) {
  }

  /**
   * The comparison options changed, so the comparisons must be made again.
   */
  public void comparisonOptionsChanged() {
  }
}
