package ro.dalvetec.contentcompletion.xml.defaults;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.GrammarLoader;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;
import ro.dalvetec.contentcompletion.xml.GrammarLoaderImpl;
import ro.dalvetec.contentcompletion.xml.dtd.DtdGrammarSource;
import ro.dalvetec.contentcompletion.xml.relaxng.RelaxNGSchemaReader;
import ro.dalvetec.contentcompletion.xml.relaxng.RelaxNgCompactGrammarSource;
import ro.dalvetec.contentcompletion.xml.schema.XmlSchemaCompletion;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Immutable result of inspecting a grammar for attributes that declare default values.
 */
@API(type = APIType.INTERNAL, src = SourceType.PRIVATE)
public final class GrammarDefaultAttributes {

  /**
   * The type of a supported grammar source.
   */
  @API(type = APIType.INTERNAL, src = SourceType.PRIVATE)
  public enum GrammarType {
    /** Document Type Definition. */
    DTD,
    /** W3C XML Schema. */
    XML_SCHEMA,
    /** RELAX NG (XML syntax). */
    RELAX_NG,
    /** RELAX NG (compact syntax). */
    RELAX_NG_COMPACT
  }

  /** Known namespace URIs mapped to the preferred prefix. */
  private static final Map<String, String> namespacePrefixes =
      Map.of(
          "http://dita.oasis-open.org/architecture/2005/", "ditaarch",
          "http://www.w3.org/XML/1998/namespace", "xml",
          "http://www.w3.org/1999/xlink", "xlink",
          "http://www.w3.org/1998/Math/MathML", "m",
          "http://www.w3.org/2000/svg", "svg");

  /** Map: element name (qualified if it belongs to a namespace) -> map: attribute name (qualified) -> default value. */
  private final Map<String, Map<String, String>> defaultsByElement;
  /** Loading errors reported by the grammar loader, or {@code null}. */
  private final String loadingErrors;
  /** True if the loaded grammar (DITA grammar) contains elements characteristic for a DITA document type. */
  private final boolean ditaDocumentType;

  /**
   * The DITA flag is computed once from the same map when the object is built, so it always
   * matches what getDefaultsByElement returns.
   */
  private GrammarDefaultAttributes(Map<String, Map<String, String>> theDefaultsByElement, String theLoadingErrors) {
    defaultsByElement = Collections.unmodifiableMap(theDefaultsByElement);
    loadingErrors = theLoadingErrors;
    ditaDocumentType = containsDitaTopic(theDefaultsByElement);
  }

  /**
   * @param grammarType The source grammar type.
   * @param grammarURL  The URL of the grammar document to read.
   * @return The default attribute values mapped by element names and attribute names.
   */
  public static GrammarDefaultAttributes read(GrammarType grammarType, URL grammarURL) {
    GrammarLoader grammarLoader =
        new GrammarLoaderImpl(createGrammarSource(grammarType), true);
    // grammarURL must not be null, because its string form is passed as the system ID.
    grammarLoader.loadGrammars(new URL[] {grammarURL}, null, grammarURL.toString(), null);
    // DTD names are kept as declared, prefix included, because a DTD carries no namespace. Names
    // from the other grammar types are rewritten by qualifiedName.
    boolean isDTD = grammarType == GrammarType.DTD;
    // TreeMap keeps element names, and the attribute names inside each entry, sorted, so the
    // result iterates in a fixed order.
    Map<String, Map<String, String>> defaultAttrValuesByElem = new TreeMap<>();
    for (CIElement element : grammarLoader.getElements()) {
      List<CIAttribute> atts = element.getAttributesWithDefaultValues();
      // An element that reports null gets no entry at all, not an empty map.
      if (atts == null) {
        continue;
      }
      String elemApiName = !isDTD ? qualifiedName(element.getNamespace(), element.getName()) : element.getName();
      for (CIAttribute att : atts) {
        String attApiName = !isDTD ? qualifiedName(att.getNamespace(), att.getName()) : att.getName();
        // When several declarations map to the same element and attribute names, the first default
        // seen is the one kept.
        defaultAttrValuesByElem
            .computeIfAbsent(elemApiName, en -> new TreeMap<>())
            .putIfAbsent(attApiName, att.getDefaultValue());
      }
    }
    return new GrammarDefaultAttributes(defaultAttrValuesByElem, grammarLoader.getLoadingErrors());
  }

