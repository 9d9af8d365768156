/*
 * Turns the stored classpath entries of a document type into URLs. Each entry first has its editor
 * variables expanded, either by a given EditorVariables2 or, without one, only for environment and
 * system variables. It is then parsed, and entries that do not parse are logged and dropped.
 */
package ro.dalvetec.exml.editor.persistance;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.util.editorvars.EditorVariables2;
import ro.dalvetec.util.editorvars.EditorVariablesBase;

/**
 * The classpath of a document type: the entries (URLs that may hold editor variables) from which
 * its extensions are loaded.
 */
public class DocumentTypeClasspath extends ClasspathPO {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(DocumentTypeClasspath.class.getName());

  /**
   * Constructor.
   */
  public DocumentTypeClasspath() {
    super();
  }

  /**
   * Constructor.
   *
   * @param entries The classpath entries.
   */
  public DocumentTypeClasspath(String[] entries) {
    super(entries);
  }

  /**
   * The entries as URLs, with the environment and system variables expanded. Entries that do not
   * give a URL are left out.
   *
   * @return The URLs.
   */
  public URL[] getUrls() {
    // Passing null selects the expansion of environment and system variables only.
    return getURLs(null);
  }

  /**
   * The entries as URLs.
   *
   * @param resolver Expands the editor variables of the entries. If <code>null</code>, only the
   * environment and system variables are expanded.
   *
   * @return The URLs, never <code>null</code>.
   */
  public URL[] getURLs(EditorVariables2 resolver) {
    List<URL> urls = new ArrayList<URL>();
    String[] entries = getEntries();
    // With no entries the result is an empty array, not null.
    if (entries != null) {
      for (String entry : entries) {
        // Expansion comes first, because the raw entry may not be a valid URL until its variables
        // are replaced.
        String expanded = resolver != null ? resolver.expand(entry) : EditorVariablesBase.expandEnvAndSystem(entry);
        try {
          urls.add(new URL(expanded));
        } catch (MalformedURLException e) {
          // A bad entry is skipped, not fatal, and the rest keep their order: three entries with
          // the second malformed give two URLs.
          logger.warn("Invalid classpath entry: " + expanded);
        }
      }
    }
    return urls.toArray(new URL[0]);
  }
}
