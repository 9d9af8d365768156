package ro.dalvetec.net.protocol;

import java.io.IOException;

/**
 * A connection whose resource can be deleted.
 */
public interface RemovableURLConnection {

  /**
   * Deletes the resource the connection points to.
   *
   * @throws IOException If the resource could not be deleted.
   */
  void removeResource() throws IOException;
}
