/*
 * Three tests of OptionsMap. The first saves values of every kind with OptionsFileIO and loads
 * them into a fresh map, with DefaultOptions supplying keys never set. The second checks how
 * OptionPropertyListener events are filtered, and how lazy mode holds them until
 * fireCollectedEvents. The third reads XML streams with merge, which adds keys, and load, which
 * replaces them.
 */
package ro.dalvetec.options;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Options persistence and change events.
 */
public class OptionsMapTest {

  /**
   * Set values of each kind, save them to a file and load them back in a new map.
   */
  @Test
  public void testSaveAndLoadBack(@TempDir Path dir) throws IOException {
    // DefaultOptions is the source read for keys the map has no value for, as the last check of
    // this test shows.
    OptionsMap options = new OptionsMap(false, new DefaultOptions());
    options.setBooleanProperty("b", true);
    options.setIntegerProperty("i", 7);
    options.setStringProperty("s", " two  spaces ");
    // The null inside the array must survive the round trip in its place.
    options.setStringArrayProperty("sa", new String[] {"x", null, "z"});
    options.setIntArrayProperty("ia", new int[] {1, 2});
    options.setPasswordProperty("p", "secret");
    SerializableList<String> list = new SerializableList<String>();
    list.add("item");
    options.setObjectProperty("list", list);
    // The "sub" folder does not exist yet, so saving must also create the parent directory.
    File file = new File(dir.toFile(), "sub/options.xml");
    OptionsFileIO.save(null, options.getObjectsMap(), file, null, false);

    OptionsMap read = new OptionsMap(false, new DefaultOptions());
    // The false result is what a load of this freshly saved file is expected to return.
    assertFalse(OptionsFileIO.load(read, file));
    assertTrue(read.getBooleanProperty("b"));
    assertEquals(7, read.getIntegerProperty("i"));
    assertEquals(" two  spaces ", read.getStringProperty("s"));
    assertArrayEquals(new String[] {"x", null, "z"}, read.getStringArrayProperty("sa"));
    assertArrayEquals(new int[] {1, 2}, read.getIntArrayProperty("ia"));
    assertEquals("secret", read.getPasswordProperty("p"));
    assertEquals(list, read.getObjectProperty("list"));
    // A key not set reads the built-in default.
    assertEquals(200, read.getIntegerProperty("undo.history.limit.v10.3"));
  }

  /**
   * A listener hears only its keys, only real changes, and in lazy mode once per key.
   */
  @Test
  public void testListeners() {
    // No defaults here, so a key never set reads as absent.
    OptionsMap options = new OptionsMap(false, null);
    List<String> heard = new ArrayList<String>();
    // The listener hears keys under "editor" and records each as key=newValue.
    options.addPropertyListener(new OptionPropertyListener("editor", true) {
      @Override
      protected void updateWithEvent(OptionChangeEvent event) {
        heard.add(event.getKey() + "=" + event.getNewValue());
      }
      @Override
      public void update() {
      }
    });
    options.setIntegerProperty("editor.size", 3);
    options.setIntegerProperty("editor.size", 3);
    options.setIntegerProperty("other", 1);
    // From here changes are held back. The two changes to "editor.font" collapse into one event
    // carrying the last value, "b", delivered only by fireCollectedEvents.
    options.setLazy(true);
    options.setStringProperty("editor.font", "a");
    options.setStringProperty("editor.font", "b");
    assertEquals(1, heard.size());
    options.fireCollectedEvents();
    assertEquals(List.of("editor.size=3", "editor.font=b"), heard);
  }

  /**
   * Load replaces the keys, merge keeps the ones the file lacks; a file of another kind is refused.
   */
  @Test
  public void testLoadMerge() throws IOException {
    String xml = "<options><option key='a'><Integer>1</Integer></option></options>";
    OptionsMap options = new OptionsMap(false, null);
    options.setIntegerProperty("b", 2);
    // The stream lacks "b", so merging keeps b=2.
    options.merge(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null, null);
    assertEquals(2, options.getIntegerProperty("b"));
    // Load replaces the whole content, so "b" is gone afterwards and reads back as null.
    options.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    assertEquals(1, options.getIntegerProperty("a"));
    assertFalse(options.hasProperty("b"));
    assertNull(options.getStringProperty("b"));
    // A root other than "options" is refused with an IOException.
    assertThrows(IOException.class,
        () -> options.load(new ByteArrayInputStream("<other/>".getBytes(StandardCharsets.UTF_8))));
  }
}
