package ro.dalvetec.exml.project;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.zip.ZipUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;
import ro.dalvetec.exml.editor.xmleditor.transform.XmlTransformUtil;
import ro.dalvetec.exml.resources.DocumentResource;
import ro.dalvetec.find.filter.PatternFileFilter;
import ro.dalvetec.find.scan.FileUrlIterator;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.template.ProjectTemplate;
import ro.dalvetec.template.SimpleEditorTemplate;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Support to create a new project.
 */
public final class ProjectCreator extends ProjectTemplateSupport {

  /**
   * The internationalized messages.
   */
  private static final Translator   messages = I18nManager.getTranslator(); 
  /**
   * Class logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(ProjectCreator.class.getName());
 
  /**
   * Static helpers only, so no instances are made.
   */
  private ProjectCreator() {
    // nothing
  }

  /**
   * Create a new project.
   * @param execInfo Execution information.
   * @param projectContext The project manager context.
   * 
   * @return  <code>true</code> if the project was created.
   */
  public static boolean createProject(ProjectInfoProvider execInfo, ProjectContext projectContext) {
    // Stays false unless one template branch completes. A null template, or one of another type,
    // returns false even though the directory below was already created.
    boolean result = false;
    String projectDirPath = execInfo.getProjectDirectory();
    
    File projectDir = new File(projectDirPath);
    // Create the project directory
    if (!projectDir.exists()) {
      // The directory is created before the template is checked, so it exists even when creation
      // later fails.
      projectDir.mkdirs();
    }
 
    EditorTemplate template = execInfo.getSelectedTemplate();
    if (template != null) {
      String projectFileName = execInfo.getProjectName();

      // Test if exist the extension xpr in the project file name
      String extensionFromProjectName = URLUtil.getExtension(projectFileName);
      // Adds the project extension when it is missing: "demo" becomes "demo.xpr" and "a.b" becomes
      // "a.b.xpr"; "demo.xpr" is kept.
      if (!"xpr".equals(extensionFromProjectName)) {
        projectFileName += ".xpr";
      }
 
      // A project template is copied and its variables expanded. A simple template only creates a
      // new project file at the chosen path.
      if (template instanceof ProjectTemplate) {
        File targetProjectDir = projectDir;
        String targetProjectFileName = projectFileName;
        try {
          createFromTemplate(
              (ProjectTemplate) template, 
              targetProjectDir, 
              targetProjectFileName,
              execInfo.getTemplateFilePath(), 
              projectContext);
          result = true;
        } catch (ResourceOverwriteException e) {
          Application.getInstance().showErrorMessage(
              messages.getString("Cannot_create_project") 
              + " " + messages.getString("Cannot_overwrite_project_resources"));
        } catch (IOException ioe) {
          Application.getInstance().showErrorMessage(ioe);
        }
      } else if (template instanceof SimpleEditorTemplate) {
        try {
          URL projectFileUrl = URLUtil.correct(new File(projectDirPath, projectFileName));
          projectContext.newProject(projectFileUrl, true, true);
          projectContext.refreshView();
          result = true;
        } catch (MalformedURLException e) {
          Application.getInstance().showErrorMessage(e);
        }
      }
    }
    return result;
  }

  /**
   * Create the new project.
   * 
   * @param  template                  The project template.
   * @param file                    The project root folder.
   * @param  projectFilepath           Raw project filepath.
   * @param templateProjectFile       The path of the project file inside the template, or <code>null</code>.
   * @param projectContext             The project controller context.
   *
   * @throws                           IOException when can not copy all the resources.
   */
  private static void createFromTemplate(ProjectTemplate template, File file, 
      String projectFilepath, String templateProjectFile, ProjectContext projectContext) 
          throws IOException {
    // Order matters: copy first, then expand variables, then create or open the project. Expansion
    // walks every file under the project directory, not only the copied ones.
    unzipTemplate(template, file);
    // Process all the copied files, replacing editor variables
    expandEditorVariables(file, template.getExpandEdVarsIncludeFilter(), template.getExpandEdVarsExcludeFilter());
    
    if (templateProjectFile == null) {
      // The template has no project file
      File projectFile = new File(file.getAbsolutePath(), projectFilepath);
      projectContext.newProject(URLUtil.correct(projectFile), true, true);
    } else {
      // The template project file path is relative to the root and uses '/'. The rename keeps its
      // folder and changes only the name: "conf/t.xpr" with "demo.xpr" gives <dir>/conf/demo.xpr.
      File taskInProgressFile = new File(file.getAbsolutePath(), templateProjectFile);
      File renameTIP = new File(taskInProgressFile.getParent(), projectFilepath);
      if (!taskInProgressFile.equals(renameTIP)) {
        // Rename the file to have the same name as the project
        FileSystemUtil.renameFileTo(taskInProgressFile, renameTIP);
      }
      projectContext.open(URLUtil.correct(renameTIP));
    }
    // Runs for both branches, after the project has been created or opened.
    projectContext.refreshView();
  }
  
