/*
 * Compiles a stylesheet that uses an undeclared variable with Saxon's TransformerFactoryImpl,
 * registers the listener as the factory's error listener, and checks what the listener recorded.
 * Compilation must throw. The listener must then hold exactly one fatal message carrying the line
 * of the error, and must report failure.
 */
package ro.dalvetec.xml.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The errors Saxon-HE reports while compiling a stylesheet are collected with their positions.
 */
public class SaxonErrorListenerTest {

  @Test
  public void testCompileErrorCollected() {
    SaxonErrorListener listener = new SaxonErrorListener("file:/w/bad.xsl", "Saxon-HE", "recover");
    TransformerFactory factory = new net.sf.saxon.TransformerFactoryImpl();
    factory.setErrorListener(listener);
    String xsl = "<xsl:stylesheet version='3.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>\n"
        + "<xsl:template match='/'><xsl:value-of select='$x'/></xsl:template></xsl:stylesheet>";
    assertThrows(TransformerConfigurationException.class,
        () -> factory.newTemplates(new StreamSource(new StringReader(xsl), "file:/w/bad.xsl")));

    List<DocumentPositionedInfo> messages = listener.getMessages();
    assertEquals(1, messages.size());
    assertEquals(DocumentPositionedInfo.SEVERITY_FATAL, messages.get(0).getSeverity());
    assertEquals(2, messages.get(0).getLine());
    // The message text is passed as the failure text, so a mismatch shows what Saxon reported.
    assertTrue(messages.get(0).getMessage().contains("$x"), messages.get(0).getMessage());
    assertTrue(listener.isFailed());
  }
}
