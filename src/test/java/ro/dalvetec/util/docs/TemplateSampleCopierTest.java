/*
 * Builds a framework folder holding two template property files, one marked as a sample and one
 * not, plus the project folder of the sample, and checks that copySamples copies only the marked
 * project. The calendar is cleared and set to a fixed day, so the expected year is known. Only
 * files that match the filter in the properties file get their date variables expanded.
 */
package ro.dalvetec.util.docs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Project templates marked as samples are copied with their dates expanded.
 */
public class TemplateSampleCopierTest {

  @Test
  public void markedTemplateIsCopiedWithItsDateExpanded(@TempDir Path dir) throws IOException {
    Path templates = Files.createDirectories(dir.resolve("fw/dita-framework/templates"));
    Files.writeString(templates.resolve("Getting_Started.properties"),
        "includeInSamples=true\nexpandEditorVariablesIncludeFilter=*.ditamap\n");
    // The project folder has the base name of its properties file with the .dxpr extension.
    Path project = Files.createDirectories(templates.resolve("Getting_Started.dxpr"));
    Files.writeString(project.resolve("map.ditamap"), "<map>${date(yyyy)}</map>");
    Files.writeString(project.resolve("notes.txt"), "${date(yyyy)}");
    // Not a sample.
    Files.writeString(templates.resolve("Other.properties"), "includeInSamples=false\n");

    Calendar today = Calendar.getInstance();
    // clear also drops the time of day, so the Date passed on carries nothing from the clock.
    today.clear();
    today.set(2031, Calendar.MARCH, 4);
    List<Path> copied = TemplateSampleCopier.copySamples(dir.resolve("fw"), dir.resolve("out"), today.getTime());

    // The target takes the framework folder name without its -framework suffix, and the template
    // name with underscores turned into hyphens.
    Path target = dir.resolve("out/dita/Getting-Started");
    assertEquals(List.of(target), copied);
    assertEquals("<map>2031</map>", Files.readString(target.resolve("map.ditamap"), StandardCharsets.UTF_8));
    // Only the files the filter names are expanded.
    assertEquals("${date(yyyy)}", Files.readString(target.resolve("notes.txt"), StandardCharsets.UTF_8));
  }
}
