package ro.dalvetec.net.protocol.diff;

import ro.dalvetec.exml.editor.compare.DiffUrls;
import ro.dalvetec.net.protocol.DiffStreamHandler;

/**
 * Stream handler of the "diff" protocol: "diff:?left=...&amp;right=...", the location of a files
 * comparison opened in an editor tab. Found by the JVM through the protocol package prefix that
 * {@link ro.dalvetec.net.protocol.Installer} installs.
 */
public class Handler extends DiffStreamHandler {

  /**
   * Constructor.
   */
  public Handler() {
    super(DiffUrls.PROTOCOL);
  }
}
