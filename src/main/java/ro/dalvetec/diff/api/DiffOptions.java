/*
 * Mutable settings bean for the comparison API: each getter returns its field, and each setter
 * stores the value with no range or null checks. By default the algorithm is 0 and at most 5000
 * differences are reported. Attribute order and the state of empty elements are ignored, and
 * hierarchical refinement is on. Every other flag starts false, and defaultXPath starts null.
 */
package ro.dalvetec.diff.api;

/**
 * The options of a comparison: the algorithm and the differences to ignore.
 * <p>
 * Algorithm codes: 0 automatic, 1 characters, 2 words, 3 lines, 4 syntax aware, 5 XML fast,
 * 6 XML accurate.
 */
public class DiffOptions {

  /**
   * The algorithm code (0 = automatic).
   */
  private int algorithm = 0;
  /**
   * The maximum number of differences reported.
   */
  private int maxNumberOfDiffs = 5000;
  /**
   * The ignore flags from here on start false, so the matching content is compared unless a caller
   * sets them.
   */
  private boolean ignoreWhitespaces;
  private boolean ignorePI;
  private boolean ignoreComments;
  private boolean ignoreCDATA;
  private boolean ignoreDOCTYPE;
  private boolean ignoreText;
  private boolean ignoreNamespaces;
  private boolean ignoreNamespaceDeclarations;
  private boolean ignorePrefixes;
  /**
   * Starts true, so attribute order is ignored by default and must be switched off explicitly.
   */
  private boolean ignoreAttributesOrder = true;
  /**
   * Also starts true, unlike the flags above it.
   */
  private boolean ignoreStateOfEmptyElements = true;
  private boolean ignoreNodesByXPath;
  /**
   * The XPath of the nodes ignored when {@link #ignoreNodesByXPath} is on.
   */
  private String defaultXPath;
  /**
   * <code>true</code> to refine the differences found at one level (lines, words) at the next.
   */
  private boolean enableHierarchicalDiff = true;

  public int getAlgorithm() {
    return algorithm;
  }

  /**
   * No range check: a code outside 0 to 6 is stored as given.
   */
  public void setAlgorithm(int algorithm) {
    this.algorithm = algorithm;
  }

  public int getMaxNumberOfDiffs() {
    return maxNumberOfDiffs;
  }

  /**
   * No check here either: zero or a negative count is stored as given.
   */
  public void setMaxNumberOfDiffs(int maxNumberOfDiffs) {
    this.maxNumberOfDiffs = maxNumberOfDiffs;
  }

  public boolean isIgnoreWhitespaces() {
    return ignoreWhitespaces;
  }

  public void setIgnoreWhitespaces(boolean ignoreWhitespaces) {
    // Each setter changes only its own field; no flag turns on or off another.
    this.ignoreWhitespaces = ignoreWhitespaces;
  }

  public boolean isIgnorePI() {
    return ignorePI;
  }

  public void setIgnorePI(boolean ignorePI) {
    this.ignorePI = ignorePI;
  }

  public boolean isIgnoreComments() {
    return ignoreComments;
  }

  public void setIgnoreComments(boolean ignoreComments) {
    this.ignoreComments = ignoreComments;
  }

  public boolean isIgnoreCDATA() {
    return ignoreCDATA;
  }

  public void setIgnoreCDATA(boolean ignoreCDATA) {
    this.ignoreCDATA = ignoreCDATA;
  }

  public boolean isIgnoreDOCTYPE() {
    return ignoreDOCTYPE;
  }

  public void setIgnoreDOCTYPE(boolean ignoreDOCTYPE) {
    this.ignoreDOCTYPE = ignoreDOCTYPE;
  }

  public boolean isIgnoreText() {
    return ignoreText;
  }

  public void setIgnoreText(boolean ignoreText) {
    this.ignoreText = ignoreText;
  }

  public boolean isIgnoreNamespaces() {
    return ignoreNamespaces;
  }

  public void setIgnoreNamespaces(boolean ignoreNamespaces) {
    this.ignoreNamespaces = ignoreNamespaces;
  }

  public boolean isIgnoreNamespaceDeclarations() {
    return ignoreNamespaceDeclarations;
  }

  public void setIgnoreNamespaceDeclarations(boolean ignoreNamespaceDeclarations) {
    this.ignoreNamespaceDeclarations = ignoreNamespaceDeclarations;
  }

  public boolean isIgnorePrefixes() {
    return ignorePrefixes;
  }

  public void setIgnorePrefixes(boolean ignorePrefixes) {
    this.ignorePrefixes = ignorePrefixes;
  }

  public boolean isIgnoreAttributesOrder() {
    return ignoreAttributesOrder;
  }

  public void setIgnoreAttributesOrder(boolean ignoreAttributesOrder) {
    this.ignoreAttributesOrder = ignoreAttributesOrder;
  }

  public boolean isIgnoreStateOfEmptyElements() {
    return ignoreStateOfEmptyElements;
  }

  public void setIgnoreStateOfEmptyElements(boolean ignoreStateOfEmptyElements) {
    this.ignoreStateOfEmptyElements = ignoreStateOfEmptyElements;
  }

  public boolean isIgnoreNodesByXPath() {
    return ignoreNodesByXPath;
  }

  public void setIgnoreNodesByXPath(boolean ignoreNodesByXPath) {
    // Turning this on does not set defaultXPath; the two are set separately.
    this.ignoreNodesByXPath = ignoreNodesByXPath;
  }

  public String getDefaultXPath() {
    return defaultXPath;
  }

  public void setDefaultXPath(String defaultXPath) {
    // Null is accepted, and the field also starts null.
    this.defaultXPath = defaultXPath;
  }

  public boolean isEnableHierarchicalDiff() {
    return enableHierarchicalDiff;
  }

  /**
   * Starts true, so refinement happens unless a caller switches it off here.
   */
  public void setEnableHierarchicalDiff(boolean enableHierarchicalDiff) {
    this.enableHierarchicalDiff = enableHierarchicalDiff;
  }
}
