package ro.dalvetec.exml.zip;

import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileSystemException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.java.truevfs.access.TFile;
import net.java.truevfs.access.TVFS;
import net.java.truevfs.kernel.spec.FsSyncException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.archive.ArchiveLock;
import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.io.IOStreamUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.io.TemporaryFilesFactory;
import ro.dalvetec.ui.ProgressListener;

/**
 * Archive file manager.
 * In order to operate on files from archives the method of TFile class are
 * mostly used.
 * In order to move files from a zip into the file system these methods are used:<br>
 * <b>-copyFile()</b> - for copy file from zip to the file system <br>
 * <b>-extractFromArchive()</b> - for extract from zip to the file system
 */
public class ArchiveFileManager {
  
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ArchiveFileManager.class.getName());
  
  /**
   * Message translator helper class
   */
  protected static final Translator messages = I18nManager.getTranslator();
  
  /**
   * The archive manager is singleton.
   */
  private static ArchiveFileManager instance;
  
  /**
   * Facilities used to synchronize the access on archive.
   */
  private ArchiveLock archiveLock = ArchiveLock.getInstance();
  
  /**
   * Retains already backed up archives in current session.
   */
  private ArrayList<File> backedUpArchives = new ArrayList<File>();
  
  /**
   * Archive listeners.
   */
  private List<ArchiveListener> listeners = new ArrayList<ArchiveListener>();
  
  /**
   * If <code>true</code> the archive should be unmount from TrueVfs.
   */
  private boolean umountOnFinish = true;
  
  /**
   * Get the singleton instance.
   * 
   * @return The singleton instance.
   */
  public static ArchiveFileManager getInstance(){
    // Created lazily on the first call; later calls return the same instance.
    if(instance == null){
      instance = new ArchiveFileManager();
    }
    return instance;
  }
  
  /**
   * Private constructor.
   */
  // Singleton instance should be accessed via the getInstance() method
  private ArchiveFileManager(){                      
     
   }
  
  /**
   * Open an {@link InputStream} for the specified {@link TFile}.
   * @param sourceFile The source file.
   * @return The input stream for the specified file.
   * @throws IOException
   */
  public FileInputStream openInputStream(final TFile sourceFile) throws IOException{
    // The entry is copied to a temporary file while the lock is held. The returned stream then
    // reads a plain file and does not keep the archive mounted.
    FileInputStream inputStream = null;
    synchronized (archiveLock) {
      try {
        //Try to extract the file from TrueVfs to the file system
        final File tempFile = createTempFile(sourceFile);
        // Covers the case where the caller never closes the returned stream.
        TemporaryFilesFactory.deleteOnExitOnDesktopApp(tempFile);
        try {
          TFile.cp(sourceFile, new FileOutputStream(tempFile));
        } catch (FileSystemException e) {
          // Missing or unreadable entries reach the caller as FileNotFoundException, with the
          // original exception kept as cause.
          FileNotFoundException fnfE = new FileNotFoundException(e.getMessage());
          fnfE.initCause(e);
          throw fnfE;
        }
        
        // Wrap the stream to erase it on close
        inputStream = new FileInputStream(tempFile){
          @Override
          public void close() throws IOException {
            try{
              super.close();
            }finally{
              tempFile.delete();
            }
          }
        };
      } finally {
        //Operation finished, try to umount the archive.
        try {
          // Unmounts even when the copy failed. A sync failure is only logged, so it neither hides
          // the copy error nor drops an opened stream.
          if (umountOnFinish) {
            TVFS.umount();
          }
        } catch (FsSyncException e1) {
          logger.warn(e1, e1);
        }
      }
    }
    // Returned after the lock is released; reading it needs no archive lock.
    return inputStream;
  }
  
  /**
   * Get an output stream to write in the specified zip file.
   * 
   * @param zipFile The file from zip.
   * @return the output stream.
   * @throws IOException Zip file is read-only or unable to create/access the output buffer
   *                     file. 
   */
  public OutputStream getOutputStream(final TFile zipFile) throws IOException{
    return createOutputStream(zipFile, false, null, false);
  }

  /**
   * Create an output stream to write in destination.
   * 
   * @param destination The file where to write.
   * @param copyContent <code>true</code> to copy the actual content from the file. 
   * @param backupSuffix The suffix to use for backup. If <code>null</code> the default 
   * backup is performed
   * @param forceCreateBackup <code>true</code> if a new backup should be performed in the current session. 
   * @return The output stream to write the content.
   * @throws IOException Error on opening the stream.
   */
  public FileOutputStream createOutputStream(final TFile destination, boolean copyContent, String backupSuffix, boolean forceCreateBackup) throws IOException{

    // Only an existing top-level archive is checked, so an archive not yet on disk is not
    // rejected. The check runs before the backup, so a read-only archive is never backed up.
    if ((destination.getTopLevelArchive() != null)
        && destination.getTopLevelArchive().exists()
        && !destination.getTopLevelArchive().canWrite()) {
      throw new IOException("File: " + destination + " is read-only!");
    }

    // The backup is taken before any stream exists, so it holds the archive as it was before these
    // writes. Cancelling the backup question aborts here, before a temporary file is created.
    backupArchive(destination, backupSuffix, forceCreateBackup);

    // The stream gets a temporary file named after the entry, together with the destination entry.
    final File tempFile = createTempFile(destination);
    TemporaryFilesFactory.deleteOnExitOnDesktopApp(tempFile);
    final ArchiveFileOutputStream outputStream = new ArchiveFileOutputStream(tempFile, destination) {
      //Synchronize the close operation on the archive lock.
      @Override
      public void close() throws IOException {
        // Every other archive operation here holds the same lock, so closing cannot interleave
        // with them.
        synchronized (archiveLock) {
          super.close();
        }
      }

      @Override
      protected void unmountArchive(boolean save) throws IOException {
        super.unmountArchive(save);
        // Listeners hear about the entry only when the unmount saves changes.
        if (save) {
          notifyZipEntryModified(destination);
        }
      }
    };
    // The existing entry content is copied in first, so later writes follow it. openInputStream
    // unmounts the archive again when it finishes.
    if (copyContent) {
      FileInputStream fis = openInputStream(destination);
      try {
        copyStream(fis, outputStream);
      } finally {
        IOStreamUtil.closeQuietly(fis);
      }
    }
    return outputStream;
  }
  
  /**
   * Notify the listeners that a zip entry was modified.
   * 
   * @param zipFile The modified zip entry.
   */
  private void notifyZipEntryModified(TFile zipFile){
    // Listeners are called in registration order.
    for (Iterator<ArchiveListener> iterator = listeners.iterator(); iterator.hasNext();) {
      ArchiveListener listener = iterator.next();
      listener.zipEntryModified(zipFile);
    }
  }
  
  /**
   * Notify the listeners about archive closed.
   * 
   * @param archiveLocation The archive location.
   */
  private void notifyArchiveClosed(URL archiveLocation){
    for (Iterator<ArchiveListener> iterator = listeners.iterator(); iterator.hasNext();) {
      ArchiveListener listener = iterator.next();
      listener.archiveClosed(archiveLocation);
    }
  }
  
  /**
   * The length of this buffer is the length of each copy stream operation buffer.
   */
  private static final byte[] copyBuffer = new byte[8192];

  /**
   * Copy the content from inputStream to output stream.
   * 
   * @param inputStream Input stream.
   * @param outputStream Output stream.
   * @throws IOException
   */
  private static void copyStream(InputStream inputStream,
      OutputStream outputStream) throws IOException {
    byte[] copyBuffer = new byte[ArchiveFileManager.copyBuffer.length];
    //Read from the stream and write the content to the output steam
    while (true) {
      int count = -1;
      try {
        count = inputStream.read(copyBuffer);
      } catch (IOException e1) {
        logger.error(e1, e1);
        throw e1;
      }
      if (count == -1) {
        break;
      }
      // Only the bytes actually read are written, so a short last read writes no stale buffer
      // data.
      outputStream.write(copyBuffer, 0, count);
    }
  }
  
  /**
   * @see File#createNewFile()
   */
  public boolean createNewFile(final TFile file) throws IOException{
    boolean create = false;
    // The backup runs before the lock is taken; it may wait for a user answer.
    backupArchive(file, null, false);
    synchronized (archiveLock) {
      try {
        create = file.createNewFile();
      } finally {
        try {
          if (umountOnFinish) {
            TVFS.umount();
          }
          // Runs after the unmount. If the unmount throws FsSyncException, the last-modified
          // update is skipped too.
          if (create) {
            ArchiveUtilHolder.getArchiveUtil().updateLastModified(file);
          }
        } catch (FsSyncException e) {
          logger.warn(e, e);
        }
      }
    }
    return create;
  }
  
  /**
   * @see File#mkdirs()
   * @param createFolder The file to create.
   * @return <code>true</code> if the creation was successfully.
   * @throws ArchiveException2 If access on archive failed with error.
   */
  public boolean mkdirs(final TFile createFolder) throws ArchiveException2{
    backupArchive(createFolder, null, false);
    boolean create = false;
    synchronized (archiveLock) {
      try {
        create = createFolder.mkdirs();
        // mkdirs returns false for a folder that already exists. The existence check separates
        // that case (returns false, no exception) from a real failure (throws).
        if(!createFolder.exists()){
          throw new ArchiveException2(
                  messages.getString("Could_not_create_folder"));
        }
      }finally {
        try {
          if (umountOnFinish) {
            TVFS.umount();
          }
          if (create) {
            ArchiveUtilHolder.getArchiveUtil().updateLastModified(createFolder);
          }
        } catch (FsSyncException e) {
          logger.warn(e, e);
        }
      }
    }
    return create;
  }
  
  /**
   * Move a zip file into another name into zip.<br>
   * @see TFile#mv(java.io.File)
   * 
   * @see File#renameTo(File dest)
   * @param source Source resource
   * @param destination Destination resource.
   * @return <code>true</code> if the operations of rename was successfully.
   * @throws ArchiveException
   */
  public boolean moveFile(final TFile source, final TFile destination) throws ArchiveException{
    backupArchive(source, null, false);
    boolean rename = false;
    
    synchronized (archiveLock) {
      try {
        // A failed move is reported as a problem result rather than thrown, and the method returns
        // false.
        source.mv(destination);
        rename = true;
      } 
      catch (IOException e) {
        IOException ioe = e;
        // A name that cannot be encoded is turned into a more specific exception built from the
        // entry name.
        if (ioe instanceof CharConversionException) {
          String cceEntryName = destination.getEnclEntryName();
          // getEnclEntryName is null when the destination is not inside an archive, so the plain
          // name is used.
          if (cceEntryName == null) {
            cceEntryName = destination.getName();
          }
          ioe = EncodingExceptions.createException(cceEntryName,
              (CharConversionException) ioe);
        }
        Throwable cause = ioe.getCause();
        // The message is taken from the exception, else from its cause, else from the exception's
        // own string form.
        String message = ioe.getMessage() != null ?
                         ioe.getMessage() :
                         String.valueOf(cause != null ? cause.getMessage() : ioe);
        String errorTitle = messages.getString("Errors");
        Application.getInstance().addProblemResult(
        		errorTitle,
        		new DocumentPositionedInfo(2, message), 
        		ProblemCategory.GENERIC, true, false);
        
      } finally {
        try {
          if (umountOnFinish) {
            TVFS.umount();
          }
          if (rename) {
            ArchiveUtilHolder.getArchiveUtil().updateLastModified(destination);
          }
        } catch (FsSyncException e) {
          logger.warn(e, e);
        }
      }
    }
    return rename;
  }
  
  
  /**
   * Delete the specified entries from archive.
   * @see File#delete()
   * 
   * @param deleteFiles Files to delete.
   * @param out Deleted files are added in this list. 
   * @throws ArchiveException2 Exception.
   */
  public void deleteFiles(final TFile[] deleteFiles, final List<TFile> out)
      throws ArchiveException2 {
    // A null or empty array does nothing, not even a backup.
    if (deleteFiles != null && deleteFiles.length > 0) {
      // Only the archive of the first file is backed up, so all files are expected in the same
      // archive.
      backupArchive(deleteFiles[0], null, false);

      synchronized (archiveLock) {
        int i = 0;
        try {
          for (; i < deleteFiles.length; i++) {
            try {
              //Delete each file and add it into temporary array that will be 
              //used to compute the number of deleted files and compute the 
              //modified for the parent.
              out.add(deleteFiles[i].rm_r());
            } catch (IOException e) {
              //Was unable to delete a file.
              //Stop everything
              logger.error(e, e);
              // Stops at the first failure. Files already deleted stay in out, and the finally
              // block still unmounts and updates the timestamp.
              throw new ArchiveException2("Could not delete the file: "
                      + deleteFiles[i].getAbsolutePath(), e);
            }
          }
        } finally {
          try {
            if (umountOnFinish) {
              TVFS.umount();
            }
            // Runs whenever at least one deletion succeeded, even if a later one failed.
            if(!out.isEmpty()){
              //Get the parent from the deleted files.
              ArchiveUtilHolder.getArchiveUtil().updateLastModified(out.get(0));
            }
          } catch (FsSyncException e) {
            logger.warn(e, e);
          }
        }
      }
    }
  }
  
  /**
   * Delete a ZIP entry from archive.
   * 
   * @param deleteFile The file from zip archive.
   * @return <code>true</code> if the delete was successfully, <code>false</code>
   * otherwise.
   * @throws ArchiveException2
   */
  public boolean delete(final TFile deleteFile) throws ArchiveException2{
    return deleteEntry(deleteFile, false);
  }
  
  /**
   * Copy files to archive.
   * @see TFile#cp_rp(java.io.File)
   * 
   * @param copyFiles The list of files to copy.
   * @param destinationDir The destination folder.
   * @param out The files that couldn't be copied.
   * @throws ArchiveException
   */
  public void copyFilesToArchive(final List<File> copyFiles, final TFile destinationDir, 
		final List<File> out) throws ArchiveException{
    backupArchive(destinationDir, null, false);

    synchronized (archiveLock) {
      boolean importOk = false;
      try {
        for (File fileToImport : copyFiles) {
          // Each file keeps its own name under the destination folder.
          final TFile destinationFile = new TFile(destinationDir, fileToImport.getName());
          try {
            new TFile(fileToImport).cp_rp(destinationFile);
            // One successful copy is enough to update the timestamp. Failed files are collected in
            // out and do not stop the loop.
            importOk = true;
          } catch (IOException e) {
            logger.error(e, e);
            out.add(fileToImport);
          }
        }
      } finally {
        try {
          if (umountOnFinish) {
            TVFS.umount();
          }
          if (importOk) {
            ArchiveUtilHolder.getArchiveUtil().updateLastModified(destinationDir);
          }
        } catch (FsSyncException e) {
          logger.warn(e, e);
        }
      }
    }
  }
  
  /**
   * Copy a zip entry file to the file system.
   * @see TFile#cp_rp(java.io.File)
   * 
   * @param sourceFile The file that will be copied.
   * @param targetFile The destination where to copy the file.
   * @return <code>true</code> operation end with success,<code>false</code>
   * operation was canceled or failed.
   * @throws ArchiveException
   */
  public boolean copyFile(final TFile sourceFile, final File targetFile) throws ArchiveException{
    // Only a TFile target can lie inside an archive; a plain File target gets no backup and no
    // timestamp update.
    if(targetFile instanceof TFile){
      //Check what backup policy we will use
      backupArchive((TFile)targetFile, null, false);
    }
    
    boolean save = false;
    synchronized (archiveLock) {
      try {
        sourceFile.cp_rp(targetFile);
        save = true;
      } catch (IOException e) {
        // A failed copy is only logged; the caller sees false.
        logger.error(e, e);
      } finally {
        try {
          if (umountOnFinish) {
            TVFS.umount();
          }
          if(save && targetFile instanceof TFile){
            ArchiveUtilHolder.getArchiveUtil().updateLastModified(targetFile);
          }
        } catch (FsSyncException e) {
          logger.warn(e, e);
        }
      }
    }
    return save;
  }
  
  /**
   * Import a file from file system into the archive.
   * 
   * @see TFile#cp_rp(java.io.File)
   * 
   * @param sourceFile File to import.
   * @param destinationFile Destination resource.
   * @return <code>true</code> operation end with success,<code>false</code> 
   * operation was canceled or failed.
   * @throws ArchiveException The user canceled the operation.
   */
  public boolean importFile(final File sourceFile, final TFile destinationFile) throws ArchiveException{
    backupArchive(destinationFile, null, false);
    boolean create = false;
    synchronized (archiveLock) {
      try {
        new TFile(sourceFile).cp_rp(destinationFile);
        create = true;
      } catch (IOException e) {
        // A failed import is only logged; the caller sees false.
        logger.error(e, e);
      } finally {
        try {
          if (umountOnFinish) {
            TVFS.umount();
          }
          if (create) {
            ArchiveUtilHolder.getArchiveUtil().updateLastModified(destinationFile);
          }
        } catch (FsSyncException e) {
          logger.warn(e, e);
        }
      }
    }
    
    return create;
  }

  /**
   * Extract the given files from the archives into the given target folder.
   * @see TFile#cp_rp(java.io.File)
   * 
   * @param extractFiles Files from zip that will be extracted.
   * @param targetDir Target folder where to extract the files.
   * @param skippedExtractedFiles Files that weren't extracted.
   */
  private void extractFiles(final List<TFile> extractFiles, final File targetDir, 
		  final List<TFile> skippedExtractedFiles){
    // An empty list takes no lock and does not unmount.
    if (!extractFiles.isEmpty()) {
      synchronized (archiveLock) {
        try {
          for (TFile zipFile : extractFiles) {
            // Targets are flattened into targetDir by name only, so two entries with the same name
            // map to the same target file.
            File targetFile = new File(targetDir, zipFile.getName());
            try {
              zipFile.cp_rp(targetFile);
            } catch (IOException e) {
              logger.error(e, e);
              // A failing entry is recorded and the remaining entries are still extracted.
              skippedExtractedFiles.add(zipFile);
            }
          }
        } finally {
          try {
            if (umountOnFinish) {
              TVFS.umount();
            }
          } catch (FsSyncException e) {
            logger.warn(e, e);
          }
        }
      }
    }
  }
  
  /**
   * Umount the last top level archive. <br>If the given {@link File} is not nested
   * into another archive or it is not an archive this will not enter on umount.
   *  <br>If the given {@link File} is <code>null</code> it will umount the biggest
   * current archive. This method can be used on an action cancel from FS Browser 
   * in order to reinitiate the archive state.
   * 
   * @param file The file that was under evaluation.
   * @see {@link TVFS} for more detailed information.
   */
  public void umount(final File file){
    synchronized (archiveLock) {
      try {
        // null unmounts every archive. A non-TFile, or a TFile outside any archive, unmounts
        // nothing.
        if(file != null){
          if(file instanceof TFile){
            // The outermost archive is unmounted, which also covers archives nested inside it.
            TFile tempFile = ((TFile)file).getTopLevelArchive();
            if(tempFile != null){
              //Umount only if the file is included in this archive.
              TVFS.umount(tempFile);
            }
          }
        } else {
          TVFS.umount();
        }
      } catch (FsSyncException e1) {
        logger.warn("Error when umount the last archive: " + e1.getMessage(), e1);
      }
    }
  }
  
  /**
   * Close an archive and notify all registered listeners.
   * 
   * @param archiveTFile The TFile instance that represents the archive. If null
   * this method has no effect.
   */
  public void closeArchive(File archiveTFile){
    if(archiveTFile != null){
      //Umount the archive and notify the listeners
      ArchiveFileManager.getInstance().umount(archiveTFile);
      try {
        notifyArchiveClosed(URLUtil.correct(archiveTFile));
      } catch (MalformedURLException e) {
        logger.error("Error when fire archive closed: " + e.getMessage(), e);
      }
    }
  }
  
  /**
   * Extract {@link TFile} from the opened ZIP file to the specified location.
   * 
   * @param extractFromZipFiles The list of {@link TFile} to extract
   * from the opened zip file.
   * @param extractLocation The destination where the file will be extracted.
   * @param progressMonitor Progress monitor.
   */
  public static void extractFromArchive(final TFile[] extractFromZipFiles, final File extractLocation,
          ProgressListener progressMonitor) {
    final List<TFile> skippedExtractedFiles = new ArrayList<TFile>();
    // progressMonitor must not be null.
    progressMonitor.start();
    final List<TFile> approvedExtractFromZipFiles = new ArrayList<TFile>();
    for (int i = 0; i < extractFromZipFiles.length; i++) {
      // Null entries are skipped. A stack trace is logged to show where they came from.
      if (extractFromZipFiles[i] == null) {
        logger.warn("Null file when copy from archive.", new Exception());
        continue;
      }
      final File file = new File(extractLocation, extractFromZipFiles[i].getName());
      if (file.exists()) {
        String message = MessageFormat.format((file.isFile() ? 
                messages.getString("The_named_file_already_exists") : 
                messages.getString("The_named_folder_already_exists")), 
                        file.getName());
        String overwriteDialogTitle = messages.getString("Overwrite");
        int response = progressMonitor.askQuestion(overwriteDialogTitle, 
                message + "\n" + messages.getString("Overwrite_it_question"));
        // Any answer other than 1 or 2 keeps the file, so it is extracted over the existing one.
        if (response == 1) {
          // Skip this file
          continue;
        }
        // Files approved before this point are still extracted.
        if (response == 2) {
          // Stop collecting files for extraction
          break;
        }
      }
      approvedExtractFromZipFiles.add(extractFromZipFiles[i]);
    }

    // extractFiles returns at once when nothing was approved.
    getInstance().extractFiles(approvedExtractFromZipFiles, extractLocation, skippedExtractedFiles);

    if (!skippedExtractedFiles.isEmpty()) {
      StringBuilder message = new StringBuilder();
      message.append(messages.getString("Could_not_extract_the_following_resources"));
      message.append("\n");
      List<TFile> skippedResources = skippedExtractedFiles;
      for (TFile skippedFile : skippedResources) {
        message.append("  ").append(skippedFile.getAbsolutePath()).append("\n");
      }
      Application.getInstance().showErrorMessage(message.toString());
    } 
  }
  
  /**
   * Create a temporary file named after the archive entry.
   * 
   * @param entry The archive entry.
   * 
   * @return The temporary file.
   * @throws IOException
   */
  private File createTempFile(TFile entry) throws IOException{
    return TemporaryFilesFactory.createTempFile(entry.getName(), null);
  }
  
  /**
   * Backup an archive if the settings says so.
   *  
   * @param destinationEntry The archive entry whose top level archive is backed up.
   * @param suffix The suffix for the backup. If null will use the default - bak.
   * @param forceCreateBackup <code>true</code> if a new backup should be performed for sure.
   * @throws ArchiveException
   */
  private void backupArchive(TFile destinationEntry, String suffix, boolean forceCreateBackup) throws ArchiveException {
    // Backups always cover the outermost archive, not a nested one.
    TFile archive = destinationEntry.getTopLevelArchive();
    // Entries outside archives and archives not yet written to disk need no backup.
    if (archive == null || !archive.exists()) {
      // No archive or archive doesn't exists on disk, thus no backup is required
      return;
    }
    // Each archive is backed up at most once per session unless forced. Forced backups are not
    // recorded, see below.
    if(forceCreateBackup || !backedUpArchives.contains(archive)) {
      //Backup current archive
      boolean performBackup = false;
      // Backup option values: 3 - always, 4 - never, 5 - ask the user
      int backupOptionSelected = 
        Options.getInstance().getIntegerProperty("archive.browser.backup.options.v13");
      if(3 == backupOptionSelected) {
        performBackup = true;
      }
      if(5 == backupOptionSelected) {
        // An array lets the Runnable hand back its answer. invokeAndWait blocks until the dialog
        // is closed.
        final int[] chosenOptionAndActionAlways = new int[2];
        Application.getInstance().invokeAndWait(new Runnable() {
          @Override
          public void run() {
            // Ask user if we should perform backup on the current archive
            int[] answer = Application.getInstance().showComplexQuestionDialog(
                messages.getString("Archive_backup_options"),
                messages.getString("Changes_immediately_applied_on_archive")
                  + "\n\n"
                  + messages.getString("Archive_backup_question"),
                new String[] {messages.getString("Yes"), messages.getString("No"), messages.getString("Cancel")},
                new int[] {0, 2, 1},
                messages.getString("Always_perform_this_action"),
                0);
            chosenOptionAndActionAlways[0] = answer[0];
            chosenOptionAndActionAlways[1] = answer[1];
          }
        });
        
        // Values follow the mapping passed to the dialog: Yes 0, Cancel 1, No 2. A value of -1 is
        // treated as cancel too. The archive is not recorded, so the question comes back next
        // time.
        if(chosenOptionAndActionAlways[0] == 1 || chosenOptionAndActionAlways[0] == -1) {
          //Cancel entire operation, the user canceled it
          throw new ArchiveException(messages.getString("Operation_canceled_by_user"));
        }
        // Check if the user checked action always
        if(chosenOptionAndActionAlways[1] != 0) {
          //Action always flag was selected
          if(chosenOptionAndActionAlways[0] == 0) {
            performBackup = true;
            // With 'always' checked, Yes stores 3 and No stores 4, so the dialog is not shown
            // again. Without it the stored value stays 5.
            backupOptionSelected = 3;
          } else if (chosenOptionAndActionAlways[0] == 2) {
            backupOptionSelected = 4;
          }
        } else { // Action always flag not selected
          if(chosenOptionAndActionAlways[0] == 0) {
            //Backup file, just for this time.
            performBackup = true;
          } 
        }
        // Save backup option selection
        Options.getInstance().setIntegerProperty("archive.browser.backup.options.v13", backupOptionSelected);
      }
      //Perform backup
      if(performBackup) {
        //Create the backup archive in the same parent folder, named as the 
        //original with the backup suffix appended
        File backupFile = new File(archive.getParentFile(), buildBackupName(archive, suffix));
        if (logger.isDebugEnabled()) {
          logger.debug("Copy " + archive.getAbsolutePath() + " to " + backupFile.getAbsolutePath());
        }
        try {
          FileSystemUtil.copyFile(archive, backupFile, false);
        }catch (IOException e) {
          logger.error(e, e);
          // A failed copy only warns. The operation goes on and the archive still counts as backed
          // up.
          Application.getInstance().showWarningMessage(
              "Unable to create backup file", (String) null);
        }
      }
      //Did try to backup the file
      if(!forceCreateBackup) {
        // A forced backup does not mark the archive, so a later unforced call may back it up
        // again.
        backedUpArchives.add(archive);
      }
    }
  }

  /**
   * Build the backup name for the archive.
   * @param archive The archive.
   * @param suffix The suffix of the backup file. If null the default one will
   *               be used.
   * @return The name for the backup.
   */
  String buildBackupName(TFile archive, String suffix) {
    //Default suffix is 'bak'
    String backupSuffix = suffix == null ? "bak" : suffix;
    // For example, "doc.zip" with a null suffix gives "doc.zip.bak" in the same folder.
    return archive.getName() + "." + backupSuffix;
  }

  /**
   * Clear already backed up archives.
   */
  void clearBackedUpArchives() {
    // After clearing, the next change to each archive triggers the backup policy again.
    backedUpArchives.clear();
  }

  /**
   * Add an archive listener.
   * 
   * @param listener The listener to add.
   */
  public void addListener(ArchiveListener listener){
    // Duplicates are kept, and such a listener is notified once per registration.
    this.listeners.add(listener);
  }
  
  /**
   * Remove an zip listener. This will not have any effect if the listener
   * wasn't previous registered.
   * 
   * @param listener The listener to remove.
   */
  public void removeListener(ArchiveListener listener){
    // Removes only the first registration of the listener.
    this.listeners.remove(listener);
  }
  
  /**
   * Delete an entry.
   * @see {@link File#delete()}
   * @param entry The archive entry to remove.
   * @param notifyListeners Only if this parameter is <code>true</code> the 
   * listener will be notified.
   * @throws ArchiveException2
   * @return <code>true</code> if the operation was successfully.
   */
  public boolean deleteEntry(final TFile entry, boolean notifyListeners) throws ArchiveException2 {
    backupArchive(entry, null, false);
    boolean delete = false;
    synchronized (archiveLock) {
      try {
        // The parent is taken before deletion, while the entry still exists.
        TFile parent = entry.getParentFile();
        try {
          // A failed deletion is swallowed; the result stays false.
          entry.rm_r();
          delete = true;
        } catch (IOException e1) {
          // The entry could not be deleted, the result stays false
        }
        // Listeners are notified even when the deletion failed.
        if (notifyListeners && parent != null) {
          notifyZipEntryModified(parent);
        }
      } finally {
        try {
          if (umountOnFinish) {
            TVFS.umount();
          }
          if (delete) {
          	ArchiveUtilHolder.getArchiveUtil().updateLastModified(entry);
          }
        } catch (FsSyncException e) {
          logger.warn(e, e);
        }
      }
    }
    return delete;
  }

  /**
   * Set whether or not to do the umount with {@link TVFS#umount()}
   * operation when doing operations on archives.
   * @param umount <code>true</code> to do the umount operation.
   */
  public void setUmountOnFinish(boolean umount){
    // With false, operations leave archives mounted until umount(File) or closeArchive is called.
    this.umountOnFinish = umount;
  }
}
