package ro.dalvetec.diff.ui;

import java.io.IOException;
import java.net.URL;

import ro.dalvetec.exml.editor.EditorSaveListener;

/**
 * Interface for client specified implementations
 * 
 */
public interface DiffFilePresenter {
  /**
   * Compare local files managed by the provider.
   * @param urlLeft Left file local reference
   * @param urlRight Right file local reference
   * @return The dialog
   */
  FocusableView compareUrls(URL urlLeft, URL urlRight);
  /**
   * Compare local files managed by the provider.
   * 
   * @param titleLeft  Title of the left content
   * @param urlLeft    URL of the left content
   * @param titleRight Title of the right content
   * @param urlRight   URL of the right content
   * @return The dialog
   */
  FocusableView compareWithTitles(
      String titleLeft, URL urlLeft,
      String titleRight, URL urlRight);
  /**
   * Compare local files managed by the provider.
   * 
   * @param titleLeft Left side title.
   * @param urlLeft Left URL.
   * @param titleRight Right side title.
   * @param urlRight  Right URL
   * @param urlAncestor The ancestor URL.
   * @return The dialog
   */
  FocusableView compareWithAncestor(
      String titleLeft, URL urlLeft,
      String titleRight, URL urlRight,
      URL urlAncestor);
  /**
   * Compare local files managed by the provider.
   * 
   * @param leftTitle  Left side title
   * @param urlLeft    Left side local reference
   * @param rightTitle Right side title
   * @param urlRight   Right side local reference
   * @param urlAncestor The ancestor local reference.
   * @param showThreeWayArrows If true then will be shown two arrows to both sides. For example
   * copy from left to right or the opposite.
   * @return The dialog
   */
  FocusableView compareWithOptions(
      String leftTitle, URL urlLeft,
      String rightTitle, URL urlRight,
      URL urlAncestor, boolean showThreeWayArrows);
  /**
   * Compare local files managed by the provider.
   * 
   * @param leftFileURL Left side local reference
   * @param rightFileURL Right side local reference
   * @param ancestorFileURL ancestor side local reference
   * @return The dialog
   */
  FocusableView compareThreeWay(
      URL leftFileURL, 
      URL rightFileURL, 
      URL ancestorFileURL);
  
  /**
   * Compare local files managed by the provider.
   * 
   * @param leftTitle Left file title
   * @param urlLeft Left file local reference
   * @param rightTitle Right file title
   * @param urlRight Right file local reference
   * @param ancestorFileURL The ancestor local reference.
   * @param showThreeWayArrows If true then will be shown two arrows to both sides. For example
   * copy from left to right or the opposite.
   * 
   * @return The dialog
   */
  default Object compareAsObject(String leftTitle, URL urlLeft, String rightTitle,
      URL urlRight, URL ancestorFileURL, boolean showThreeWayArrows) {
    // By default this returns the view from compareWithOptions, with the same arguments in the
    // same order. An implementation may override it to return another type, so callers get a
    // FocusableView only when the default is kept.
    return compareWithOptions(leftTitle, urlLeft, rightTitle, urlRight, ancestorFileURL, showThreeWayArrows);
  }
  /**
   * Set the listener that will be notified about the result of the compare.
   * 
   * @param listener The result listener.
   */
  void setResultListener(EditorSaveListener listener);
  /**
   * Show the merged documents representation.
   * 
   * @param mergeTitle The merge dialog title.
   * @param mergeButtonText The text for the merge button.
   * @param autoApply Auto apply the changes when clicking on the button.
   * @param title1 The title for the first document.
   * @param firstDocumentUrl The first document URL.
   * @param allowedWrite1 If write is allowed on the first document.
   * @param modified1 If the first document was modified.
   * @param title2 The title for the second document.
   * @param secondDocumentUrl The second document URL.
   * @param allowedWrite2 If write is allowed on the second document.
   * @param modified2 If the second document was modified.
   * @param resultDocument The merged documents representation.
   * @return <code>true</code> if the changes must be taken into account,
   * otherwise ignored.
   * @throws IOException If it cannot open the documents.
   */
  boolean showMerge(String mergeTitle, String mergeButtonText, boolean autoApply, String title1, URL firstDocumentUrl,
      boolean allowedWrite1, boolean modified1, String title2, URL secondDocumentUrl, boolean allowedWrite2,
      boolean modified2, URL resultDocument) throws IOException;
}
