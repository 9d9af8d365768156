package ro.dalvetec.exml.filechange;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.TransferInterruptedException;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.controllers.ErrorReporter;
import ro.dalvetec.exml.editor.IEditor;
import ro.dalvetec.exml.editor.RefreshSupport;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.project.ProjectFile;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.zip.ArchiveFileManager;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.net.protocol.convert.ConvertUrls;

/**
 * This is an abstract class that implements the logic that detects external changes in the file system
 * of the file edited in an editor context and of its additional URLs.
 */
public abstract class FileChangeChecker implements ChangeChecker {
    /** The logger */
    private static final Logger log = LoggerFactory.getLogger("ro.dalvetec.exml.d.e");

    /**
     * The internationalization support component.
     */
    protected static final Translator messages = I18nManager.getInstance();

    /**
     * Timestamp used when the URL does not resolve to a file.
     */
    private static int MISSING_FILE_TIMESTAMP = -2;
    /**
     * Timestamp used when the file does not exist.
     */
    private static int NONEXISTENT_TIMESTAMP = -1;
    /**
     * Default timestamp.
     */
    private static int DEFAULT_TIMESTAMP = 0;

    /**
     * The editor context whose file is supervised.
     */
    private final EditorContext editorContext;

    /**
     * The editor registry.
     */
    private EditorManager2 editorRegistry;

    /**
     * If disabled no changes will be detected for the associated file.
     */
    private boolean enabled = true;

    /**
     * The map of timestamps the values are the timestamp associated with a said URL at the time of reading from
     * or saving to the URL. The keys are the String representation of an {@link URL}.
     */
    private final Map<String, Long> timestamps = new HashMap<>();

    /**
     * Last known size of file.
     */
    private long lastKnownSize = -1L;

    /**
     * Last known modification timestamp
     */
    private Long lastKnownModified;

    /**
     * State constant.The file exists in the file system.
     */
    private final int STATE_EXISTS = 1;

    /**
     * State constant.The file is missing.
     */
    private final int STATE_MISSING = 2;

    /**
     * State constant. The state of the file is unknown.
     */
    private final int STATE_UNKNOWN = 0;

    /**
     * Current known file state.
     */
    private int fileState = STATE_UNKNOWN;

    /**
     * Constructor.
     * 
     * @param editorContext The editor unde file change supervision.
     */
    public FileChangeChecker(EditorContext editorContext) {
        this.editorContext = editorContext;
    }

    /**
     * Gets the current file length
     * 
     * @param editorContext The editor context.
     * @return The file length or -1 if it doesn't exist.
     */
    private long getFileLength(EditorContext editorContext) {
        long length = -1;
        if(editorContext != null && editorContext.getEditorLocation() != null) {
            File file = URLUtil.getCanonicalFileFromFileUrl(editorContext.getEditorLocation());
            if (file != null && file.exists()) {
                length = file.length();
            }
        }
        return length;
    }

    /**
     * Gets a timestamp for a file.
     * 
     * @return The time stamp value.
     */
    private static long getFileLastModified(EditorContext editorContext) {
        
        long lastModified = DEFAULT_TIMESTAMP;
        if(editorContext != null && editorContext.getEditorLocation() != null) {
            File file = URLUtil.getCanonicalFileFromFileUrl(editorContext.getEditorLocation());
            if(file != null && file.exists()) {
                lastModified = file.lastModified();
            }
        }
        return lastModified;
    }

