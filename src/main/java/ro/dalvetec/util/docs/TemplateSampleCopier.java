package ro.dalvetec.util.docs;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Project template sample copier. Scans framework folders under a source root
 * for {@code .properties} files marked {@code includeInSamples=true},
 * and copies each selected {@code *.dxpr} template into the target root.
 */
public class TemplateSampleCopier {

  /**
   * Directory names skipped when copying a template.
   */
  private static final Set<String> excludedDirNames = Set.of("out", "temp");

  /**
   * The first-level subfolders of a framework directory where
   * {@code .properties} files are searched.
   */
  private static final List<String> sampleSourceDirs = List.of("templates", "projects");

  /** A {@code ${date(<FORMAT>)}} expression; the group is the date format. */
  private static final Pattern DATE_PATTERN = Pattern.compile("\\$\\{date\\(([^)]*)\\)\\}");

  /** Properties key marking a template module as a project template sample. */
  static final String includeInSamplesKey = "includeInSamples";

  /**
   * Command line entry point. Equivalent to {@link #copySamples} on {@code args[0]}
   * and {@code args[1]}, printing each sample root.
   *
   * @param args arg[0] the source root and arg[1] the target root.
   * @throws IOException when the copy fails.
   */
  public static void main(String[] args) throws IOException {
    // One date is used for the whole run, so all samples expand the same day.
    for (Path sample : copySamples(Paths.get(args[0]), Paths.get(args[1]), new Date())) {
      System.out.println("Copied project template sample: " + sample);
    }
  }

  /**
   * Copies every template marked {@code includeInSamples=true} into
   * {@code targetRoot/<framework>/<folder>} and expands the {@code ${date(<FORMAT>)}}
   * expressions in every copied file that matches the module
   * {@code expandEditorVariablesIncludeFilter} and is not excluded by
   * {@code expandEditorVariablesExcludeFilter}.
   *
   * @param sourceRoot the source root.
   * @param targetRoot the target root.
   * @param today	   the date expanded into the {@code ${date(<FORMAT>)}} expressions.
   * @return the written sample roots in deterministic order.
   * @throws IOException when a selected template cannot be copied.
   */
  static List<Path> copySamples(Path sourceRoot, Path targetRoot, Date today) throws IOException {
    List<Path> sampleRoots = new ArrayList<>();
    for (Path properties : findSampleProperties(sourceRoot)) {
      // For "my_sample.properties" the template is the sibling "my_sample.dxpr" directory, and the
      // target folder is "<framework>/my-sample".
      String folderName = properties.getFileName().toString().replaceFirst("\\.properties$", "");
      Path source = properties.resolveSibling(folderName + ".dxpr");
      // This aborts the run; samples copied before it stay written.
      if (!Files.isDirectory(source)) {
        throw new IOException("Only .dxpr templates can be copied in the samples: " + properties);
      }

      String framework = frameworkName(sourceRoot, properties);
      Path target = targetRoot.resolve(framework).resolve(folderName.replace('_', '-'));
      // The old sample is removed first so files dropped from the template do not linger, and so
      // the copy never meets existing files.
      deleteRecursively(target);
      copyTree(source, target);
      Properties installProps = loadProperties(properties);
      expandDates(target,
          installProps.getProperty("expandEditorVariablesIncludeFilter"),
          installProps.getProperty("expandEditorVariablesExcludeFilter"),
          today);
      sampleRoots.add(target);
    }
    return sampleRoots;
  }

  /**
   * Identifies the framework a template properties file belongs to.
   *
   * @param sourceRoot installer source root.
   * @param properties installer template properties file.
   * @return the framework folder name without {@code -framework}.
   */
  private static String frameworkName(Path sourceRoot, Path properties) {
    // The first path segment is the framework folder: "dita-framework/templates/x.properties"
    // gives "dita".
    Path relative = sourceRoot.relativize(properties);
    return relative.getName(0).toString().replaceFirst("-framework$", "");
  }