  /**
   * Determines whether folder <code>targetDir</code> contains files that would 
   * be overwritten by copying the <code>files</code> into this folder.
   * 
   * @param templateRootDir  Template root directory.
   * @param targetDir        Project destination directory.
   * @param files            Files to be copied.
   * 
   * @return Whether folder <code>targetDir</code> contains files that would 
   *          be overwritten by copying the <code>files</code> into this folder.
   */
  private static boolean hasConflictingFiles(File templateRootDir, File targetDir, File[] files){

    // Recurses into directories, but only regular files count. A folder already present in the
    // target is not a conflict. Stops at the first existing file.
    File curFile = null;
    for (int i=0; i<files.length; i++){
      curFile = files[i];
      if (curFile.isDirectory()){
        if (hasConflictingFiles(templateRootDir, targetDir, curFile.listFiles())){
          return true;
        }
      } else {
        // The path is relative to the template root so nesting is kept: <temp>/a/b.xml is checked
        // as <target>/a/b.xml.
        String relPath = FileSystemUtil.getRelativePath(
            templateRootDir.getAbsolutePath(), 
            curFile.getAbsolutePath());
        
        File targetFile = new File(targetDir, relPath);
        if (targetFile.exists()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Unzip the template file(s) location to the project folder.
   * 
   * @param template            The template with the source to unzip.
   * @param file          Project directory.
   *
   * @throws IOException  When the template resources cannot be copied or would overwrite existing files.
   */
  private static void unzipTemplate(EditorTemplate template, File file) throws IOException{

    // Create a tempDir
    File tempDir = new File(
        FileSystemUtil.getOxygenTempDirectory(), 
        file.getName());
    // The finally block deletes the temp copy on success, on a conflict and on a failed copy
    // alike.
    try {
      if (!tempDir.exists()) 
        tempDir.mkdirs();
      // Unzip the template in temp dir
      File templateSrc = new File(template.getSource());
      // A directory source is copied; any other source is unzipped as an archive.
      if (templateSrc.isDirectory()){
        FileSystemUtil.copyDir(templateSrc, tempDir, true, false);
      } else {
        ZipUtil.unzip(templateSrc, tempDir, null);
      }

      // Project directory may contain the project file.
      if (hasConflictingFiles(tempDir, file, tempDir.listFiles() ) ) {
        throw new ResourceOverwriteException();
      }
      FileSystemUtil.copyDir(tempDir, file, true, false);
    } finally {
      FileSystemUtil.deleteRecursivelly(tempDir);
    }
  }

  /**
   * Finds the project file from the template.
   * <p>
   * When the template is a directory the project file path is 
   * returned with '/' as separator, relative to the template root. When the 
   * template is an archive the name of the first project file entry is returned.
   * 
   * @param template The project template 
   * 
   * @return The name of the raw project file or <code>null</code>
   */
  public static String findProjectFileName(ProjectTemplate template){
    File wstemplate = template.getTemplateFile();
    String projectFileName = null; 
    if (wstemplate.isDirectory()) {
      projectFileName = findProjectFile(wstemplate, wstemplate);
    } else {
      try {
        try (ZipFile zip = new ZipFile(wstemplate)) {
          Enumeration<?> entries = zip.entries();
          ZipEntry entry = null;
          String entryName;
          while (entries.hasMoreElements()) {
            entry = (ZipEntry) entries.nextElement();
            entryName = entry.getName();
            // Directory entries are skipped. The first .xpr entry in archive order wins and may be
            // nested, e.g. "sample/p.xpr"; entry names already use '/'.
            if (entry.isDirectory())
              continue;
            if ("xpr".equals(URLUtil.getExtension(entryName))) {
              projectFileName = entryName;
              break;
            }
          }
        }
      } catch (IOException ioe) {
        // On a read failure the error is logged and the name found so far is returned, which is
        // usually null.
        logger.error(ioe, ioe);
      }
    }
    return projectFileName;
  }
    
  /**
   * Finds the project file (a file with xpr extension) from inside the given directory.
   * <p>
   * The found file is returned with as relative path to the rootDir
   * using '/' as separator.
   * </p>
   * 
   * @param rootDir The returned relative path will have this as the root
   * @param dir directory to search.
   * 
   * @return The name of the first encountered file having xpr extension; find first
   *  the immediate inside files and after that the recursive search is performed.
   */
  private static String findProjectFile(File rootDir, File dir){
    // listFiles returns null for a non-directory or on an I/O error; the method then returns null.
    File [] children = dir.listFiles();
    String projectFile = null;
    if (children != null) {
      // Files directly in the folder are checked before any subfolder. Among several .xpr files at
      // one level, listFiles order decides which is found.
      for (int i=0; i<children.length; i++){
        File curFile = children[i];
        if (curFile.isFile() && "xpr".equals(URLUtil.getExtension(curFile.getName()))) {
          String rootEntryProjectFileAbsPath = curFile.getAbsolutePath();
          projectFile = FileSystemUtil.getRelativePath(
              rootDir.getAbsolutePath(), 
              rootEntryProjectFileAbsPath);
          // The separator is normalized to match zip entry names, e.g. "conf\t.xpr" becomes
          // "conf/t.xpr" on Windows.
          projectFile = projectFile.replace(File.separatorChar, '/');
          break;
        } 
      }
          
      if (projectFile == null){
        for (int i=0; i<children.length; i++){
          File curFile = children[i];
          if (curFile.isDirectory()){
            projectFile = findProjectFile(rootDir, curFile);
            if (projectFile != null){
              break;
            }
          } 
        }
      }
    }
    return  projectFile;
  }

  /**
   * Expand the editor variables in the supplied directory.
   * @param projectRoot The project root directory.
   * @param incl Include filter.
   * @param excl Exclude filter.
   */
  public static void expandEditorVariables(File projectRoot, String incl, String excl) {
    // Without an include filter nothing is expanded, whatever the exclude filter says.
    if (incl == null || incl.isEmpty()) {
      // there should be a set include for the expansion to be performed.
      return;
    }
    FileUrlIterator urls = new FileUrlIterator(projectRoot, null, null);
    while (urls.hasNext()) {
      URL url = urls.next();
      if (acceptForExpansion(url, projectRoot, incl, excl)) {
        try {
          DocumentResource docResource = Application.getInstance().getDocumentResourceFactory()
              .createDocumentResource(url.toExternalForm(), EditorFileTypes.getFileType(url), false, false, false, true);
          String contentToBeModified = IOUtil.read(docResource.getReader()).toString();
          // Documents without editor variables are left untouched
          boolean hasVariables =
              EditorVariables.containsEditorVariable(contentToBeModified)
              || EditorVariables.containsInteractiveVariable(contentToBeModified);
          // Files with no variables are neither rewritten nor saved.
          if (hasVariables) {
            SyntaxDocumentBase doc = docResource.getDocument();
            // The whole content is replaced: the old text is removed, then the expanded text is
            // inserted at 0.
            doc.remove(0, doc.getLength());
            String url4Expansion = XmlTransformUtil.expandVariables(contentToBeModified, url.toExternalForm(), false);
            doc.insertString(0, url4Expansion, null);
            docResource.save(false);
          }
        } catch (IOException | BadLocationException e) {
          // The catches are inside the loop, so a failure or a user cancel on one file is logged
          // and the next file is still processed.
          logger.error(e, e);
        } catch (CancelledException e) {
          logger.debug("User canceled editor variable expansion.", e);
        }
      }
    }
  }

  /**
   * Check if the given URL can be subjected to editor variables expansion.
   * 
   * @param fileUrl The file URL.
   * @param rootFolder The project root folder.
   * @param includeSFilterString The include filter.
   * @param excludeFilterString The exclude filter.
   * 
   * @return if the file might contain editor variables and can be expanded.
   */
  static boolean acceptForExpansion(URL fileUrl, File rootFolder, String includeSFilterString, String excludeFilterString) {
    // Exclusion is checked first and wins over an include match.
    return !isExcludedFromExpansion(fileUrl, rootFolder, excludeFilterString) 
        && matchesIncludeFilter(fileUrl, rootFolder, includeSFilterString);
  }

  /**
   * Check if the given URL is excluded from editor variables expansion. The URL must not be one of the well-known binary file types, 
   * nor can it match a given expression.
   * 
   * @param fileURL The file URL.
   * @param rootFolder The project root folder.
   * @param excludeFilterString The exclude filter.
   * 
   * @return true if <code>fileURL</code> is excluded from text expansion.
   */
  static boolean isExcludedFromExpansion(URL fileURL, File rootFolder, String excludeFilterString) {
    // Binary files are always excluded, whatever the filters say.
    boolean isExcluded = EditorFileTypes.isBinaryFile(fileURL.toExternalForm());
    if (!isExcluded && excludeFilterString != null && !excludeFilterString.isEmpty()) {
      PatternFileFilter excludeFilter = new PatternFileFilter(excludeFilterString, rootFolder);
      isExcluded = excludeFilter.accept(URLUtil.getCanonicalFileFromFileUrl(fileURL));
    }
    return isExcluded;
  }

  /**
   * Check if the given URL is included for editor variables expansion.
   * 
   * @param fileURL The file URL.
   * @param rootFolder The project root folder.
   * @param includeFilterString The include filter.
   * 
   * @return true if <code>fileURL</code> matches the include expression of the template.
   */
  static boolean matchesIncludeFilter(URL fileURL, File rootFolder, String includeFilterString) {
    boolean matches = false;
    // A null or empty include filter matches nothing.
    if (includeFilterString != null && !includeFilterString.isEmpty()) {
      PatternFileFilter includeFilter = new PatternFileFilter(includeFilterString, rootFolder);
      matches = includeFilter.accept(URLUtil.getCanonicalFileFromFileUrl(fileURL));
    }
    return matches;
  }
}
