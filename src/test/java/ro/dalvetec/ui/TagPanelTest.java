/*
 * Checks TagPanel with two exclusive tags in one group and records each TagListener callback as a
 * string. Calling setTags twice must leave two buttons, not four. Clicking xml, then json, then
 * json again must report [xml], then [json] alone, then a clear once the only selected button is
 * toggled off.
 */
package ro.dalvetec.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The tag panel reports the selected tags; exclusive tags deselect each other.
 */
public class TagPanelTest {

  /**
   * Builds a TagItem that is always exclusive; tags with equal group values share a group.
   */
  private static TagItem tag(String name, String group) {
    return new TagItem() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public Comparable getGroup() {
        return group;
      }

      @Override
      public boolean isExclusive() {
        return true;
      }
    };
  }

  @Test
  public void exclusiveTagsReplaceEachOther() throws Exception {
    List<String> events = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      TagPanel panel = new TagPanel(new TagListener() {
        @Override
        public void tagsSelected(List<String> tags) {
          events.add(tags.toString());
        }

        @Override
        public void tagsCleared() {
          events.add("cleared");
        }
      });
      String group = "formats";
      panel.setTags(Arrays.asList(tag("xml", group), tag("json", group)));
      // Setting the tags again replaces the buttons.
      panel.setTags(Arrays.asList(tag("xml", group), tag("json", group)));
      assertEquals(2, panel.getToggleButtons().size());
      // Drops any events from setting the tags, so only the three clicks are compared.
      events.clear();

      panel.getToggleButtons().get(0).doClick();
      panel.getToggleButtons().get(1).doClick();
      panel.getToggleButtons().get(1).doClick();
    });
    // Compared after invokeAndWait has returned, so the list filled on the event thread is
    // complete.
    assertEquals(Arrays.asList("[xml]", "[json]", "cleared"), events);
  }
}
