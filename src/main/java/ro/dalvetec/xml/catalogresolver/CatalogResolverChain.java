package ro.dalvetec.xml.catalogresolver;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Ordered resolver chain for S1000D references.
 */
public class CatalogResolverChain {

  private static final Logger LOG = LoggerFactory.getLogger(CatalogResolverChain.class);

  private static final String BREX_BASE_PATH =
      "/s1000d-base/default-brex/";

  /**
   * Stands in for null resolvers so the chain never has to check for null; it returns an empty
   * candidate list.
   */
  private static final CandidateResolver EMPTY_RESOLVER =
      (dmc, baseUrl) -> List.of();

  /**
   * Candidate URLs collected from one resolver.
   */
  private static final class ResolvedUrls {
    /**
    * Best candidate found so far (used as the final result).
    */
    private URL primaryUrl;
    /**
     * First candidate with a matching base name, whatever its issue. It is used to build a URL
     * beside it when no exact match exists.
     */
    private URL secondaryUrl;
  }

  /** Primary resolver, consulted first. */
  private volatile CandidateResolver primaryResolver;

  /**
   * Fallback resolver, used only if the primary produced no valid result.
   */
  private volatile CandidateResolver secondaryResolver;

  /**
   * Initializes the chain with a single resolver.
   *
   * @param primaryResolver The primary resolver. Null is allowed,
   *                        replaced with an empty resolver.
   */
  public CatalogResolverChain(CandidateResolver primaryResolver) {
    this(primaryResolver, null);
  }

  /**
   * Initializes the chain with a primary resolver and a fallback.
   *
   * @param primaryResolver   The primary resolver. Null is allowed,
   *                          replaced with an empty resolver.
   * @param secondaryResolver The secondary resolver. Null is allowed,
   *                          replaced with an empty resolver.
   */
  public CatalogResolverChain(
      CandidateResolver primaryResolver,
      CandidateResolver secondaryResolver) {
    this.primaryResolver = primaryResolver != null
        ? primaryResolver : EMPTY_RESOLVER;
    this.secondaryResolver = secondaryResolver != null
        ? secondaryResolver : EMPTY_RESOLVER;
  }

  /**
   * Sets the primary resolver source.
   *
   * @param resolver The resolver. Null is replaced with an empty resolver.
   */
  public void setPrimaryResolver(CandidateResolver resolver) {
    this.primaryResolver = resolver != null ? resolver : EMPTY_RESOLVER;
  }

  /**
   * Sets the fallback resolver source.
   *
   * @param resolver The resolver. Null is replaced with an empty resolver.
   */
  public void setSecondaryResolver(CandidateResolver resolver) {
    this.secondaryResolver = resolver != null ? resolver : EMPTY_RESOLVER;
  }

  /**
   * Resolves the document URL for a reference.
   *
   * <p>The primary resolver is consulted first. If it can not resolve the
   * reference, the fallback resolver is used.</p>
   *
   * @param dmc   File name of the document referenced.
   * @param basePath Base path of the referencing document.
   *
   * @return Resolved document URL, or {@code null} if every resolver failed.
   */
  public URL resolve(String dmc, URL basePath) {
    URL resolvedCatalogUrl = null;
    if (dmc != null && !dmc.isEmpty()) {
      ResolvedUrls primary = resolveWith(primaryResolver, dmc, basePath);
      resolvedCatalogUrl = primary.primaryUrl;
      URL fallbackCandidate = primary.secondaryUrl;

      // The secondary resolver runs only when the primary found no exact match. The primary's
      // name-only fallback still wins over the secondary's.
      if (resolvedCatalogUrl == null) {
        ResolvedUrls secondary = resolveWith(secondaryResolver, dmc, basePath);
        resolvedCatalogUrl = secondary.primaryUrl;
        if (fallbackCandidate == null) {
          fallbackCandidate = secondary.secondaryUrl;
        }
      }
      // The built URL uses the fallback's folder and may name a file that does not exist.
      if (resolvedCatalogUrl == null && fallbackCandidate != null) {
        resolvedCatalogUrl = buildCandidateUrl(fallbackCandidate, dmc);
      }
    }
    return resolvedCatalogUrl;
  }

  /**
   * Resolves the BREX file for a document.
   *
   * <p>The document file name is used to identify the document issue.</p>
   *
   * @param dmc      File name of the document referenced.
   * @param baseUri  Base URI of the document referencing the BREX.
   *
   * @return        XML catalog BREX URL, or {@code null} if not resolved.
   */
  public String resolveBrex(String dmc, String baseUri) {
    String brexDmcUrl = null;
    DmcIssues.DmcEntry dmcEntry = DmcIssues.findEntry(dmc);
    if (dmcEntry != null) {
      String dmcName = dmcEntry.dmcName();
      // Example: a request with base "DMC-S1000D-E-04-10-0301-00A-022A-D" maps to
      // "${frameworksDir}/s1000d-base/default-brex/4.1/DMC-S1000D-E-04-10-0301-00A-022A-D_009-00_EN-US.XML",
      // whatever issue was requested.
      URL resolvedBrexUrl = URLUtil.convertToURL(
          EditorVariables.expandEditorVariablesAsFilePath(
              "${frameworksDir}" + BREX_BASE_PATH
                  + dmcEntry.issue()
                  + "/" + dmcName,
              null));
      brexDmcUrl = (resolvedBrexUrl != null) ? resolvedBrexUrl.toExternalForm() : null;
    }
    return brexDmcUrl;
  }

