package ro.dalvetec.exml.validate.scanners.sch;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.io.TemporaryFilesFactory;
import ro.dalvetec.security.AccessControlException;
import ro.dalvetec.security.PermissionFlags;
import ro.dalvetec.security.Sandbox;

/**
 * A cache of schema skeleton files. Evicted files are deleted, and the cache is
 * cleared at shutdown.
 */
@ThreadSafe
public class SchemaSkeletonCache {

  /** Limits the number of entries we store. */
  private static final int MAX_CACHE_SIZE = 10000;
  private static final Logger LOG = LoggerFactory.getLogger(SchemaSkeletonCache.class.getName());
  private final Cache<String, File> cache;

  /**
   * Creates a new schema skeleton cache and registers a shutdown hook that
   * clears it.
   */
  public SchemaSkeletonCache() {
    // The removal listener deletes the file whenever an entry leaves the cache: eviction beyond
    // MAX_CACHE_SIZE, invalidation, or replacement by a put for the same key.
    cache = CacheBuilder.newBuilder()
        .maximumSize(MAX_CACHE_SIZE)
        .removalListener(notification -> deleteFileQuietly((File) notification.getValue())).build();
    // If the shutdown hook cannot be registered, the error is logged. The cache still works, but
    // its files are not deleted at shutdown.
    try {
      Sandbox.runWithPerms(PermissionFlags.ALL, new PrivilegedExceptionAction<Object>() {

        @Override
        public Object run() throws Exception {
          Runtime.getRuntime().addShutdownHook(new Thread(SchemaSkeletonCache.this::clearCache));
          return null;
        }
      });
    } catch (PrivilegedActionException | AccessControlException ex) {
      LOG.error(ex.getMessage(), ex);
    }
  }

  @VisibleForTesting
  void clearCache() {
    cache.invalidateAll();
  }

  private void deleteFile(File file) throws PrivilegedActionException {
    Sandbox.runWithPerms(1025L, (PrivilegedExceptionAction<Object>) () -> {
      // Files.delete throws for a missing file, hence the check; a file that is already gone is
      // not an error.
      if (file.exists()) {
        Files.delete(file.toPath());
      }
      return null;
    });
  }

  /**
   * Used by the removal listener, so a failed delete is only logged and never reaches the cache
   * operation that triggered it.
   */
  private void deleteFileQuietly(File file) {
    try {
      deleteFile(file);
    } catch (PrivilegedActionException | AccessControlException ex) {
      LOG.warn("Could not delete file {}", file, ex);
    }
  }

  private File getCacheFile(String url) {
    File dir = new File(TemporaryFilesFactory.getOxygenTempDirectory(), "sqfCache");
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        // Unchecked and thrown before createSkeletonFile's try block, so it is not turned into an
        // IOException.
        throw new IllegalStateException("Temporary directory does not exist: " + dir);
      }
    }
    // The name is the URL's extracted file name, then its String hash code, then ".xsl", so the
    // same URL always maps to the same path.
    return new File(dir, URLUtil.extractFileName(url) + url.hashCode() + ".xsl");
  }

  /**
   * Prepares the file that holds the skeleton of the given schema: any previous
   * file is deleted and the file is stored in the cache.
   * 
   * @param schemaUrl the Schematron file URL.
   * @return the file where the skeleton is to be written
   * @throws IOException if the previous file could not be deleted.
   * 
   */
  public File createSkeletonFile(final String schemaUrl) throws IOException {
    File skeletonFile = getCacheFile(schemaUrl);
    try {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Create temp file for Schema: " + URLUtil.filterPasswords(schemaUrl));
        File tempFile = cache.getIfPresent(schemaUrl);
        LOG.debug("Old Skeleton temp: " + URLUtil.filterPasswords(String.valueOf(tempFile)));
      }
      // Remove the previous skeleton file, if any.
      deleteFile(skeletonFile);
    } catch (PrivilegedActionException ex) {
      if (ex.getException() instanceof IOException) {
        throw (IOException) ex.getException();
      }
      throw new IOException(ex.getMessage(), ex.getException());
    } catch (AccessControlException ex) {
      throw new IOException(ex);
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("New skeleton file: " + URLUtil.filterPasswords(String.valueOf(skeletonFile)));
    }
    // The put must come after the delete and before the caller writes the file. Replacing an entry
    // for the same URL fires the removal listener, which deletes the file at this same path.
    cache.put(schemaUrl, skeletonFile);
    return skeletonFile;
  }
}
