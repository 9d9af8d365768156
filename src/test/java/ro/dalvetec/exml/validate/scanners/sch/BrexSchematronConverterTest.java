/*
 * Checks that a BREX data module is turned into Schematron by the stylesheet of the S1000D
 * framework kept in the test resources. The converted schema must catch both a prohibited element
 * and an attribute value that is not allowed. EditorVariables takes the frameworks folder from a
 * system property. setUp points that property at the folder holding the resource frameworks and
 * resets; tearDown clears it and resets again, so other tests get the default. A data module
 * without BREX content converts to null.
 */
package ro.dalvetec.exml.validate.scanners.sch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * S1000D BREX data modules checked as Schematron, through the BREX-to-Schematron stylesheet of the
 * S1000D framework.
 */
public class BrexSchematronConverterTest {

  /**
   * The BREX: acronyms are not allowed, the info code is 040 or 520.
   */
  private static final String BREX = "<dmodule><content><brex><contextRules><structureObjectRuleGroup>"
      + "<structureObjectRule><objectPath allowedObjectFlag='0'>//acronym</objectPath>"
      + "<objectUse>Acronyms must not be used.</objectUse></structureObjectRule>"
      + "<structureObjectRule><objectPath allowedObjectFlag='2'>//dmCode/@infoCode</objectPath>"
      + "<objectUse>Wrong info code.</objectUse><objectValue valueForm='single' valueAllowed='040'/>"
      + "<objectValue valueForm='single' valueAllowed='520'/></structureObjectRule>"
      + "</structureObjectRuleGroup></contextRules></brex></content></dmodule>";

  /**
   * Temporary folder.
   */
  @TempDir
  Path dir;

  /**
   * Points the frameworks folder at the frameworks of the resources.
   */
  @BeforeEach
  public void setUp() throws Exception {
    // new File(frameworks.toURI()) accepts only file: URIs, so the resources must be a folder on
    // disk and not inside a jar.
    URL frameworks = getClass().getResource("/frameworks/s1000d-framework");
    // The property gets the parent folder, which holds all the frameworks; s1000d-framework is one
    // folder inside it.
    System.setProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY,
        new File(frameworks.toURI()).getParentFile().toURI().toString());
    // The reset comes after the property is set, so the frameworks folder is taken from the new
    // value.
    EditorVariables.resetFrameworksDir();
  }

  /**
   * Restores the frameworks folder.
   */
  @AfterEach
  public void tearDown() {
    // The property is cleared first, so the reset that follows falls back to the default location.
    System.clearProperty(EditorVariables.FRAMEWORKS_URL_PROPERTY);
    EditorVariables.resetFrameworksDir();
  }

  /**
   * The converted BREX reports the prohibited element and the value that is not allowed.
   */
  @Test
  public void testBrexRules() throws Exception {
    // The file name must have the DMC pattern that isDmcUrl accepts; the assertion below checks
    // this.
    Path brex = dir.resolve("DMC-S1000D-F-04-10-0301-00A-022A-D_001-00_EN-US.XML");
    Files.write(brex, BREX.getBytes(StandardCharsets.UTF_8));
    URL url = brex.toUri().toURL();
    assertTrue(DmcUrlUtil.isDmcUrl(url));

    InputSource schematron = BrexSchematronConverter.convertBrexToSchematron(url);
    // The converted schema's system ID is the BREX URL with ?brex-converted.sch appended, for
    // example file:/…/DMC-…_EN-US.XML?brex-converted.sch.
    assertEquals(url.toExternalForm() + "?brex-converted.sch", schematron.getSystemId());
    // This document breaks both rules. It has one acronym, and its info code 041 is neither 040
    // nor 520.
    String dm = "<dmodule><dmCode infoCode='041'/><content><para><acronym>X</acronym></para></content></dmodule>";
    List<DocumentPositionedInfo> problems = new SchematronScanner(schematron, true, false, null)
        .scan("file:/dm.xml", new StringReader(dm), 0, 0).getProblems();
    // The acronym problem must come before the info code problem. The second message is only
    // checked with startsWith because more text may follow it.
    assertEquals(2, problems.size());
    assertEquals("Acronyms must not be used.", problems.get(0).getMessage());
    assertTrue(problems.get(1).getMessage().startsWith("Wrong info code."));
  }

  /**
   * A data module that is not a BREX is not converted.
   */
  @Test
  public void testNotABrex() throws Exception {
    Path dm = dir.resolve("DMC-S1000D-F-04-10-0301-00A-040A-D_001-00_EN-US.XML");
    Files.write(dm, "<dmodule><content><description/></content></dmodule>".getBytes(StandardCharsets.UTF_8));
    // null is how the converter answers a data module that holds no BREX.
    assertNull(BrexSchematronConverter.convertBrexToSchematron(dm.toUri().toURL()));
  }
}
