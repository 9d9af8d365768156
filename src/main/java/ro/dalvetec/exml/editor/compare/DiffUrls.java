package ro.dalvetec.exml.editor.compare;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.BasicTextUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.net.protocol.DiffStreamHandler;

/**
 * Builds, parses and formats the {@code diff:} URLs used by the tabbed editor to load file comparisons.
 *
 * <p>A diff URL references the compared files through parameters; all the optional parameters are omitted when the
 * value is unknown.</p>
 */
public class DiffUrls {

  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(DiffUrls.class.getName());

  /**
   * Translator used for the (localized) fallback names and labels.
   */
  private static final Translator translator = I18nManager.getTranslator();

  /**
   * The diff protocol name.
   */
  public static final String PROTOCOL = "diff";

  /**
   * The separator placed between the two sides in titles.
   */
  public static final String SEPARATOR = " \u2194 ";

  /**
   * The maximum length of a short name.
   */
  private static final int MAX_NAME_LENGTH = 25;

  /**
   * Query parameter names.
   */
  private static final String LEFT_PARAM = "left";
  private static final String RIGHT_PARAM = "right";
  private static final String ANCESTOR_PARAM = "ancestor";
  private static final String LEFT_LABEL_PARAM = "leftLabel";
  private static final String RIGHT_LABEL_PARAM = "rightLabel";
  private static final String SHOW_ANCESTOR_PARAM = "showAncestor";
  /**
   * buildDiffUrl never writes the side parameter. Only addSideParameter adds it, and normalizeUrl
   * drops it again.
   */
  private static final String SIDE_PARAM = "side";
  private static final String LEFT_VALUE = "left";
  private static final String RIGHT_VALUE = "right";

  /**
   * Disables instantiation.
   */
  private DiffUrls() {
    // Not used
  }

  /**
   * Creates the stream handler for the diff protocol.
   */
  public static URLStreamHandler createStreamHandler() {
    return new DiffStreamHandler(PROTOCOL);
  }

  /**
   * @return {@code true} if the given URL is a diff URL.
   */
  public static boolean isDiffUrl(final URL url) {
    return url != null && PROTOCOL.equals(url.getProtocol());
  }

  /**
   * @return {@code true} if the given location string refers to a diff URL.
   */
  public static boolean isDiffLocation(final String location) {
    // A plain case-sensitive prefix check without parsing. java.net.URL lowercases the protocol,
    // so isDiffUrl also accepts parsed upper-case forms.
    return location != null && location.startsWith(PROTOCOL + ":");
  }

  /**
   * Builds a diff URL from a descriptor.
   *
   * @param descriptor The descriptor of the compared files.
   * @return The built diff URL.
   * @throws MalformedURLException If the URL cannot be built.
   */
  public static URL buildDiffUrl(final CompareFilesDescriptor descriptor) throws MalformedURLException {
    final StringBuilder query = new StringBuilder();
    // The leading '?' is required by appendParam's first-parameter check. Null values are omitted,
    // but showAncestor is always written.
    query.append('?');
    appendParam(query, LEFT_PARAM, descriptor.getLeftUrl() != null ? descriptor.getLeftUrl().toExternalForm() : null);
    appendParam(query, RIGHT_PARAM, descriptor.getRightUrl() != null ? descriptor.getRightUrl().toExternalForm() : null);
    // With only two files and no labels, the query is
    // "?left=file%3A%2Fa.xml&right=file%3A%2Fb.xml&showAncestor=false".
    appendParam(query, ANCESTOR_PARAM, descriptor.getAncestorUrl() != null ? descriptor.getAncestorUrl().toExternalForm() : null);
    appendParam(query, LEFT_LABEL_PARAM, descriptor.getLeftLabel());
    appendParam(query, RIGHT_LABEL_PARAM, descriptor.getRightLabel());
    appendParam(query, SHOW_ANCESTOR_PARAM, String.valueOf(descriptor.isShowAncestor()));
    // The handler is passed explicitly, so the URL can be built without the diff protocol being
    // registered with the JVM.
    return new URL(PROTOCOL, "", -1, query.toString(), createStreamHandler());
  }

  /**
   * @return The display title of the tab, e.g. {@code a.xml ↔ b.xml}.
   */
  public static String getDisplayTitle(final CompareFilesDescriptor descriptor) {
    // 0 turns off truncation of the side names.
    return buildTitle(descriptor, 0);
  }

