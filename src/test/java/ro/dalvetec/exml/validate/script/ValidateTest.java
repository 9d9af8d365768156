/*
 * Tests the command-line validation entry points. validateAndGenerateReport refuses to run without
 * a licence and throws an IOException. The test then calls validateFiles and formatReport directly
 * to check the default validation of a malformed file. The second test stores a scenario with an
 * XML Schema unit in a scenarios file through OptionsMap. It parses arguments with -sf and -sn,
 * then with -sf alone plus a file association, and checks in the text report which files got the
 * scenario.
 */
package ro.dalvetec.exml.validate.script;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingState;
import ro.dalvetec.exml.editor.validate.ScenarioLoader;
import ro.dalvetec.exml.editor.validate.ValidationScenario;
import ro.dalvetec.exml.editor.validate.ValidationUnit;
import ro.dalvetec.exml.editor.validate.ValidationUnitSchema;
import ro.dalvetec.exml.editor.validate.ValidationUnitType;
import ro.dalvetec.options.OptionsMap;
import ro.dalvetec.options.PersistentObject;

/**
 * The validate-and-report call: it starts only with a licence; behind the check it runs the
 * default validation and formats its report.
 */
public class ValidateTest {

  /**
   * A malformed file shows both sides of the licence check: the guarded call throws, while
   * validateFiles with formatReport gives a text report that names the file and the parser's
   * end-tag error.
   */
  @Test
  public void testValidateAndGenerateReport(@TempDir Path dir) throws Exception {
    Path bad = dir.resolve("bad.xml");
    // <b> is never closed, so </a> is a mismatched end tag.
    Files.write(bad, "<a><b></a>".getBytes(StandardCharsets.UTF_8));
    List<URL> files = List.of(bad.toUri().toURL());

    // The start sets the headless mode: kept as it was for the other tests.
    String headless = System.getProperty("java.awt.headless");
    try {
      // The exception message must mention the missing licence; any other IOException fails the
      // test.
      IOException e = assertThrows(IOException.class, () -> Validate.validateAndGenerateReport(files, "txt", false));
      assertTrue(e.getMessage().contains("no valid license"), e.getMessage());
    } finally {
      // A null saved value means the property was unset before the call, so it is cleared rather
      // than set to a value.
      if (headless == null) {
        System.clearProperty("java.awt.headless");
      } else {
        System.setProperty("java.awt.headless", headless);
      }
    }

    // Behind the check: the default validation and the text report.
    String report = ValidateSupport.formatReport(Validate.validateFiles(files.iterator(), null, false), "txt");
    // The report must name the file and carry the parser's end-tag error.
    assertTrue(report.contains("bad.xml"), report);
    assertTrue(report.contains("end-tag"), report);
  }

  /**
   * Behind the licence check: <code>-sf FILE -sn NAME</code> applies the scenario of that name read
   * from a scenarios file written by the options store; <code>-sf FILE</code> alone applies to each
   * file the scenarios the file associates with it.
   */
  @Test
  public void testNamedScenarioFromScenariosFile(@TempDir Path dir) throws Exception {
    Path xsd = dir.resolve("s.xsd");
    // The schema allows only an empty a, so the <b/> child of ok.xml breaks it with a
    // cvc-complex-type error.
    Files.write(xsd, ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a'>"
        + "<xs:complexType/></xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
    Path ok = dir.resolve("ok.xml");
    Files.write(ok, "<a><b/></a>".getBytes(StandardCharsets.UTF_8));
    ValidationScenario mine = new ValidationScenario();
    mine.setName("Mine");
    // The unit's document is ${currentFileURL}, so it checks whichever file the scenario is
    // applied to against s.xsd.
    mine.setValidationUnits(new ArrayList<ValidationUnit>(List.of(new ValidationUnit("${currentFileURL}", null,
        null, null, ValidationUnitType.VALIDATION_TYPE_XML, new ValidationUnitSchema(xsd.toUri().toString(), 2, null)))));
    OptionsMap options = new OptionsMap(false, null);
    // The scenario list is stored under SCENARIOS_KEY, which is the key the scenarios file is read
    // back from.
    options.setObjectArrayProperty(ScenarioLoader.SCENARIOS_KEY, new PersistentObject[] {mine});
    Path scenarios = dir.resolve("my.scenarios");
    // Try-with-resources closes the stream, so the file is complete before runValidation reads it.
    try (OutputStream out = Files.newOutputStream(scenarios)) {
      options.store(out);
    }

    // -sn Mine picks the scenario by name from the -sf file, and -rft txt asks for a text report.
    String report = Validate.runValidation(Validate.parseArgs(new String[] {ok.toString(), "-sf",
        scenarios.toString(), "-sn", "Mine", "-rft", "txt"}), null);
    assertTrue(report.contains("ok.xml") && report.contains("cvc-complex-type"), report);

    // Without -sn, only the file that the scenarios file associates with Mine gets Mine.
    Files.write(dir.resolve("assoc.xml"), "<a><b/></a>".getBytes(StandardCharsets.UTF_8));
    // Each association pairs a file name with a scenario name as name=scenario. Storing the same
    // options object again keeps the scenario and adds the association.
    options.setStringArrayProperty(ProjectEditingState.ASSOCIATIONS_KEY, new String[] {"assoc.xml=Mine"});
    try (OutputStream out = Files.newOutputStream(scenarios)) {
      options.store(out);
    }
    // The folder is given as input with the *.xml filter, which matches ok.xml and assoc.xml but
    // not s.xsd or my.scenarios. Only assoc.xml is associated with Mine, so ok.xml must not appear
    // in the report at all.
    report = Validate.runValidation(Validate.parseArgs(new String[] {dir.toString(), "-if", "*.xml", "-sf",
        scenarios.toString(), "-rft", "txt"}), null);
    assertTrue(report.contains("assoc.xml") && report.contains("cvc-complex-type") && !report.contains("ok.xml"), report);
  }
}
