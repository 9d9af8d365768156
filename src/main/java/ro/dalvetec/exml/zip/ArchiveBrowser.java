package ro.dalvetec.exml.zip;

import java.net.URL;

import ro.dalvetec.exml.editor.opener.FileOpener;

/**
 * An archive browser interface.
 */
public interface ArchiveBrowser {
    
    /** 
     * Opens the archive browser with the given URL. 
     * 
     * @param root The root URL to be displayed.
     * @return  <code>true</code> on success. 
     */
    public boolean openArchive(URL root);

    /** 
     * Opens the archive browser with the given URL. 
     * 
     * @param root The root URL to be displayed. 
     * @param open Whether the archive is (re)opened.
     * 
     * @return  <code>true</code> on success. 
     */
    public boolean openArchive(URL root, boolean open);
    
    /**
     * Gets the tree component used to display the file system.
     * 
     * @return The tree component.
     */
    public ZipTreeController getArchiveBrowserTree();
    

    /**
     * Notify the user at the beginning of an action.
     */
    public void actionStarted();
    
    /**
     * Notify the user at the end of an action.
     */
    public void actionFinished();
    
    /**
     * Access to a file opening object.
     */
    public FileOpener getFileOpener();
    
    /**
     * Returns the host component.
     */
    public Object getHostComponent();
    
    /**
     * Use this method to get the root URL of the current open archive.
     * 
     * @return  The root URL of the archive.
     */
    public URL getArchiveRootURL();
    
    /**
     * Pastes files from a different source in the archive.
     */
    public void paste();
    
    /**
     * Closes the archive browser.
     */
    public void closeArchiveBrowser();
}
