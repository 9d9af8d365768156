package ro.dalvetec.ecss.webapp.remoteframeworks;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.webapp.access.InternalWebappPluginWorkspace;
import ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO;
import ro.dalvetec.exml.options.frameworks.DescriptorUrls;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

/**
 * Returns the remote document types for the framework context set on the current thread.
 */
public class RemoteFrameworksDocumentTypes {
  private static final Logger logger = LoggerFactory.getLogger(RemoteFrameworksDocumentTypes.class.getName());

  /**
   * Retrieves the document types for the frameworks that have been loaded previously. If a model
   * is provided in the context, the remote document types known by its document type provider are returned.
   * Otherwise, the
   * {@link RemoteFrameworksLocationProvider#getRemoteFrameworksLocation} is
   * checked and the document types are loaded from that location (if present).
   *
   * @return the remote framework document types.
   */
  public static List<RemoteDocumentTypePO> getDocumentTypes() {
    RemoteFrameworksContext context = RemoteFrameworksThreadContext.getThreadContext();
    // With no context set through RemoteFrameworksThreadContext, no remote types are returned.
    if (context == null) {
      return Collections.emptyList();
    }

    // A model takes priority: its loaded remote types are returned and the location provider is
    // never asked.
    if (context.model != null) {
      return context.model.getDocTypeProvider().getDocumentTypeSupport().getRemoteDocumentTypes();
    }

    // Only the internal webapp workspace supplies a location provider; any other workspace gets an
    // empty list.
    if (PluginWorkspaceProvider.getPluginWorkspace() instanceof InternalWebappPluginWorkspace internalWorkspace) {
      RemoteFrameworksLocationProvider remoteFrameworksProvider = internalWorkspace.getRemoteFrameworksProvider();
      if (remoteFrameworksProvider != null) {
        URL frameworksDirectory = remoteFrameworksProvider.getRemoteFrameworksLocation(context.frameworkName, context.url);
        if (frameworksDirectory != null
            && isDirectoryLocation(frameworksDirectory)) {
          // Any failure, including a descriptor that fails validation, is logged and becomes an
          // empty list, so callers never see the exception.
          try {
            return RemoteFrameworksLoader.loadDocumentTypes(frameworksDirectory);
          } catch (Exception e) {
            logger.warn(e, e);
          }
        }
      }
    }
    return Collections.emptyList();
  }

  /**
   * Verify if the URL location is a directory. A directory URL will always end with '/'.
   *
   * @param frameworksDirectory The remote frameworks location.
   *
   * @return {@code true} - directory, {@code false} otherwise
   */
  private static boolean isDirectoryLocation(URL frameworksDirectory) {
    // A URL that does not end with '/' is logged with its user info cleared and then skipped.
    if (!DescriptorUrls.isDirectoryUrl(frameworksDirectory)) {
      logger.warn("The remote frameworks location is invalid because it doesn't point to an directory (ends with '/'): {}",
          URLUtil.clearUserInfo(frameworksDirectory));
      return false;
    }

    return true;
  }
}