  /**
   * Collects candidates from one resolver in priority order.
   */
  private static ResolvedUrls resolveWith(
      CandidateResolver resolver, String dmc, URL basePath) {
    ResolvedUrls out = new ResolvedUrls();
    if (resolver.isAvailable()) {
      collectMatches(resolver.resolve(dmc, basePath), dmc, basePath, out);
    }
    // The wildcard pass runs only if no exact match is stored yet. It sends base + "*" together
    // with the issue parts of the request.
    if (out.primaryUrl == null) {
      String base = DmcIssues.baseName(dmc);
      String digit = getDigitPart(dmc);
      String letter = getLetterPart(dmc);
      collectMatches(resolver.resolveAll(base + "*", basePath, digit, letter), dmc, basePath,
          out);
    }
    return out;
  }

  /**
   * Finds valid URLs in one resolver result and stores the candidates.
   */
  private static void collectMatches(java.util.List<URL> candidates, String dmc, URL basePath,
      ResolvedUrls out) {
    // A null list leaves the stored candidates unchanged.
    if (candidates == null) {
      return;
    }
    String base = DmcIssues.baseName(dmc);
    String digit = getDigitPart(dmc);
    String letter = getLetterPart(dmc);


    /**
     * Folder of the referencing document.
     */
    File baseFile = parentDirectory(basePath);

    URL bestUrl = null;
    URL fallbackUrl = null;
    boolean bestSameFolder = false;
    for (URL candidate : candidates) {
      String fileName = URLUtil.extractFileName(candidate);
      if (fileName != null && base.equalsIgnoreCase(DmcIssues.baseName(fileName))) {
        boolean sameFolder = baseFile != null
            && baseFile.equals(parentDirectory(candidate));
        // The first name match becomes the fallback. It is replaced only once, by the first
        // candidate in the referencing document's folder.
        if (fallbackUrl == null || (sameFolder && !bestSameFolder)) {
          fallbackUrl = candidate;
          bestSameFolder = sameFolder;
        }
        // A request without a digit or letter part accepts any value in that part.
        if ((digit == null || digit.equalsIgnoreCase(getDigitPart(fileName)))
            && (letter == null || letter.equalsIgnoreCase(getLetterPart(fileName)))) {
          // The first exact match is kept unless a same-folder match appears, and that one ends
          // the scan.
          if (bestUrl == null || sameFolder) {
            bestUrl = candidate;
          }
          if (sameFolder) {
            // Same-folder candidate is preferred.
            break;
          }
        }
      }
    }
    // Only empty slots are filled, so results from an earlier call keep priority.
    if (out.primaryUrl == null) {
      out.primaryUrl = bestUrl;
    }
    if (out.secondaryUrl == null) {
      out.secondaryUrl = fallbackUrl;
    }
  }

  /**
   * Returns the directory containing the document.
   */
  private static File parentDirectory(URL url) {
    File file = url != null ? URLUtil.getCanonicalFileFromFileUrl(url) : null;
    return file != null ? file.getParentFile() : null;
  }

  /**
   * Builds a candidate URL next to an existing candidate.
   */
  private static URL buildCandidateUrl(URL existing, String dmc) {
    URL candidateUrl = null;
    String existingName = URLUtil.extractFileName(existing);
    // Example: request "DMC-X_003" next to "file:/d/DMC-X_001-00_EN-US.XML" gives
    // "file:/d/DMC-X_003_EN-US.XML". Missing parts and the extension come from the existing name.
    StringBuilder name = new StringBuilder(DmcIssues.baseName(dmc));
    String digit = getDigitPart(dmc);
    if (digit == null) {
      digit = getDigitPart(existingName);
    }
    if (digit != null) {
      name.append('_').append(digit);
    }
    String letter = getLetterPart(dmc);
    if (letter == null) {
      letter = getLetterPart(existingName);
    }
    if (letter != null) {
      name.append('_').append(letter);
    }
    int extensionIndex = existingName.lastIndexOf('.');
    if (extensionIndex > 0) {
      name.append(existingName.substring(extensionIndex));
    }
    try {
      // Resolving against the existing URL replaces only its last path segment.
      candidateUrl = new URL(existing, name.toString());
    } catch (MalformedURLException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Could not work out {} next to {}", name, existing);
      }
    }
    return candidateUrl;
  }
  
  /**
   * Returns the first segment after the base name that starts with a digit.
   */
  static String getDigitPart(String dmc) {
    return findSegment(dmc, true);
  }

  /**
   * Returns the first segment after the base name that does not start with a digit.
   */
  static String getLetterPart(String dmc) {
    return findSegment(dmc, false);
  }

  /**
   * Returns the first segment after the base name that starts, or does not
   * start, with a digit.
   *
   * @param dmc DMC file name.
   * @param digit True for a segment starting with a digit, false for one that does not.
   *
   * @return Segment value, or null if it is not present.
   */
  private static String findSegment(String dmc, boolean digit) {
    String result = null;
    // A dot at position 0 is not an extension. Segment 0 is the base name and is skipped, and
    // empty segments from "__" are skipped too.
    int extensionIndex = dmc.lastIndexOf('.');
    String base = (extensionIndex > 0) ? dmc.substring(0, extensionIndex) : dmc;
    String[] parts = base.split("_");
    for (int i = 1; i < parts.length && result == null; i++) {
      String value = parts[i];
      // Example: "DMC-X_004-00_EN-US.XML" has digit part "004-00" and letter part "EN-US".
      if (!value.isEmpty() && Character.isDigit(value.charAt(0)) == digit) {
        result = value;
      }
    }
    return result;
  }
}
