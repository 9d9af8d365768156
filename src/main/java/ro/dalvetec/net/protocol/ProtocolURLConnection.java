package ro.dalvetec.net.protocol;

/**
 * A connection of one of the application's own protocols (installed by {@link Installer}).
 */
public interface ProtocolURLConnection {
}
