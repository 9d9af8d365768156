package ro.dalvetec.net.protocol.http.connection;

/** TODO */
public class DefaultCookieStoreProvider {
}