  /**
   * Builds the display title, optionally keeping only the end of each side name (the ancestor included) when a
   * maximum length is given.
   *
   * @param descriptor The descriptor.
   * @param maxLength Maximum length of one file name or {@code 0} for no limit.
   * @return The display title.
   */
  public static String buildTitle(final CompareFilesDescriptor descriptor, final int maxLength) {
    if (descriptor.hasNoFiles()) {
      return translator.getString("Compare_files");
    }
    final StringBuilder title = new StringBuilder();
    title.append(truncateForDisplay(getSideName(descriptor.getLeftLabel(), descriptor.getLeftUrl()), maxLength))
        .append(SEPARATOR)
        .append(truncateForDisplay(getSideName(descriptor.getRightLabel(), descriptor.getRightUrl()), maxLength));
    // The ancestor is appended whenever its URL is present, regardless of showAncestor.
    if (descriptor.getAncestorUrl() != null) {
      // The ancestor has no label, so it shows the file name or "Unknown".
      title.append(" (").append(translator.getString("Ancestor")).append(": ")
          .append(truncateForDisplay(getSideName(null, descriptor.getAncestorUrl()), maxLength)).append(")");
    }
    return title.toString();
  }

  /**
   * @return The short title of the tab, built from the short names of the two sides.
   */
  public static String getShortTitle(final CompareFilesDescriptor descriptor) {
    if (descriptor.hasNoFiles()) {
      return "";
    }
    return getShortName(descriptor.getLeftUrl()) + SEPARATOR + getShortName(descriptor.getRightUrl());
  }

  /**
   * @return The detailed description of the compared files, one entry per line, for example for a tooltip.
   */
  public static List<String> getTooltipLines(final CompareFilesDescriptor descriptor) {
    final List<String> lines = new ArrayList<>();
    // The left and right lines are always present when any file exists, showing "Unknown" for a
    // missing URL.
    if (!descriptor.hasNoFiles()) {
      lines.add(describeUrl(descriptor.getLeftUrl()));
      lines.add(describeUrl(descriptor.getRightUrl()));
      if (descriptor.getAncestorUrl() != null) {
        lines.add(translator.getString("Ancestor") + ": " + describeUrl(descriptor.getAncestorUrl()));
      }
    }
    return lines;
  }

  /**
   * @return The complete information about the compared files (no shortening).
   */
  public static String getPlainTitle(final CompareFilesDescriptor descriptor) {
    if (descriptor.hasNoFiles()) {
      return translator.getString("Compare_files");
    }
    // The plain title leaves out the ancestor.
    return describeUrl(descriptor.getLeftUrl())
        + SEPARATOR
        + describeUrl(descriptor.getRightUrl());
  }

  /**
   * Convenience methods working on the location URL directly.
   */
  public static String getUrlTitle(final URL diffUrl) {
    return getDisplayTitle(parseDescriptor(diffUrl));
  }

  public static String getUrlTitleLimited(final URL diffUrl, final int maxLength) {
    return buildTitle(parseDescriptor(diffUrl), maxLength);
  }

  public static String getUrlShortTitle(final URL diffUrl) {
    return getShortTitle(parseDescriptor(diffUrl));
  }

  public static String getUrlPlainTitle(final URL diffUrl) {
    return getPlainTitle(parseDescriptor(diffUrl));
  }

  /**
   * Converts a raw tab title or location into the short title to display for it (file names without directories).
   * Foreign (already short) titles are returned unchanged.
   *
   * @param titleOrLocation The raw tab title or a location string.
   * @return The title to display.
   */
  public static String toDisplayString(final String titleOrLocation) {
    String displayTitle = titleOrLocation;
    // A string containing the separator is taken as a title. With -1 the split keeps empty parts,
    // so "dir/a.xml ↔ x\\b.xml" becomes "a.xml ↔ b.xml" with the same number of separators.
    if (titleOrLocation != null && titleOrLocation.contains(SEPARATOR)) {
      // Already a title, only strip the directories from the file names
      final StringBuilder shortened = new StringBuilder();
      final String[] sides = titleOrLocation.split(Pattern.quote(SEPARATOR), -1);
      for (int i = 0; i < sides.length; i++) {
        if (i > 0) {
          shortened.append(SEPARATOR);
        }
        shortened.append(stripDirectories(sides[i]));
      }
      displayTitle = shortened.toString();
    } else if (isDiffLocation(titleOrLocation)) {
      // A diff location
      try {
        // A location that fails to parse is returned unchanged.
        displayTitle = getUrlTitle(new URL(null, titleOrLocation, createStreamHandler()));
      } catch (final MalformedURLException e) {
        // Not a diff location, keep the given string
        LOGGER.debug(() -> "Not a comparison location: " + titleOrLocation, e);
      }
    }
    return displayTitle;
  }