  /**
   * Finds the {@code .properties} files marked with {@code includeInSamples=true}
   * under the {@code templates} and {@code projects} folders of each source root subfolder.
   *
   * @param sourceRoot installer source root.
   * @return sorted installer template properties files.
   * @throws IOException when a source directory cannot be walked.
   */
  private static List<Path> findSampleProperties(Path sourceRoot) throws IOException {
    List<Path> selected = new ArrayList<>();
    List<Path> frameworkDirs;
    try (Stream<Path> items = Files.list(sourceRoot)) {
      // Sorted for a deterministic traversal.
      frameworkDirs = items
          .filter(Files::isDirectory)
          .sorted()
          .collect(Collectors.toList());
    }
    for (Path frameworkDir : frameworkDirs) {
      for (String firstLevel : sampleSourceDirs) {
        Path searchRoot = frameworkDir.resolve(firstLevel);
        if (!Files.isDirectory(searchRoot)) {
          continue;
        }
        try (Stream<Path> walker = Files.walk(searchRoot)) {
          for (Path current : (Iterable<Path>) walker::iterator) {
            // Only the exact value "true", after trimming, selects a file; "TRUE" or a missing key
            // does not.
            if (current.toString().endsWith(".properties") && Files.isRegularFile(current) &&
                "true".equals(loadProperties(current).getProperty(includeInSamplesKey, "").trim())) {
              selected.add(current);
            }
          }
        }
      }
    }
    // The final sort makes the result order independent of walk order.
    selected.sort(Comparator.naturalOrder());
    return selected;
  }

