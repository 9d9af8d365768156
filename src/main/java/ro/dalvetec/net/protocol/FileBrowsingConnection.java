package ro.dalvetec.net.protocol;

/** TODO */
public interface FileBrowsingConnection {
}
