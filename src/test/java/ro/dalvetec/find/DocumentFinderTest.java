/*
 * Tests DocumentFinder.countMatches and FindPatternHelper.search against Text, an in-memory
 * SearchableText that runs a regular expression over its content and records the last search and
 * its options. countMatches drives Text.executeAction, which turns TextSearcher occurrences into
 * positioned infos and reports them through the display that the finder must set first. Without
 * that display, executeAction would fail on a null field. Each hit then reaches the caller's
 * callback. The whitespace test reads the options Text received to see what the helper passed
 * down.
 */
package ro.dalvetec.find;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.find.support.FindResultsDisplay;

/**
 * Find in the open document: the count of the matches, through the document's searchable text,
 * and the extra whitespace option.
 */
public class DocumentFinderTest {

  /**
   * The text of an open document: it finds with the text searcher and reports to the display.
   */
  private static class Text implements SearchableText {
    /** The content. */
    final String content;
    /** The display set by the finder. */
    FindResultsDisplay display;
    /** The last search. */
    String searchedFor;
    /** The options of the last search. */
    FindOptions searchOptions;

    /** @param content The content. */
    Text(String content) {
      this.content = content;
    }

    @Override
    public boolean find(int startPos, String searchFor, String replaceWith, String direction, FindOptions options,
        SearchContext context) {
      searchedFor = searchFor;
      searchOptions = options;
      // The search text is always compiled as a regular expression. Matcher.find(int) resets the
      // matcher and looks from startPos, so the result says whether any match begins at or after
      // that index.
      return Pattern.compile(searchFor).matcher(content).find(startPos);
    }

    @Override
    public void setFindDisplay(FindResultsDisplay display) {
      this.display = display;
    }

    @Override
    public void executeAction(int action, String expression, String replacement, String fileWildcard,
        FindOptions options, SearchContext context) {
      List<DocumentPositionedInfo> hits = new ArrayList<DocumentPositionedInfo>();
      try {
        for (Occurrence occ : TextSearcher.findInLine(content, true, true, options, expression, false)) {
          hits.add(new DocumentPositionedInfo(0, content, "file:/doc.txt", 1, occ.getOffset() + 1));
        }
      } catch (FindException e) {
        // A failed search still reaches updateFindResults below, with the hits gathered before the
        // failure.
        display.onFindException(e);
      } catch (CallbackException e) {
        display.onCallbackException(e);
      }
      display.updateFindResults("find", hits, null);
    }

    @Override
    public void clearFindDisplay() {
      // Nulling the field is what lets testCountMatches see that the finder released the display
      // when it finished.
      display = null;
    }

    @Override
    public void onReplaceFinished() {
      // Nothing.
    }

    @Override
    public Switch getResultsReporter() {
      // Both reporters are null; neither test depends on them.
      return null;
    }

    @Override
    public Switch getSearchInformation() {
      return null;
    }
  }

  /**
   * Each match reaches the callback, and the count is returned.
   */
  @Test
  public void testCountMatches() throws Exception {
    Text text = new Text("a b a");
    final List<SearchHit> hits = new ArrayList<SearchHit>();
    SearchCallback callback = new SearchCallback() {
      @Override
      public void onHit(SearchHit searchHit) {
        hits.add(searchHit);
      }
    };
    // "a" over "a b a" matches at offsets 0 and 4, so the count is 2 and the callback gets two
    // hits.
    int count = new DocumentFinder(text).countMatches(null, callback, true, false, "a", null, null,
        new FindOptions(), false, null);
    assertEquals(2, count);
    assertEquals(5, hits.get(1).getPositionedInfo().getColumn());
    // Null here means the finder called clearFindDisplay after the search.
    assertEquals(null, text.display);
  }

  /**
   * Ignoring extra whitespace turns a plain text into a regular expression that matches any run
   * of whitespace, without changing the caller's options.
   */
  @Test
  public void testIgnoreExtraWhitespace() {
    Text text = new Text("x a \n b");
    FindOptions options = new FindOptions();
    options.setIgnoreExtraWhitespace(true);
    // The search text "a  b" has two spaces and the content "x a \n b" has space, newline, space
    // between "a" and "b". Only a pattern that treats any whitespace run as equal to any other can
    // match here, at offset 2.
    assertTrue(FindPatternHelper.search(text, 0, "a  b", null, "forward", options, null));
    // Text keeps the very object it was given. Its regexp flag is on while the caller's stays off,
    // so the helper passed down an options object other than the caller's.
    assertTrue(text.searchOptions.isRegexp());
    assertEquals(false, options.isRegexp());
  }
}