  /**
   * Loads a properties file using the ISO-8859-1 encoding.
   *
   * @param file properties file.
   * @return loaded properties.
   * @throws IOException when the file cannot be read.
   */
  private static Properties loadProperties(Path file) throws IOException {
    Properties properties = new Properties();
    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.ISO_8859_1)) {
      properties.load(reader);
    }
    return properties;
  }

  /**
   * Recursively copies a template, skipping the excluded folders.
   *
   * @param source source template folder
   * @param target target sample folder
   * @throws IOException when the copy fails
   */
  private static void copyTree(Path source, Path target) throws IOException {
    Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
      /**
       * Encounters a sub folder
       *
       * @param dir the sub folder
       * @param attrs the basic attributes
       * @return the file visit decision with how to continue after evaluating the folder
       * @throws IOException thrown if an error occurs
       */
      @Override
      public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        // Excluded names apply at any depth, and the whole subtree is skipped.
        if (excludedDirNames.contains(dir.getFileName().toString())) {
          return FileVisitResult.SKIP_SUBTREE;
        }
        // The relative path is converted to a string because resolving a Path from another file
        // system provider throws.
        Files.createDirectories(target.resolve(source.relativize(dir).toString()));
        return FileVisitResult.CONTINUE;
      }

      /**
       * Encounters a file
       *
       * @param file the entering file
       * @param attrs the basic attributes
       * @return the file visit decision with how to continue after the copy
       * @throws IOException thrown if an error occurs
       */
      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        // Attributes such as timestamps are kept. No overwrite option is given, which is why the
        // target is deleted beforehand.
        Files.copy(file, target.resolve(source.relativize(file).toString()),
            StandardCopyOption.COPY_ATTRIBUTES);
        return FileVisitResult.CONTINUE;
      }
    });
  }

  /**
   * Expands the {@code ${date(<FORMAT>)}} expressions in every file of
   * {@code root} that matches {@code includeFilter} (a comma separated list of
   * module patterns) and is not matched by {@code excludeFilter}.
   *
   * @param root root folder.
   * @param includeFilter module include filter, may be {@code null}/blank.
   * @param excludeFilter module exclude filter, may be {@code null}.
   * @param today the date expanded into the date expressions.
   * @throws IOException when a selected file cannot be read or written.
   */
  private static void expandDates(Path root, String includeFilter, String excludeFilter, Date today)
      throws IOException {
    // Without an include filter nothing is expanded; a missing filter does not mean "all files".
    if (includeFilter == null || includeFilter.isBlank()) {
      return;
    }

    try (Stream<Path> files = Files.walk(root)) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Slashes are normalized so patterns containing "/" also match on Windows.
        String relative = root.relativize(file).toString().replace('\\', '/');
        if (matchesAny(includeFilter, relative) && !matchesAny(excludeFilter, relative)) {
          expandDateFile(file, today);
        }
      }
    }
  }

  /**
   * Replaces the {@code ${date(<FORMAT>)}} expressions of a single UTF-8 file
   * in place. Files without the expression are left untouched; a file that
   * holds the expression but is not valid UTF-8 is an error.
   *
   * @param file the file
   * @param today the date expanded into the date expressions.
   * @throws IOException when the file cannot be read or written, or when it holds
   *                     the expression and invalid UTF-8.
   */
  private static void expandDateFile(Path file, Date today) throws IOException {
    byte[] raw = Files.readAllBytes(file);
    // ${date(...)} is plain ASCII, so this check works on any encoding.
    if (!new String(raw, StandardCharsets.ISO_8859_1).contains("${date(")) {
      return;
    }
    String content;
    try {
      content = StandardCharsets.UTF_8.newDecoder()
          .onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT)
          .decode(ByteBuffer.wrap(raw))
          .toString();
    } catch (CharacterCodingException e) {
      // The file holds the expression but is not valid UTF-8.
      throw new IOException("Only UTF-8 files can expand ${date(...)}: " + file, e);
    }
    Matcher matcher = DATE_PATTERN.matcher(content);
    StringBuilder expanded = new StringBuilder();
    while (matcher.find()) {
      // Default locale and time zone apply. An invalid format throws an unchecked
      // IllegalArgumentException, which aborts the run.
      SimpleDateFormat dateFormat = new SimpleDateFormat(matcher.group(1));
      // The formatted text may hold "$" or "\", which appendReplacement would otherwise treat as
      // group references.
      matcher.appendReplacement(expanded, Matcher.quoteReplacement(dateFormat.format(today)));
    }
    matcher.appendTail(expanded);
    Files.write(file, expanded.toString().getBytes(StandardCharsets.UTF_8));
  }

  /**
   * @param filter comma separated list of wildcard patterns (may be {@code null}).
   * @param value a module relative path.
   * @return {@code true} when {@code value} matches at least one pattern.
   */
  static boolean matchesAny(String filter, String value) {
    // A null filter matches nothing, so a null exclude filter excludes nothing.
    if (filter == null) {
      return false;
    }
    // Empty entries, as in "a,,b", are ignored.
    for (String pattern : filter.split(",")) {
      String trimmed = pattern.trim();
      // matches() requires the whole relative path to match, not just a part of it.
      if (!trimmed.isEmpty() && globToRegex(trimmed).matcher(value).matches()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Translates a wildcard pattern into a regular expression.
   *
   * <ul>
   *   <li>Without any {@code /} in the pattern, any number of characters (including {@code /})
   *       can take the place of each {@code *}.
   *   <li>With a {@code /} in the pattern, {@code *} is limited to a single path segment, and
   *       only {@code **}, that also matches sub-directories, crosses segment boundaries.
   *   <li>{@code ?} matches exactly one character.
   *   <li>A leading {@code ./} is ignored.
   * </ul>
   *
   * @param glob the wildcard pattern.
   * @return the equivalent compiled regular expression.
   */
  private static Pattern globToRegex(String glob) {
    String pattern = glob.startsWith("./") ? glob.substring(2) : glob;
    // Without a path separator a single star also crosses segment boundaries.
    String starRegex = pattern.contains("/") ? "[^/]*" : ".*";
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char character = pattern.charAt(i);
      // "**" is checked before a single "*" and consumes both characters.
      if (character == '*' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '*') {
        regex.append(".*");
        i++;
      } else if (character == '*') {
        regex.append(starRegex);
      } else if (character == '?') {
        regex.append('.');
      } else {
        // Every literal character is quoted, so "." matches only a dot.
        regex.append(Pattern.quote(String.valueOf(character)));
      }
    }
    return Pattern.compile(regex.toString());
  }

  /**
   * Recursively deletes an existing output folder before refreshing one sample.
   *
   * @param target folder to delete.
   * @throws IOException when deletion fails.
   */
  private static void deleteRecursively(Path target) throws IOException {
    if (!Files.exists(target)) {
      return;
    }
    try (Stream<Path> walk = Files.walk(target)) {
      // Reverse order visits children before their parents, so each directory is empty when it is
      // deleted.
      for (Path path : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
        Files.delete(path);
      }
    }
  }
}