  /**
   * @return The display name of one side: the file name, the label if the URL is unknown, or the "Unknown" label.
   */
  private static String getSideName(final String label, final URL url) {
    String sideName = null;
    if (url != null) {
      sideName = URLUtil.uncorrect(URLUtil.extractFileName(url));
    }
    // An empty file name, e.g. from a URL ending in '/', falls back to the label and then to
    // "Unknown".
    if (sideName == null || sideName.isEmpty()) {
      sideName = label != null ? label : translator.getString("Unknown");
    }
    return sideName;
  }

  /**
   * @return The detailed description of one side, only "Unknown" when there is no URL.
   */
  private static String describeUrl(final URL url) {
    return url != null ? URLUtil.getDescription(url) : translator.getString("Unknown");
  }

  /**
   * @return The short name: the first part extracted from the URL description, truncated to a maximum length and
   *     without a trailing separator.
   */
  private static String getShortName(final URL url) {
    final String path = url != null ? URLUtil.extractPathAndFileName(URLUtil.getDescription(url))[0] : null;
    String name;
    if (path != null && !path.isEmpty()) {
      name = BasicTextUtil.truncateName(path, MAX_NAME_LENGTH);
      // At most one trailing path separator is removed.
      if (name.endsWith("/") || name.endsWith("\\")) {
        name = name.substring(0, name.length() - 1);
      }
    } else {
      name = translator.getString("Unknown");
    }
    return name;
  }

  /**
   * Keeps only the end of a name when the limit is set.
   */
  private static String truncateForDisplay(final String name, final int maxLength) {
    // A maxLength of 0 or less keeps the whole name.
    return maxLength > 0 ? BasicTextUtil.getSomeTextAtEnd(name, maxLength) : name;
  }

  /**
   * @return The part of a text placed after the last occurrence of a path separator character.
   */
  private static String stripDirectories(final String text) {
    final int sep = Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\'));
    // A trailing separator keeps the text whole: "a/b/" stays "a/b/", while "a/b.xml" gives
    // "b.xml".
    return sep >= 0 && sep < text.length() - 1 ? text.substring(sep + 1) : text;
  }

  /**
   * Extracts the compare descriptor from a diff URL.
   *
   * @param diffUrl A valid diff URL.
   * @return The compare descriptor corresponding to the given URL.
   */
  public static CompareFilesDescriptor parseDescriptor(final URL diffUrl) {
    // Missing parameters become null, and a missing showAncestor reads as false. Invalid embedded
    // URLs become null.
    final Map<String, String> params = parseQuery(diffUrl.getQuery());
    return new CompareFilesDescriptor(
        params.get(LEFT_LABEL_PARAM),
        parseUrl(params.get(LEFT_PARAM)),
        params.get(RIGHT_LABEL_PARAM),
        parseUrl(params.get(RIGHT_PARAM)),
        parseUrl(params.get(ANCESTOR_PARAM)),
        Boolean.parseBoolean(params.get(SHOW_ANCESTOR_PARAM)));
  }

  /**
   * Appends the {@code side} parameter, denoting which comparison side the given per-side URL displays, to a per-side
   * URL, so that the side can later be read back.
   *
   * @param sideUrl The per-side URL.
   * @param isLeftSide {@code true} if the URL is the left side of the comparison, {@code false} for the right side.
   * @return The per-side URL with the {@code side} parameter appended.
   * @see #getSide(String)
   */
  public static String addSideParameter(final URL sideUrl, final boolean isLeftSide) {
    final String url = sideUrl.toExternalForm();
    // The side value is a fixed word and is appended without encoding. An existing query gets '&',
    // otherwise '?' starts one.
    return url
        + (url.indexOf('?') >= 0 ? '&' : '?')
        + SIDE_PARAM + "=" + (isLeftSide ? LEFT_VALUE : RIGHT_VALUE);
  }

  /**
   * Removes the {@code side} orientation parameter from a per-side diff URL, rebuilding it from the parsed descriptor.
   * The labels and the ancestor side are preserved.
   *
   * @param diffUrl The diff URL.
   * @return The normalized diff URL (unchanged when it has no orientation parameter).
   *
   * @see #addSideParameter(URL, boolean)
   */
  public static URL normalizeUrl(final URL diffUrl) {
    URL normalizedUrl = diffUrl;
    if (isDiffUrl(diffUrl)) {
      final Map<String, String> params = parseQuery(diffUrl.getQuery());
      // Rebuilding drops the side parameter and any unknown ones, and writes the rest in
      // buildDiffUrl's order. On failure the input is returned.
      if (params.containsKey(SIDE_PARAM)) {
        try {
          normalizedUrl = buildDiffUrl(parseDescriptor(diffUrl));
        } catch (final MalformedURLException e) {
          LOGGER.warn(() -> "Cannot normalize the comparison location: " + diffUrl, e);
        }
      }
    }
    return normalizedUrl;
  }

