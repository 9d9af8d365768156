package ro.dalvetec.exml.filechange;

/**
 * A component able to detect changes on a file.
 */
public interface ChangeChecker {

    /**
     * Reload the editor.
     */
    int ACTION_RELOAD =  0;

    /**
     * Do not reload the editor.
     */
    int ACTION_CANCEL = 1;
    
    /**
     * Refresh the editor.
     */
    int ACTION_REFRESH = 2;
    
    /**
     * The file is missing.
     */
    int ACTION_MISSING_FILE = 3;
    
    /**
     * Keep an opened missing file.
     */
    int ACTION_KEEP_OPEN = 4;
    
    /**
     * Check for changes of the supervised file.
     * 
     * @param isModified <code>true</code> if this checker handles a modified document.
     * @return The action or <code>ACTION_RELOAD</code> or <code>ACTION_CANCEL</code> or <code>ACTION_REFRESH</code>
     * or <code>ACTION_MISSING_FILE</code> or <code>ACTION_KEEP_OPEN</code>.
     */
    int checkForChange(boolean isModified);
}
