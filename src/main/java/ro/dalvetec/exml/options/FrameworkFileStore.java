package ro.dalvetec.exml.options;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.options.frameworks.DocumentTypeRegistry;
import ro.dalvetec.options.ExternalPersistentObject;
import ro.dalvetec.options.Options;
import ro.dalvetec.options.OptionsFileIO;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.options.OptionValues;
import ro.dalvetec.options.SupportedProperties;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Stores the options persisted in .framework files.
 * 
 */
public class FrameworkFileStore extends DocumentTypeRegistry {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(FrameworkFileStore.class.getName());
   
  /**
   * Options loaded from each .framework file URL.
   */
  private final Map<URL, Options> optionsByUrl = new ConcurrentHashMap<URL, Options>();
  
  /**
   * The .framework file URLs.
   */
  private final Set<URL> frameworkUrls = new LinkedHashSet<URL>();

  /**
   * Dirty URLs. The options for these URLs need to be saved.
   */
  private final Set<URL> modifiedUrls = new HashSet<URL>();
  /**
   *  Special persistent types which will be serialized in the .framework file.
   */
  static HashMap<String, Class> persistentTypes = new HashMap<String, Class>();

  //initialize the persistentTypes structure
  static { persistentTypes.put("document.types", DocumentTypePO.class);}

  /**
   * Set by the first storable loadObjects call after scanning; reset clears it so the next load
   * rescans.
   */
  private boolean initialized;

  public FrameworkFileStore() {
    // Empty constructor.
  }

