package ro.dalvetec.exml.options;

/**
 * The keys of the options whose stored form carries a version.
 */
public interface VersionedOptionTags {

  /**
   * The database connections (DBConnectionInfo objects).
   */
  String DATABASE_CONNECTIONS = "database.connections.v2";
}