    /**
     * Check if the edited file is changed in the file system:
     * if not changed does nothing. If changed:
     * <p> autoReload opened file
     * <p> reload opened file
     * <p> reload other file
     * <p> cancel operation
     * cancel operation.
     * 
     * @param modified the modified file
     * @return the action: ACTION_RELOAD, ACTION_REFRESH,ACTION_CANCEL
     */
    @Override
    public int checkForChange(boolean modified) {
      
      if (log.isDebugEnabled()) {
            log.debug("-+Check for change  " + URLUtil.filterPasswords(String.valueOf(editorContext.getEditorLocation())));
      }
      
     // A missing file yields -1, which keeps this lazy read active on the next call.
     if (lastKnownSize == -1) {
            lastKnownSize = getFileLength(editorContext);
     }
      
     // A missing file yields 0 here. Once set, the value is refreshed only through
     // updateTimestamp.
     if (lastKnownModified == null) {
          lastKnownModified = getFileLastModified(editorContext);
      }
     
     if (log.isDebugEnabled()) {
            log.debug("-+CURRENT SIZE  " + lastKnownSize);
      }
        editorContext.reconfigureReadOnly();
        // Save the current position so it can be restored after a reload
        editorContext.saveCurrentPosition();
        
        
        
        
        Set<String> allURLs = new HashSet<String>();
        if (modified) {
            if (editorContext.getEditorLocation() != null) {
                allURLs.add(editorContext.getEditorLocation().toExternalForm());
            }
        }

        // Add into the list of URLs to check the additional URLs.
        URL[] urlsToCheckForChange = editorContext.getAdditionalURLsToCheckForChange();
        
        
        if (log.isDebugEnabled()) { 
            if (urlsToCheckForChange != null) {
                List<URL> l = Arrays.asList(urlsToCheckForChange);
                
                log.debug("Additional URLs "  + l.size());
                l.forEach(
                    e -> {
                    log.debug(
                        URLUtil.filterPasswords(String.valueOf(e)) );
                    }
                );             
            } else {
                log.debug("No additional URLs to check for change");
            }
            log.debug("====================================");    
        }

        if (urlsToCheckForChange != null) {
          

            for (int i = 0; i < urlsToCheckForChange.length; i++) {
                if (urlsToCheckForChange[i] != null) {
                    allURLs.add(urlsToCheckForChange[i].toExternalForm());
                }
            }
            
            
            
            
        }

        // Keep the timestamp on sync
        synchronized (timestamps) {
            // Entries for URLs not checked in this call are dropped. The editor location is kept
            // only when modified is true. After a call with false, its next baseline is taken
            // fresh from disk, so a change made in between is not reported.
            Iterator<String> iteratorOnInactiveEntries = timestamps.keySet().iterator();
            while (iteratorOnInactiveEntries.hasNext()) {
                String editedDocUrl = iteratorOnInactiveEntries.next();
                if (!allURLs.contains(editedDocUrl)) {
                    iteratorOnInactiveEntries.remove();
                }
            }
        }

        Iterator<String> urlIterator = allURLs.iterator();
        while (urlIterator.hasNext()) {
            String externalForm = urlIterator.next();
            // A URL seen for the first time gets its baseline here, so a change to it can only be
            // reported from the next call on.
            if (!timestamps.containsKey(externalForm)) {
                if (log.isDebugEnabled()) {
                    log.debug("Init timestamp for " + externalForm);
                }
                try {
                    URL url = new URL(externalForm);
                    updateTimestamp(url);
                } catch (MalformedURLException me) {
                    log.error(me, me);
                }
            }
        }

        ChangeResult changeResult = new ChangeResult();
        boolean editorModified = false;
        if (modified) {
            // Status 1 means modified. Additional URLs below read the status directly.
            // handleChange still receives editorModified, which stays false when modified is
            // false.
            editorModified = editorContext.getModifiedStatus() == 1;
            performChangeCheck(editorContext.getEditorLocation(), editorModified, null, changeResult);
        }

        if (urlsToCheckForChange != null) {
            // If modification not detected check for the lookup editors
            if (changeResult.result == ChangeResult.RESULT_NONE) {
                // The result is tested only before the loop, so every additional URL is still
                // checked after one change is found. A later changed URL overwrites the result of
                // an earlier one, but each changed URL still has its new timestamp stored.
                for (int i = 0; i < urlsToCheckForChange.length; i++) {
                    // Additional URLs get the context's refresh support, so a change in one yields
                    // RESULT_EDITOR_RELOAD when that support exists. The editor location check
                    // above passes null and always yields RESULT_FILE_RELOAD.
                    performChangeCheck(urlsToCheckForChange[i], editorContext.getModifiedStatus() == 1, editorContext.getRefreshSupport(), changeResult);
                }
            }
        }

        // CANCEL is also returned when nothing changed, so callers cannot tell "no change" from
        // "user declined".
        int resultAction = ChangeChecker.ACTION_CANCEL;
        if (changeResult.result != ChangeResult.RESULT_NONE) {
            resultAction = handleChange(changeResult, editorModified, editorContext.getRefreshSupport());
            // The position saved before the check is restored only for outcomes that reload or
            // refresh the content.
            if (resultAction == ChangeChecker.ACTION_RELOAD || resultAction == ChangeChecker.ACTION_REFRESH) { 
                // Restore the saved position
                editorContext.restoreLastSavedPosition();
                editorContext.setModifiedSincePageChanged(true);
            }
        }

        return resultAction;
    }

    /**
     * @return <code>true</code> if this change checker is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the editor registry.
     * 
     * @param registry The editor registry.
     */
    public void setEditorRegistry(EditorManager2 registry) {
        editorRegistry = registry;
    }

    /**
     * Enable or disable the checker.
     * 
     * @param enabled <code>true</code> for enable.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (log.isDebugEnabled()) {
            log.debug("FCW Set Enabled = " + enabled);
        }
    }

    /**
     * Initialize the timestamps map and the initial state of the file.
     * 
     * @param modified <code>true</code> if the timestamp of the editor location should also be updated.
     */
    public void initTimestamps(boolean modified) {
        // Additional URLs are always re-baselined; the editor location only when modified is true.
        if (modified && editorContext.getEditorLocation() != null) {
            updateTimestamp(editorContext.getEditorLocation());
        }

        URL[] additionalLocationsToCheckForChanges = editorContext.getAdditionalURLsToCheckForChange();
        if (additionalLocationsToCheckForChanges != null) {            
            for (int i = 0; i < additionalLocationsToCheckForChanges.length; i++) {                
                updateTimestamp(additionalLocationsToCheckForChanges[i]);
            }
        }
        
        // Set the initial state of the file.
        File file = resolveFile(editorContext.getEditorLocation());
        // An unresolvable URL and a missing file both count as STATE_MISSING.
        fileState = file != null && file.exists() ?
        STATE_EXISTS :
            STATE_MISSING;
    }

