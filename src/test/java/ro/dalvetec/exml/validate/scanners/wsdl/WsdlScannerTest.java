/*
 * Scans an inline WSDL through WsdlScanner and checks that an internal entity is expanded while an
 * external entity's file is never read. The portType's name comes from the internal entity, and an
 * input message is defined only in the external file, so exactly one problem, about tns:m, is
 * expected.
 */
package ro.dalvetec.exml.validate.scanners.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The WSDL validation.
 */
public class WsdlScannerTest {

  /**
   * An external entity of the document is not read: the message that only its file defines stays
   * undefined, while the internal entities are expanded.
   */
  @Test
  public void testExternalEntityNotRead(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("part.xml"), "<wsdl:message name='m'/>".getBytes(StandardCharsets.UTF_8));
    // The entity name expands to 'p', which names the portType p that the binding's type tns:p
    // points to; a second problem would appear if that expansion failed.
    String wsdl = "<!DOCTYPE wsdl:definitions [<!ENTITY part SYSTEM 'part.xml'><!ENTITY name 'p'>]>"
        + "<wsdl:definitions xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:t'>&part;"
        + "<wsdl:portType name='&name;'><wsdl:operation name='o'><wsdl:input message='tns:m'/></wsdl:operation>"
        + "</wsdl:portType><wsdl:binding name='b' type='tns:p'/></wsdl:definitions>";
    // The system ID places a.wsdl in the temporary folder, so part.xml would resolve next to it;
    // the content itself comes from the reader, so a.wsdl never exists on disk.
    List<DocumentPositionedInfo> problems = new WsdlScanner().scan(dir.resolve("a.wsdl").toUri().toString(),
        new StringReader(wsdl), 0, 0).getProblems();
    assertNotNull(problems, "The message defined in the external entity's file was read.");
    // A single problem shows that tns:p resolved and only tns:m stayed undefined.
    assertEquals(1, problems.size());
    assertTrue(problems.get(0).getMessage().contains("\"tns:m\""), problems.get(0).getMessage());
  }
}
