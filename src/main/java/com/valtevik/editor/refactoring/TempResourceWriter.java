package com.valtevik.editor.refactoring;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtevik.editor.workspace.WorkspaceFileLocator;
import com.valtevik.editor.workspace.WorkspaceFileOutputStream;
import com.valtevik.resource.EmptyXmlResource;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.resources.ResourceInfo;
import ro.dalvetec.exml.xmlrefactory.engine.io.TempFileResourceManager;

/**
 * Temporary resource writer.
 *
 */
public class TempResourceWriter extends TempFileResourceManager {
  
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(TempResourceWriter.class.getName());

  /**
   * Copies the content of the temporary file to the resource location and
   * deletes the temporary file.
   */
  @Override
  protected void commitTempFile(String systemID) throws IOException {
    // Each system ID must have a temporary file registered in tempFiles before commit; otherwise
    // the commit fails with an IOException.
    File src = tempFiles.get(systemID);
    if (src == null) {
      throw new IOException("There is no temporary file for the given systemID: " + systemID);
    }
    URL url = null;
    try {
      url = new URI(systemID).toURL();
    } catch (URISyntaxException e) {
      IOException ioException = new IOException(e.getMessage());
      ioException.initCause(e);
      throw ioException;
    } catch (Throwable e) {
      IOException ioException = new IOException(e.getMessage());
      ioException.initCause(e);
      throw ioException;
    }
    
    try(OutputStream os = createOutputStream(url)) {
      if (os != null) {
        FileSystemUtil.copyInputStreamToOutputStream(new FileInputStream(src), os, true);
      } 
    } finally {
      // The temporary file is deleted whether the copy succeeds, throws, or is skipped because no
      // stream was obtained.
      src.delete();
    }
  }
  
  /**
   * Creates the output stream for the given URL
   * 
   * @param url URL to write to the output stream.
   *
   * @return Output stream for the given URL
   *
   * @throws IOException In case of errors.
   */
  private static OutputStream createOutputStream(URL url) throws IOException {
    OutputStream os = null;
    if (url != null) {
      IFile ifile = null;
      try {
        // Files inside the workspace are written through the workspace API. Other URLs fall back
        // to URLUtil.
        ifile = WorkspaceFileLocator.findFile(url);
      } catch (MalformedURLException e) {
        // Not a resources inside workspace.
      } catch (Throwable e) {
        logger.warn("This should happen only in tests when the WSpace is closed", e);
      }
      if (ifile != null) {
        os = new WorkspaceFileOutputStream(ifile);
      } else {
        os = URLUtil.openOutputStream(url);
      }
    }
    
    return os;
  }

  @Override
  protected ResourceInfo createResource(String systemID) {
    // A resource created here reads as empty content.
    return new EmptyXmlResource(systemID, "text/xml") {
      
      @Override
      public Reader getReader() throws IOException {
        return new StringReader("");
      }
    };
  }
}