    /**
     * Update the timestamp for the given URL. If there is an IEditor instance, it is asked for the timestamp.
     * 
     * @param url The url.
     */
    public void updateTimestamp(URL url) {
        if (url == null) {
            return;
        }
        
        IEditor customEditor = null;
        // Only URLs other than the editor location are looked up in the editor registry.
        if (differsFromEditorLocation(url) && editorRegistry != null) {
            EditorHandle handle = editorRegistry.findEditor(url.toString());
            if (handle != null && handle.isOpen()) {
                customEditor = handle.getEditor(false);
            }
        }
        
        long timestamp = DEFAULT_TIMESTAMP;
        if (customEditor != null) {
            if (log.isDebugEnabled()) {
                log.debug("Update time from editor ");
            }
            timestamp = customEditor.getModificationTimeStamp();
        } else {
            // Only on this disk path are lastKnownSize and lastKnownModified refreshed. They
            // always describe the editor location, even when url is an additional URL.
            File file = resolveFile(url);
            try {
                if (file != null && file.exists()) {
                    timestamp = file.lastModified();
                    if (log.isDebugEnabled()) {
                        log.debug("Update time for '" + URLUtil.filterPasswords(String.valueOf(url)) + "' to:\n" + formatTimestamp(timestamp));
                    }
                } else if (file == null) {
                    // The URL does not resolve to a file.
                    timestamp = MISSING_FILE_TIMESTAMP;
                } else {
                    timestamp = NONEXISTENT_TIMESTAMP;
                }
            } finally {
                // Archive entries are unmounted after the stat even if it throws, so reading a
                // timestamp does not leave the archive mounted.
                if(ArchiveUtilHolder.getArchiveUtil().isArchiveEntry(file)) {
                    ArchiveFileManager.getInstance().umount(file);
                }
            }
            
            // Update last known length
            lastKnownSize = getFileLength(editorContext);
            // Update last known modification timestamp
            lastKnownModified = getFileLastModified(editorContext);
            
        }
        storeTimestamp(url, timestamp);
    }

    /**
     * <p>Message to be displayed if changes detected.
     * 
     * @return message to be displayed if changes are detected.
     */
    String buildChangeMessage(boolean modified) {
        StringBuilder buf = new StringBuilder();
        long size = getFileLength(editorContext);
        
        long lastModified;
        
        if(editorContext != null) {
            FileTimestamp fileTimestampInfo = getFileTimestampInfo(editorContext.getEditorLocation());
            lastModified = fileTimestampInfo.timestamp ;
        } else {
            lastModified = DEFAULT_TIMESTAMP;
        }
        
        
        // The message always describes the editor location, even when the change was found on an
        // additional URL. Old values come from the last disk reading in updateTimestamp, and new
        // ones are read now. The unmodified variant is plain text and the modified variant is
        // HTML.
        if (! modified ) {
            buf.append(messages.getString("File_changed_on_file_system"));
            buf.append("\n");
            buf.append(messages.getString("Do_you_want_to_reload"));
            buf.append("\n\n");
            buf.append(messages.getString("Old_size"));
            buf.append(": ");
            buf.append(new DecimalFormat().format(lastKnownSize));
            buf.append(" bytes\n");
            buf.append(messages.getString("Old_modification_time")).append(": ");
            buf.append(formatDate(lastKnownModified));
            buf.append("\n\n");
            buf.append(messages.getString("New_size"));
            buf.append(": ");
            buf.append(new DecimalFormat().format(size));
            buf.append(" bytes\n");
            buf.append(messages.getString("New_modification_time")).append(": ");
            buf.append(formatDate(lastModified));
        } 
        else {
        	buf.append("<p>").append(messages.getString("File_changed_and_has_unsaved_changes")).append("</p>");
        	buf.append("<p>").append(messages.getString("Reload_discards_changes_undo_hint")).append(" ");
        	buf.append(messages.getString("Keep_changes_overwrites_disk_on_save")).append("</p>");
            appendComparisonTable(buf, size, lastModified);
        }
        return buf.toString();
    }
    
