package ro.dalvetec.net.protocol.http;

/** TODO */
public class ProxySettings {
}
