/*
 * Checks that a file template's content has ${date(yyyy)} expanded to the current year and
 * ${caret} removed, with its position reported as the caret offset, and that a built-in template
 * is split at the caret but not expanded.
 */
package ro.dalvetec.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The content of a new document comes from its template, expanded, with the caret placed.
 */
public class FileTemplateTest {

  @Test
  public void contentIsExpandedAndSplitAtTheCaret(@TempDir Path dir) throws Exception {
    File file = dir.resolve("note.xml").toFile();
    Files.writeString(file.toPath(), "<note year=\"${date(yyyy)}\">${caret}</note>", StandardCharsets.UTF_8);
    String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    TemplateContentInfo info = new FileTemplate(file, "note", false).getContentInfo(null);
    assertEquals("<note year=\"" + year + "\"></note>", info.getContent());
    // The offset counts the characters before the removed marker: `<note year="` is 12, the year
    // adds 4 to make 16, and `">` brings it to 18.
    assertEquals(18, info.getImposedCaretOffset());

    // A built-in template is split but not expanded.
    info = new SimpleEditorTemplate("T", "xml", "<a>${caret}</a>").getContentInfo(null);
    assertEquals("<a></a>", info.getContent());
    // The caret falls right after "<a>", 3 characters in.
    assertEquals(3, info.getImposedCaretOffset());
  }
}
