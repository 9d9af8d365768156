/*
 * Opens the workspace file behind a URL in a workbench editor. The URL is first resolved to an
 * IFile through WorkspaceFileLocator, and the editor id is chosen from the caller or the registry.
 * The file is then wrapped in the private FileInput, whose equality by file lets the workbench
 * recognize an input it already has open.
 */
package com.valtevik.editor.util;

import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;

import com.valtevik.editor.workspace.WorkspaceFileLocator;

/**
 * Opens URLs in workbench editors.
 */
public class URLUtil2 {

  /**
   * Private constructor.
   */
  private URLUtil2() {
  }

  /**
   * Opens a URL in an editor.
   *
   * @param url The URL (of a workspace file).
   * @param editorId The editor id, <code>null</code> for the default editor of the file.
   * @return The editor, <code>null</code> when the URL has no editor input.
   * @throws PartInitException When the editor cannot be opened.
   */
  public static IEditorPart openInEditor(URL url, String editorId) throws PartInitException {
    IFile file;
    try {
      // A URL that is not a valid URI is treated like one outside the workspace, so both cases
      // return null rather than throw.
      file = WorkspaceFileLocator.findFile(url);
    } catch (java.net.MalformedURLException e) {
      file = null;
    }
    if (file == null) {
      return null;
    }
    // Needs an active workbench window, so it must run on the UI thread while a window exists.
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    String id = editorId;
    if (id == null) {
      IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
      // When the registry has no default editor for the file name, the platform text editor id is
      // used.
      id = desc != null ? desc.getId() : "org.eclipse.ui.DefaultTextEditor";
    }
    return page.openEditor(new FileInput(file), id);
  }

  /**
   * The editor input of a workspace file.
   */
  private static class FileInput implements IPathEditorInput {
    /** The file. */
    private final IFile file;

    FileInput(IFile file) {
      this.file = file;
    }

    @Override
    public IPath getPath() {
      return file.getLocation();
    }

    @Override
    public boolean exists() {
      return file.exists();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
      // No image of its own and no persistable element, so the workbench does not save this input
      // between sessions.
      return null;
    }

    @Override
    public String getName() {
      return file.getName();
    }

    @Override
    public IPersistableElement getPersistable() {
      return null;
    }

    @Override
    public String getToolTipText() {
      return file.getFullPath().toString();
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
      // Adapts only to types the wrapped file is an instance of, such as IFile or IResource, and
      // returns null otherwise.
      return adapter.isInstance(file) ? adapter.cast(file) : null;
    }

    @Override
    public boolean equals(Object o) {
      // Two inputs are equal when they wrap the same file, so opening the same file again can
      // reuse its editor; hashCode follows the same rule.
      return o instanceof FileInput && ((FileInput) o).file.equals(file);
    }

    @Override
    public int hashCode() {
      return file.hashCode();
    }
  }
}
