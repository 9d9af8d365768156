/*
 * Runs ValidationUtil.validate with the S1000D engine on a publication module in a temporary
 * folder, first before and then after the data module it references exists. The module's dmRef and
 * the data module's dmIdent share DM_CODE. The data module file name carries the same values: X,
 * A, 00, 0 and 0 as 00, 00, 00A, 040A, D. Problems are collected in a list passed in, which is
 * cleared between the two runs.
 */
package ro.dalvetec.exml.editor.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * A validation unit with the S1000D engine checks a publication module and its data modules.
 */
class ValidationUtilTest {

  /**
   * The temporary folder.
   */
  @TempDir
  File dir;

  /**
   * The data module code of the reference.
   */
  private static final String DM_CODE = "modelIdentCode='X' systemDiffCode='A' systemCode='00' subSystemCode='0' "
      + "subSubSystemCode='0' assyCode='00' disassyCode='00' disassyCodeVariant='A' infoCode='040' "
      + "infoCodeVariant='A' itemLocationCode='D'";

  /**
   * An absent data module is reported; a present one is validated through the batch validator.
   */
  @Test
  void s1000dUnitChecksThePublicationModule() throws Exception {
    // The publication module holds one pmEntry whose dmRef points at DM_CODE.
    File pm = new File(dir, "PMC-X-C0001-00001-00.xml");
    Files.write(pm.toPath(), ("<pm><content><pmEntry><dmRef><dmRefIdent><dmCode " + DM_CODE
        + "/></dmRefIdent></dmRef></pmEntry></content></pm>").getBytes(StandardCharsets.UTF_8));
    URL url = pm.toURI().toURL();
    ValidationUnit unit = new ValidationUnit(url.toString(), ValidationUtil.S1000D_ENGINE, null, null,
        ValidationUnitType.VALIDATION_TYPE_XML, null);

    List<DocumentPositionedInfo> problems = new ArrayList<DocumentPositionedInfo>();
    ValidationUtil.validate(null, url, unit, null, 0, 1, null, problems, null, null, false, false, null, null);
    assertEquals(1, problems.size());
    // A missing data module gives this key with severity 2.
    assertEquals("S1000D-REF-NOT-FOUND", problems.get(0).getErrorKey());
    assertEquals(2, problems.get(0).getSeverity());

    // The data module stops after an open content element, so it is not well-formed; its one
    // problem is reported against this file.
    Files.write(new File(dir, "DMC-X-A-00-00-00-00A-040A-D_001-00_EN-US.XML").toPath(),
        ("<dmodule><identAndStatusSection><dmAddress><dmIdent><dmCode " + DM_CODE
            + "/></dmIdent></dmAddress></identAndStatusSection><content>").getBytes(StandardCharsets.UTF_8));
    problems.clear();
    ValidationUtil.validate(null, url, unit, null, 0, 1, null, problems, null, null, false, false, null, null);
    // The problem list is the failure message, so an unexpected count shows what was found.
    assertEquals(1, problems.size(), String.valueOf(problems));
    assertTrue(problems.get(0).getSystemID().endsWith("_EN-US.XML"), problems.get(0).getSystemID());
  }
}
