/*
 * Collects the XML catalog locations from the user options and from the enabled document types
 * into one string separated by ";". That is the separator CatalogResolverFactory splits the
 * "xml.catalog.files" property on.
 */
package ro.dalvetec.xml.catalogresolver;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.dalvetec.exml.editor.DocumentTypeRepository;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.options.OptionsMap;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Lists the XML catalogs in use, for passing them to outside processors.
 */
public final class CatalogsUtil {

  /**
   * The options key of the user catalogs.
   */
  public static final String CATALOGS_KEY = "catalogs";

  /**
   * The class has only static methods and is never instantiated.
   */
  private CatalogsUtil() {
  }

  /**
   * @param options The options holding the user catalogs.
   * @param userCatalogsOnly <code>true</code> to leave out the catalogs of the frameworks.
   * @param expand <code>true</code> to expand the editor variables of the locations.
   * @return The catalog locations, separated by ";": the user catalogs, then those of the
   *         enabled frameworks; each location once.
   */
  public static String getCatalogs(OptionsMap options, boolean userCatalogsOnly, boolean expand) {
    // A LinkedHashSet keeps the user catalogs ahead of the document type ones and keeps each
    // location once. Duplicates are compared after trimming and any expansion.
    Set<String> catalogs = new LinkedHashSet<>();
    add(catalogs, options.getStringArrayProperty(CATALOGS_KEY), expand);
    if (!userCatalogsOnly) {
      DocumentTypePO[] types = DocumentTypeRepository.getInstance().getDocumentEnabledTypeDescriptors();
      // When the repository returns null, only the user catalogs are listed.
      if (types != null) {
        for (DocumentTypePO type : types) {
          add(catalogs, type.getXmlCatalogs(), expand);
        }
      }
    }
    // With no locations, the result is the empty string.
    return String.join(";", catalogs);
  }

  private static void add(Set<String> catalogs, String[] locations, boolean expand) {
    if (locations != null) {
      for (String location : locations) {
        // Null or blank entries are skipped, and locations are trimmed before they are stored or
        // expanded.
        if (location != null && !location.trim().isEmpty()) {
          catalogs.add(expand ? EditorVariables.expandEditorVariables(location.trim(), null) : location.trim());
        }
      }
    }
  }
}
