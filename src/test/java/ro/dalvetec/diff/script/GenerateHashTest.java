/*
 * Exercises the hash report command line GenerateHash.runReport and the option reading and content
 * hashing behind it. A report base path without an extension gets .xml, and also .csv when -csv is
 * given. FileHashReportWriter.readOptions turns a JSON or YAML options file into options whose
 * DiffInfo feeds ContentHasher.hashFile. As a result, XML files that differ only in attribute
 * order and whitespace hash alike.
 */
package ro.dalvetec.diff.script;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hash report command line (GenerateHash).
 */
class GenerateHashTest {

  @TempDir
  Path tmp;

  /**
   * A text file and a broken XML file are hashed on their raw bytes, with the reason noted, in
   * both the XML and the CSV report.
   */
  @Test
  void writesXmlAndCsvReports() throws Exception {
    Path in = Files.createDirectories(tmp.resolve("in"));
    Files.writeString(in.resolve("c.txt"), "hello\n");
    Files.writeString(in.resolve("bad.xml"), "<a>");
    // The report path has no extension; the files read below are rep.xml and rep.csv.
    File report = tmp.resolve("rep").toFile();

    // runReport returns true when both reports were written.
    assertTrue(GenerateHash.runReport(new String[] {"-p", in.toString(), "-r", report.getPath(), "-csv"}));

    String xml = Files.readString(tmp.resolve("rep.xml"), StandardCharsets.UTF_8);
    assertTrue(xml.contains("<fileHashReport directoryPath=\"" + in.toAbsolutePath() + "\">"));
    // size 6 is the byte count of "hello\n".
    assertTrue(xml.contains("name=\"c.txt\" path=\"c.txt\" size=\"6\""));
    // Plain text is not parsed, so its hash is taken over the raw bytes and the note says so.
    assertTrue(xml.contains("hash=\"5891b5b522d5df086d0ff0b110fbd9d21bb4fc7163af34d08286a2e846f6be03\""
        + " additionalInfo=\"hash based on raw file bytes\""));
    // bad.xml is an unclosed element. Parsing fails and the hash falls back to raw bytes with the
    // failure added to the note.
    assertTrue(xml.contains("additionalInfo=\"hash based on raw file bytes - file parsing failure\""));
    byte[] csv = Files.readAllBytes(tmp.resolve("rep.csv"));
    // The CSV starts with a U+FEFF byte order mark and quoted, semicolon-separated headers.
    assertTrue(new String(csv, StandardCharsets.UTF_8).startsWith("\uFEFF\"name\";\"path\";"));
  }

  /**
   * A missing directory fails the run before any report is written.
   */
  @Test
  void missingDirectoryFails() {
    // A directory that does not exist makes runReport return false.
    assertFalse(GenerateHash.runReport(new String[] {"-p", tmp.resolve("nope").toString(), "-r",
        tmp.resolve("x").toString()}));
    // No .xml file exists afterwards, so the check runs before the writer creates anything.
    assertFalse(Files.exists(tmp.resolve("x.xml")));
  }

  /**
   * XML documents that differ only in ignored aspects (attribute order, whitespace) get the same
   * hash when the options file asks to ignore whitespace.
   */
  @Test
  void ignoredDifferencesGiveSameHash() throws Exception {
    File a = tmp.resolve("a.xml").toFile();
    File b = tmp.resolve("b.xml").toFile();
    Files.writeString(a.toPath(), "<r><x p='1' q='2'>t  u</x></r>");
    Files.writeString(b.toPath(), "<r>\n  <x q='2' p='1'>t u</x>\n</r>");
    // iws set to true asks for whitespace to be ignored.
    Path cfg = Files.writeString(tmp.resolve("cfg.json"), "{\"iws\": true}");
    FileHashReportWriter.HashReportOptions options = FileHashReportWriter.readOptions(cfg.toFile());

    ContentHasher.HashResult ha = ContentHasher.hashFile(a, options.getDiffInfo());
    ContentHasher.HashResult hb = ContentHasher.hashFile(b, options.getDiffInfo());
    // isFallback false shows both files were hashed as parsed XML, so the equal hashes come from
    // the ignored differences and not from raw bytes.
    assertTrue(ha.equals(hb) && !ha.isFallback());
  }

  /**
   * A wrong value in the options file is an error.
   */
  @Test
  void wrongOptionValueIsRejected() throws Exception {
    Path cfg = Files.writeString(tmp.resolve("cfg.yaml"), "iws: maybe\n");
    // "maybe" is not a boolean, so reading fails instead of falling back to a default.
    assertThrows(CompareFiles.OptionsException.class, () -> FileHashReportWriter.readOptions(cfg.toFile()));
  }
}