    /**
     * Append an HTML table for Load / Disk / Editor comparison (on-disk changes while buffer is dirty).
     * 
     * @param buf StringBuilder to append to
     * @param size current size on disk
     * @param lastModified timestamp of current file on disk
     */
    private void appendComparisonTable(StringBuilder buf, long size, long lastModified) {
    	buf.append("<table cellpadding=\"2\" cellspacing=\"0\" border=\"0\" style=\"margin-top:8px; margin-left:0; border-collapse:collapse;\">");
    	buf.append("<tr valign=\"top\"><td><b>").append(messages.getString("Source")).append("</b></td>");
    	buf.append("<td><b>").append(messages.getString("Size")).append("</b></td>");
    	buf.append("<td><b>").append(messages.getString("Last_modified")).append("</b></td></tr>");
    	buf.append("<tr valign=\"top\"><td>").append(messages.getString("As_loaded_from_disk")).append(":</td>");
    	buf.append("<td>").append(new DecimalFormat().format(lastKnownSize)).append(" bytes</td>");
    	buf.append("<td>").append(formatDate(lastKnownModified)).append("</td></tr>");
    	buf.append("<tr valign=\"top\"><td>").append(messages.getString("Currently_on_disk")).append(":</td>");
    	buf.append("<td>").append(new DecimalFormat().format(size)).append(" bytes</td>");
    	buf.append("<td>").append(formatDate(lastModified)).append("</td></tr>");
    	buf.append("<tr valign=\"top\"><td>").append(messages.getString("In_the_editor")).append(":</td>");
    	buf.append("<td>").append(messages.getString("Editor_unsaved_changes")).append("</td></tr>");
    	buf.append("</table>");
    }

    /**
     * <p>Ask user to decide the action(reload file, keep the file modified, etc).</p>
     * 
     * @param changeResult The detected change result.
     * @param isModified <code>true</code> if this checker handles a modified document.
     * @return the action chosen by user.
     */
    protected int askUser(ChangeResult changeResult, boolean isModified) {
        int answer = ACTION_CANCEL;
        if (changeResult.result == ChangeResult.RESULT_FILE_MISSING) {
            // File is missing.
            answer = ACTION_KEEP_OPEN;
            // The Eclipse check comes last and overrides allowsMissingFileOpen, so there a missing
            // file always yields CANCEL.
            if (!allowsMissingFileOpen()) {
                answer = ACTION_CANCEL;
            }
            if(PlatformDetector.isEclipse()) {
                answer = ACTION_CANCEL;
            }
            return answer;
        } else if(changeResult.result == ChangeResult.RESULT_EDITOR_RELOAD) {
            // Refresh without asking the user
            return ACTION_REFRESH;
        } else {
            String msg = buildChangeMessage(isModified);
           
            String sourceFileName = URLUtil.uncorrect(URLUtil.extractFileName(changeResult.urlToReload));
            
            if (log.isDebugEnabled()) {
                log.debug("Ask user for " + sourceFileName + " modified:" + isModified);
            }
                  
            int[] selected;
            String[] options;
            int [] values;
            
            if (! isModified) {
                if(allowAlwaysReload()) {
                    options = new String[] {
                        messages.getString("Reload"), 
                        messages.getString("Always_reload"),
                        messages.getString("Do_not_reload")};
                    values = new int[] {ACTION_RELOAD, ACTION_REFRESH, ACTION_CANCEL};
                } else {
                    options = new String[] {
                        messages.getString("Reload"), 
                        messages.getString("Do_not_reload")};
                    values = new int[] {ACTION_RELOAD, ACTION_CANCEL};
                }
                selected = Application.getInstance().showComplexQuestionDialog(
                        getFileChangedTitle() + " - " + sourceFileName, msg, 
                        options, 
                        values,
                        null,
                        0);
            }
            else {
            	
                // The modified variant offers no "Always reload", and "Keep my changes" maps to
                // CANCEL.
                options = new String[] {
                        messages.getString("Reload_from_disk"),
                        messages.getString("Keep_my_changes")};
                values = new int[] {ACTION_RELOAD, ACTION_CANCEL};
                
                
                selected = Application.getInstance().showComplexWarnDialog(
                        getFileChangedTitle() + " - " + sourceFileName, msg,
                        options, 
                        values,
                        null,
                        0, null, null, true, 450);
                
            }
            
            // Only the first selected value is used; a closed dialog yields null.
            if (selected != null) {
                if (selected[0] ==  ACTION_RELOAD) {
                    answer = ACTION_RELOAD;
                } else if (selected[0] ==  ACTION_REFRESH) {
                    Options.getInstance().setBooleanProperty("auto.synchronize.unmodified.editors", true);
                    answer = ACTION_RELOAD;
                } else {            
                    answer = ACTION_CANCEL;
                }
            } else {
                // Cancel if the dialog is closed.
                answer = ACTION_CANCEL;
            }
        }
        
        if (log.isDebugEnabled()) {
            log.debug("User wants:" + answer);
        }
        
        return answer;
    }

    /**
     * @return <code>true</code> if the always reload option can be activated. Default returns <code>true</code>. 
     */
    protected boolean allowAlwaysReload() {
        return true;
    }

