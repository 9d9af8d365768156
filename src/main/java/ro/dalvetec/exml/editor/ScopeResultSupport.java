/*
 * Builds a two-stage lambda. The outer stage fixes the scope, its name, the editor manager and
 * whether unsaved content counts. The inner stage takes a scope type, an XML-only flag, a file
 * name filter and a listener. It collects URLs from the opened editors, from a walk of the current
 * project's folder, or from the scope name alone. Each URL that passes the filters becomes a
 * ResourceInfo whose content is read only when getReader is called.
 */
package ro.dalvetec.exml.editor;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingStateManager;
import ro.dalvetec.exml.resources.ResourceInfo;
import ro.dalvetec.exml.resources.ScopeType;

/**
 * Creates the scope results of the standalone application: the resources of a scope are the
 * current file, the files opened in editors, or the files in the folder of the current project.
 */
public final class ScopeResultSupport {

  /**
   * Not instantiated.
   */
  private ScopeResultSupport() {
  }

  /**
   * @return A new scope result.
   */
  public static ScopeResult createScopeResult() {
    return (scope, scopeName, editorManager, includeNotSaved) -> (scopeType, onlyXmlFiles, filterPattern, listener) -> {
      // A LinkedHashSet keeps URLs in the order they were found and drops duplicates, such as the
      // same location seen twice.
      Set<String> urls = new LinkedHashSet<String>();
      // A null scope type falls back to the scope's own type.
      ScopeType type = scopeType != null ? scopeType : scope.getScopeType();
      if (type == ScopeType.OPENED_FILES && editorManager != null) {
        EditorHandle[] editors = editorManager.getAllIEditors();
        if (editors != null) {
          for (EditorHandle editor : editors) {
            if (editor.getEditorLocation() != null) {
              urls.add(editor.getEditorLocation().toExternalForm());
            }
          }
        }
      } else if (type == ScopeType.PROJECT || type == ScopeType.PROJECT_SELECTION) {
        URL project = ProjectEditingStateManager.getInstance().getProjectURL();
        File projectFile = project != null ? URLUtil.getCanonicalFileFromFileUrl(project) : null;
        // A project URL naming a file uses the file's parent folder, while one naming a directory
        // is walked as it is.
        File folder = projectFile != null ? (projectFile.isDirectory() ? projectFile : projectFile.getParentFile()) : null;
        if (folder != null) {
          if (listener != null) {
            listener.progress(folder.getPath());
          }
          // Files.walk also descends into subfolders, and try-with-resources closes the stream. If
          // an error occurs partway, the URLs added before it are kept.
          try (Stream<Path> files = Files.walk(folder.toPath())) {
            files.filter(Files::isRegularFile).forEach(p -> urls.add(p.toUri().toString()));
          } catch (IOException | UncheckedIOException e) {
            // The files found so far are kept.
          }
        }
      } else if (scopeName != null) {
        // For any other scope type, the scope name itself is the only URL.
        urls.add(scopeName);
      }
      List<ResourceInfo> resources = new ArrayList<ResourceInfo>();
      List<PathMatcher> matchers = matchers(filterPattern);
      for (String url : urls) {
        String name = URLUtil.extractFileName(url);
        String contentType = EditorFileTypes.getContentType(name);
        // When onlyXmlFiles is 1, a file whose content type is unknown or lacks "xml" is skipped,
        // and any other value keeps every file.
        if (onlyXmlFiles == 1 && (contentType == null || !contentType.contains("xml"))) {
          continue;
        }
        // Patterns are matched against the file name only, so "*.xml" matches "a.xml" wherever
        // that file sits. With no patterns, every file passes.
        if (!matchers.isEmpty() && matchers.stream().noneMatch(m -> m.matches(Path.of(name)))) {
          continue;
        }
        resources.add(new ResourceInfo() {
          @Override
          public String getSystemID() {
            return url;
          }

          @Override
          public String getContentType() {
            return contentType;
          }

          @Override
          public Reader getReader() throws IOException {
            URL location = new URL(url);
            // With includeNotSaved set, a modified opened editor backed by a BaseEditor supplies
            // its unsaved text. Otherwise the URL's stream is decoded as UTF-8.
            EditorHandle editor = includeNotSaved && editorManager != null
                ? editorManager.findEditor(location.toExternalForm()) : null;
            if (editor != null && editor.isModified() && editor.getEditor(false) instanceof BaseEditor) {
              // The unsaved content of the opened editor.
              return ((BaseEditor) editor.getEditor(false)).createReader();
            }
            return new InputStreamReader(location.openStream(), StandardCharsets.UTF_8);
          }
        });
      }
      return resources.iterator();
    };
  }

  /**
   * @param filterPattern File name patterns separated by commas or semicolons, like
   * <code>*.xml, *.dita</code>; <code>null</code> or empty for all.
   *
   * @return The matchers of the patterns.
   */
  private static List<PathMatcher> matchers(String filterPattern) {
    List<PathMatcher> matchers = new ArrayList<PathMatcher>();
    if (filterPattern != null) {
      // Commas and semicolons both separate patterns, so "*.xml, ,*.dita" gives two globs because
      // the blank middle piece is skipped.
      for (String pattern : filterPattern.split("[,;]")) {
        if (!pattern.trim().isEmpty()) {
          matchers.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern.trim()));
        }
      }
    }
    return matchers;
  }
}
