/*
 * Forwards editor option changes to the comparison file view given at construction, which may be
 * null. Each callback loops over whatever getDiffFiles returns and calls the matching setter on
 * each view. With a null view the list is empty, so every callback does nothing. A subclass can
 * override getDiffFiles to send the same changes to more views. comparisonOptionsChanged differs
 * from the other callbacks: it discards the existing differences and then compares again, but only
 * in views currently on screen.
 */
package ro.dalvetec.diff.ui;

import java.awt.Color;
import java.util.Collections;

import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.ui.files.ComparisonFilesBase;
import ro.dalvetec.exml.editor.DiffOptionsAdapter;

/**
 * Forward operations on the actually configured diff files.
 *
 */
public class DiffFileForwarder extends DiffOptionsAdapter {
  
  /**
   * Diff file.
   */
  private final ComparisonFilesBase diffFile;
  
  /**
   * Constructor.
   * 
   * @param diffFile The diff file.
   */
  public DiffFileForwarder(ComparisonFilesBase diffFile) {
    // Null is accepted here and never checked again, because getDiffFiles turns it into an empty
    // list that the callbacks loop over harmlessly.
    this.diffFile = diffFile;
  }

  /**
   * Get the diff files on which the operations are run.
   * 
   * @return The specified diff files.
   */
  protected Iterable<ComparisonFilesBase> getDiffFiles() {
    // A one-element list for a set view and a typed empty list for null let every callback use the
    // same for-each loop, with no null test at each call site.
    return diffFile != null ? Collections.singletonList(diffFile) : Collections.<ComparisonFilesBase>emptyList();
  }

  @Override
  public void diffColorsChanged(Color insertedText, Color deletedText, Color movedText) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setDiffColors(insertedText, deletedText, movedText);
    }
  }

  @Override
  public void lineNumbersVisibleChanged(boolean visible) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setLineNumbersVisible(visible);
    }
  }

  @Override
  public void overviewVisibleChanged(boolean visible) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setOverviewVisible(visible);
    }
  }

  @Override
  public void fontSizeChanged(int fontSize) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setFontSize(fontSize);
    }
  }

  @Override
  public void selectionColorChanged(Color selectionColor) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setSelectionColor(selectionColor);
    }
  }

  @Override
  public void retainedBackgroundChanged(Color retainedBackground) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setRetainedBackground(retainedBackground);
    }
  }

  @Override
  public void currentLineBackgroundChanged(Color currentLineBackground) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setCurrentLineBackground(currentLineBackground);
    }
  }

  @Override
  public void highlightBackgroundChanged(Color highlightBackgroundColor) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setHighlightBackground(highlightBackgroundColor);
    }
  }

  @Override
  public void backgroundChanged(Color backgroundColor) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setTextBackground(backgroundColor);
    }
  }

  @Override
  public void foregroundChanged(Color foregroundColor) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setTextForeground(foregroundColor);
    }
  }

  @Override
  public void underlineLinksChanged(boolean underlineLinks) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setUnderlineLinks(underlineLinks);
    }
  }

  @Override
  public void tabWidthChanged(int tabWidth) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setTabWidth(tabWidth);
    }
  }

  @Override
  public void convertTabsChanged(boolean convertTabs) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setConvertTabs(convertTabs);
    }
  }

  @Override
  public void appearanceChanged() {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.updateAppearance();
    }
  }

  @Override
  public void showHyperlinksChanged(boolean showHyperlinks) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setShowHyperlinks(showHyperlinks);
    }
  }

  /**
   * Only the ignoreWhitespaces flag is read from the DiffInfo argument, and no other field of it
   * reaches the views. A null argument would throw NullPointerException as soon as at least one
   * view exists.
   */
  @Override
  public void diffInfoChanged(DiffInfo oldDiffInfo) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setIgnoreWhitespaces(oldDiffInfo.ignoreWhitespaces);
    }
  }

  @Override
  public void horizontalScrollbarPolicyChanged(int horizontalScrollbarPolicy) {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.setHorizontalScrollbarPolicy(horizontalScrollbarPolicy);
    }
  }

  /**
   * Clearing comes before comparing so that a recomputed view starts from an empty result. Hidden
   * views are cleared but not compared again here, so they hold no differences until something
   * else triggers a comparison.
   */
  @Override
  public void comparisonOptionsChanged() {
    for(ComparisonFilesBase diffFiles : getDiffFiles()) {
      diffFiles.clearDifferences();
      // Compare again only the visible panels.
      if (diffFiles.isShowing()) {
        // isShowing is the AWT test that the component and all its ancestors are visible and on
        // screen, so a view inside a closed window or a hidden tab is skipped.
        diffFiles.performComparison();
      }
    }
  }
}
