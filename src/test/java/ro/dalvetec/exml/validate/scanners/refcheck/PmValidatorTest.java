/*
 * Checks the publication module completeness check. A pm whose only dmRef points to a data module
 * missing from the folder gives one problem with severity 2 and the refNotFound key. A data module
 * passed in place of a pm gives notAPm. The validator's function argument always returns an empty
 * list, so every problem comes from the check itself.
 */
package ro.dalvetec.exml.validate.scanners.refcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The S1000D publication module completeness check.
 */
public class PmValidatorTest {

  /**
   * A data module reference with no data module in the folder is reported; a data module given
   * as the publication module is not checked.
   */
  @Test
  public void testPublicationModule(@TempDir Path dir) throws Exception {
    // The file name repeats the pmCode attributes: X, C0001, 00001, 00.
    Path pm = dir.resolve("PMC-X-C0001-00001-00.xml");
    Files.write(pm, ("<pm><identAndStatusSection><pmAddress><pmIdent>"
        + "<pmCode modelIdentCode='X' pmIssuer='C0001' pmNumber='00001' pmVolume='00'/>"
        + "</pmIdent></pmAddress></identAndStatusSection><content><pmEntry><dmRef><dmRefIdent>"
        + "<dmCode modelIdentCode='X' systemDiffCode='A' systemCode='00' subSystemCode='0' subSubSystemCode='0'"
        + " assyCode='00' disassyCode='00' disassyCodeVariant='A' infoCode='040' infoCodeVariant='A'"
        + " itemLocationCode='D'/></dmRefIdent></dmRef></pmEntry></content></pm>").getBytes(StandardCharsets.UTF_8));
    // The lambda ignores its urls, cancelled and onUrl arguments, so whatever the validator hands
    // to it adds no problems.
    PmValidator validator = new PmValidator((urls, cancelled, onUrl) -> new ArrayList<DocumentPositionedInfo>());

    // At this point the folder holds only the pm, so the file named by the reference is absent.
    List<DocumentPositionedInfo> problems = validator.validate(pm.toUri().toURL(), null);
    assertEquals(1, problems.size());
    assertEquals(2, problems.get(0).getSeverity());
    assertEquals(PmValidator.refNotFound, problems.get(0).getErrorKey());

    // The name is built from the reference's dmCode, with some attributes joined: system 00,
    // sub-system 0 plus sub-sub-system 0 gives 00, disassy 00 plus variant A gives 00A, info code
    // 040 plus A gives 040A. The result is X-A-00-00-00-00A-040A-D.
    Path dm = dir.resolve("DMC-X-A-00-00-00-00A-040A-D.xml");
    Files.write(dm, "<dmodule><content/></dmodule>".getBytes(StandardCharsets.UTF_8));
    // This call validates the data module itself rather than the pm, so the first problem is
    // notAPm.
    problems = validator.validate(dm.toUri().toURL(), null);
    assertEquals(PmValidator.notAPm, problems.get(0).getErrorKey());
  }
}
