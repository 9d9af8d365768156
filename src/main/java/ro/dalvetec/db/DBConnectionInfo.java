package ro.dalvetec.db;

/** TODO */
public class DBConnectionInfo {
}
