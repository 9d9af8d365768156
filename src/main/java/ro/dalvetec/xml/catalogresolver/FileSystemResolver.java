package ro.dalvetec.xml.catalogresolver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Resolves S1000D references by scanning the document folder.
 */
public class FileSystemResolver implements CandidateResolver {

  private static final Logger LOG = LoggerFactory.getLogger(FileSystemResolver.class);

  private static final String FILE_PROTOCOL = "file";

  /**
   * Scan depth.
   */
  static final int MAX_DEPTH = 3;

  @Override
  public List<URL> resolve(String dmc, URL baseUrl) {
    return resolveAll(dmc, baseUrl, null, null);
  }

  @Override
  public List<URL> resolveAll(String dmc, URL baseUrl, String digitPart, String letterPart) {
    List<URL> results = new ArrayList<URL>();
    // Only file: base URLs are searched; any other base, or an empty name, gives an empty list.
    if (dmc != null && !dmc.isEmpty()
        && baseUrl != null && FILE_PROTOCOL.equals(baseUrl.getProtocol())) {
      try {
        // The search root is the folder that contains the referencing document.
        URL found = findInDirectory(dmc,
            Paths.get(URLUtil.getParentURL(baseUrl).toURI()),
            digitPart, letterPart);
        if (found != null) {
          results.add(found);
        }
      } catch (URISyntaxException | IOException | UncheckedIOException ex) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Problem at document URL resolving " + ex.getLocalizedMessage());
        }
      }
    }
    return results;
  }

  @Override
  public boolean isAvailable() {
    // This resolver reports itself available without any check.
    return true;
  }

  /**
   * Searches for a DMC file in a directory tree.
   *
   * <p>The first candidate whose digit and letter parts match the requested
   * ones wins. If there is none, the first candidate with a matching name is
   * returned.</p>
   *
   * @param dmcFileName   the file name or wildcard pattern.
   * @param directoryToSearch the root directory to search.
   * @param digitPart     issue digit part to match, or null.
   * @param letterPart    issue letter part to match, or null.
   * @return a {@code file:} URL for the best candidate, or null.
   */
  private URL findInDirectory(String dmcFileName, Path directoryToSearch,
      String digitPart, String letterPart)
      throws IOException {
    // Every "*" is removed, so "X*" becomes the prefix "X", which matchesName checks.
    String baseName = stripWildcard(dmcFileName);
    Path match = null;
    Path fallback = null;

    // Files.walk counts the root as depth 0, so MAX_DEPTH + 1 reaches files inside up to MAX_DEPTH
    // nested subfolders.
    try (Stream<Path> walk = Files.walk(directoryToSearch, MAX_DEPTH + 1)) {
      Iterator<Path> iter = walk
          .filter(p -> Files.isRegularFile(p))
          .filter(p -> matchesName(p.getFileName().toString(), baseName))
          .iterator();

      // Stops at the first full match. Walk order depends on the file system, so "first" is not
      // sorted.
      while (match == null && iter.hasNext()) {
        Path candidate = iter.next();
        String candidateName = candidate.getFileName().toString();
        // A null digit or letter part matches anything, so resolve, which passes both as null,
        // takes the first name match.
        if ((digitPart == null
                || digitPart.equalsIgnoreCase(CatalogResolverChain.getDigitPart(candidateName)))
            && (letterPart == null
                || letterPart.equalsIgnoreCase(CatalogResolverChain.getLetterPart(candidateName)))) {
          match = candidate;
        } else if (fallback == null) {
          fallback = candidate;
        }
      }
    }

    if (match == null) {
      match = fallback;
    }

    return match != null
        ? URLUtil.convertToURL(match.toString())
        : null;
  }

  /**
   * Checks if the candidate file name belongs to the searched base name.
   *
   * @param candidateFileName file name of the candidate file.
   * @param baseName base name without issue and extension.
   *
   * @return {@code true} if the candidate can be the resolved DMC.
   */
  static boolean matchesName(String candidateFileName, String baseName) {
    boolean matches = false;
    if (candidateFileName != null
        && candidateFileName.regionMatches(true, 0, baseName, 0, baseName.length())) {
      if (candidateFileName.length() == baseName.length()) {
        matches = true;
      } else {
        char separator = candidateFileName.charAt(baseName.length());
        // The prefix must end at '_' or '.', so one base name is never taken for the start of a
        // longer one.
        matches = separator == '_' || separator == '.';
      }
    }
    return matches;
  }

  private String stripWildcard(String dmcFileName) {
    return dmcFileName.contains("*") ? dmcFileName.replace("*", "") : dmcFileName;
  }
}
