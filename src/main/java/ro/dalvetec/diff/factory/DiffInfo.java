/*
 * A settings record with public fields and defaults. It is filled in one of three ways: left at
 * its defaults, set by the long constructor, or copied from a DiffOptions; getAsDiffOptions turns
 * it back into a DiffOptions. Neither conversion carries ignoreEntities, mergeAdjacentDifferences,
 * markEndTagsAsDifferent or precision, so these keep their defaults after a round trip through
 * DiffOptions. equals compares every field, hashCode only a subset, and clone copies field by
 * field.
 */
package ro.dalvetec.diff.factory;

import java.io.Serializable;
import java.util.Objects;

import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.options.PersistentObject;

/**
 * The diff settings kept in the options (under "diff.info.v12") and passed to the algorithms:
 * the algorithm, the limits and the differences to ignore. Fields are public, as the algorithms
 * read them directly.
 */
public class DiffInfo implements PersistentObject, Serializable {

  /**
   * Fixed explicitly so that Java serialization does not derive one from the class shape; changing
   * it makes settings serialized earlier unreadable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The precision of the XML accurate algorithm.
   */
  public enum Precision {
    /**
     * Declared from lowest to highest, so ordinal order follows precision; MEDIUM is the default.
     */
    LOW, MEDIUM, HIGH
  }

  /**
   * The algorithm code (0 automatic, 1 characters, 2 words, 3 lines, 4 syntax aware, 5 XML fast,
   * 6 XML accurate).
   */
  public int algorithm = 0;
  /**
   * The maximum number of differences in a 2-way comparison.
   */
  public int maxNoOfDiffs = 5000;
  /**
   * The maximum number of differences in a 3-way comparison.
   */
  public int maxNoOfDiffs3Way = 5000;
  /**
   * The ignore flags all default to false except ignoreAttributesOrder and
   * ignoreStateOfEmptyElements, which default to true.
   */
  public boolean ignoreWhitespaces = false;
  public boolean ignorePI = false;
  public boolean ignoreComments = false;
  public boolean ignoreCDATA = false;
  public boolean ignoreDOCTYPE = false;
  public boolean ignoreText = false;
  public boolean ignoreNamespaces = false;
  public boolean ignoreNamespaceDeclarations = false;
  public boolean ignorePrefixes = false;
  public boolean ignoreAttributesOrder = true;
  public boolean ignoreStateOfEmptyElements = true;
  public boolean ignoreEntities = false;
  /**
   * <code>true</code> to join differences separated only by unchanged whitespace.
   */
  public boolean mergeAdjacentDifferences = false;
  /**
   * <code>true</code> to show the end tags of changed elements as changed too.
   */
  public boolean markEndTagsAsDifferent = false;
  /**
   * SyntaxDocumentInput applies defaultXPath only when this is true and a DiffInfo is given.
   */
  public boolean ignoreNodesByXPath = false;
  /**
   * The XPath expression of the ignored nodes.
   */
  public String defaultXPath = null;
  /**
   * The precision of the XML accurate algorithm.
   */
  public Precision precision = Precision.MEDIUM;
  /**
   * <code>true</code> to refine the differences found at one level at the next.
   */
  public boolean enableHierarchicalDiff = true;

  /**
   * Default settings.
   */
  public DiffInfo() {
  }

  /**
   * Settings with every field given.
   */
  public DiffInfo(int algorithm, boolean ignoreWhitespaces, boolean ignorePI, boolean ignoreComments,
      boolean ignoreCDATA, boolean ignoreDOCTYPE, boolean ignoreText, boolean ignoreNamespaces,
      boolean ignoreNamespaceDeclarations, boolean ignorePrefixes, boolean ignoreAttributesOrder,
      boolean ignoreStateOfEmptyElements, boolean ignoreEntities, boolean mergeAdjacentDifferences,
      boolean markEndTagsAsDifferent, Precision precision, boolean ignoreNodesByXPath, String defaultXPath) {
    // maxNoOfDiffs, maxNoOfDiffs3Way and enableHierarchicalDiff are not parameters here, so they
    // keep 5000, 5000 and true.
    this.algorithm = algorithm;
    this.ignoreWhitespaces = ignoreWhitespaces;
    this.ignorePI = ignorePI;
    this.ignoreComments = ignoreComments;
    this.ignoreCDATA = ignoreCDATA;
    this.ignoreDOCTYPE = ignoreDOCTYPE;
    this.ignoreText = ignoreText;
    this.ignoreNamespaces = ignoreNamespaces;
    this.ignoreNamespaceDeclarations = ignoreNamespaceDeclarations;
    this.ignorePrefixes = ignorePrefixes;
    this.ignoreAttributesOrder = ignoreAttributesOrder;
    this.ignoreStateOfEmptyElements = ignoreStateOfEmptyElements;
    this.ignoreEntities = ignoreEntities;
    this.mergeAdjacentDifferences = mergeAdjacentDifferences;
    this.markEndTagsAsDifferent = markEndTagsAsDifferent;
    this.precision = precision;
    this.ignoreNodesByXPath = ignoreNodesByXPath;
    this.defaultXPath = defaultXPath;
  }

