package ro.dalvetec.net.protocol;

/** TODO */
public class FolderEntryDescriptor {
}
