package ro.dalvetec.ecss.persistance.external;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.NotImplementedMethodException;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.commons.operations.JSOperation;
import ro.dalvetec.ecss.persistance.ActionModePO;
import ro.dalvetec.ecss.persistance.ActionPO;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.util.XMLUtilAccess;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * 
 * The goal of this class is to allow plugin developers to configure an 
 * authoring action outside the preferences files. with the possibility of reloading if 
 * changes.
 * 
 * 
 */
@SkipObfuscate(classes=SkipLevel.PRIVATE, methods=SkipLevel.PRIVATE, fields=SkipLevel.PRIVATE)
public class ReloadableExternalActionPO extends ActionPO
{
  /**
   * Logger for logging.
   */
  private static final Logger logger = Logger.getLogger(ExternalActionPO.class.getName());
 
  /**
   * The wrapped action
   */
  private ActionPO wrapped = null;

  private File externalActionFile;

  /**
   * Any change of the timestamp, earlier or later, triggers a reload.
   */
  private long lastModifiedLastLoad;

  /**
   * True when a reloadable action failed to load and the file should be read again once it changes.
   */
  private boolean reloadAfterError;

  /**
   * Creates an external action without an associated file.
   */
  public ReloadableExternalActionPO() {
  }

  /**
   * Creates an external action loaded from the given xml or json file.
   * 
   * @param externalActionFile External action file
   */
  public ReloadableExternalActionPO(File externalActionFile)  {
    this.externalActionFile = externalActionFile;
  }

  /**
   * @see ro.dalvetec.ecss.persistance.ActionPO#getAccelerator()
   */
  public String getAccelerator() {
    // Every getter goes through load, so any access may reread the file.
    return load().getAccelerator();
  }
  
  /**
   * @see ro.dalvetec.ecss.persistance.ActionPO#getId()
   */
  public String getId() {
    return load().getId();
  }

  /**
   * @see ro.dalvetec.ecss.persistance.ActionPO#getAccessKey()
   */
  public String getAccessKey() {
    return load().getAccessKey();
  }

  /**
   * @see ro.dalvetec.ecss.persistance.ActionPO#getActionModesList()
   */
  public ActionModePO[] getActionModesList() {
    return load().getActionModesList();
  }
  /**
   * @see ro.dalvetec.ecss.persistance.ActionPO#getDescription()
   */
  public String getDescription() {
    return load().getDescription();
  }

  /**
   * @see ro.dalvetec.ecss.persistance.ActionPO#getLargeIconPath()
   */
  public String getLargeIconPath() {
    return resolvePath(load().getLargeIconPath());
  }

  /**
   * Resolves the path relative to the location where the action file is located
   * @param absOrRelPath - absolute or relative path
   * @return the resolved path
   */
  private String resolvePath(String absOrRelPath) {
    // Null and paths starting with "/" are returned unchanged; other paths are resolved against
    // the action file's URL, and if that fails the unresolved path is returned.
    if (absOrRelPath != null && !absOrRelPath.startsWith("/")) {
      try {
        // Relative path
        URL sysIdURL = URLUtil.correct(externalActionFile);
        absOrRelPath = URLUtil.resolveRelativeSystemIDs(sysIdURL, absOrRelPath).toString();
      } catch (MalformedURLException e) {
        // We couldn't resolve the path
        logger.debug(e, e);
      }
    }
    return absOrRelPath;
  }

  /**
   * @see ro.dalvetec.ecss.persistance.ActionPO#getName()
   */
  public String getName() {
    return load().getName();
  }

  /**
   * @see ro.dalvetec.ecss.persistance.ActionPO#getSmallIconPath()
   */
  public String getSmallIconPath() {
    return resolvePath(load().getSmallIconPath());
  }

