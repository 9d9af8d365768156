package ro.dalvetec.diff.script;

/**
 * XML root attributes and element attributes used by comparison reports.
 */
public interface ComparisonReportKeys {
    /**
     * The XML declaration written as the first line of the report file.
     */
    String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Root element of the comparison report.
     */
    String comparisonResultElement = "comparisonResult";
    /**
     * Root attribute holding the left directory that was compared.
     */
    String leftDirAttr = "leftDir";
    /**
     * Root attribute holding the right directory that was compared.
     */
    String rightDirAttr = "rightDir";
    /**
     * Root attribute holding the mapped left directory.
     */
    String mappedLeftDirAttr = "mappedLeftDir";
    /**
     * Root attribute holding the mapped right directory.
     */
    String mappedRightDirAttr = "mappedRightDir";

    /**
     * Element representing a directory in the comparison report.
     */
    String dirElement = "dir";
    /**
     * Element representing a file in the comparison report.
     */
    String fileElement = "file";
    /**
     * Name of a file or directory, as it appears on disk.
     */
    String nameAttr = "name";
    /**
     * Match type of a file entry.
     */
    String matchTypeAttr = "matchType";
    /**
     * Side the file is present on ({@code left} or {@code right}).
     */
    String sideAttr = "side";
    /**
     * Value of {@link #sideAttr} for a file present only on the left side.
     */
    String leftValue = "left";
    /**
     * Value of {@link #sideAttr} for a file present only on the right side.
     */
    String rightValue = "right";
    /**
     * Size of the left copy of a file.
     */
    String leftSizeAttr = "leftSize";
    /**
     * Size of the right copy of a file.
     */
    String rightSizeAttr = "rightSize";
    /**
     * Last-modified time of the left copy of a file.
     */
    String leftModifiedAttr = "leftModified";
    /**
     * Last-modified time of the right copy of a file.
     */
    String rightModifiedAttr = "rightModified";
    /**
     * Interface fields are implicitly public static final. Each value below is the field's own
     * name spelled exactly, so it is the string value, not the field name, that has to stay
     * unchanged when a field is renamed.
     */
    String diAlgorithm = "diAlgorithm";
    String diMaxDiffs = "diMaxDiffs";
    String diIgnoreWS = "diIgnoreWS";
    String diIgnorePI = "diIgnorePI";
    String diIgnoreComments = "diIgnoreComments";
    String diIgnoreCDATA = "diIgnoreCDATA";
    String diIgnoreDOCTYPE = "diIgnoreDOCTYPE";
    String diIgnoreText = "diIgnoreText";
    String diIgnoreNS = "diIgnoreNS";
    String diIgnoreNsDecls = "diIgnoreNsDecls";
    String diIgnorePrefixes = "diIgnorePrefixes";
    String diIgnoreAttrOrder = "diIgnoreAttrOrder";
    String diIgnoreEmptyElems = "diIgnoreEmptyElems";
    String diIgnoreNodesByXPath = "diIgnoreNodesByXPath";
    String diXPath = "diXPath";
    /**
     * These four keys appear alongside the four include/exclude filter strings; their values
     * follow the same rule as the keys above, each equal to its field name.
     */
    String diIncludeFiles = "diIncludeFiles";
    String diIncludeDirs = "diIncludeDirs";
    String diExcludeFiles = "diExcludeFiles";
    String diExcludeDirs = "diExcludeDirs";
}
