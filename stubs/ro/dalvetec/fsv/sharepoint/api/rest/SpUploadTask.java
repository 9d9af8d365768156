/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * uploads a new file to a SharePoint folder. No server is reachable, so it reports that
 * through the error handler and leaves the result empty.
 */
package ro.dalvetec.fsv.sharepoint.api.rest;

import java.io.IOException;

import ro.dalvetec.fsv.sharepoint.api.callback.ErrorHandler;
import ro.dalvetec.fsv.sharepoint.api.callback.ResultHolder;

/**
 * Uploads a new file to a folder of a drive.
 */
public class SpUploadTask implements Runnable {
  private final String driveId;
  private final String parentId;
  private final String relativePath;
  private final ErrorHandler errorHandler;

  /**
   * @param driveId The drive.
   * @param parentId The folder.
   * @param relativePath The path of the file in the folder.
   * @param content The content of the file.
   * @param result Receives the new item.
   * @param errorHandler Told of the failure.
   */
  public SpUploadTask(String driveId, String parentId, String relativePath, byte[] content,
      ResultHolder<SpDriveItem> result, ErrorHandler errorHandler) {
    this.driveId = driveId;
    this.parentId = parentId;
    this.relativePath = relativePath;
    this.errorHandler = errorHandler;
  }

  @Override
  public void run() {
    errorHandler.handleError(new IOException("No SharePoint server is reachable to upload " + relativePath
        + " to " + driveId + "/" + parentId));
  }
}
