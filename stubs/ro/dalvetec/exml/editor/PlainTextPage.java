/*
 * Stands in for the editing engine of the editor area (the syntax-highlighting text page engine,
 * kind 2 in the build notes): a plain text area that shows the document read from its URL, scrolled
 * at the centre of the page.
 */
package ro.dalvetec.exml.editor;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text page over one document.
 */
public class PlainTextPage extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * The document URL.
   */
  private final URL url;

  /**
   * The text.
   */
  private final JTextArea textArea = new JTextArea();

  /**
   * Reads the document.
   *
   * @param url The document URL.
   * @throws IOException If the document cannot be read.
   */
  public PlainTextPage(URL url) throws IOException {
    super(new BorderLayout());
    this.url = url;
    try (InputStream in = url.openStream()) {
      textArea.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    textArea.setCaretPosition(0);
    add(new JScrollPane(textArea));
  }

  /**
   * @return The document URL.
   */
  public URL getURL() {
    return url;
  }

  /**
   * @return The text shown.
   */
  public String getText() {
    return textArea.getText();
  }
}
