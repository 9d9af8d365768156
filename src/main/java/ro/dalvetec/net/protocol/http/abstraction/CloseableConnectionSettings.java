package ro.dalvetec.net.protocol.http.abstraction;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection settings with a lifetime: what was made for them (a connection pool) is released
 * when they are closed.
 */
public class CloseableConnectionSettings extends ConnectionSettings implements Closeable {

  /**
   * What to release on close.
   */
  private final List<Closeable> closeables = new CopyOnWriteArrayList<Closeable>();

  /**
   * @param closeable Released when the settings are closed.
   */
  public void addCloseable(Closeable closeable) {
    closeables.add(closeable);
  }

  /**
   * Releases all, even when one fails; the first failure is thrown at the end.
   */
  @Override
  public void close() throws IOException {
    IOException first = null;
    for (Closeable c : closeables) {
      try {
        c.close();
      } catch (IOException e) {
        if (first == null) {
          first = e;
        }
      }
    }
    closeables.clear();
    if (first != null) {
      throw first;
    }
  }
}