  /**
   * Reads the comparison side a per-side diff URL refers to, from its {@code side} parameter.
   *
   * @param sideDiffUrl The per-side diff URL.
   * @return {@code true} for the left side, {@code false} for the right side, or {@code null} when the location is not
   *     a valid diff URL or has no recognized {@code side} parameter.
   */
  public static Boolean getSide(final String sideDiffUrl) {
    Boolean side = null;
    final URL url = parseDiffUrl(sideDiffUrl);
    if (url != null) {
      final String value = parseQuery(url.getQuery()).get(SIDE_PARAM);
      // Any other side value, or none, yields null.
      if (LEFT_VALUE.equals(value)) {
        side = Boolean.TRUE;
      } else if (RIGHT_VALUE.equals(value)) {
        side = Boolean.FALSE;
      }
    }
    return side;
  }

  /**
   * Resolves the compared file a per-side diff URL displays.
   *
   * @param sideDiffUrl The per-side diff URL.
   * @return The external form of the compared file, or the given string itself when it is not a per-side diff URL or
   *     the compared side has no URL.
   *
   * @see #getSide(String)
   */
  public static String getSideUrl(final String sideDiffUrl) {
    String fileUrl = sideDiffUrl;
    final Boolean isLeftSide = getSide(sideDiffUrl);
    if (isLeftSide != null) {
      // getSide returned non-null only after this location parsed, so parsing it again cannot
      // yield null here.
      final CompareFilesDescriptor descriptor = parseDescriptor(parseDiffUrl(sideDiffUrl));
      final URL sideUrl = isLeftSide ? descriptor.getLeftUrl() : descriptor.getRightUrl();
      if (sideUrl != null) {
        fileUrl = sideUrl.toExternalForm();
      }
    }
    return fileUrl;
  }

  private static URL parseDiffUrl(final String location) {
    URL diffUrl = null;
    if (isDiffLocation(location)) {
      try {
        diffUrl = new URL(null, location, createStreamHandler());
      } catch (final MalformedURLException e) {
        // Not a valid diff URL, do not resolve a side
        LOGGER.debug(() -> "Not a comparison location: " + location, e);
      }
    }
    return diffUrl;
  }

  /**
   * Appends a query parameter, omitting it when the value is {@code null}.
   */
  private static void appendParam(final StringBuilder query, final String name, final String value) {
    if (value != null) {
      // The builder must not be empty: it is expected to start with '?', and charAt(-1) would
      // throw.
      if (query.charAt(query.length() - 1) != '?') {
        query.append('&');
      }
      query.append(name).append('=').append(encodeValue(value));
    }
  }

  /**
   * Parses the query of a diff URL into a map of parameters.
   */
  private static Map<String, String> parseQuery(final String query) {
    final Map<String, String> params = new HashMap<>();
    if (query != null) {
      // Pairs without '=' or with an empty name are dropped. Only the first '=' splits, so values
      // may contain '='. For duplicate names the last one wins, and names are not decoded.
      for (final String pair : query.split("&")) {
        final int separator = pair.indexOf('=');
        if (separator > 0) {
          params.put(pair.substring(0, separator), decodeValue(pair.substring(separator + 1)));
        }
      }
    }
    return params;
  }

  /**
   * @return The URL corresponding to the given string, {@code null} if absent or invalid.
   */
  private static URL parseUrl(final String url) {
    URL result = null;
    if (url != null && !url.isEmpty()) {
      try {
        // Parsed without a custom handler, so only protocols known to the JVM are accepted.
        // Anything else is logged and becomes null.
        result = new URL(url);
      } catch (final MalformedURLException e) {
        LOGGER.warn("Invalid URL inside a comparison URL: " + e.getMessage(), e);
      }
    }
    return result;
  }

  private static String encodeValue(final String text) {
    try {
      // UTF-8 is always supported, so the fallback below is not reached in practice. Spaces are
      // encoded as '+', and decodeValue reverses this.
      return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
    } catch (final UnsupportedEncodingException e) {
      LOGGER.error(e.getMessage(), e);
      return text;
    }
  }

  private static String decodeValue(final String text) {
    try {
      return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
    } catch (final UnsupportedEncodingException e) {
      LOGGER.error(e.getMessage(), e);
      return text;
    }
  }
}
