/*
 * Checks that a page-switch toggle button reports to its editor on a user click but not when
 * selected through setSelectedWithFlags. A TextEditor built with null arguments is subclassed so
 * that changePageOnButtonSwitch only records its arguments, one string per call. The whole
 * scenario runs on the event dispatch thread through invokeAndWait, and a failed assertion there
 * still fails the test.
 */
package ro.dalvetec.exml.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The page-switch buttons of a text editor.
 */
class SegmentedToggleButtonTest {

  /**
   * A click switches the page; a selection made with the start-menu flag does not.
   */
  @Test
  void clickSwitchesThePage() throws Exception {
    List<String> calls = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      TextEditor editor = new TextEditor(null, null, null) {
        @Override
        public void changePageOnButtonSwitch(String pageID, boolean selected, boolean revert) {
          calls.add(pageID + " " + selected + " " + revert);
        }
      };
      SegmentedToggleButton text = new SegmentedToggleButton("Text", null, "Text", editor);
      SegmentedToggleButton author = new SegmentedToggleButton("Author", null, "Author", editor);
      // Both buttons share one group, as a page switcher's buttons would.
      ButtonGroup group = new ButtonGroup();
      group.add(text);
      group.add(author);
      author.doClick();
      // The flagged selection selects Text without adding a record to calls.
      text.setSelectedWithFlags(true, false, true);
      assertTrue(text.isSelected());
    });
    // Exactly one record is expected: the one made by the click, with its arguments as the button
    // passed them.
    assertEquals(List.of("Author false true"), calls);
  }
}
