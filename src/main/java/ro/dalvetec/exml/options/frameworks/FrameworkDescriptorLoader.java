package ro.dalvetec.exml.options.frameworks;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.options.loading.FrameworksLoader;
import ro.dalvetec.net.protocol.FileBrowsingConnection;
import ro.dalvetec.net.protocol.FolderEntryDescriptor;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.parser.ParserCreator;
import ro.dalvetec.xml.parser.SecureXMLReader;

/**
 * Static helpers that find framework descriptors (".exf" files) in local folders, or in remote
 * folders whose connection is a FileBrowsingConnection. Descriptors that fail to parse are
 * recorded as FrameworkIssue entries instead of thrown, but listing and URL-building failures can
 * still escape as unchecked exceptions.
 */
final public class FrameworkDescriptorLoader {

  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(FrameworksLoader.class.getName());

  /**
   * Constructor.
   */
  private FrameworkDescriptorLoader() {
  }

  /**
   * Get {@link FrameworkDescriptor} documents for all registered framework folders.
   *
   * @param issues     List to populate with issues.
   * @return A collection with framework descriptor documents.
   */
  static LinkedList<FrameworkDescriptor> getFrameworkDescriptors(List<FrameworkIssue> issues) {
    LinkedList<FrameworkDescriptor> descriptors = new LinkedList<>();

    File[] allFrameworksDirs = EditorVariables.getAllFrameworksDirs();
    List<URL> frameworkUrls = new ArrayList<>();
    for (File dir : allFrameworksDirs) {
      try {
        frameworkUrls.add(URLUtil.correct(dir));
      } catch (MalformedURLException e) {
        throw new UncheckedIOException(e);
      }
    }

    collectFromUrls(issues, descriptors, frameworkUrls);
    return descriptors;
  }

  /**
   * Collect framework descriptors from URL paths.
   *
   * @param issues            List to populate with issues.
   * @param descriptors       List to populate with descriptors.
   * @param possibleFoldersList List of URLs that could be folder or descriptor URLs.
   */
  public static void collectFromUrls(List<FrameworkIssue> issues, LinkedList<FrameworkDescriptor> descriptors,
      List<URL> possibleFoldersList) {
    if (possibleFoldersList != null) {
      for (URL url : possibleFoldersList) {
        // Only URLs ending in "/" count as folders. Other URLs are loaded only if their name ends
        // in ".exf", and anything else is skipped silently.
        if (DescriptorUrls.isDirectoryUrl(url)) {
          List<URL> frameworkDirectories = new ArrayList<>();
          if (URLUtil.isFromLocalDrive(url)) {
            // listFiles returns null when the path is not a readable directory. The folder then
            // yields nothing.
            File[] files = URLUtil.getCanonicalFileFromFileUrl(url).listFiles();
            if (files != null) {
              // Every entry, file or folder, becomes a URL here. collectFrameworkFolders later
              // keeps only the URLs that end in "/".
              frameworkDirectories = new ArrayList<>(Arrays.asList(files)).stream()
                                                                          .map(file -> {
                                                                            try {
                                                                              return URLUtil.correct(file);
                                                                            } catch (MalformedURLException e) {
                                                                              throw new UncheckedIOException(e);
                                                                            }
                                                                          })
                                                                          .collect(Collectors.toList());
            }
          } else {
            // This is a remote file URL.
            try {
              URLConnection fileUrlConnection = url.openConnection();
              if (fileUrlConnection instanceof FileBrowsingConnection) {
                for (FolderEntryDescriptor f : ((FileBrowsingConnection) fileUrlConnection).listFolder()) {
                  String absolutePath = f.getAbsolutePath();
                  // Only entries ending in "/" are subfolders. For example, "/fw/dita/" gives
                  // "dita", which resolves against the parent folder URL as "dita/". That
                  // resolution is correct only because the folder URL ends in "/".
                  if (absolutePath.endsWith("/")) {
                    // Framework descriptor folder url.
                    String fileName = (absolutePath.endsWith("/")
                                       ? absolutePath.substring(0, absolutePath.length() - 1)
                                           : absolutePath);
                    fileName = URLUtil.extractFileName(fileName);
                    frameworkDirectories.add(new URL(url, fileName + "/"));
                  }
                }
              }
            } catch (IOException e) {
              // A failed remote listing is only logged, and that folder is skipped.
              LOGGER.warn(e, e);
            }
          }

          // The original URL is scanned only when its listing produced something. It is appended
          // last, so its own descriptors come after those of its subfolders. A remote folder with
          // no subfolders, or whose connection cannot list, is skipped entirely.
          if (!frameworkDirectories.isEmpty()) {
            // Include also the original URL.
            frameworkDirectories.add(url);
            collectFrameworkFolders(issues, descriptors, frameworkDirectories);
          }
        } else if (URLUtil.extractFileName(url).endsWith(".exf")) {
          // This is a possible descriptor URL.
          Optional<FrameworkDescriptor> descriptor = loadDescriptorSafely(issues, url);
          if (descriptor.isPresent()) {
            descriptors.add(descriptor.get());
          }
        }
      }
    }
  }

