package ro.dalvetec.similarity.reusable.replaceblecontent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.exml.controllers.SearchScope;
import ro.dalvetec.exml.options.IndexingOptionsUtil;
import ro.dalvetec.exml.options.OpenFindResourceIndexingOptions;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.InvalidPersistentObjException;
import ro.dalvetec.options.PersistentObject;

@SkipObfuscate(classes = SkipLevel.PRIVATE, fields = SkipLevel.PRIVATE, methods = SkipLevel.PRIVATE)
public class ReusableElementsFinderSettings implements PersistentObject {

  /** The logger. */
  private static final Logger logger = LoggerFactory.getLogger(ReusableElementsFinderSettings.class.getName());

  /** Space separated element names. */
  private String elementNamesToReuse =
      "title p para li div note " + "section " + "shortdesc " + "pre " + "codeblock programlisting";

  /**
   * Persisted state of the "Show elements from current selected file differently." checkbox.
   */
  private boolean showCurrentSelectedFileElements = false;

  /**
   * Whether stop words are effectively ignored. True only when the ignore-stop-words checkbox is
   * ON and the similarity threshold is {@code 100}.
   */
  private boolean ignoreStopWords = false;

  /** Persisted Similarity score threshold percent, in the range 0..100. */
  private double similarityThresholdPercent = 100.0d;

  /** Cached normalized stop-word set, derived lazily from indexing options when possible. */
  private Set<String> normalizedStopWords;

  /** Persisted "show data from" scope (see {@link SearchScope#name()}). */
  private String scopeName = SearchScope.SELECTED_FILES.name();

  /** Persisted folder path used by the specified-folder scope. */
  private String specifiedScopePath = "";

  /**
   * Constructor.
   */
  public ReusableElementsFinderSettings() {
    // Uses the same default element list as the field initializer. Both checkboxes start off, with
    // a threshold of 100 and no stop words.
    this(
        "title p para li div note "
          +   "section "
          +   "shortdesc "
          +   "pre " 
          +   "codeblock programlisting",
        Boolean.FALSE, Boolean.FALSE, 100d, null);
  }
  
  /**
   * Convenience constructor without scope (defaults to {@link SearchScope#SELECTED_FILES}).
   *
   * @param elementNamesToReuse Space separated element names.
   * @param showCurrentSelectedFileElements Show-current-selected-file-elements checkbox value.
   * @param ignoreStopWordsCheckbox Ignore-stop-words checkbox value.
   * @param similarityThresholdPercent Similarity score threshold percent.
   * @param stopWordsFieldContent Stop words used when the checkbox is ON.
   */
  public ReusableElementsFinderSettings(
      String elementNamesToReuse, 
      final boolean showCurrentSelectedFileElements,
      final boolean ignoreStopWordsCheckbox,
      final double similarityThresholdPercent, 
      final Set<String> stopWordsFieldContent) {
    this(elementNamesToReuse, showCurrentSelectedFileElements, ignoreStopWordsCheckbox,
        similarityThresholdPercent, stopWordsFieldContent, SearchScope.SELECTED_FILES, null);
  }

  /**
   * Constructor.
   *
   * @param elementNamesToReuse Space separated element names.
   * @param showCurrentSelectedFileElements Show-current-selected-file-elements checkbox value.
   * @param ignoreStopWordsCheckbox Ignore-stop-words checkbox value. Effective only when score is 100.
   * @param similarityThresholdPercent Similarity score threshold percent.
   * @param stopWordsFieldContent Stop words used when the checkbox is ON.
   * @param scope The "show data from" scope.
   * @param specifiedScopePath Folder path for the specified-folder scope.
   */
  public ReusableElementsFinderSettings(
      String elementNamesToReuse, 
      final boolean showCurrentSelectedFileElements,
      final boolean ignoreStopWordsCheckbox,
      final double similarityThresholdPercent,
      final Set<String> stopWordsFieldContent,
      final SearchScope scope,
      final String specifiedScopePath) {
    // A null scope falls back to SELECTED_FILES. The scope is stored by constant name and getScope
    // converts it back.
    this.scopeName = (scope != null ? scope : SearchScope.SELECTED_FILES).name();
    this.specifiedScopePath = specifiedScopePath != null ? specifiedScopePath : "";
    this.elementNamesToReuse =
        elementNamesToReuse == null
            ? "title p para li div note " + "section " + "shortdesc " + "pre " + "codeblock programlisting"
            : elementNamesToReuse;
    this.showCurrentSelectedFileElements = showCurrentSelectedFileElements;
    // Must be assigned before the next statement reads it. The field is declared further down in
    // the class.
    this.ignoreStopWordsCheckboxValue = ignoreStopWordsCheckbox;
    this.similarityThresholdPercent = clampSimilarityThresholdPercent(similarityThresholdPercent);
    // Stop words take effect only at 100. Any raw value below 100, e.g. 99.5, turns them off even
    // with the checkbox on; values above 100 keep them.
    this.ignoreStopWords = (similarityThresholdPercent < 100.0d) ? false : ignoreStopWordsCheckboxValue;
    
    // Field stop words are kept only when the checkbox is on. They are still returned only if
    // ignoreStopWords is true.
    if (ignoreStopWordsCheckbox && stopWordsFieldContent != null && !stopWordsFieldContent.isEmpty()) {
      this.normalizedStopWords = Collections.unmodifiableSet(new HashSet<>(stopWordsFieldContent));
    } else {
      this.normalizedStopWords = null;
    }
  }

