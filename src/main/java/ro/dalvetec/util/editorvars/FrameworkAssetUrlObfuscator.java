package ro.dalvetec.util.editorvars;

import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO;

/**
 * This class is able to obfuscate a framework asset URL to a URL relative to its framework
 * and to deobfuscate it back.
 * 
 */
@API(type = APIType.INTERNAL, src = SourceType.PRIVATE)
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class FrameworkAssetUrlObfuscator {

  /**
   * URL used in places where an URL pointing to a framework asset is needed but cannot be computed (thus
   * obfuscated)
   */
  public static final String cannotObfuscateUrl = "https://www.editor-vendor.example/cannotObfuscateAssetUrl";

  /**
   * Pattern used to obfuscate/deobfuscate the framework URL
   */
  private static final Pattern assetUrlPattern = Pattern.compile("^@(.*?)/(.+)");

  /**
   * Fake document type identifier. (doc types that have no files related to them will all have this id)
   */
  private static final String noDocTypeId = "NO_DT";

  /**
   * Fake document type identifier. (assets referred from a remote framework)
   */
  private static final String remoteDocTypeId = "REMOTE_DT";

  /**
   * Fake framework URL. (used only for files that have no doctype but need one obfuscated)
   */
  private static final URL fakeFrameworkUrl = createFakeFrameworkUrl();

  /**
   * Jar URL's begin with this.
   */
  private static final String jarProtocol = "jar";
  
  /**
   * Length of the jar: prefix of a jar URL. Removed before attempting to make the URL relative.
   */
  private static final int jarPrefixLength = jarProtocol.length() + 1;

  /**
   * This is a static-only utility and is never instantiated.
   */
  private FrameworkAssetUrlObfuscator() {
    super();
  }


  /**
   * Utility class to group the components returned by
   * {@link FrameworkAssetUrlObfuscator#parseObfuscated(String)}
   * 
   */
  private static class FrameworkUrlParts {

    private final String id;
    private final String relativePath;
    private final boolean jar;


    /**
     * This holds the parsed or to-be-formatted parts. jar selects the "@@" marker and the "jar:"
     * prefix on the way back.
     */
    public FrameworkUrlParts(String id, String relativePath, boolean jar) {
      super();
      this.id = id;
      this.relativePath = relativePath;
      this.jar = jar;
    }
  }

  /**
   * This runs obfuscateUrl(DocumentTypePO po, String url)
   * but logs any exception instead of failing.
   * 
   * @param po the related document type.
   * @param url the URL to obfuscate.
   * @return the obfuscated URL.
   */
  public static String obfuscateSafe(DocumentTypePO po, String url) {
    try {
      return obfuscateUrl(po, url);
    } catch (Exception ex) {
      logger.warn(ex + URLUtil.filterPasswords(String.valueOf(url)), ex);
      return cannotObfuscateUrl;
    }
  }

  /**
   * This runs deobfuscateUrl(String userInfo, String url)
   * but logs any exception instead of failing.
   * 
   * @param userInfo The user info.
   * @param url the URL to deobfuscate.
   * @return the deobfuscated URL.
   */
  public static String deobfuscateSafe(String userInfo, String url) {
    // On failure the input is returned unchanged, so the caller still gets the "@..." form.
    try {
      return deobfuscateUrl(userInfo, url);
    } catch (Exception ex) {
      logger.debug(ex + URLUtil.filterPasswords(String.valueOf(url)), ex);
      return url;
    }
  }

  /**
   * Computes whether the given url will be copied to the offline file system,
   * this will include files from the file system, and jar files.
   * 
   * @param url The URL.
   * @return <code>true</code> if the URL is from the local drive or a local jar file.
   */
  public static boolean isFromLocalDrive(String url) {
    // Besides what URLUtil treats as local, a jar entry inside a local file also counts as local.
    return URLUtil.isFromLocalDrive(url) || (url != null && url.startsWith("jar:file:"));
  }

  /**
   * Obfuscates the provided URL, returns null for a null URL.
   * 
   * @param po The document type related with this url.
   * @param url the url we need to obfuscate
   * @return the obfuscated URL to refers to a file from the framework
   * @throws InvalidFrameworkIdException can happen when the doctypeID is not correctly provided ( see
   *           {@link FrameworkAssetUrlObfuscator#obfuscateWithFramework(String, URL, URL) }
   * @throws MalformedURLException can happen when generation of URLs fails.
   * @throws RelativeUrlException if it can't make the given url relative to the framework dir.
   */
  @VisibleForTesting
  static String obfuscateUrl(DocumentTypePO po, String url)
      throws InvalidFrameworkIdException, MalformedURLException, RelativeUrlException {
    // A null URL gives null.
    String toReturn = null;
    if (url != null) {
      if (po instanceof RemoteDocumentTypePO remoteDocTypePO) {
        if (isFromLocalDrive(url)) {
          // The document type is remote but the URL is local.
          //
          // This means we have imported an asset from an framework dependency
          // OR the remote framework came with jar file that looks like this framework/assets/URN/xxx.jar!/asset.file
          //
          // The implementation will try to compute a URI @base_dt_id/assets/URN/..../xxx.jar!/asset.file
          // the base_dt stands for the base framework.
          DocumentTypePO baseFramework = remoteDocTypePO.getBaseFramework();
          if (baseFramework != null && baseFramework.getId() != null) {
            URL baseFrURL = baseFramework.getStoreLocation();
            if (baseFrURL != null) {
              toReturn = obfuscateWithFramework(baseFramework.getId(), baseFrURL, new URL(url));
            } else {
              // The base framework has no store location.
              toReturn = obfuscateFromUrl(noDocTypeId, fakeFrameworkUrl, url);
            }
          } else {
            // No base framework: use the fake framework URL.
            toReturn = obfuscateFromUrl(noDocTypeId, fakeFrameworkUrl, url);
          }
        } else {
          // Write the obfuscated address only if the file is from the same protocol as the document type.
          // Otherwise just leave the URl as is.
          URL urlUrl = URLUtil.convertToURL(url);
          // This needs the remote document type to have a store location. A URL with another
          // protocol is returned unchanged.
          if (urlUrl.getProtocol().equals(po.getStoreLocation().getProtocol())) {
            // We don't have a local URL or one from a remote framework.
            toReturn = remoteReference(url);
          } else {
            return url;
          }
        }
      } else {
        if (isFromLocalDrive(url)) {
          if (po != null && po.getId() != null) {
            URL frameworkURL = po.getStoreLocation();
            if (frameworkURL != null) {
              toReturn = obfuscateWithFramework(po.getId(), frameworkURL, new URL(url));
            } else {
              // With no store location, or no id, the asset is tied to the fake framework under
              // the NO_DT id.
              toReturn = obfuscateFromUrl(noDocTypeId, fakeFrameworkUrl, url);
            }
          } else {
            toReturn = obfuscateFromUrl(noDocTypeId, fakeFrameworkUrl, url);
          }
        } else {
          // We don't have a local URL.
          return url;
        }
      }
    }
    return toReturn;
  }

  /**
   * If the actual framework URL is not known the URL can still be obfuscated
   * described in {@link #obfuscateWithFramework(String, URL, URL)} but the framework directory will be
   * computed as the parent of the given framework url.
   * 
   * @param id The id of the document type
   * @param frameworkUrl the framework url (might be other url on the same drive)
   * @param url the URL to obfuscate
   * @return the obfuscated version of the provided url
   * @throws MalformedURLException can happen when generation of URLs fails.
   * @throws RelativeUrlException if it can't make the given url relative to the framework dir
   * @throws InvalidFrameworkIdException if the ID is somehow related to the file system.
   */
  private static String obfuscateFromUrl(String id, URL frameworkUrl, String url)
      throws MalformedURLException, RelativeUrlException, InvalidFrameworkIdException {
    // The framework directory is taken as the parent of the given URL, with a trailing '/' so it
    // acts as a directory. For the fake URL ".../fake.framework" this is ".../".
    String frDir = URLUtil.getParentURL(frameworkUrl).toExternalForm();
    if (!frDir.endsWith("/")) {
      frDir += "/";
    }
    return obfuscateWithFramework(id, new URL(frDir), new URL(url));
  }

  /**
   * Convert a remote URL into a reference to an asset URI.
   * 
   * @param url Remote URL.
   * 
   * @return Asset URI reference.
   */
  private static String remoteReference(String url) {
    return "@" + remoteDocTypeId + "/" + URLUtil.clearUserInfo(URLUtil.convertToURL(url)).toExternalForm();
  }

  /**
   * Takes a given URL located on the file system and obfuscates its path relative to
   * the framework URL.
   * 
   * @param frId Framework Id.
   * @param frameworkUrl Framework URL
   * @param url URL to obfuscate
   * @return The obfuscated representation of the given url.
   *         If the given URl is from a jar file, the result is marked as a jar reference.
   * @throws InvalidFrameworkIdException If the framework ID is detected to be something on the file system
   * @throws MalformedURLException if cannot obtain a URL from the given URL's.
   * @throws RelativeUrlException If URL cannot be made relative to the framework URL.
   */
  @VisibleForTesting
  static String obfuscateWithFramework(final String frId, final URL frameworkUrl, URL url)
      throws InvalidFrameworkIdException, MalformedURLException, RelativeUrlException {
    String urlItself = null;
    // An id that looks like a local path is refused, so no file path ends up in the id part.
    if (isFromLocalDrive(frId)) {
      throw new InvalidFrameworkIdException("Framework ID shouldn't contain a file path.");
    }
    
    boolean isJarUrl = url.getProtocol().equals(jarProtocol);
    
    if (isJarUrl) {
      // Wraps two url's together, the url of the jar itself
      // must be removed before making it relative to the framework
      url = new URL(url.toExternalForm().substring(jarPrefixLength));
    }
    // URLs on different drives (windows) cannot be made relative.
    urlItself = URLUtil.makeRelative(frameworkUrl, url);
    
    // makeRelative handing back the URL unchanged is treated as failure, for example a different
    // Windows drive.
    if (urlItself.equals(url.toString())) {
      throw new RelativeUrlException(
          "Unable to make the URL relative to framework dir. The URL may point to another drive. URL: \""
              + url + "\". Framework URL: \"" + frameworkUrl + "\"");
    }

    // The result is "@@id/rel" for a jar entry and "@id/rel" otherwise.
    final String toReturn = formatObfuscated(new FrameworkUrlParts(frId, urlItself, isJarUrl));

    if (logger.isDebugEnabled()) {
      StringBuilder logBuilder = new StringBuilder(256);
      logBuilder
          .append(" Ofuscate     url: \"")
          .append(URLUtil.filterPasswords(String.valueOf(url))).append("\"").append("\n")
          .append("        docTypeId: \"").append(frId).append("\"").append("\n")
          .append("            frUrl: \"").append(URLUtil.filterPasswords(String.valueOf(frameworkUrl))).append("\"").append("\n")
          .append("           relURL: \"").append(urlItself).append("\"").append("\n")
          .append("         toReturn: \"").append(toReturn).append("\"").append("\n");
      logger.debug(logBuilder.toString());
    }
    return toReturn;
  }

  /**
   * Resolves a given URL based on the framework URL of the document type it refers to.
   * 
   * @param userInfo The user info attached to remote references on the host of a remote framework.
   * @param url URL to deobfuscate
   * @return if URL is of the form @documentTypeID/URN then this returns a URL resolved based on the framework URL. If not it returns the
   *         URL unmodified.
   * @throws MalformedURLException If resolved URL is malformed
   */
  @VisibleForTesting
  static String deobfuscateUrl(String userInfo, String url) throws MalformedURLException {
    String toReturn = null;
    if (url != null) {
      // Both the "@" and "@@" forms start with '@'.
      if (url.startsWith("@")) {
        // This should be an assets/ URI then.
        // We can get the framework URL from the document type ID.
        FrameworkUrlParts urlParts = parseObfuscated(url);

        URL frLocation;
        if (noDocTypeId.equals(urlParts.id)) {
          frLocation = fakeFrameworkUrl;
        } else {
          if (remoteDocTypeId.equals(urlParts.id)) {
            // This is a reference to a remote asset, never a local file.
            if (isFromLocalDrive(urlParts.relativePath)) {
              throw new MalformedURLException("The URL represent a fully qulified file path.");
            }
            URL urlUrl = URLUtil.convertToURL(urlParts.relativePath);
            // For remote references the relative part is the whole URL. The user info is attached
            // back only on the host of a remote framework.
            boolean frameworkHost = false;
            for (DocumentTypePO dt : DocumentTypeRepository.getInstance().getDocumentTypeDescriptors()) {
              URL store = dt instanceof RemoteDocumentTypePO ? dt.getStoreLocation() : null;
              frameworkHost |= store != null && store.getProtocol().equals(urlUrl.getProtocol())
                  && store.getHost().equalsIgnoreCase(urlUrl.getHost()) && store.getPort() == urlUrl.getPort();
            }
            return (frameworkHost ? URLUtil.attachUserInfo(urlUrl, userInfo, null, false) : urlUrl).toExternalForm();
          }

          frLocation = DocumentTypeRepository.getInstance().getDocumentTypeDescriptor(urlParts.id).getStoreLocation();
        }
        // This resolves with URL(context, spec), which drops the last segment of the store
        // location. For "file:/fw/x/x.framework" and "css/a.css" it gives "file:/fw/x/css/a.css",
        // matching a path made relative to that location.
        toReturn = (urlParts.jar ? "jar:" : "") + new URL(frLocation, urlParts.relativePath).toExternalForm();

        if (logger.isDebugEnabled()) {
          StringBuilder logBuilder = new StringBuilder(256);
          logBuilder
              .append("Deobfuscate    url: \"").append(URLUtil.filterPasswords(String.valueOf(url))).append("\"").append("\n")
              .append("       urlParts.id: \"").append(urlParts.id).append("\"").append("\n")
              .append("     urlParts.relP: \"").append(urlParts.relativePath).append("\"").append("\n")
              .append("        frLocation: \"").append(frLocation).append("\"").append("\n")
              .append("          toReturn: \"").append(toReturn).append("\"").append("\n");
          logger.debug(logBuilder.toString());
        }

      } else if (isFromLocalDrive(url)) {
        throw new MalformedURLException("The URL represent a fully qulified file path.");
      } else {
        // This is not of the form @...
        toReturn = url;
      }
    }
    return toReturn;
  }

  /**
   * Formats the framework URL parts as an obfuscated asset URL.
   * 
   * @param ft The framework URL parts.
   * @return The obfuscated asset URL.
   */
  private static String formatObfuscated(FrameworkUrlParts ft) {
    String encodedId = URLUtil.encodeURIComponent(ft.id);
    return (ft.jar ? "@@" : "@") + encodedId
        + "/" + ft.relativePath;
  }

  /**
   * Parses a asset URL resulted from obfuscation.
   * 
   * @param url The obfuscated URL.
   * @return The parts of the URL: the document type id, the framework relative URI
   *         and whether it refers to a jar.
   * @throws MalformedURLException If URL is malformed
   */
  private static FrameworkUrlParts parseObfuscated(String url) throws MalformedURLException {
    Matcher matcher = assetUrlPattern.matcher(url);
    // The result of find() is not checked. With no match, group() throws IllegalStateException,
    // which is turned into MalformedURLException below.
    matcher.find();
    try {
      String id = matcher.group(1);
      String relativePath = matcher.group(2);
      // The lazy group keeps the second '@' of the jar marker. For "@@id/lib/a.jar!/x.css", group
      // 1 is "@id" and group 2 is "lib/a.jar!/x.css".
      boolean jar = id.startsWith("@");
      if (jar) {
        id = id.substring(1);
      }
      return new FrameworkUrlParts(URLUtil.decodeURIComponent(id), relativePath, jar);
    } catch (IllegalStateException e) {
      MalformedURLException malformedURLException = new MalformedURLException("Could not decode URL");
      malformedURLException.initCause(e);
      throw malformedURLException;
    }
  }

  /**
   * Create a fake framework URL for URLs with no doctype related
   */
  private static URL createFakeFrameworkUrl() {
    String oxygenDataDir = System.getProperty("oxygen.data.dir");
    // Without the property, the file is resolved against the working directory.
    File fakeFile = oxygenDataDir != null ? new File(oxygenDataDir, "fake.framework") : new File("fake.framework");
    try {
      return URLUtil.correct(fakeFile);
    } catch (MalformedURLException e) {
      // This runs during static initialization, so a failure here prevents the class from loading.
      throw new UncheckedIOException(e);
    }
  }

  private static class InvalidFrameworkIdException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message The detail message
     */
    public InvalidFrameworkIdException(String message) {
      super(message);
    }
  }

  private static class RelativeUrlException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message The detail message
     */
    public RelativeUrlException(String message) {
      super(message);
    }
  }

  /**
   * This is initialized after fakeFrameworkUrl. Static initializers above, such as
   * createFakeFrameworkUrl, must not use the logger, which is still null then.
   */
  private static final Logger logger = LoggerFactory.getLogger(FrameworkAssetUrlObfuscator.class);
}
