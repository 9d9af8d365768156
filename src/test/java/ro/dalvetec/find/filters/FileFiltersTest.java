/*
 * Creates two files and three folders in a temp dir and checks what the include and exclude
 * filters accept. Name filters take comma-separated wildcard lists, and the folder include filter
 * takes a relative path.
 */
package ro.dalvetec.find.filters;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The include/exclude filters of the directory comparison.
 */
class FileFiltersTest {

  @TempDir
  Path tmp;

  /**
   * Name patterns are comma-separated wildcards; folder patterns may hold a path.
   */
  @Test
  void patterns() throws Exception {
    File xml = Files.writeString(tmp.resolve("a.XML"), "").toFile();
    File jpg = Files.writeString(tmp.resolve("b.jpg"), "").toFile();
    File git = Files.createDirectories(tmp.resolve(".git")).toFile();
    File latest = Files.createDirectories(tmp.resolve("important/latest")).toFile();
    File old = Files.createDirectories(tmp.resolve("important/old")).toFile();

    // The upper-case extension of "a.XML" still matches "*.xml". The space after the comma does
    // not stop the second pattern from matching.
    assertTrue(new IncludeFilesFilter("*.json, *.xml", false).accept(xml));
    assertFalse(new IncludeFilesFilter("*.json, *.xml", false).accept(jpg));
    assertFalse(new ExcludeFilesFilter("*.jpg").accept(jpg));
    // ".git" is the second name in a list without spaces, and it is refused.
    assertFalse(new ExcludeDirsFilter(".svn,.git").accept(git));
    IncludeDirsFilter dirs = new IncludeDirsFilter("important/latest");
    // The path pattern accepts its parent "important" as well as "important/latest" itself. The
    // sibling "important/old" is refused.
    assertTrue(dirs.accept(latest.getParentFile()));
    assertTrue(dirs.accept(latest));
    assertFalse(dirs.accept(old));
  }
}