  /**
   * Collect framework folder descriptors from URLs.
   *
   * @param issues            List to populate with issues.
   * @param descriptors       List to populate with descriptors.
   * @param possibleFoldersList List of URLs that could be folder URLs.
   */
  private static void collectFrameworkFolders(List<FrameworkIssue> issues, LinkedList<FrameworkDescriptor> descriptors,
      List<URL> possibleFoldersList) {
    // Scan the resources location for framework descriptor.
    for (int i = 0; i < possibleFoldersList.size(); i++) {
      URL recursiveFolderUrl = possibleFoldersList.get(i);
      if (DescriptorUrls.isDirectoryUrl(recursiveFolderUrl)) {
        // This call can throw UncheckedIOException or IllegalArgumentException for remote folders,
        // and the exception propagates out of collectFromUrls.
        collectFolderDescriptors(recursiveFolderUrl, descriptors, issues);
      }
    }
  }

  /**
   * Collect framework descriptors from one folder URL.
   *
   * @param folderUrl         Folder to scan.
   * @param descriptors       List to populate with descriptors.
   * @param issues            List of descriptor type issues.
   */
  public static void collectFolderDescriptors(URL folderUrl, Collection<FrameworkDescriptor> descriptors,
      List<FrameworkIssue> issues) {
    if (URLUtil.isFromLocalDrive(folderUrl)) {
      // Find all the files in the folder with EXF extension.
      File[] descriptorFiles = URLUtil.getCanonicalFileFromFileUrl(folderUrl).listFiles((FileFilter) pathname -> {
        // The match is case-sensitive, and only regular files are kept.
        return pathname.isFile() && pathname.getName().endsWith(".exf");
      });
      if (descriptorFiles != null) {
        for (int i = 0; i < descriptorFiles.length; i++) {
          File file = descriptorFiles[i];
          try {
            Optional<FrameworkDescriptor> descriptor = loadDescriptorSafely(issues, URLUtil.correct(file));
            if (descriptor.isPresent()) {
              descriptors.add(descriptor.get());
            }
          } catch (MalformedURLException e) {
            // If a URL cannot be built for a file, that file is skipped without recording an
            // issue.
            LOGGER.debug(e, e);
          }
        }
      }
    } else {
      // This is a remote file URL.
      try {
        URLConnection fileUrlConnection = folderUrl.openConnection();
        if (fileUrlConnection instanceof FileBrowsingConnection) {
          for (FolderEntryDescriptor f : ((FileBrowsingConnection) fileUrlConnection).listFolder()) {
            if (f.getAbsolutePath().endsWith(".exf")) {
              // Found a EXF file in the folder.
              String fileName = f.getAbsolutePath();
              fileName = URLUtil.extractFileName(fileName);
              // The name is resolved against folderUrl, so folderUrl must end in "/". Otherwise
              // its last segment would be replaced.
              URL fileUrl = new URL(folderUrl, fileName);

              Optional<FrameworkDescriptor> descriptor = loadDescriptorSafely(issues, fileUrl);
              if (descriptor.isPresent()) {
                descriptors.add(descriptor.get());
              }
            }
          }
        } else {
          // Unlike collectFromUrls, a remote folder that cannot be listed is an error here.
          throw new IllegalArgumentException(
              "Cannot list URL with this protocol " + URLUtil.clearUserInfo(folderUrl));
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }


  /**
   * Load the framework descriptor from EXF document.
   *
   * @param issues            List to populate with issues.
   * @param descriptorUrl     The URL to EXF document.
   * @return Parsed descriptor.
   */
  private static Optional<FrameworkDescriptor> loadDescriptorSafely(List<FrameworkIssue> issues, URL descriptorUrl) {
    // Parse and I/O failures become an issue plus an empty result, so one bad file does not stop a
    // scan.
    try {
      return parseDescriptor(descriptorUrl);
    } catch (SAXParseException e) {
      // Keeps the parser's line and column so the issue points at the failing position.
      DocumentPositionedInfo info = new DocumentPositionedInfo(2, e.getMessage(),
          e.getSystemId(), e.getLineNumber(), e.getColumnNumber());
      DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(e, info);

      issues.add(new FrameworkIssue(descriptorUrl, info));
    } catch (IOException | SAXException e) {
      // User info is removed from the URL shown in the message, but the issue itself keeps the
      // full URL.
      issues.add(
          new FrameworkIssue(descriptorUrl, createErrorInfo(URLUtil.clearUserInfo(descriptorUrl), e)));
    }
    return Optional.empty();
  }

  /**
   * Load the framework descriptor from EXF document.
   *
   * @param descriptorUrl The URL to EXF document.
   * @return Parsed descriptor.
   * @throws SAXException If an error occurred while reading the description.
   * @throws IOException  If an error occurred while reading the source or no descriptor was built.
   */
  public static FrameworkDescriptor loadDescriptor(URL descriptorUrl) throws IOException, SAXException {
    // An empty parse result becomes an IOException with no message.
    return parseDescriptor(descriptorUrl).orElseThrow(IOException::new);
  }

  /**
   * Parse framework descriptor from URL.
   *
   * @param descriptorUrl Source URL.
   * @return Parsed or empty descriptor.
   *
   * @throws IOException  If an error occurred while reading the source.
   * @throws SAXException If an error occurred while reading the description.
   */
  private static Optional<FrameworkDescriptor> parseDescriptor(URL descriptorUrl) throws IOException, SAXException {
    // Create parser
    XMLReader parser = ParserCreator.newXRNoValid();

    // Set content handler
    DescriptorHandler handler = new DescriptorHandler();
    parser.setContentHandler(handler);
    FrameworkDescriptor descriptor = null;

    // A descriptor is built only when the handler ends the parse by throwing ParseStopException.
    // If parsing runs to the end normally, the result is empty and no issue is recorded.
    try {
      SecureXMLReader.parse(parser, descriptorUrl.toExternalForm());
    } catch (ParseStopException stopException) {
      // The handler ends parsing with a stop exception; build the descriptor from what was read.
      descriptor = new FrameworkDescriptor(handler.getPrimaryEntries(), handler.getSecondaryEntries(), descriptorUrl);
    }
    return Optional.ofNullable(descriptor);
  }

  /**
   * Create error info.
   *
   * @param exml       The original EXML file.
   * @param exception  Exception that happened.
   *
   * @return Error info.
   */
  static DocumentPositionedInfo createErrorInfo(URL exml, Exception exception) {
    String description = "";

    String systemId = null;
    try {
      // If the URL cannot be corrected, the raw external form is used instead.
      systemId = URLUtil.correct(exml).toExternalForm();
    } catch (MalformedURLException e) {
      systemId = exml.toExternalForm();
    }

    DocumentPositionedInfo descriptionDPI = new DocumentPositionedInfo(
        2, exception.getMessage(), systemId);
    DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(exception, descriptionDPI);
    return descriptionDPI;
  }

  /**
   * Check if it is a framework file by CHECKING if it has the framework descriptor.
   *
   * @param frameworkUrl The URL to the File to check.
   *
   * @return <code>true</code> if the File that was received is a framework file.
   */
  public static boolean isFrameworkWithDescriptor(URL frameworkUrl) {
    boolean isFramework = false;
    // For example, ".../dita/dita.framework" is a framework only if ".../dita/dita.exf" exists.
    // Any I/O error while checking counts as absent.
    if (URLUtil.extractFileName(frameworkUrl).endsWith(".framework")) {
      // Check if we have a Framework Descriptor located in the same location ..
      URL descriptorURL = toDescriptorUrl(frameworkUrl);
      if (DescriptorUrls.resourceExists(descriptorURL)) {
        isFramework = true;
      }
    }
    return isFramework;
  }

  /**
   * Return the Framework Descriptor File of a Framework.
   *
   * @param frameworkFile Framework File.
   * @return The framework descriptor file (NEVER <code>null</code>).
   */
  public static File toDescriptorFile(File frameworkFile) {
    // For example, "dita.framework" becomes "dita.exf" in the same parent. A bare name with no
    // parent gives a relative file.
    return new File(frameworkFile.getParentFile(), URLUtil.removeExtension(frameworkFile.getName()) + ".exf");
  }

  /**
   * Return the Framework File of a Framework Descriptor.
   *
   * @param descriptorFile Descriptor file.
   * @return The corresponding framework file (NEVER <code>null</code>)
   */
  public static File toFrameworkFile(File descriptorFile) {
    return new File(descriptorFile.getParentFile(),
        URLUtil.removeExtension(descriptorFile.getName()) + ".framework");
  }

  /**
   * Return the Framework Descriptor {@link URL} of a Framework.
   *
   * @param frameworkUrl Framework URL.
   * @return The framework descriptor URL.
   */
  public static URL toDescriptorUrl(URL frameworkUrl) {
    URL frameworkDescriptorUrl;
    try {
      // For example, ".../dita/dita.framework" becomes ".../dita/dita.exf".
      frameworkDescriptorUrl = new URL(URLUtil.getParentURL(frameworkUrl),
          URLUtil.removeExtension(URLUtil.extractFileName(frameworkUrl)) + ".exf");
    } catch (MalformedURLException e) {
      throw new UncheckedIOException(e);
    }
    return frameworkDescriptorUrl;
  }

  /**
   * Return the Framework URL of a Framework Descriptor.
   *
   * @param descriptorUrl Descriptor URL.
   * @return The corresponding framework url.
   */
  public static URL toFrameworkUrl(URL descriptorUrl) {
    URL fUrl = null;
    try {
      // For example, ".../dita/dita.exf" becomes ".../dita/dita.framework".
      fUrl = new URL(URLUtil.getParentURL(descriptorUrl),
          URLUtil.removeExtension(URLUtil.extractFileName(descriptorUrl)) + ".framework");
    } catch (MalformedURLException e) {
      throw new UncheckedIOException(e);
    }
    return fUrl;
  }

}
