/*
 * Stand-in for the Author (CSS) rendering engine, which is not rebuilt here: the panel that renders
 * a document fragment with its CSS. Here it shows the XML source of the fragment as plain text.
 */
package ro.dalvetec.ecss.preview;

import java.awt.BorderLayout;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Shows a fragment of a document.
 */
public class PreviewPanel extends JPanel {

  private final JTextArea text = new JTextArea();

  /**
   * @param readOnly <code>true</code> if the preview is read-only.
   */
  public PreviewPanel(boolean readOnly) {
    super(new BorderLayout());
    text.setEditable(false);
    add(new JScrollPane(text), BorderLayout.CENTER);
  }

  /**
   * Shows the fragment between two boundaries.
   *
   * @param baseUrl The document URL.
   * @param start The start boundary.
   * @param end The end boundary.
   * @param namespaceMapping The namespaces in scope.
   * @param caretOffset Where to place the caret.
   */
  public void showFragment(URL baseUrl, PreviewNode start, PreviewNode end, ProxyNamespaceMapping namespaceMapping,
      int caretOffset) {
    String shown = "";
    if (start != null && start.getElement() != null) {
      try {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(start.getElement()), new StreamResult(w));
        shown = w.toString();
      } catch (TransformerException e) {
        shown = e.getMessage();
      }
    }
    text.setText(shown);
    text.setCaretPosition(Math.min(caretOffset, shown.length()));
  }
}
