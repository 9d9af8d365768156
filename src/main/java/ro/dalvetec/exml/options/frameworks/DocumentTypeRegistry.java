package ro.dalvetec.exml.options.frameworks;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.SortedList;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.messages.MessageLog;

/**
 * Sub registry for the document types loaded from a specific source.
 */
public class DocumentTypeRegistry {

  private static final Logger logger = LoggerFactory.getLogger(DocumentTypeRegistry.class.getName());

  private final FrameworkCompiler resolver = new FrameworkCompiler(FrameworkCompiler.CompileMode.DYNAMIC);

  /**
   * Keyed by descriptor URL, in load order. Reloading the same URL replaces the descriptor but
   * keeps its original position.
   */
  private final Map<URL, FrameworkDescriptor> documentTypes = new LinkedHashMap<>();

  /**
   * An empty list means "not compiled". If a compile yields no types, the list stays empty, and
   * the compile is repeated on every call.
   */
  private List<DocumentTypePO> cachedTypes = Collections.emptyList();

  /**
   * Loads document types from a directory or file.
   *
   * @param directory Directory to load framework descriptors from.
   * @param failedUrls Urls failed to load descriptors from.
   */
  protected final void loadFrom(File directory, Collection<URL> failedUrls) {
    LinkedList<FrameworkDescriptor> descriptors = new LinkedList<>();
    List<FrameworkIssue> issues = new ArrayList<>();

    try {
      FrameworkDescriptorLoader.collectFolderDescriptors(URLUtil.correct(directory), descriptors, issues);
    } catch (MalformedURLException e1) {
      // A malformed directory URL is only logged. The cache is still cleared below.
      logger.error(e1, e1);
    }
    for (FrameworkDescriptor descr : descriptors) {
      documentTypes.put(descr.getUrl(), descr);
    }
    reportFailures(issues, failedUrls);
    // Clearing the cache forces the next getDocumentTypes call to compile again with the new
    // descriptors.
    clearCache();
  }

  private static void reportFailures(List<FrameworkIssue> issues, Collection<URL> failedUrls) {
    for (FrameworkIssue issue : issues) {
      // Issues without a URL are ignored. A URL is marked failed even when no message exists to
      // log.
      if (issue.getUrl() != null) {
        final URL issueUrl = issue.getUrl();
        failedUrls.add(issueUrl);
        if (issue.getInfo() != null) {
          MessageLog.logMessage(
              "Failed to load: " + URLUtil.getDescription(issueUrl) + ". " + issue.getInfo().getMessage());
        }
      }
    }
  }

  /**
   * Get the list of loaded document types from this registry.
   *
   * @param cachedTypes Reference cached document types from the whole repository.
   * @param fileFilter Filter for considering framework files.
   * @param failedUrls Output list of URLs failed to load from.
   *
   * @return A list of document types.
   */
  public List<DocumentTypePO> getDocumentTypes(
      List cachedTypes, Predicate<URL> fileFilter, Collection<URL> failedUrls) {

    // The cachedTypes parameter shadows the field. The reference types are sorted by priority
    // before compiling and are used only when a compile happens.
    if (this.cachedTypes.isEmpty() && !documentTypes.isEmpty()) {
      final List<DocumentTypePO> referenceTypes = new SortedList<>(DocumentTypeRepository.priorityComparator);
      referenceTypes.addAll(cachedTypes);

      FrameworkLoadResult loadResult = resolver.compileFrameworks(
          referenceTypes.toArray(new DocumentTypePO[0]), new LinkedList<>(documentTypes.values()), fileFilter);

      reportFailures(loadResult.getIssues(), failedUrls);
      this.cachedTypes = new ArrayList<>(loadResult.getDocumentTypes());
    }

    // Returns a copy so callers cannot change the cache.
    return new ArrayList<>(this.cachedTypes);
  }

  /**
   * Check if a descriptor was loaded from the given URL.
   *
   * @param url The URL to query if loaded or not.
   * @return <code>true</code> if a descriptor from the URL is loaded.
   */
  public boolean isLoaded(URL url) {
    // Exact URL key match. URL.equals compares hosts by resolved address, which can involve a
    // network lookup.
    return documentTypes.containsKey(url);
  }

  /**
   * Clears loaded document types.
   */
  public void clearAll() {
    documentTypes.clear();
    cachedTypes.clear();
  }

  /**
   * Clears compiled and cached document types.
   */
  public void clearCache() {
    cachedTypes.clear();
  }

}