  /**
   * Loads the action from the xml or json file.
   * 
   * @return The associated action. Never <code>null</code>.
   */
  private ActionPO load() {
    Reader reader = null;
    try {
      // The file is parsed on first use only; later it is reparsed only when the loaded root
      // carries a true reload flag (or a reloadable action failed to load) and the file's
      // timestamp differs from the one recorded at the last load attempt.
      if(wrapped == null || ((isReload() || reloadAfterError) && externalActionFile.lastModified() != lastModifiedLastLoad)){
          Unmarshaller um;
          // The extension must be exactly "json"; any other file is read as UTF-8 XML.
          if ("json".equals(URLUtil.getExtension(externalActionFile.getName()))) {
            Transformer json2XmlTransformer = createJSon2XmlTransformer();
            json2XmlTransformer.setParameter(
                "input", 
                URLUtil.correct(externalActionFile).toString());
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult();
            result.setWriter(sw);
            
            // Do the transformation
            json2XmlTransformer.transform(null, result);
            if (logger.isDebugEnabled()) {
              logger.debug("Transformed:\n " + sw.toString());
            }
            reader = new StringReader(sw.toString());
          } else {
            reader = new InputStreamReader(new FileInputStream(externalActionFile), "UTF-8");
          }
          try {
            // Both classes are bound so the root may be either ExternalActionPO or a plain
            // ActionPO; only the former can enable reloading.
            JAXBContext jc = JAXBContext.newInstance(ExternalActionPO.class, ActionPO.class);
            um = jc.createUnmarshaller();
            um.setEventHandler(new ValidationEventHandler() {
              @Override
              public boolean handleEvent(ValidationEvent ce) {
                System.out.println(ce);
                 // Returning true makes JAXB continue unmarshalling after a validation event, so
                 // malformed content yields a partly filled action rather than an exception.
                 return true; 
              }
            });
            wrapped = ((ActionPO)um.unmarshal(reader));
            // Defaults are set on the unmarshalled object, whose setters work, unlike the setters
            // of this class.
            fixup(wrapped);
          } finally {
            // Closes the reader even when unmarshalling throws, before the exception reaches the
            // catch blocks below.
            reader.close();
          }
          
          // Only reached after a successful parse. When an error action replaces wrapped, the
          // reload flag is remembered so the file is read again once it changes.
          lastModifiedLastLoad = externalActionFile.lastModified();
          reloadAfterError = false;
      }
    } catch (TransformerException tce) {
      logger.error(tce,tce);
      reloadAfterError = reloadAfterError || isReload();
      lastModifiedLastLoad = externalActionFile.lastModified();
      wrapped = createErrorAction(tce.getMessageAndLocation());
    } catch (Exception e) {
      logger.error(e,e);
      reloadAfterError = reloadAfterError || isReload();
      lastModifiedLastLoad = externalActionFile.lastModified();
      wrapped = createErrorAction(e.getMessage());
    }
    return wrapped;
  }

  /**
   * Make sure that basic elements are not missing.
   * @param ac The loaded action to complete.
   */
  private void fixup(ActionPO ac) {
    if(ac.getId() == null){
      ac.setId("Missing ID");
    }
    if(ac.getName() == null){
      ac.setName("Missing Name");
    }
    if(ac.getActionModesList() == null){
      ac.setActionModeDescriptors(new ActionModePO[0]);
    }
  }


  /**
   * Create an error action based on a message.
   * @param tm The error message
   * @return The error action.
   */
  private ActionPO createErrorAction(String tm) {
    Map params = new HashMap();
    String absolutePathToFile = externalActionFile.getAbsolutePath().replace('\\', '/');
    String errorMessage = "Error encountered while loading "+ absolutePathToFile +". Error message: " + tm;
    // Escape the message so it stays inside the JavaScript string literal
    String scriptMessage = errorMessage.replace("\\", "\\\\").replace("'", "\\'")
        .replace("\n", "\\n").replace("\r", "\\r");
    // Backslashes are doubled before quotes and line breaks are escaped, so the added escapes are
    // not doubled again; a message it's becomes it\'s inside the literal.
    String scr = "function doOperation() {" +
    		"Packages.ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider.getPluginWorkspace().showErrorMessage('" 
                + scriptMessage + "');}";
    params.put("script", scr);
    // Keeps the id and name of the last good load, if there was one, so the error action stands in
    // for the same action.
    return new ActionPO(
        wrapped != null? wrapped.getId(): "error.loading.id", 
        wrapped != null? wrapped.getName() : "error.loading", 
            errorMessage,
            "",
            "",
            null,
            null,
            new ActionModePO[]{
              new ActionModePO(
                  JSOperation.class.getName(), 
                  "true()", 
                  params)}, 
            false);
  }
  
