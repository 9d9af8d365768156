/*
 * Constructs SaxonEEUtilImpl without the Saxon EE classes on the test class path, and checks that
 * the constructor throws ClassNotFoundException with its fixed message.
 */
package ro.dalvetec.xml.transformer.saxonee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Saxon EE is not on the class path: the factory support cannot be created.
 */
public class SaxonEEUtilImplTest {

  @Test
  public void testSaxonEEAbsent() {
    ClassNotFoundException e = assertThrows(ClassNotFoundException.class, SaxonEEUtilImpl::new);
    assertEquals("Saxon EE not present in classpath", e.getMessage());
  }
}
