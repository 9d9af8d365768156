package ro.dalvetec.xml;

/** TODO */
public class ProxyNamespaceMapping {
}
