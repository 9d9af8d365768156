/*
 * Checks the defaults of a new Chemistry scenario and the ANT properties configureTransformer
 * derives from the options and an editor with two stylesheets. The processor options are set only
 * around that call and removed in finally, so other tests see the defaults.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.editor.xmleditor.EditorComponent;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.ANTTransformer;
import ro.dalvetec.exml.options.Options;

/**
 * The XML with CSS to PDF (Chemistry) scenario.
 */
public class ChemistryTransformerTest {

  /**
   * A fresh folder for each test, used both as the processor folder and as the document's folder.
   */
  @TempDir
  Path dir;

  @Test
  public void newScenarioAndItsProperties() throws Exception {
    ChemistryScenario scenario = (ChemistryScenario) new ChemistryTransformer().createScenario("X");
    assertEquals("XML_CHEMISTRY", scenario.getType());
    assertEquals("${currentFileURL}", scenario.getInputXMLURL());
    assertEquals("${cfd}/${cfn}.pdf", scenario.getOutputSystemId());
    assertEquals("tools/chemistry/build_chemistry.xml", scenario.getBuildFilePath());
    assertEquals("-Xmx256m", scenario.getJVMArgs());

    // The processor folder holds only the fallback script.
    File script = new File(dir.toFile(), "oxygenChemistry.sh");
    // Only the file's existence matters; it stays empty.
    script.createNewFile();
    // With autodetection off, the transformer uses the folder given on the next line.
    Options.getInstance().setBooleanProperty("chemistry.autodetect.processor", false);
    Options.getInstance().setStringProperty("chemistry.external.processor.dir", dir.toString());

    // The document need not exist; only its URL is used, as the base for the stylesheets.
    URL doc = new File(dir.toFile(), "x.xml").toURI().toURL();
    EditorComponent editor = new EditorComponent() {
      @Override
      public CSSDescriptorPO[] getCSSDescriptors() {
        CSSDescriptorPO css = new CSSDescriptorPO();
        // A relative href, expected to be resolved against doc.
        css.setHref("a.css");
        CSSDescriptorPO data = new CSSDescriptorPO();
        data.setHref("data:text/css,p{}");
        return new CSSDescriptorPO[] {css, data};
      }

      @Override
      public URL getEditorLocation() {
        return doc;
      }
    };
    ANTTransformer.PropertiesTransformer properties = new ANTTransformer.PropertiesTransformer();
    try {
      // Fills properties from the scenario, the options and the editor.
      new ChemistryTransformer().configureTransformer(properties, scenario, editor);
    } finally {
      Options.getInstance().remove("chemistry.autodetect.processor");
      Options.getInstance().remove("chemistry.external.processor.dir");
    }

    // xmlURL is the editor's location itself, not the scenario's unresolved input string.
    assertEquals(doc.toExternalForm(), properties.getParameter("xmlURL"));
    assertEquals(script.getAbsolutePath(), properties.getParameter("executableScript"));
    // The data: stylesheet is left out; the other is made absolute and quoted.
    assertEquals("'" + new URL(doc, "a.css").toExternalForm() + "' ", properties.getParameter("cssURL"));
    // Derived from the JVM arguments: "-Xmx256m" gives "256", the megabyte count without the flag
    // and suffix.
    assertEquals("256", properties.getParameter("maxAllowedMemory"));
  }
}
