/*
 * Supplies the Ant bundle parameters for the build file open in an XML editor page, deriving the
 * base folder from the location of the page.
 */
package ro.dalvetec.contentcompletion.ant;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ro.dalvetec.document.Descriptor;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorPage;

/**
 * The Ant support of an XML editor page: gives the Ant validator the parameters of the build file
 * being edited.
 */
public class AntContentCompletion implements AntParametersProvider {

  /**
   * The editor page.
   */
  private final XmlEditorPage page;

  /**
   * @param page The editor page of the build file.
   */
  public AntContentCompletion(XmlEditorPage page) {
    this.page = page;
  }

  /**
   * @return The parameters of the build: "basedir", the folder of the build file when it is a
   * local file.
   */
  @Override
  public Map<String, Object> getBundleParameters() {
    Map<String, Object> parameters = new HashMap<String, Object>();
    // Only a page that is also a Descriptor gives a location; any other page, a null location or a
    // non-file protocol leaves the map empty, never null.
    if (page instanceof Descriptor) {
      URL location = ((Descriptor) page).getEditorLocation();
      if (location != null && "file".equals(location.getProtocol())) {
        try {
          // A location naming /work/app/build.xml gives /work/app. A URL that cannot become a URI,
          // or a URI that File rejects, is caught and leaves basedir out.
          parameters.put("basedir", new File(location.toURI()).getParentFile().getAbsolutePath());
        } catch (URISyntaxException | IllegalArgumentException e) {
          // Not a local file.
        }
      }
    }
    return parameters;
  }
}
