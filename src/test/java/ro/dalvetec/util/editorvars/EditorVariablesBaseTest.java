/*
 * Checks that expandEnvAndSystem replaces the env and system functions with values from the
 * process environment and the JVM properties, and leaves an unknown variable as written.
 */
package ro.dalvetec.util.editorvars;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Environment, system and secret editor variables are expanded in URLs; unknown ones are kept.
 */
public class EditorVariablesBaseTest {

  @Test
  public void envAndSystemVariablesAreExpanded() {
    assertEquals(System.getenv("PATH") + "/x", EditorVariablesBase.expandEnvAndSystem("${env(PATH)}/x"));
    assertEquals(System.getProperty("java.version"),
        EditorVariablesBase.expandEnvAndSystem("${system(java.version)}"));
    assertEquals("${nope}/a", EditorVariablesBase.expandEnvAndSystem("${nope}/a"));
  }
}