  /**
   * Settings taken from the public diff options.
   *
   * @param options The options.
   */
  public DiffInfo(DiffOptions options) {
    algorithm = options.getAlgorithm();
    maxNoOfDiffs = options.getMaxNumberOfDiffs();
    // DiffOptions has a single limit, so it fills both the 2-way and the 3-way limit.
    maxNoOfDiffs3Way = options.getMaxNumberOfDiffs();
    ignoreWhitespaces = options.isIgnoreWhitespaces();
    ignorePI = options.isIgnorePI();
    ignoreComments = options.isIgnoreComments();
    ignoreCDATA = options.isIgnoreCDATA();
    ignoreDOCTYPE = options.isIgnoreDOCTYPE();
    ignoreText = options.isIgnoreText();
    ignoreNamespaces = options.isIgnoreNamespaces();
    ignoreNamespaceDeclarations = options.isIgnoreNamespaceDeclarations();
    ignorePrefixes = options.isIgnorePrefixes();
    ignoreAttributesOrder = options.isIgnoreAttributesOrder();
    ignoreStateOfEmptyElements = options.isIgnoreStateOfEmptyElements();
    ignoreNodesByXPath = options.isIgnoreNodesByXPath();
    defaultXPath = options.getDefaultXPath();
    enableHierarchicalDiff = options.isEnableHierarchicalDiff();
  }

  /**
   * @param twoWay <code>true</code> for a 2-way comparison, <code>false</code> for a 3-way one
   *          (decides which limit of differences is used).
   * @return The public diff options equivalent to these settings.
   */
  public DiffOptions getAsDiffOptions(boolean twoWay) {
    // A new DiffOptions on each call, so changing it leaves these settings as they are.
    DiffOptions options = new DiffOptions();
    options.setAlgorithm(algorithm);
    // The single limit takes the 2-way or the 3-way value: with 5000 and 2000, twoWay false gives
    // 2000, and reading those options back sets both limits to 2000.
    options.setMaxNumberOfDiffs(twoWay ? maxNoOfDiffs : maxNoOfDiffs3Way);
    options.setIgnoreWhitespaces(ignoreWhitespaces);
    options.setIgnorePI(ignorePI);
    options.setIgnoreComments(ignoreComments);
    options.setIgnoreCDATA(ignoreCDATA);
    options.setIgnoreDOCTYPE(ignoreDOCTYPE);
    options.setIgnoreText(ignoreText);
    options.setIgnoreNamespaces(ignoreNamespaces);
    options.setIgnoreNamespaceDeclarations(ignoreNamespaceDeclarations);
    options.setIgnorePrefixes(ignorePrefixes);
    options.setIgnoreAttributesOrder(ignoreAttributesOrder);
    options.setIgnoreStateOfEmptyElements(ignoreStateOfEmptyElements);
    options.setIgnoreNodesByXPath(ignoreNodesByXPath);
    options.setDefaultXPath(defaultXPath);
    options.setEnableHierarchicalDiff(enableHierarchicalDiff);
    return options;
  }

  @Override
  public Object clone() {
    try {
      // All fields are primitives, an enum constant or a String, so the copy shares nothing that
      // can change.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // A failed clone becomes an unchecked exception, so callers need no try block.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DiffInfo)) {
      return false;
    }
    DiffInfo o = (DiffInfo) obj;
    // Every field takes part, defaultXPath through Objects.equals so that two null expressions are
    // equal.
    return algorithm == o.algorithm && maxNoOfDiffs == o.maxNoOfDiffs && maxNoOfDiffs3Way == o.maxNoOfDiffs3Way
        && ignoreWhitespaces == o.ignoreWhitespaces && ignorePI == o.ignorePI
        && ignoreComments == o.ignoreComments && ignoreCDATA == o.ignoreCDATA
        && ignoreDOCTYPE == o.ignoreDOCTYPE && ignoreText == o.ignoreText
        && ignoreNamespaces == o.ignoreNamespaces
        && ignoreNamespaceDeclarations == o.ignoreNamespaceDeclarations
        && ignorePrefixes == o.ignorePrefixes && ignoreAttributesOrder == o.ignoreAttributesOrder
        && ignoreStateOfEmptyElements == o.ignoreStateOfEmptyElements
        && ignoreEntities == o.ignoreEntities && mergeAdjacentDifferences == o.mergeAdjacentDifferences
        && markEndTagsAsDifferent == o.markEndTagsAsDifferent
        && ignoreNodesByXPath == o.ignoreNodesByXPath && Objects.equals(defaultXPath, o.defaultXPath)
        && precision == o.precision && enableHierarchicalDiff == o.enableHierarchicalDiff;
  }

  @Override
  public int hashCode() {
    // Only ten fields are hashed; equal settings agree on them, so the hashCode contract holds,
    // and settings that differ only in other fields share a hash.
    return Objects.hash(algorithm, maxNoOfDiffs, ignoreWhitespaces, ignoreComments, ignoreText,
        ignoreNamespaces, ignorePrefixes, ignoreNodesByXPath, defaultXPath, precision);
  }

  @Override
  public String toString() {
    // Shows only some fields, so two settings with the same text may still differ.
    return "DiffInfo[algorithm=" + algorithm + ", maxNoOfDiffs=" + maxNoOfDiffs
        + ", ignoreWhitespaces=" + ignoreWhitespaces + ", ignoreComments=" + ignoreComments
        + ", ignoreText=" + ignoreText + ", ignoreNamespaces=" + ignoreNamespaces
        + ", ignoreNodesByXPath=" + ignoreNodesByXPath + ", defaultXPath=" + defaultXPath + "]";
  }
}
