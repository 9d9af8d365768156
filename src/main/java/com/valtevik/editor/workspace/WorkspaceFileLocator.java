/*
 * Maps a URL to the workspace file at that file system location, preferring a file that exists
 * among the several that can share one location.
 */
package com.valtevik.editor.workspace;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Finds the workspace file of a URL.
 */
public class WorkspaceFileLocator {

  /**
   * Private constructor.
   */
  private WorkspaceFileLocator() {
  }

  /**
   * @param url A URL.
   * @return The workspace file at the URL, <code>null</code> when it is outside the workspace.
   * @throws MalformedURLException When the URL is not a valid URI.
   */
  public static IFile findFile(URL url) throws MalformedURLException {
    IFile[] files;
    try {
      // A single location can match several workspace files, for example through linked resources,
      // so an array comes back.
      files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(url.toURI());
    } catch (URISyntaxException e) {
      // A URL that cannot be turned into a URI is reported as malformed, with the parser's
      // message.
      throw new MalformedURLException(e.getMessage());
    }
    for (IFile f : files) {
      if (f.exists()) {
        return f;
      }
    }
    // With no existing match the first, not yet existing, file is returned so it can still be
    // created; null only when the location is outside the workspace.
    return files.length > 0 ? files[0] : null;
  }
}
