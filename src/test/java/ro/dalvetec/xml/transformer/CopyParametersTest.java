/*
 * Copies one stylesheet parameter through StylesheetParameters.copyParameters with true as the
 * second argument, and checks that the name, value, description and XPath flag survive.
 */
package ro.dalvetec.xml.transformer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;

/**
 * Copies of stylesheet parameters keep their names.
 */
public class CopyParametersTest {

  @Test
  public void copiesKeepNameValueAndDescription() {
    TransformationParameter p = new TransformationParameter("p", "1");
    p.setDescription("The p");
    p.setHasXPathValue(true);
    Set<TransformationParameter> source = new LinkedHashSet<>();
    source.add(p);
    // The source holds one parameter, so the first item the iterator gives is the copy of p.
    TransformationParameter copy = StylesheetParameters.copyParameters(source, true).iterator().next();
    assertEquals("p", copy.getName());
    assertEquals("1", copy.getValue());
    assertEquals("The p", copy.getDescription());
    assertEquals(true, copy.hasXPathValue());
  }
}