    /**
     * @return Warning about losing changes.
     */
    protected String getLoseChangesWarning() {
        return messages.getString("This_will_lose_changes_in_editor");
    }

    /**
     * @return the title of the dialog displayed in when file was changed on the file system.
     */
    protected String getFileChangedTitle() {
        return messages.getString("File_changed");
    }

    /**
     * Reload the specified URL.
     * 
     * @param urlToReload The URL to reload.
     */
    protected void reloadFile(URL urlToReload) {
        try {
            if(editorContext != null) {
                editorContext.reload(urlToReload, true);
            }
            
            // The timestamp is re-read after the reload so the reloaded content becomes the new
            // baseline. An interrupted transfer is only logged, while an IOException is also
            // reported; neither re-baselines.
            updateTimestamp(urlToReload);
            if(editorContext != null) {
                editorContext.updateChangeTime();
            }
        } catch (TransferInterruptedException e) {
            if(log.isDebugEnabled()) {
                log.debug(e, e);
            }
        }
        catch (IOException e) {
            if(log.isDebugEnabled()) {
                log.debug(e, e);
            }
            ErrorReporter.report(e);
        }
    }
    
    
    /**
     * Check if the URL changed and handle the change.
     * 
     * @param u editor URL
     * @param isModified <code>true</code> if this checker handles a modified document.
     * @return the action chosen by user.
     */
    int detectChange(URL u,  boolean isModified) {
        // No refresh support is passed, so a change detected on u reloads a file rather than
        // refreshing an editor.
        ChangeResult chResult = new ChangeResult();
        performChangeCheck(u, isModified, null, chResult);
        int action = ChangeChecker.ACTION_CANCEL;
        if (chResult.result != ChangeResult.RESULT_NONE) {
            action = handleChange(chResult, isModified, null);
        }
        return action;
   }
    
    /**
     * Get the stored timestamp for a certain URL
     * 
     * @param u the URL
     * @return the timestamp, or null
     */
    public Long getStoredTimestamp(URL u) {
       // u must not be null. Null is returned both for an unknown URL and for one stored with a
       // null value.
       return timestamps.get(u.toExternalForm());
    }

    /**
     * Get the last storred timestamp for the given URL, or 0
     * 
     * @param u
     * @return the timestamp
     */
    public long getLastTimestamp(URL u) {
        // 0 means no baseline, and performChangeCheck never reports a change against it.
        long lastTimestamp = DEFAULT_TIMESTAMP;

        Long timestamp = null;
        if (u != null) { 
            timestamp = timestamps.get(u.toExternalForm());
        }
        if (timestamp != null) {
            lastTimestamp = timestamp.longValue();
        }
        return lastTimestamp;
    }


    /**
     * Store the given timestamp for the URL only if no timestamp is stored for it yet.
     * 
     * @param u the URL
     * @param persistentTimestamp the timestamp
     */
    public void storeTimestampIfAbsent(URL u, Long persistentTimestamp) {
        
        
        synchronized (timestamps) {
           // A URL already present keeps its value. A null value counts as present, so
           // checkForChange will not re-baseline it, and getLastTimestamp reads it as 0, so no
           // change is reported for it.
           if (u != null && ! timestamps.containsKey(u.toExternalForm()) ) {
               timestamps.put(u.toExternalForm(), persistentTimestamp);
           }      
        }
    }

    
    