  /**
   * Scan the frameworks directories for .framework files and load their options.
   * 
   */
  void scanFrameworkDirectories() {
    File[] allFrameworksDirs = EditorVariables.getAllFrameworksDirs();
    if (allFrameworksDirs != null) {
      for (int i = 0; i < allFrameworksDirs.length; i++) {
        File dir = allFrameworksDirs[i];
        if(logger.isDebugEnabled()) {
          logger.debug("Search in directory:" + dir.getAbsolutePath());
        }
        File[] frw = dir.listFiles();
        if(frw != null) {
          List<File> files = new ArrayList<File>(Arrays.asList(frw));
          // The frameworks directory itself is scanned too, so .framework files lying directly in
          // it are found as well as those one level down in its subdirectories.
          files.add(dir);

          for (int j = 0; j < files.size(); j++) {
            File possibleDir = files.get(j);
            if (possibleDir.isDirectory()) {
              File[] frameworks = possibleDir.listFiles(
                new FileFilter() {
                  public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().endsWith(".framework");
                  }
                }
              );

              if (frameworks != null) {
                // Scan all .framework files
                for (int k = 0; k < frameworks.length; k++) {
                  // The canonical file makes one framework reached through different paths map to
                  // a single URL key.
                  File frameworkFile = URLUtil.getCanonicalFile(frameworks[k]);
                  URL frameworkFileUrl;
                  try {
                    frameworkFileUrl = URLUtil.correct(frameworkFile);
                  } catch (MalformedURLException e) {
                    logger.warn(e, e);
                    continue;
                  }

                  // Add the framework file to the map
                  Options optionsFromFile = new Options(false, OptionConstants.DEFAULT_MODE);
                  // Read-only files are still kept in optionsByUrl so their objects load, but they
                  // stay out of frameworkUrls.
                  boolean isReadOnly = OptionsFileIO.load(optionsFromFile, frameworkFile);
                  if (!isReadOnly) {
                    frameworkUrls.add(frameworkFileUrl);
                  }
                  optionsByUrl.put(frameworkFileUrl, optionsFromFile);
                }
              }

              // This runs for every subdirectory, whether or not it held any .framework file.
              loadFrom(possibleDir, frameworkUrls);
            }
          }
        }
      }
    }
  }

  /**
   * Load the objects stored for the given key in the .framework files.
   */
  public Object loadObjects(String key, Object defaultValue) {
    // Keys without a persistent type, or values that are not PersistentObject arrays, are returned
    // unchanged.
    if (isStorable(key, defaultValue)) {
      if (logger.isDebugEnabled()) {
        logger.debug("Load from external. Key: "+ key);
      }
      ExternalPersistentObject[] extObjects = (ExternalPersistentObject[]) defaultValue;
      
      List<Object> result = new ArrayList<Object>();
      // Scan the frameworks directories only once
      if (!initialized) {
        logger.debug("Init frameworks maps");
        scanFrameworkDirectories();
        initialized = true;
      }
      
      // Read objects from the .framework files
      for (URL frameworkURL : optionsByUrl.keySet()) {
        Object objs = optionsByUrl.get(frameworkURL).getObjectArrayProperty(key, persistentTypes.get(key));

        if (objs != null &&
            objs instanceof Object[] &&
            ExternalPersistentObject.class.isAssignableFrom(objs.getClass().getComponentType())) {
          Object[] optionValsArray = (Object[]) objs;

          for (int i = 0; i < optionValsArray.length; i++) {
            if (optionValsArray[i] instanceof ExternalPersistentObject) {
              // Store the .framework file URL as a location
              ExternalPersistentObject frameworkObj = ((ExternalPersistentObject) optionValsArray[i]);
              // The store location lets setObject send each object back to the file it came from.
              frameworkObj.setStoreLocation(frameworkURL);
              result.add(optionValsArray[i]);
            } else {
              logger.error("Contained object is not external:"+ optionValsArray[i]);
            }
          }
        }
      }
      // Add the objects given as default value
      if (extObjects != null) {
        result.addAll(Arrays.asList(extObjects));
      }
      // For document types, also add the ones provided by the registry
      if ("document.types".equals(key)) {
        result.addAll(getDocumentTypes(result, (url) -> modifiedUrls.contains(url), frameworkUrls));
      }

      // When nothing was collected, the default value is returned as given, possibly null.
      if (!result.isEmpty()) {
        if (logger.isDebugEnabled()) {
          logger.debug("Collected:"+ result);
        }

        // A TreeSet needs mutually comparable elements and keeps one of any that compare equal, so
        // duplicates from files, defaults and the registry collapse into one sorted entry.
        TreeSet<Object> sortedSet = new TreeSet<Object>(result);
        // construct the results array
        PersistentObject[] destArray = (PersistentObject[]) Array.newInstance(persistentTypes.get(key),
            sortedSet.size());
        int i = 0;
        for (Iterator<Object> it = sortedSet.iterator(); it.hasNext();) {
          destArray[i] = (ExternalPersistentObject) it.next();
          i++;
        }
        
        defaultValue = destArray;
      }
    }
    
    return defaultValue;
  }
  
  /**
   * Get the URLs of the .framework files.
   * @return The .framework files URLs. Never <code>null</code>.
   */
  public List<URL> getFrameworkUrls() {
    return new ArrayList<URL>(frameworkUrls);
  }
  
  /**
   * Remove a .framework file.
   * 
   * @param frameworkXmlFile The file to remove.
   */
  public void removeFramework(File frameworkXmlFile) {
    try {
      frameworkUrls.remove(URLUtil.correct(frameworkXmlFile.getCanonicalFile()));
    } catch (IOException e) {
      logger.warn(e, e);
    }
  }

  /**
   * Check if the value for the given key is stored in the .framework files.
   */
  private static boolean isStorable(String key, Object value) {
    // A null value passes, so removeObject can test the key alone.
    return (value == null || value instanceof PersistentObject[])
    && persistentTypes.get(key) != null;
  }

  /**
   * Remove the given key from the options of all .framework files.
   */
  public void removeObject(String key) {
    if (isStorable(key, null)) {
      List<URL> urls = new ArrayList<URL>(optionsByUrl.keySet());
      for (URL url : urls) {
        Options options = optionsByUrl.get(url);

        // Checked before removal so only files that really held the key are marked dirty.
        boolean hasProperty = options.hasProperty(key);
        //remove the property
        options.remove(key);
        if (hasProperty) {
          modifiedUrls.add(url);
        }
      }
    }
  }

  /**
   * Distribute the external objects to their .framework files.
   * 
   * @return The objects that have no store location.
   */
  public Object setObject(String key, Object value) {
    if (value != null &&
        value.getClass().isArray() &&
        ExternalPersistentObject.class.isAssignableFrom(value.getClass().getComponentType())) {
      // This is a storable value
      List<ExternalPersistentObject> globalOptionFileValues = new ArrayList<ExternalPersistentObject>();
      Map<String, List> frameworkValuesByFilePath = new LinkedHashMap<String, List>();
      Object[] objArrayValue = (Object[])value;
      for (int i = 0; i < objArrayValue.length; i++) {
        ExternalPersistentObject externalObject = (ExternalPersistentObject) objArrayValue[i];
        // Objects without a store location go to the global options and are the only ones
        // returned.
        if (externalObject.getStoreLocation() == null) {
          globalOptionFileValues.add((ExternalPersistentObject) objArrayValue[i]);
        } else if (!isLoaded(externalObject.getStoreLocation())) {
          // Grouping by canonical path lets different URL spellings of one file share a single
          // list.
          String canonicalPathFromUrl = URLUtil.getCanonicalFile(URLUtil.getFileFromFileUrl(
              externalObject.getStoreLocation(),
              true,
              true,
              true)).getAbsolutePath();
          List framObjectList = frameworkValuesByFilePath.get(canonicalPathFromUrl);
          if (framObjectList == null) {
            framObjectList = new ArrayList();
            frameworkValuesByFilePath.put(canonicalPathFromUrl, framObjectList);
          }
          framObjectList.add(objArrayValue[i]);
        }
      }
      // Map containing old objects from each file. It is used to verify if
      // the framework file is modified
      Map<URL, Object[]> oldObjectsFromFiles = new HashMap<URL, Object[]>();
      Iterator<URL> iterator = optionsByUrl.keySet().iterator();
      while (iterator.hasNext()) {
        URL fileUrl = iterator.next();
        Options oFile = optionsByUrl.get(fileUrl);
        // The old value is kept for comparison first, because the next line empties the key in
        // every loaded file; files that receive no objects end up with an empty array.
        oldObjectsFromFiles.put(fileUrl, (Object[]) oFile.getObject(key, Object[].class));
        // Put in the map an empty array value for this file, the one from the
        // map will be modified.
        oFile.putObject(key, Array.newInstance(value.getClass().getComponentType(), 0));
      }
      // Check the files.
      Iterator<String> pathsIterator = frameworkValuesByFilePath.keySet().iterator();
      while (pathsIterator.hasNext()) {
        String fileAbsPath = pathsIterator.next();
        List frameObjectList = frameworkValuesByFilePath.get(fileAbsPath);
        URL dirtyOptionsFileURL;
        try {
          dirtyOptionsFileURL = URLUtil.correct(new File(fileAbsPath).getCanonicalFile());
        } catch (IOException e) {
          // A path that cannot be resolved drops its objects without any log entry.
          continue;
        }
        // Add the object from the file
        Options frameworkOptions = optionsByUrl.get(dirtyOptionsFileURL);
        // A file not loaded before gets fresh options, so it is written on the next save.
        if (frameworkOptions == null) {
          frameworkOptions = new Options(false, OptionConstants.DEFAULT_MODE);
          optionsByUrl.put(dirtyOptionsFileURL, frameworkOptions);
        }

        Object[] values = (Object[])Array.newInstance(
            value.getClass().getComponentType(),
            frameObjectList.size());
        for (int i = 0; i < values.length; i++) {
          values[i] = frameObjectList.get(i);
        }

        Object[] oldValues = oldObjectsFromFiles.get(dirtyOptionsFileURL);
        if (!OptionValues.areEqual(oldValues, values, true)) {
          modifiedUrls.add(dirtyOptionsFileURL);
        }
        // We store the local options
        oldObjectsFromFiles.remove(dirtyOptionsFileURL);
        frameworkOptions.putObject(key, values);
      }
      // Each such file is marked dirty, whether or not it held the key before.
      if (!oldObjectsFromFiles.isEmpty()) {
        // Some old objects are registered so the framework files are modified
        modifiedUrls.addAll(oldObjectsFromFiles.keySet());
      }
      // Store in global options
      Object[] globalValues =(Object[])Array.newInstance(value.getClass().getComponentType(),
          globalOptionFileValues.size()); 
      for (int i = 0; i < globalValues.length; i++) {
        globalValues[i] =  globalOptionFileValues.get(i);
      }
      value = globalValues;
      // A document type as been removed/changed . Clear the doc types cache
      if ("document.types".equals(key)) {
      clearCache();
    }
  }

    return value;
  }

  /**
   * Save the modified framework files.
   * 
   * @throws IOException If writing to one of the modified frameworks is not possible.
   */
  void saveModifiedFrameworks(Object[][] knownTypes) throws IOException {
    // Save the modified options.
    Iterator<URL> loadedUrlsIt = optionsByUrl.keySet().iterator();
    StringBuilder issues = new StringBuilder();
    while (loadedUrlsIt.hasNext()) {
      URL fileUrl = loadedUrlsIt.next();
      if (modifiedUrls.contains(fileUrl)) {
        // Remote URLs stay in modifiedUrls and are never written.
        if (!URLUtil.isFromLocalDrive(fileUrl)) {
          //this URL is from a remote file. Skip it. 
          logger.debug("Skip dumping remote framework {}", URLUtil.getDescription(fileUrl));
          continue;
        }
        File optionsFile = URLUtil.getCanonicalFileFromFileUrl(fileUrl);
        if (FileSystemUtil.canWrite(optionsFile)) {//writable framework file
          // Get options
          Options optionsToRead = optionsByUrl.get(fileUrl);
          // Verify if the options file is empty
          boolean emptyOptions = isEmptyOptions(optionsToRead);
          // Options count as empty when every value is null or a zero-length array; for example
          // {"document.types": []} deletes the file instead of writing it.
          if (emptyOptions) {
            // Remove the file
            if(logger.isDebugEnabled()) {
              logger.debug("Remove file:"+  optionsFile.getAbsolutePath());
            }
            optionsFile.delete();
            // The URL leaves the dirty set before the delete is checked, so a failed delete is
            // reported only once.
            modifiedUrls.remove(fileUrl);
            if (optionsFile.exists()) {
              issues.append("Could not delete: " + optionsFile.getAbsolutePath()).append("\n");
            }
          } else {
            // Create a space for supported properties
            SupportedProperties propertiesToUse = new SupportedProperties(knownTypes);
            try {
              // Write the options to the file
              OptionsFileIO.save(
                  propertiesToUse,
                  optionsToRead.getObjectsMap(),
                  optionsFile,
                  null,
                  false
              );
              // Removed only after a successful save, so a file that failed stays dirty for the
              // next call.
              modifiedUrls.remove(fileUrl);

              if (logger.isDebugEnabled()) {
                logger.debug("Dump :" + optionsToRead +" to:"+ optionsFile.getAbsolutePath());
              }
            } catch (IOException e) {
              // Could not save the file.
              issues.append(e.getMessage()).append("\n");
            }
          }
        } else {
          if (logger.isDebugEnabled()) {
            logger.debug("Framework file " + optionsFile + " is read-only");
          }
        }
      } else if(logger.isDebugEnabled()) {
        logger.debug("Framework file " + fileUrl + " is not modified");
      }
    }
    // Every file is tried first; all failures are then raised together in one IOException.
    if (issues.length() > 0 ) {
      // Report all the problems at once
      throw new IOException(issues.toString());
    }
  }

  /**
   * Checks if the given options are empty.
   * 
   * @param options The options to check
   * 
   * @return <code>true</code> if the options are empty.
   */
  private static boolean isEmptyOptions(Options options) {
    boolean emptyOptions = true;
    Map<String, Object> optionsFromFile = options.getObjectsMap();
    if (optionsFromFile.size() > 0) {
      // Not empty
      Iterator<String> valuesIt = optionsFromFile.keySet().iterator();
      while (valuesIt.hasNext()) {
        Object values = optionsFromFile.get(valuesIt.next());
        if (values instanceof Object[]) {
          if (((Object[]) values).length > 0) {
            emptyOptions = false;
            break;
          }
        } else if (values != null) {
          // It has something
          emptyOptions = false;
          break;
        }
      }
    }
    return emptyOptions;
  }
  
  /**
   * Save the modified frameworks and clear all the loaded data.
   */
  public void reset(Object[][] knownTypes) throws IOException {
    // Saving comes first because the clearing below drops unsaved changes; if saving throws,
    // nothing is cleared.
    saveModifiedFrameworks(knownTypes);
    initialized = false;
    optionsByUrl.clear();
    frameworkUrls.clear();
    modifiedUrls.clear();
    optionsByUrl.clear();
    clearAll();
    EditorVariables.resetFrameworksDir();
  }

  /**
   * Check if the options are loaded.
   * 
   * @return <code>true</code> if they are loaded.
   */
  public boolean isInitialized() {
	return initialized;
  }

  /**
   * Collect all currently used frameworks paths, as canonical absolute paths.
   * 
   * @return Never <code>null</code>.
   */
  public Set<String> getFrameworkPaths() {
    Set<URL> urls = optionsByUrl.keySet();
    return urls.stream()
        .map(url -> URLUtil.getCanonicalFileFromFileUrl(url).getAbsolutePath()).collect(Collectors.toSet());
  }
}
