package ro.dalvetec.ecss.dita.reference.keyref;

import java.net.URL;
import java.util.Set;

import ro.dalvetec.ecss.dita.KeysManagerBase;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * Resolves the DITA keys defined in the maps of a context (the DITA Maps Manager, a key
 * manager) for key references.
 */
public interface KeyrefHandler extends KeysManagerBase {

  /**
   * @return The document type of the maps.
   */
  DocumentTypePO getDocumentType();

  /**
   * @return The root map.
   */
  URL getMapURL();

  /**
   * @return The base URL the key references resolve against.
   */
  URL getBaseURL();

  /**
   * @return The key scope the key references are resolved in, or null.
   */
  String getKeyScope();

  /**
   * @param keyListener Notified when the key definitions change.
   */
  void addKeyChangeListener(KeyChangeListener keyListener);

  /**
   * @param keyListener A listener added before.
   */
  void removeKeyChangeListener(KeyChangeListener keyListener);

  /**
   * @param keyrefHandler The handler this one delegates to.
   */
  void setKeyrefHandler(KeyrefHandler keyrefHandler);

  /**
   * @return The handler this one delegates to, or null.
   */
  KeyrefHandler getKeyrefHandler();

  /**
   * @return <code>true</code> when key references are resolved.
   */
  boolean isKeyrefEnabled();

  /**
   * @return The locations the maps refer to.
   */
  Set<URL> getReferencedURLs();
}
