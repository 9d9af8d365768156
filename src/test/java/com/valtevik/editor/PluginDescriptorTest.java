/*
 * Reads plugin.xml from the class path and checks its first editor element: the extensions it
 * claims, and that its class and contributorClass load and implement the workbench editor and
 * contributor interfaces. It then reads the manifest beside the descriptor for the bundle's
 * symbolic name.
 */
package com.valtevik.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The workbench finds the YAML editor and its action bar contributor in the plugin descriptor of
 * the bundle.
 */
public class PluginDescriptorTest {

  @Test
  public void yamlEditorIsDeclared() throws Exception {
    Document plugin;
    try (InputStream in = PluginDescriptorTest.class.getResourceAsStream("/plugin.xml")) {
      assertNotNull(in);
      plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
    Element editor = (Element) plugin.getElementsByTagName("editor").item(0);
    assertEquals("yaml,yml", editor.getAttribute("extensions"));
    ClassLoader loader = PluginDescriptorTest.class.getClassLoader();
    // Class.forName with initialize set to false loads the class without running its static
    // initializers, so no workbench needs to be running.
    assertTrue(IEditorPart.class.isAssignableFrom(Class.forName(editor.getAttribute("class"), false, loader)));
    assertTrue(IEditorActionBarContributor.class.isAssignableFrom(
        Class.forName(editor.getAttribute("contributorClass"), false, loader)));
    // The manifest of the bundle lies beside its plugin descriptor.
    try (InputStream in = new URL(PluginDescriptorTest.class.getResource("/plugin.xml"), "META-INF/MANIFEST.MF").openStream()) {
      assertEquals("com.valtevik.editor;singleton:=true",
          new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName"));
    }
  }
}