    /**
     * Performs the actual changed check.
     * 
     * @param url The URL to check.
     * @param modified <code>true</code> if this checker handles a modified document.
     * @param refresher The refresh support to use for refresh.
     * @param result The result.
     */
    private void performChangeCheck(URL url, boolean modified, RefreshSupport refresher, ChangeResult result) {
        File usedByEditor = null;
        // The enabled flag also guards against re-entry. While one check runs, any other check on
        // this checker returns at once and leaves its result untouched. This return happens before
        // the try, so the finally does not re-enable a checker switched off through setEnabled.
        synchronized (this) {
            if (!enabled) {
                return;
            }
            enabled = false;
        }

        try {
            boolean differsFromEditorLocation = differsFromEditorLocation(url);

            if (!differsFromEditorLocation) {
                usedByEditor = resolveFile(url);
            }

            if (log.isDebugEnabled()) {
                log.debug("-+CheckForChange: " + usedByEditor);
            }

            // The file state is not tracked in Eclipse.
            if (usedByEditor != null && !PlatformDetector.isEclipse()) {
                boolean fileExists = usedByEditor.exists();
                // operation on current file
                int currentState = fileExists ? STATE_EXISTS : STATE_MISSING;
                if(log.isDebugEnabled()) {
                    log.debug("currentState = " + ((currentState == STATE_EXISTS)? "FILE_EXISTS" : "FILE_MISSING"));
                }
                // Only the exists-to-missing transition is reported. From any other known state,
                // the state is recomputed from the timestamp. From STATE_UNKNOWN it stays unknown,
                // so no missing file is reported until initTimestamps sets a known state.
                if (fileState != currentState) {
                    // State changed
                    if (currentState == STATE_MISSING && fileState == STATE_EXISTS) {
                        // File missing.
                        result.result = ChangeResult.RESULT_FILE_MISSING;
                        fileState = currentState;
                    } else if (fileState != STATE_UNKNOWN) {
                        FileTimestamp fileInfo = getFileTimestampInfo(url);
                        fileState = fileInfo.timestamp == NONEXISTENT_TIMESTAMP ? STATE_MISSING: STATE_EXISTS;
                    }
                    if(log.isDebugEnabled()) {
                        log.debug("oldState = " + ((fileState == STATE_EXISTS)? "FILE_EXISTS" : "FILE_MISSING"));
                    }
                }
            }

            // The editor location is compared by timestamp only while its file exists; its
            // disappearance is handled through fileState above. Additional URLs are compared even
            // when missing.
            if (differsFromEditorLocation || (usedByEditor != null && usedByEditor.exists())) {
                FileTimestamp fileTimestampInfo = getFileTimestampInfo(url);
                long lastTimestamp = getLastTimestamp(url);
                
                // A change is reported only when the current and stored timestamps differ and
                // neither means "nothing known". A stored 0 means no baseline yet, and a current 0
                // or -2 means nothing could be read. For example, stored 1000 and current 2000 is
                // a change, and so is stored 1000 and current -1, so a deleted additional URL
                // counts as changed. Stored 0 and current 2000 is not a change, and neither is
                // stored 1000 and current -2.
                if (fileTimestampInfo.timestamp != lastTimestamp 
                        && lastTimestamp != DEFAULT_TIMESTAMP 
                        && fileTimestampInfo.timestamp != DEFAULT_TIMESTAMP 
                        && fileTimestampInfo.timestamp != MISSING_FILE_TIMESTAMP) {
                    
                    if (log.isDebugEnabled()) {
                        log.debug("The file " + usedByEditor + " has changed from the last load/save operation: "  + 
                                "\n" + 
                                formatTimestamp(fileTimestampInfo.timestamp) + 
                                "\nlast:\n" + 
                                formatTimestamp(lastTimestamp));
                    }
                    
                    // The timestamp was changed to a certain number
                    storeTimestamp(url, fileTimestampInfo.timestamp);
                    
                    if (Options.getInstance().getBooleanProperty("enable.synchronize.unmodified.editors")) {
                        result.allUrls.put(url.toExternalForm(), fileTimestampInfo.editorOpen);
                        
                        URL editorLocation = null;
                        // Whichever URL changed, the editor location is what gets reloaded
                        // whenever one is known.
                        if(editorContext != null && editorContext.getEditorLocation() != null) {
                            editorLocation = editorContext.getEditorLocation();
                        } else {
                            editorLocation = url;
                        }
                        
                        // A silent reload is considered only for an unmodified editor; a modified
                        // one always asks.
                        if (!modified) {
                            // Unmodified editor.
                            if(canReloadSilently(differsFromEditorLocation)) {
                                if(log.isDebugEnabled()) {
                                    log.debug("Reload with no confirmation.");
                                }
                                result.askUser = false;
                            }
                        }
                        
                        if(refresher != null) {
                            result.result = ChangeResult.RESULT_EDITOR_RELOAD;
                        } else {
                            result.result = ChangeResult.RESULT_FILE_RELOAD;
                            result.urlToReload = editorLocation;
                        }
                    }
                }
            }
            
            if(log.isDebugEnabled()) {
                log.debug("Check for change ended");
            }
            
        } finally {
            // re-enable
            enabled = true;
            if(usedByEditor != null && ArchiveUtilHolder.getArchiveUtil().isArchiveEntry(usedByEditor)) {
                ArchiveFileManager.getInstance().umount(usedByEditor);
            }
        }
    }

    /**
     * @param differsFromEditorLocation <code>true</code> if the checked URL differs from the editor location.
     * @return <code>true</code> if the change on the specified URL can be reloaded silently (without asking for user confirmation). 
     */
    protected abstract boolean canReloadSilently(boolean differsFromEditorLocation);

    /**
     * Reload the editor location starting from a possible included URL. If the is no editor used use reload the passed url.
     * 
     * @param urlToReload The url.
     */
    private void reloadEditorLocation(URL urlToReload) {
        if (editorContext != null && editorContext.getEditorLocation() != null) {
            reloadFile(editorContext.getEditorLocation());
        } else {
            reloadFile(urlToReload);
        }
    }

