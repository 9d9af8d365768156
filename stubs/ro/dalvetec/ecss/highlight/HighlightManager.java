/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the manager of the highlights painted over the content.
 */
package ro.dalvetec.ecss.highlight;

/**
 * The highlights painted over the content.
 */
public class HighlightManager {

  /**
   * The painter of the tracked changes.
   */
  private final ChangeHighlighter changeHighlighter = new ChangeHighlighter();

  /**
   * @return The painter of the tracked changes.
   */
  public ChangeHighlighter getChangeHighlighter() {
    return changeHighlighter;
  }

  /**
   * The painter of the persistent highlights.
   */
  private final PersistentHighlighter persistentHighlighter = new PersistentHighlighter();

  /**
   * @return The painter of the persistent highlights.
   */
  public PersistentHighlighter getPersistentHighlighter() {
    return persistentHighlighter;
  }
}
