/*
 * Builds the reference graph of module documents breadth-first from a root URL. Each document
 * reached is parsed once, cached by URL, and its references are wired to the cached target.
 * Subclasses supply the parser and the placeholder documents for targets that cannot or need not
 * be parsed, and decide how a parent, a reference and its target are linked. Each build resets the
 * URL map, which stays queryable through getDocument afterwards, so one builder holds one
 * hierarchy at a time.
 */
package ro.dalvetec.exml.modules.hierarchy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the hierarchy of module documents from a root: parses the root, then each referred
 * document once, and links every reference to its target.
 */
public abstract class ModuleBuilder {

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ModuleBuilder.class.getName());

  /**
   * The module type.
   */
  private final ModuleType type;

  /**
   * <code>true</code> to link the targets back to their referring documents.
   */
  private final boolean listDependentDocs;

  /**
   * The documents reached, by URL.
   */
  private final Map<String, ModuleDocument> documents = new LinkedHashMap<>();

  /**
   * @param type              The module type.
   * @param listDependentDocs <code>true</code> to list the dependent documents too, <code>false</code>
   *                          to populate only the dependencies.
   */
  protected ModuleBuilder(ModuleType type, boolean listDependentDocs) {
    this.type = type;
    this.listDependentDocs = listDependentDocs;
  }

  /**
   * @return The module type.
   */
  public ModuleType getType() {
    return type;
  }

  /**
   * Builds the hierarchy that starts at a document.
   *
   * @param url The URL of the root document.
   * @return The root document.
   * @throws IOException When the root cannot be parsed.
   */
  public ModuleDocument build(String url) throws IOException {
    documents.clear();
    // An IOException from the root propagates to the caller, unlike failures of the documents it
    // refers to.
    ModuleDocument root = createParser().parse(url);
    documents.put(url, root);
    List<ModuleDocument> pending = new ArrayList<>();
    pending.add(root);
    while (!pending.isEmpty()) {
      // Taking from the front of the list makes the walk breadth-first. A document is queued only
      // when it is first parsed, so cycles and shared targets are expanded once.
      ModuleDocument parent = pending.remove(0);
      for (ModuleReference2 reference : parent.getReferences()) {
        String targetUrl = reference.getUrl();
        ModuleDocument target = documents.get(targetUrl);
        boolean valid = true;
        if (target == null) {
          ModuleParser parser = createParser();
          // Targets the parser refuses, and targets whose parsing fails, both get a placeholder
          // from createDocument. Only a failed parse marks the link as not valid.
          if (parser.accept(targetUrl)) {
            try {
              target = parser.parse(targetUrl);
              pending.add(target);
            } catch (IOException e) {
              LOG.debug(e.getMessage(), e);
              valid = false;
              target = createDocument(targetUrl);
            }
          } else {
            target = createDocument(targetUrl);
          }
          // The placeholder is cached too, so a broken target is tried only once per build.
          documents.put(targetUrl, target);
        }
        // The reference is given the target's live reference list, not a copy, so its children are
        // whatever the target refers to, also for targets already met.
        reference.setChildren(target.getReferences());
        if (listDependentDocs) {
          linkReference(parent, reference, target, valid);
        }
        linkDocuments(parent, target);
      }
    }
    return root;
  }

  /**
   * @param url A URL.
   * @return The document reached at the URL by the last build, <code>null</code> if none.
   */
  public ModuleDocument getDocument(String url) {
    return documents.get(url);
  }

  /**
   * Links a reference to its target, for custom linking.
   *
   * @param parent    The referring document.
   * @param reference The reference.
   * @param target    The referred document.
   * @param valid     <code>true</code> if the target could be parsed.
   */
  protected abstract void linkReference(ModuleDocument parent, ModuleReference2 reference, ModuleDocument target,
      boolean valid);

  /**
   * Links two documents.
   *
   * @param parent The referring document.
   * @param target The referred document.
   */
  protected abstract void linkDocuments(ModuleDocument parent, ModuleDocument target);

  /**
   * @param url A URL.
   * @return A document with no references, for a target that is not parsed.
   */
  protected abstract ModuleDocument createDocument(String url);

  /**
   * @return A new parser for one document.
   */
  protected abstract ModuleParser createParser();
}