  /**
   * @return The raw ignore-stop-words checkbox state (independent from whether it is effective).
   */
  public boolean getIgnoreStopWordsCheckboxValue() {
    return ignoreStopWordsCheckboxValue;
  }

  /** Persisted state of the "Ignore stop words" checkbox. */
  private boolean ignoreStopWordsCheckboxValue;

  /**
   * @return Full list of element names to use for Reuse Component search.
   */
  public String getElementNamesToReuse() {
    return elementNamesToReuse;
  }

  /**
   * @return The persisted "Show elements from current selected file differently." checkbox value.
   */
  public boolean isShowCurrentSelectedFileElements() {
    return showCurrentSelectedFileElements;
  }

  /**
   * Similarity score threshold percent (0..100).
   *
   * @return The stored threshold percent.
   */
  public double getSimilarityThresholdPercent() {
    return similarityThresholdPercent;
  }

  /**
   * @return The "show data from" scope; defaults to {@link SearchScope#SELECTED_FILES} when the
   *     stored name is missing or unrecognized.
   */
  public SearchScope getScope() {
    if (scopeName != null) {
      try {
        // valueOf needs the exact constant name. Anything else falls through to the default.
        return SearchScope.valueOf(scopeName);
      } catch (IllegalArgumentException e) {
        // Unrecognized persisted value – fall back to the default.
      }
    }
    return SearchScope.SELECTED_FILES;
  }

  /**
   * @return The specified folder path for the specified-folder scope; never {@code null}.
   */
  public String getSpecifiedScopePath() {
    // Guards a null that may arrive through persistence rather than through the constructors.
    return specifiedScopePath != null ? specifiedScopePath : "";
  }

  /**
   * @return Normalized stop-word set when stop words are effectively ignored; otherwise null.
   */
  public Set<String> getNormalizedStopWords() {
    if (!ignoreStopWords) {
      return null;
    }

    // With no stop words given, the set is built lazily from the indexing options on first use.
    // After that the stored set is reused, even if the options change.
    if (normalizedStopWords == null) {
      Set<String> set = buildNormalizedStopWordsSetFromIndexingOptions();
      normalizedStopWords = set.isEmpty() ? Collections.emptySet() : set;
    }

    return normalizedStopWords;
  }

  /**
   * Creates settings with the default values.
   */
  public static ReusableElementsFinderSettings defaults() {
    return new ReusableElementsFinderSettings();
  }

  /**
   * Parse the comma-separated stop-words from the indexing options.
   *
   * @return Immutable normalized set (lower case, no empty entries).
   */
  public static Set<String> buildNormalizedStopWordsSetFromIndexingOptions() {
    OpenFindResourceIndexingOptions indexingOptions = (OpenFindResourceIndexingOptions) Options.getInstance()
        .getObjectProperty("open.find.resource.indexing.options");
    if (indexingOptions == null) {
      return Collections.emptySet();
    }

    String rawCsv = IndexingOptionsUtil.getStopWords(indexingOptions);
    if (rawCsv == null || rawCsv.trim().isEmpty()) {
      return Collections.emptySet();
    }

    HashSet<String> set = new HashSet<>();
    // Example: " The, a ,," gives {"the", "a"}. Blank entries are dropped.
    String[] tokens = rawCsv.split(",");
    for (String token : tokens) {
      String normalized = token.trim().toLowerCase(Locale.ROOT);
      if (!normalized.isEmpty()) {
        set.add(normalized);
      }
    }

    if (set.isEmpty()) {
      return Collections.emptySet();
    }

    return Collections.unmodifiableSet(set);
  }

  @Override
  public void checkValid() throws InvalidPersistentObjException {
    if (elementNamesToReuse == null) {
      throw new InvalidPersistentObjException("Element names list cannot be null.");
    }

    // The constructors already clamp, so this rejects only out-of-range values set some other way.
    if (similarityThresholdPercent < 0.0d || similarityThresholdPercent > 100.0d) {
      throw new InvalidPersistentObjException("Similarity threshold must be in [0, 100].");
    }
  }

  @Override
  public String[] getNotPersistentFieldNames() {
    // The stop-word cache is not persisted. After loading it is null and is rebuilt on the first
    // getNormalizedStopWords call.
    return new String[] {"normalizedStopWords"};
  }

  @Override
  public Object clone() {
    Object clonedObj = null;
    try {
      // This is a shallow copy, so the clone shares the same stop-word set. That set is
      // unmodifiable whenever it was built by this class.
      clonedObj = super.clone();
    } catch (CloneNotSupportedException e) {
      // On failure the error is logged and null is returned.
      logger.error(e, e);
    }
    return clonedObj;
  }

  /**
   * @param percent raw input (clamp to [0, 100] for stored preference).
   * @return Clamped similarity threshold percent
   */
  private static double clampSimilarityThresholdPercent(double percent) {
    if (percent < 0d) {
      return 0d;
    }

    if (percent > 100d) {
      return 100d;
    }

    return percent;
  }
}