  /**
   * Creates a auth action json to auth action xml transformer.
   * @throws TransformerConfigurationException 
   */
  private Transformer createJSon2XmlTransformer() throws TransformerConfigurationException {
    String trStr = EditorVariables.expandEditorVariables(
        "${oxygenHome}frameworks/authorActionJson2Xml.xsl", null);

    StreamSource ss = new StreamSource(trStr);
    return PluginWorkspaceProvider.getPluginWorkspace().getXMLUtilAccess().createXSLTTransformer(ss, null, XMLUtilAccess.TRANSFORMER_SAXON_HOME_EDITION);
  }

  /**
   * @throws NotImplementedMethodException The class should not support this.
   */
  public void setActionModeDescriptors(ActionModePO[] actionModeDescriptors) {
    // Changes must be made in the file itself; the in-memory action is rebuilt from it.
    throw new NotImplementedMethodException("This is an external action. Edit directly: " + externalActionFile.getAbsolutePath());
  }

  /**
   * @throws NotImplementedMethodException The class should not support this.
   */
  public void setId(String id) {
    throw new NotImplementedMethodException("This is an external action. Edit directly: " + externalActionFile.getAbsolutePath());
  }

  /**
   * @throws NotImplementedMethodException The class should not support this.
   */
  public void setName(String name) {
    throw new NotImplementedMethodException("This is an external action. Edit directly: " + externalActionFile.getAbsolutePath());
  }

  /**
   * Loads the external actions from the directory.
   * 
   * @param externalActionsDir External action directory.
   * @return The list of external actions.
   */
  public static List<ActionPO> loadExternalActions(File externalActionsDir) {
    List<ActionPO> pos = new ArrayList<>();
    // A missing directory yields an empty list.
    if (externalActionsDir.exists()) {
      findActions(externalActionsDir, pos);
    }
    return pos;
  }

  /**
   * @param dir - The directory to load XML or JSON action files from
   * @param pos - The list of descriptors populated.
   */
  private static void findActions(File dir, List<ActionPO> pos) {
    File[] files = dir.listFiles();
    for (File fileOrDir : files) {
      if (fileOrDir.isFile()) {
        String fileExtension = URLUtil.getExtension(fileOrDir.getName());
        if ("xml".equals(fileExtension) || "json".equals(fileExtension)) {
          try {
            // May be an action?
            ReloadableExternalActionPO reloadableExternalActionPO = new ReloadableExternalActionPO(fileOrDir);
            pos.add(reloadableExternalActionPO);
          } catch (Exception e) {
            logger.error(e,e);
          }
        }
      } else {
        // Subdirectories are searched recursively.
        findActions(fileOrDir, pos);
      }
    }
  }

  /**
   * @return The external actions configuration file.
   */
  public File getExternalActionFile() {
    return externalActionFile;
  }

  /**
   * @return <code>true</code> if reload.
   */
  public boolean isReload() {
    // The wrapped is parsed as ExternalActionPO if it is the root element.
    boolean reload = false;
    // A plain ActionPO root has no reload flag, so it is never reloaded.
    if (wrapped instanceof ExternalActionPO) {
      reload = ((ExternalActionPO)wrapped).getReload();
    }
    return reload;
  }
}