  /**
   * Resolves a namespace URI or a grammar public ID to an URL the may be used to load the underlying
   * grammars.
   *
   * <p>This may return {@code null} in case nothing was resolved, or if the resolved location is the
   * same as the system ID.
   *
   * @param publicId The event' public id.
   * @param systemId The event's system id.
   * @return The URL.
   * @throws IOException In case of an error in resolving the URL.
   */
  public static URL resolve(String publicId, String systemId) throws IOException {
    // Two steps, in this order. First the catalog entity resolver is tried with both IDs. Only if
    // that yields nothing and a system ID exists is the catalog URI resolver tried, with the
    // system ID alone.
    String resolved = null;
    try {
      InputSource inputSource = CatalogResolverFactory.getEntityResolver().resolveEntity(publicId, systemId);
      if (inputSource != null) {
        resolved = inputSource.getSystemId();
      }
      if (resolved == null && systemId != null) {
        Source src = CatalogResolverFactory.getURIResolver().resolve(systemId, null);
        if (src != null) {
          resolved = src.getSystemId();
        }
      }
    } catch (TransformerException e) {
      // Resolver failures surface as IOException, the only checked exception this method declares.
      throw new IOException(e.getMessage(), e);
    }

    // At this point 'resolved' will be the result of resolving the systemId using the XML catalog
    URL resolvedURL = null;
    // Three cases all give null: no match, a result equal to the system ID, and a result that is
    // not a valid URL.
    if (resolved != null && !resolved.equals(systemId)) {
      try {
        resolvedURL = new URL(resolved);
      } catch (MalformedURLException e) {
        // ignore
      }
    }

    return resolvedURL;
  }

  /**
   * @return The default attribute values mapped by element names and attribute names.
   */
  public Map<String, Map<String, String>> getDefaultsByElement() {
    return defaultsByElement;
  }

  /**
   * @return Loading errors reported by the grammar loader, or {@code null}.
   */
  public String getLoadingErrors() {
    return loadingErrors;
  }

  /**
   * @return True if the loaded grammar (DITA grammar) contains elements characteristic for a DITA document type.
   */
  public boolean isDITADocumentType() {
    return ditaDocumentType;
  }

  /**
   * @param defaultsByElement Map: element name -> map: attribute name -> default value.
   * @return True if the loaded grammar (DITA grammar) contains elements characteristic for a DITA document type.
   */
  private static boolean containsDitaTopic(Map<String, Map<String, String>> defaultsByElement) {
    for (Map<String, String> attValues : defaultsByElement.values()) {
      String classValue = attValues.get("class");
      // The spaces on both sides make this a whole-token match inside the class value. For
      // example, "- topic/topic " matches, while "- topic/topicref " does not.
      if (classValue != null && (classValue.contains(" topic/topic ") || classValue.contains(" map/map "))) {
        return true;
      }
    }
    return false;
  }

  private static CompletionHandler createGrammarSource(GrammarType grammarType) {
    switch (grammarType) {
      case DTD: return new DtdGrammarSource();
      case XML_SCHEMA: return new XmlSchemaCompletion();
      case RELAX_NG: return new RelaxNGSchemaReader();
      case RELAX_NG_COMPACT: return new RelaxNgCompactGrammarSource();
      // This is reached only by a GrammarType constant that has no case here. A null type fails
      // earlier, in the switch itself.
      default: throw new IllegalArgumentException("Unknown grammar type: " + grammarType);
    }
  }

  /**
   * Any prefix in the name is dropped first. The local name then gets the preferred prefix from
   * namespacePrefixes, or the form {namespace}local when the namespace is not listed. For example,
   * the xlink namespace with "xl:href" gives "xlink:href", and "urn:x" with "a" gives "{urn:x}a".
   * A null or empty namespace returns the name unchanged.
   */
  private static String qualifiedName(String namespace, String name) {
    if (namespace == null || namespace.isEmpty()) {
      return name;
    }
    // For an unprefixed name indexOf returns -1, so substring(0) keeps the whole name.
    int colonIdx = name.indexOf(':');
    String localName = name.substring(colonIdx + 1);
    String prefix = namespacePrefixes.get(namespace);
    return prefix != null ? prefix + ':' + localName : "{" + namespace + '}' + localName;
  }
}
