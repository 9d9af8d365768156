/*
 * Collects all written bytes in memory and only on close writes them to a workspace file through
 * the resource API, updating an existing file or creating a new one. Nothing reaches the file
 * before close.
 */
package com.valtevik.editor.workspace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Writes a workspace file through the workspace API (so that the workspace sees the change): the
 * bytes are collected and set as the file content on close.
 */
public class WorkspaceFileOutputStream extends ByteArrayOutputStream {

  /**
   * The file.
   */
  private final IFile file;

  /**
   * <code>true</code> once written.
   */
  private boolean closed;

  /**
   * Constructor.
   *
   * @param file The file.
   */
  public WorkspaceFileOutputStream(IFile file) {
    this.file = file;
  }

  @Override
  public void close() throws IOException {
    // A second close does nothing. The flag is set before writing, so a close that failed is not
    // retried.
    if (closed) {
      return;
    }
    closed = true;
    try {
      ByteArrayInputStream in = new ByteArrayInputStream(toByteArray());
      if (file.exists()) {
        // Force is true and local history is kept, so the content is replaced even if the file is
        // out of sync with the disk.
        file.setContents(in, true, true, null);
      } else {
        file.create(in, true, null);
      }
    } catch (CoreException e) {
      // The workspace error is rethrown as an IOException, with the original exception as its
      // cause, so stream callers can handle it.
      throw new IOException(e.getMessage(), e);
    }
  }
}
