/*
 * Searches the plain text of a Swing text component for a literal string. It either selects or
 * replaces one match at a time, or collects every match as a line-and-column entry labelled with
 * the system ID given at construction. Case folding lower-cases both sides. Find All runs only
 * through executeAction, once setFindDisplay has supplied a display and while the results reporter
 * is on.
 */
package ro.dalvetec.find.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.find.FindOptions;
import ro.dalvetec.find.SearchContext;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.find.support.FindResultsDisplay;

/**
 * Searches the text of a text component and reports the matches under a given system ID (for
 * example the comparison location of a compared document) instead of the document's own.
 */
public class SystemIdSearchableText implements SearchableText {

  /**
   * The action code of Find All.
   */
  private static final int FIND_ALL = 8;

  /**
   * The text component searched.
   */
  private final JTextComponent textComponent;
  /**
   * The system ID the matches are reported under.
   */
  private final String systemId;
  /**
   * <code>true</code> for a case-sensitive search when the options do not say.
   */
  private final boolean caseSensitive;
  /**
   * The large document mode of the editor (0 for a normal document).
   */
  private final int largeDocumentMode;
  /**
   * Where the results are shown, may be <code>null</code>.
   */
  private FindResultsDisplay display;
  /**
   * The reporting of the results.
   */
  private final SimpleSwitch resultsReporter = new SimpleSwitch();
  /**
   * The search information messages.
   */
  private final SimpleSwitch searchInformation = new SimpleSwitch();

  /**
   * An on/off part of the search.
   */
  private static class SimpleSwitch implements Switch {
    private boolean enabled = true;

    @Override
    public void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
      return enabled;
    }
  }

  /**
   * Constructor.
   *
   * @param textComponent The text component searched.
   * @param systemId The system ID the matches are reported under.
   * @param caseSensitive <code>true</code> for a case-sensitive search when the options do not say.
   * @param largeDocumentMode The large document mode of the editor.
   */
  public SystemIdSearchableText(JTextComponent textComponent, String systemId, boolean caseSensitive,
      int largeDocumentMode) {
    this.textComponent = textComponent;
    this.systemId = systemId;
    this.caseSensitive = caseSensitive;
    this.largeDocumentMode = largeDocumentMode;
  }

  /**
   * @return The name of the searched resource, shown with the results.
   */
  public String getResourceName() {
    // Derived from the system ID given at construction, not from the component's document.
    return URLUtil.extractFileName(systemId);
  }

  /**
   * @return The large document mode of the editor.
   */
  public int getLargeDocumentMode() {
    return largeDocumentMode;
  }

  /**
   * @param options The search options, may be <code>null</code>.
   * @return <code>true</code> for a case-sensitive search.
   */
  private boolean isCaseSensitive(FindOptions options) {
    // When there are no options, the constructor flag decides; otherwise the options decide alone.
    return options != null ? options.isCaseSensitive() : caseSensitive;
  }

  /**
   * @param text A text.
   * @param options The search options.
   * @return The text as compared.
   */
  private String fold(String text, FindOptions options) {
    // A case-insensitive search lower-cases both the text and the searched string with the root
    // locale, so the outcome does not depend on the default locale.
    return isCaseSensitive(options) ? text : text.toLowerCase(Locale.ROOT);
  }

  @Override
  public boolean find(int startPos, String searchFor, String replaceWith, String direction, FindOptions options,
      SearchContext context) {
    // Every call searches the whole component text, so startPos is an offset into getText().
    String text = fold(textComponent.getText(), options);
    String what = fold(searchFor, options);
    boolean forward = options == null || options.isForwardDirection();
    // A backward search looks from startPos minus the length, so a match must end at or before
    // startPos. From 10 with a 3-character string, the last match starting at or before 7 is
    // taken.
    int index = forward ? text.indexOf(what, startPos) : text.lastIndexOf(what, startPos - what.length());
    // An empty search string finds nothing, even though indexOf would report a hit for it.
    if (index == -1 || what.isEmpty()) {
      return false;
    }
    // With a replacement, the matched range is replaced and the inserted text is then selected
    // instead of the original match.
    if (replaceWith != null) {
      textComponent.select(index, index + what.length());
      textComponent.replaceSelection(replaceWith);
      textComponent.select(index, index + replaceWith.length());
    } else {
      textComponent.select(index, index + what.length());
    }
    return true;
  }

  @Override
  public void clearFindDisplay() {
    // Collapses the selection onto the caret, so the match stops being highlighted and the caret
    // stays where it is.
    textComponent.select(textComponent.getCaretPosition(), textComponent.getCaretPosition());
  }

  @Override
  public void onReplaceFinished() {
  }

  @Override
  public Switch getResultsReporter() {
    return resultsReporter;
  }

  @Override
  public Switch getSearchInformation() {
    return searchInformation;
  }

  @Override
  public void setFindDisplay(FindResultsDisplay display) {
    this.display = display;
  }

  @Override
  public void executeAction(int action, String expression, String replacement, String fileWildcard,
      FindOptions options, SearchContext context) {
    // Only the Find All code, the same value FindAllSupport sends, is handled. Any other action, a
    // missing display or a disabled results reporter makes this do nothing.
    if (action == FIND_ALL && display != null && resultsReporter.isEnabled()) {
      display.updateFindResults("Find", findAll(expression, options), null);
    }
  }

  /**
   * @param expression The text to find.
   * @param options The search options.
   * @return All the matches, reported under the system ID.
   */
  public List<DocumentPositionedInfo> findAll(String expression, FindOptions options) {
    List<DocumentPositionedInfo> matches = new ArrayList<>();
    String text = fold(textComponent.getText(), options);
    String what = fold(expression, options);
    Element root = textComponent.getDocument().getDefaultRootElement();
    // Each search resumes after the whole previous match, so matches never overlap: "aa" in "aaaa"
    // yields offsets 0 and 2. An empty expression yields no matches.
    for (int index = what.isEmpty() ? -1 : text.indexOf(what); index != -1; index = text.indexOf(what, index + what.length())) {
      int line = root.getElementIndex(index);
      // The line element holding the offset gives a zero-based line and column, both reported
      // one-based below. Offset 12 on a line starting at 10 is reported as column 3.
      int column = index - root.getElement(line).getStartOffset();
      String lineText;
      try {
        Element lineElement = root.getElement(line);
        lineText = textComponent.getDocument().getText(lineElement.getStartOffset(),
            lineElement.getEndOffset() - lineElement.getStartOffset()).trim();
      } catch (BadLocationException e) {
        // If the line cannot be read, the entry shows the expression instead of the line.
        lineText = expression;
      }
      // Each entry is an information-level item carrying the system ID given at construction.
      matches.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_INFO, lineText, systemId, line + 1, column + 1));
    }
    return matches;
  }
}