    /**
     * Return the timestamp of an URL based depending on how it is used by an editor. If there is an IEditor
     * instance, it is asked for the timestamp.
     * 
     * @param url The URL.
     * @return The timestamp information.
     */
    private FileTimestamp getFileTimestampInfo(URL url) {
        long timestamp = DEFAULT_TIMESTAMP;
        boolean isEditorOpen = false;
        // With no registry, or for the editor location itself, the timestamp always comes from
        // disk.
        if (editorRegistry != null && url != null && differsFromEditorLocation(url)) {
            IEditor customEditor = null;
            EditorHandle handle = editorRegistry.findEditor(url.toString());

            if (handle != null && handle.isOpen()) {
                customEditor = handle.getEditor(false);
            }
            timestamp = customEditor != null ? customEditor.getModificationTimeStamp() : timestamp;
            isEditorOpen = customEditor != null;
        }

        // An editor reporting 0 falls back to the disk timestamp, yet editorOpen still records
        // that an editor was found.
        if (timestamp == DEFAULT_TIMESTAMP) {
            File file = resolveFile(url);
            if (file != null) {
                try {
                    if (file.exists()) {
                        timestamp = file.lastModified();
                    } else {
                        timestamp = NONEXISTENT_TIMESTAMP;
                    }
                } finally {
                    if(ArchiveUtilHolder.getArchiveUtil().isArchiveEntry(file)) {
                        ArchiveFileManager.getInstance().umount(file);
                    }
                }
            } else {
                // The URL does not resolve to a file.
                timestamp = MISSING_FILE_TIMESTAMP;
            }
        }

        return new FileTimestamp(timestamp, isEditorOpen);
    }
    
    /**
     * Resolve the file for a specified URL.
     * 
     * @param url The URL to resolve to a file
     * @return The file or <code>null</code>
     */
    private File resolveFile(URL url) {
        File file = null;
        try {
            // Resolution order is archive entry, then plain file URL, then, for "convert:/" URLs,
            // the file behind the first converted part. Failures are swallowed and yield null,
            // which the timestamp readers map to -2.
            file = ArchiveUtilHolder.getArchiveUtil().archiveURLToFile(url);
        } catch (IOException e) {
            if(log.isDebugEnabled()) {
                log.debug(e, e);
            }
        }
        if(file == null && url != null) {
            // Check if this is a normal file URL
            file = URLUtil.getCanonicalFileFromFileUrl(url);
            if(file == null && url.toString().startsWith("convert:/")) {
                // It is a convert URL, see if the underlying URL resolves to a file
                String[] convertedParts = ConvertUrls.getConvertedParts(url);
                if(convertedParts != null) {
                    try {
                        File underlyingFile = URLUtil.getCanonicalFileFromFileUrl(ConvertUrls.toFileUrl(convertedParts[0]));
                        if(underlyingFile != null) {
                            file = underlyingFile;
                        }
                    } catch (MalformedURLException e) {
                       // Ignore
                    } catch (TransformerException e) {
                        // Ignore
                    }
                }
            }
        }
        
        return file;
    }

    /**
     * Return a formatted time stamp.
     * 
     * @param timestamp The time stamp value.
     * @return The formatted value.
     */
    private String formatTimestamp(long timestamp) {
        // SimpleDateFormat is not thread-safe, so each call creates its own instance.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timestamp));
    }
    
