/*
 * Checked exception that carries only a message and no cause, so callers must handle or declare
 * it.
 */
package ro.dalvetec.ecss.webapp.remoteframeworks;

public class RemoteFrameworksException extends Exception {

  public RemoteFrameworksException(String message) {
    super(message);
  }
}
