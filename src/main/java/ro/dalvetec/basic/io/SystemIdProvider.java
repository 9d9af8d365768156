package ro.dalvetec.basic.io;

/**
 * Gives the system ID under which a content is reported (for example in the search results).
 */
public interface SystemIdProvider {

  /**
   * @return The system ID.
   */
  String getSystemId();
}