    /**
     * Return a formatted date.
     * 
     * @param timestamp The time stamp value.
     * @return The formatted value.
     */
    private String formatDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
    }

    /**
     * @param url
     * @return <code>true</code> if this checker act for a different URL than editor location.
     */
    private boolean differsFromEditorLocation(URL url) {
        // With no editor context, every URL counts as the editor location.
        return editorContext != null && !Equaler.verifyEquals(url, editorContext.getEditorLocation());
    }

    /**
     * Handle the detected file system change.
     * @param changeResult The detected change result.
     * @param isModified <code>true</code> if this checker handles a modified document.
     * @param refreshSupport The refresh support to use for refresh.
     * @return The selected option.
     */
    private int handleChange(ChangeResult changeResult, boolean isModified, RefreshSupport refreshSupport) {
        int action;
        // On the silent path, an editor reload only refreshes. Any other result reloads
        // urlToReload directly, while an answered RELOAD goes through reloadEditorLocation.
        if(!changeResult.askUser) {
            if(log.isDebugEnabled()) {
                log.debug("Reload with no confirmation.");
            }
            if(changeResult.result == ChangeResult.RESULT_EDITOR_RELOAD) {
                if(refreshSupport != null) {
                    refreshSupport.refresh();
                }
                action = ACTION_REFRESH;
            } else {
                reloadFile(changeResult.urlToReload);
                action = ACTION_RELOAD;
            }
        } else {
            action = askUser(changeResult, isModified);
            switch (action) {
                case ACTION_RELOAD:
                    if(log.isDebugEnabled()) {
                        log.debug("User confirmed reload.");
                    }
                    reloadEditorLocation(changeResult.urlToReload);
                    break;
                case ACTION_CANCEL:
                    // Declining marks the editor as modified, using the same status value 1 that
                    // checkForChange reads.
                    if (editorContext != null) {
                        editorContext.setModifiedStatus(1);
                    }
                    break;
                case ACTION_REFRESH:
                    if(refreshSupport != null) {
                        refreshSupport.refresh();
                    }
                    break;
                case ACTION_KEEP_OPEN:
                    String fileNameStr = "";
                    if(editorContext != null) {
                        URL editorLocation = editorContext.getEditorLocation();
                        if(editorLocation != null) {
                            File absoluteFileFromFileUrl = URLUtil.getFileFromFileUrl(editorLocation, false, true, true);
                            if(absoluteFileFromFileUrl != null) {
                                fileNameStr = absoluteFileFromFileUrl.getPath();
                            }
                        }
                    }
                    String message = MessageFormat.format(messages.getString("File_is_missing_keep_open"), fileNameStr);
                    String[] options = new String[] { messages.getString("Yes"), messages.getString("No") };
                    int[] values = new int[] { ACTION_RELOAD, ACTION_CANCEL };
                    int[] selected = Application.getInstance().showComplexQuestionDialog(messages.getString("Missing_file"), message,
                            options, values, null, 0);
                    // Closing the dialog counts as "Yes", keeping the editor open and marked
                    // modified.
                    if (selected == null || selected[0] == ACTION_RELOAD) {
                        if (editorContext != null) {
                            editorContext.setModifiedStatus(1);
                        }
                        // Keeping the missing file open leaves the state unknown, so the missing
                        // file is not reported again until initTimestamps runs.
                        fileState = STATE_UNKNOWN;
                    } else {
                        if (editorContext != null) {
                            onChangeDetected(editorContext);
                            // Refresh project explorer
                            File missingFile = URLUtil.getAbsoluteFileFromFileUrl(editorContext.getEditorLocation());
                            if(missingFile != null) {
                                Application.getInstance().refreshFilesInProject(new ProjectFile(null, missingFile));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        
        return action;
    }

    /**
     * Called when the user chose not to keep open an editor whose file is missing.
     * Default implementation does nothing
     * @param editorContext
     */
    protected void onChangeDetected(EditorContext editorContext) {
    }

    /**
     * @return <code>true</code> if the checker allows to keep opened a missing file.
     */
    protected boolean allowsMissingFileOpen() {
        return true;
    }

    /**
     * Store timestamp for the given URL
     * 
     * @param url
     * @param timestamp
     */
    private void storeTimestamp(URL url, long timestamp) {
        synchronized (timestamps) {
            if (url != null) {
                timestamps.put(url.toExternalForm(), timestamp);
            }
        }
    }
    
    /**
     * Refresh the editor of which work this change checker keeps track. 
     */
    public void refreshEditor() {
        // Timestamps are re-baselined before the refresh, so whatever is on disk now is treated as
        // already seen.
        if(editorContext != null) {
            // Update size & timestamp
            initTimestamps(true);
            // Refresh the editor
            RefreshSupport refreshSupport = editorContext.getRefreshSupport();
            if(refreshSupport != null) {
                refreshSupport.refresh();
            }
        } else {
            log.warn("No editor to refresh");
        }
    }

    /**
     * Reset current file state
     */
    public void resetFileState() {
        fileState = STATE_UNKNOWN;
    }
    
    /**
     * The detected change result.
     */
    public static class ChangeResult {
        /** One of the possible results. */
        private static final int RESULT_NONE = 0;
        /** One of the possible results. */
        private static final int RESULT_EDITOR_RELOAD = 1;
        /** One of the possible results. */
        private static final int RESULT_FILE_RELOAD = 2;
        /** One of the possible results. */
        private static final int RESULT_FILE_MISSING = 3;
        
        /**
         * The found result.
         */
        private int result = RESULT_NONE;
        
        /**
         * All URLs which were detected as possible changing.
         */
        private Map<String, Boolean> allUrls = new HashMap<String, Boolean>();
        
        /**
         * If <code>true</code> the user will be asked what to reload.
         */
        private boolean askUser = true;
        
        /**
         * The URL to reload if at all the action is on a file.
         */
        URL urlToReload;
        
        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("Result " + result + 
                    ", ask " + askUser +
                    ", urlToReload " + urlToReload +
                    " all URLs " + allUrls);
            
            return buf.toString();
        }
    }
    
    /**
     * Keeps a file time stamp value and the information about whether the file is
     * edited at present or not.
     */
    private static class FileTimestamp {
       
        /**
         * The time stamp of the edited file.
         */
        private final long timestamp;
       
        /**
         * <code>true</code> if the edited file is opened for editing in {@link ro.dalvetec.exml.editor.IEditor}.
         */
        private final boolean editorOpen;
       
        /**
         * Constructor
         * 
         * @param timestamp The time stamp.
         * @param isOpen true if the file is edited.
         */
        public FileTimestamp(long timestamp, boolean isOpen) {
            this.timestamp = timestamp;
            this.editorOpen = isOpen;
        }
    }
}
