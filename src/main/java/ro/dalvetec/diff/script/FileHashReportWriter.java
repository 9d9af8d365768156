package ro.dalvetec.diff.script;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.java.truevfs.access.TFile;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.ui.dirs.FileSorting;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.exml.options.DirCompareOptions;
import ro.dalvetec.exml.zip.ArchiveFileManager;

/**
 * Streams the content hashes of every file in a directory tree into an XML report and, optionally,
 * a semicolon-separated CSV report, both written in the same single pass. Each file's hash is
 * computed by {@link ContentHasher}; when the hash was computed on the raw file bytes, or could not
 * be computed at all, the reason is written in the {@code additionalInfo} attribute. The tree is
 * walked through TrueVFS, so archives are traversed with the same include/exclude filters as Compare
 * Directories. Each report is written to a temporary file next to its destination and moved over the
 * destination only after the walk completed.
 */
public final class FileHashReportWriter {

    /** The XML declaration written as the first line of the report file. */
    private static final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /** Root element of the report. */
    public static final String fileHashReportElement = "fileHashReport";
    /** Root attribute holding the absolute path of the directory the report was made for. */
    public static final String directoryPathAttr = "directoryPath";
    /** Root attribute holding the absolute path of the loaded Diff options config file. */
    public static final String diffOptionsFilePathAttr = "diffOptionsFilePath";

    /** Element representing a directory. */
    public static final String dirElement = "dir";
    /** Element representing a (possibly archive-contained) file. */
    public static final String fileElement = "file";
    /** Name of a file or directory, as it appears on disk. */
    public static final String nameAttr = "name";
    /** Path relative to the directory the report was made for, with forward slashes. */
    public static final String pathAttr = "path";
    /** The file's size, in bytes, as a decimal string. */
    public static final String sizeAttr = "size";
    /** The file's last-modified time, as an ISO-8601 UTC instant. */
    public static final String modifiedAttr = "modified";
    /** The file's content hash. Omitted when the hash could not be computed. */
    public static final String hashAttr = "hash";
    /** Free-text note; only present when there is something to report about how/why the hash was obtained. */
    public static final String additionalInfoAttr = "additionalInfo";

    /** {@link #additionalInfoAttr} note for files hashed as raw bytes (unsupported type, or parse failure). */
    private static final String rawHashNote = "hash based on raw file bytes";

    /** {@link #additionalInfoAttr} note fragment for files on which parsing was attempted but failed. */
    private static final String parseFailureNote = "file parsing failure";

    /**
     * Field separator for both the header and every data row; a field containing it stays one
     * field because csvQuote encloses every value in double quotes.
     */
    private static final String separator = ";";
    /**
     * Column order here must match the order writeFileEntry writes a row: name, path, size,
     * modified, hash, additionalInfo. Rows end with a bare "\n", not CRLF.
     */
    private static final String csvHeader = csvQuote(nameAttr) + separator + csvQuote(pathAttr) + separator
        + csvQuote(sizeAttr) + separator + csvQuote(modifiedAttr) + separator + csvQuote(hashAttr)
        + separator + csvQuote(additionalInfoAttr) + "\n";

    /**
     * Static methods only; no instances.
     */
    private FileHashReportWriter() {
    }

    /**
     * The full set of options a hash report is produced with: the {@link DiffInfo} (passed to
     * {@link ContentHasher} and recorded in the report), the include/exclude filters (used as in
     * Compare Directories), and the source config file (if any).
     */
    public static final class HashReportOptions {

        private final DiffInfo diffInfo;
        private final String includeFilesFilter;
        private final String includeSubdirsFilter;
        private final String excludeFilesFilter;
        private final String excludeSubdirsFilter;
        private final File configFile;

        /**
         * @param diffInfo the diff options used for hashing and recorded in the report
         * @param includeFilesFilter files included during traversal
         * @param includeSubdirsFilter directories included during traversal
         * @param excludeFilesFilter files excluded during traversal
         * @param excludeSubdirsFilter directories excluded during traversal
         * @param configFile the absolute path of this file is recorded in the report; may be
         *        {@code null}
         */
        public HashReportOptions(DiffInfo diffInfo, String includeFilesFilter,
                String includeSubdirsFilter, String excludeFilesFilter,
                String excludeSubdirsFilter, File configFile) {
            this.diffInfo = diffInfo;
            this.includeFilesFilter = includeFilesFilter;
            this.includeSubdirsFilter = includeSubdirsFilter;
            this.excludeFilesFilter = excludeFilesFilter;
            this.excludeSubdirsFilter = excludeSubdirsFilter;
            this.configFile = configFile;
        }

        /** Options with everything at its defaults: {@link DiffInfo#DiffInfo()}, the default filter
         *  values from {@link DirCompareOptions}, and no config file. */
        public static HashReportOptions defaultOptions() {
            // Each default is element 0 of the matching DirCompareOptions filter array.
            return new HashReportOptions(new DiffInfo(), DirCompareOptions.includeFilesFilter[0],
                DirCompareOptions.includeSubdirsFilter[0], DirCompareOptions.excludeFilesFilter[0],
                DirCompareOptions.excludeSubdirsFilter[0], null);
        }

        public DiffInfo getDiffInfo() {
            return diffInfo;
        }

        public String getIncludeFilesFilter() {
            return includeFilesFilter;
        }

        public String getIncludeSubdirsFilter() {
            return includeSubdirsFilter;
        }

        public String getExcludeFilesFilter() {
            return excludeFilesFilter;
        }

        public String getExcludeSubdirsFilter() {
            return excludeSubdirsFilter;
        }

        public File getConfigFile() {
            return configFile;
        }

        /**
         * The traversal {@link FileFilter} equivalent to the include/exclude fields, built with
         * {@link CompareDirs#createFileFilter}.
         */
        FileFilter createFileFilter() {
            // A new filter is built on every call from the four stored strings.
            return CompareDirs.createFileFilter(includeFilesFilter, includeSubdirsFilter,
                excludeFilesFilter, excludeSubdirsFilter);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof HashReportOptions)) {
                return false;
            }
            HashReportOptions other = (HashReportOptions) o;
            // All six fields take part, so two options that differ only in configFile are not
            // equal; hashCode below uses the same six fields.
            return Objects.equals(diffInfo, other.diffInfo)
                && Objects.equals(includeFilesFilter, other.includeFilesFilter)
                && Objects.equals(includeSubdirsFilter, other.includeSubdirsFilter)
                && Objects.equals(excludeFilesFilter, other.excludeFilesFilter)
                && Objects.equals(excludeSubdirsFilter, other.excludeSubdirsFilter)
                && Objects.equals(configFile, other.configFile);
        }

        @Override
        public int hashCode() {
            return Objects.hash(diffInfo, includeFilesFilter, includeSubdirsFilter,
                excludeFilesFilter, excludeSubdirsFilter, configFile);
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("HashReportOptions[")
                .append("diffInfo=").append(diffInfo).append(", ")
                .append("includeFilesFilter=").append(includeFilesFilter).append(", ")
                .append("includeSubdirsFilter=").append(includeSubdirsFilter).append(", ")
                .append("excludeFilesFilter=").append(excludeFilesFilter).append(", ")
                .append("excludeSubdirsFilter=").append(excludeSubdirsFilter).append(", ")
                .append("configFile=").append(configFile).append(']');
            return buf.toString();
        }
    }

    /**
     * Reads a hash report's options out of the config file at {@code configFile}: the diff options
     * and the include/exclude filters are read via {@link ConfigOptionsReader}, using the Compare
     * Directories option identifiers as keys. A missing filter key falls back to the default value.
     * The {@code configFile} is recorded as the report's {@code diffOptionsFilePath}.
     *
     * @param configFile the Diff options config file to read, or {@code null} for the defaults
     */
    public static HashReportOptions readOptions(File configFile) throws CompareFiles.OptionsException, ErrorListException {
        // With no config file the report also gets no diffOptionsFilePath attribute.
        if (configFile == null) {
            return HashReportOptions.defaultOptions();
        }
        // List of all needed keys
        List<String> keys = Stream.concat(CompareFiles.getDiffOptionArgs().stream(),
                                          Stream.of(CompareDirs.includeFilesArgs, CompareDirs.includeSubdirsArgs, CompareDirs.excludeFilesArgs, CompareDirs.excludeSubdirsArgs))
            .map(argList -> argList[0]).collect(Collectors.toList());
        
        // Only the listed keys are kept in the map; anything else in the config file is dropped
        // here.
        Map optionsMap = ConfigOptionsReader.selectOptions(ConfigOptionsReader.parseOptions(ConfigOptionsReader.loadConfig(configFile.getAbsolutePath(), true)), keys);
        // The selected options are checked before any of them is turned into DiffOptions or read
        // as a filter.
        ConfigOptionsReader.checkOptions(optionsMap);
        DiffOptions fromMergedOptionsMap = ConfigOptionsReader.createDiffOptions(optionsMap);
        HashReportOptions defaults = HashReportOptions.defaultOptions();
        // Filter values in the map must be Strings, or the casts below throw ClassCastException;
        // an absent key gets the default filter.
        return new HashReportOptions(
            new DiffInfo(fromMergedOptionsMap),
            (String) optionsMap.getOrDefault(CompareDirs.includeFilesArgs[0], defaults.getIncludeFilesFilter()),
            (String) optionsMap.getOrDefault(CompareDirs.includeSubdirsArgs[0], defaults.getIncludeSubdirsFilter()),
            (String) optionsMap.getOrDefault(CompareDirs.excludeFilesArgs[0], defaults.getExcludeFilesFilter()),
            (String) optionsMap.getOrDefault(CompareDirs.excludeSubdirsArgs[0], defaults.getExcludeSubdirsFilter()),
            configFile);
    }

    /**
     * Writes an XML-only content hash report for {@code dirToReport} to {@code destFile}.
     * Equivalent to {@link #writeReports} without a CSV output.
     */
    public static void writeXmlReport(File dirToReport, HashReportOptions options, File destFile, ReportPathFilter pathFilter)
            throws IOException {
        // A null CSV destination makes writeReports skip every CSV step.
        writeReports(dirToReport, options, destFile, null, pathFilter);
    }

    /**
     * Streams the hash report(s) for {@code dirToReport} to the requested outputs. The XML report is
     * always written to {@code xmlDestFile}; a CSV report is written to {@code csvDestFile} as well
     * when it is non-null. The same single directory walk produces all selected outputs, and writing
     * happens to temporary files that are moved over their destinations only when the walk completed.
     *
     * <p>{@code additionalInfo="hash based on raw file bytes"} marks a hash computed on the raw bytes
     * and {@code additionalInfo="hash based on raw file bytes - file parsing failure"} marks one whose
     * parsing failed. Files hashed normally have no {@code additionalInfo} attribute.
     *
     * @param dirToReport the directory to report on. May be inside an archive.
     * @param options the diff options, filters and config-file reference to use
     * @param xmlDestFile the XML report destination
     * @param csvDestFile the CSV report destination, or {@code null} for an XML-only report. Written
     *        with {@code ;} as the field separator; all fields are double-quoted, and embedded
     *        {@code "} are doubled.
     * @param pathFilter when non-null, called with the relative path (forward slashes) of each file
     *        after its entry was written; returning {@code false} stops the walk and discards the
     *        reports.
     * @throws IOException if the report could not be written
     */
    public static void writeReports(File dirToReport, HashReportOptions options, File xmlDestFile, File csvDestFile, ReportPathFilter pathFilter)
            throws IOException {
        // Archives opened during the walk are unmounted explicitly, not when the operation finishes.
        ArchiveFileManager.getInstance().setUmountOnFinish(false);
        // Each report is written through a temporary file in the destination location and only moved
        // over the destination once the walk completed.
        File xmlTempFile = tempFileFor(xmlDestFile);
        // csvTempFile is null exactly when csvDestFile is; reportFilter then compares against
        // null, which never matches.
        File csvTempFile = (csvDestFile != null) ? tempFileFor(csvDestFile) : null;
        // Stays false when the walk throws, so the temporary files are never moved in that case.
        boolean walkCompleted = false;
        try {
            // The temporary files sit next to their destinations, so the parent directories must
            // exist before the writers open them. Directories created here are not removed on
            // failure.
            ensureParentDirs(xmlDestFile);
            if (csvDestFile != null) {
                ensureParentDirs(csvDestFile);
            }
            // Wrapping in TFile makes archives list as directories during the walk.
            File dir = new TFile(dirToReport);
            FileFilter filter = options.createFileFilter();
            // The temporary report files are never listed in the reports themselves.
            FileFilter reportFilter = file -> filter.accept(file)
                && !file.equals(xmlTempFile) && !file.equals(csvTempFile);
            // Try-with-resources skips a null resource, so an XML-only run needs no separate
            // branch. Both writers are closed at the end of this block, before the moves below.
            try (
                Writer xmlOut = openWriter(xmlTempFile, false);
                Writer csvOut = (csvTempFile != null) ? openWriter(csvTempFile, true) : null) {
                // The XML output gets no BOM; only the CSV writer is opened with one.
                xmlOut.append(xmlDeclaration).append('\n');
                // directoryPath is the absolute path with forward slashes, e.g. C:\data\in becomes
                // C:/data/in on Windows.
                xmlOut.append('<').append(fileHashReportElement).append(' ')
                    .append(directoryPathAttr).append("=\"")
                    .append(BasicXmlUtil.escapeAttributeValue(toForwardSlashes(dirToReport.getAbsolutePath()))).append('"');
                if (options.getConfigFile() != null) {
                    xmlOut.append(' ').append(diffOptionsFilePathAttr).append("=\"")
                        .append(BasicXmlUtil.escapeAttributeValue(toForwardSlashes(options.getConfigFile().getAbsolutePath()))).append('"');
                }
                xmlOut.append(">\n");
                // Metadata sits inside the root element, before any dir or file entry.
                writeMetadata(xmlOut, options);
                if (csvOut != null) {
                    csvOut.append(csvHeader);
                }
                // Depth 1 indents top-level entries by two spaces; the empty prefix makes their
                // paths bare names.
                walkCompleted = writeDirectory(xmlOut, csvOut, dir, "", options.getDiffInfo(), reportFilter, 1,
                    pathFilter);
                // Without this closing tag the XML is incomplete, which is acceptable only because
                // a stopped walk discards the file.
                if (walkCompleted) {
                    xmlOut.append("</").append(fileHashReportElement).append('>');
                }
            }
            // The temporary files only reach their destinations once every report was written completely.
            if (walkCompleted) {
                // The XML is moved first; if the CSV move then fails, the XML report already
                // replaced its destination, which the message below states.
                Files.move(xmlTempFile.toPath(), xmlDestFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (csvDestFile != null && csvTempFile != null) {
                    try {
                        Files.move(csvTempFile.toPath(), csvDestFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException ex) {
                        throw new IOException("The CSV report could not be written (the XML report at \""
                            + xmlDestFile + "\" was already written successfully): " + ex.getMessage(), ex);
                    }
                }
            } else {
                // Stopped walk: discard the partial reports.
                deleteQuietly(xmlTempFile);
                // deleteQuietly accepts null, covering the XML-only case.
                deleteQuietly(csvTempFile);
            }
        } catch (IOException e) {
            // Discard the partial reports before surfacing the I/O error.
            deleteQuietly(xmlTempFile);
            deleteQuietly(csvTempFile);
            // Also reached when a move fails; deleting an already-moved temporary file has no
            // effect.
            throw e;
        } finally {
            // Runs on every exit path, including a stopped walk and an exception, undoing the
            // setting made at the start.
            ArchiveFileManager.getInstance().setUmountOnFinish(true);
            ArchiveFileManager.getInstance().umount(null);
        }
    }

    /** The temporary-file sibling used for report writing; moved over its destination once the walk completed. */
    private static File tempFileFor(File destFile) {
        // Example: /out/report.xml gets /out/report.xml.tmp. An existing file of that name is
        // overwritten when the writer opens it.
        return new File(destFile.getAbsolutePath() + ".tmp");
    }

    /** Creates the missing parent directories of {@code destFile}. */
    private static void ensureParentDirs(File destFile) throws IOException {
        File parent = destFile.getParentFile();
        // createDirectories also creates every missing ancestor.
        if (parent != null && !parent.exists()) {
            Files.createDirectories(parent.toPath());
        }
    }

    /** Opens a buffered UTF-8 writer on {@code file}, optionally leading it with a UTF-8 BOM,
     *  closing the writer if the BOM cannot be written. */
    private static Writer openWriter(File file, boolean utf8Bom) throws IOException {
        // Files.newOutputStream with no options creates the file or truncates an existing one.
        Writer out = new BufferedWriter(new OutputStreamWriter(
            Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8));
        try {
            if (utf8Bom) {
                // U+FEFF is written as the 3 bytes EF BB BF in UTF-8.
                out.write('\uFEFF');
            }
        } catch (IOException e) {
            // The caller's try-with-resources never receives this writer, so it must be closed
            // here to release the file.
            out.close();
            throw e;
        }
        return out;
    }

    private static void deleteQuietly(File file) {
        if (file != null) {
            // The result of delete is ignored; a file that cannot be deleted stays in place.
            file.delete();
        }
    }

    private static String toForwardSlashes(String path) {
        // Where the separator is already '/', the path is returned unchanged.
        return path.replace(File.separatorChar, '/');
    }

    /** Emits the descriptive {@code <meta>} elements of the report: description, author, the user and
     *  time the report was made, and the filters and diff options it was made with. */
    private static void writeMetadata(Writer out, HashReportOptions options) throws IOException {
        out.append("  <meta name=\"description\" content=\"File hash report\"/>\n");
        out.append("  <meta name=\"author\" content=\"").append("Example Markup Tools").append("\"/>\n");
        out.append("  <meta name=\"userName\" content=\"").append(BasicXmlUtil.escapeAttributeValue(System.getProperty("user.name"))).append("\"/>\n");
        // Local date-time with no zone offset, unlike the per-file modified attribute, which is a
        // UTC instant.
        out.append("  <meta name=\"reportTimestamp\" content=\"")
            .append(Instant.now().atZone(ZoneId.systemDefault()).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)).append("\"/>\n");

        DiffOptions diffOpts = options.getDiffInfo().getAsDiffOptions(true);
        final String keyValSeparator = ":";
        final String pairSeparator = ";\n";
        final String indentPrefix = "    ";
        StringBuilder opts = new StringBuilder("\n");
        opts.append(indentPrefix).append("Include files filter").append(keyValSeparator).append(options.getIncludeFilesFilter()).append(pairSeparator);
        opts.append(indentPrefix).append("Include folders filter").append(keyValSeparator).append(options.getIncludeSubdirsFilter()).append(pairSeparator);
        opts.append(indentPrefix).append("Exclude files filter").append(keyValSeparator).append(options.getExcludeFilesFilter()).append(pairSeparator);
        opts.append(indentPrefix).append("Exclude folders filter").append(keyValSeparator).append(options.getExcludeSubdirsFilter()).append(pairSeparator);
        // Empty unless ignoring by XPath is on and an XPath is set.
        opts.append(indentPrefix).append("Ignore nodes by XPath expression").append(keyValSeparator)
            .append((diffOpts.isIgnoreNodesByXPath() && diffOpts.getDefaultXPath() != null ? diffOpts.getDefaultXPath() : "")).append(pairSeparator);
        // Always true, because the walk goes through TFile and so opens archives.
        opts.append(indentPrefix).append("Look inside archives").append(keyValSeparator).append(true).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore whitespaces").append(keyValSeparator).append(diffOpts.isIgnoreWhitespaces()).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore processing instructions").append(keyValSeparator).append(diffOpts.isIgnorePI()).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore comments").append(keyValSeparator).append(diffOpts.isIgnoreComments()).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore CDATA").append(keyValSeparator).append(diffOpts.isIgnoreCDATA()).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore DOCTYPE").append(keyValSeparator).append(diffOpts.isIgnoreDOCTYPE()).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore text").append(keyValSeparator).append(diffOpts.isIgnoreText()).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore namespaces").append(keyValSeparator).append(diffOpts.isIgnoreNamespaces()).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore namespace declarations").append(keyValSeparator).append(diffOpts.isIgnoreNamespaceDeclarations()).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore prefixes").append(keyValSeparator).append(diffOpts.isIgnorePrefixes()).append(pairSeparator);
        opts.append(indentPrefix).append("Ignore attribute order").append(keyValSeparator).append(diffOpts.isIgnoreAttributesOrder()).append(pairSeparator);
        // The last pair ends with ";" and no line break, so the attribute value ends right after
        // it.
        opts.append(indentPrefix).append("Ignore expansion state for empty elements").append(keyValSeparator).append(diffOpts.isIgnoreStateOfEmptyElements()).append(";");
        // The line breaks stay in the attribute value as written; XML attribute-value
        // normalization turns them into spaces when the report is parsed.
        out.append("  <meta name=\"diffOptions\" content=\"").append(opts).append("\"/>\n\n");
    }

    /** Walks {@code dir} streaming its sorted subtree - subdirectories as {@code <dir>} elements, files
     *  as a {@code <file>} element and (when {@code csvOut} is non-null) as a CSV row. A directory that
     *  cannot be listed is skipped. Returns false (without writing the root closing tag) if
     *  {@code pathFilter} stopped the walk.
     *  Top-level {@code TFile} archives are unmounted once their subtree was written. */
    private static boolean writeDirectory(Writer xmlOut, Writer csvOut, File dir, String prefix, DiffInfo diffInfo, FileFilter filter, int depth, ReportPathFilter pathFilter)
            throws IOException {
        // listFiles returns null when the directory cannot be read or is not a directory.
        File[] children = dir.listFiles(filter);
        if (children == null) {
            // The directory could not be listed; its content is left out of the report.
            return true;
        }
        // Copied into a mutable list before sorting; the comparator fixes the entry order, so one
        // tree gives the same report order on every run.
        List<File> sortedChildren = new ArrayList<>(Arrays.asList(children));
        sortedChildren.sort(FileSorting.fileComparator);

        // children of this node are indented one level deeper than this node's own start tag
        String indent = "  ".repeat(depth);
        for (File f : sortedChildren) {
            // Example: prefix "a/b" and name "c.xml" give "a/b/c.xml"; at the top level the path
            // is just "c.xml".
            String entryPrefix = prefix.isEmpty() ? f.getName() : (prefix + '/' + f.getName());
            if (f.isDirectory()) {
                // The dir start tag is written before recursing and its end tag after, even when
                // the subtree stopped the walk.
                xmlOut.append(indent).append('<').append(dirElement).append(' ')
                    .append(nameAttr).append("=\"").append(BasicXmlUtil.escapeAttributeValue(f.getName())).append("\">\n");
                boolean walkCompleted = writeDirectory(xmlOut, csvOut, f, entryPrefix, diffInfo, filter, depth + 1, pathFilter);
                xmlOut.append(indent).append("</").append(dirElement).append(">\n");
                // Only top-level archives are unmounted here, after their closing tag; archives
                // nested inside them are not unmounted at this point.
                if (f instanceof TFile && ((TFile) f).isTopLevelArchive()) {
                    // we are done with this archive, we can unmount it.
                    ArchiveFileManager.getInstance().umount((TFile) f);
                }
                // Checked after the unmount, so a stopped walk still releases the archive before
                // returning.
                if (!walkCompleted) {
                    return false;
                }
            } else if (!writeFileEntry(xmlOut, csvOut, f, entryPrefix, diffInfo, depth, pathFilter)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes file's {@code <file>} entry on one line, and a CSV row in the {@code csvOut} when not
     * null.
     * @param xmlOut the XML output; must be non-null.
     * @param csvOut the CSV output; can be null when no CSV is produced.
     * @param f the traversed file to report.
     * @param entryPrefix the relative path from the reported directory, using forward slashes.
     * @param diffInfo diff options used for hashing.
     * @param depth the nesting depth of this file; it carries no meaning in the CSV output.
     * @param pathFilter optional callback told about each written entry; may stop the walk.
     * @return true to continue the walk, or false if {@code pathFilter} stopped it.
     */
    private static boolean writeFileEntry(Writer xmlOut, Writer csvOut, File f, String entryPrefix, DiffInfo diffInfo, int depth, ReportPathFilter pathFilter) throws IOException {
        // Each file entry is one self-closing element on a single line.
        xmlOut.append("  ".repeat(depth)).append('<').append(fileElement).append(' ')
            .append(nameAttr).append("=\"").append(BasicXmlUtil.escapeAttributeValue(f.getName())).append('"');
        xmlOut.append(' ').append(pathAttr).append("=\"").append(BasicXmlUtil.escapeAttributeValue(entryPrefix)).append('"');
        xmlOut.append(' ').append(sizeAttr).append("=\"").append(String.valueOf(f.length())).append('"');
        // Instant.toString gives ISO-8601 UTC; a lastModified of 0 is written as
        // 1970-01-01T00:00:00Z.
        xmlOut.append(' ').append(modifiedAttr).append("=\"").append(Instant.ofEpochMilli(f.lastModified()).toString()).append('"');
        // The first four CSV fields are written before hashing, each followed by the separator;
        // the hash and note fields complete the row below.
        if (csvOut != null) {
            csvOut.append(csvQuote(f.getName())).append(separator);
            csvOut.append(csvQuote(entryPrefix)).append(separator);
            csvOut.append(csvQuote(String.valueOf(f.length()))).append(separator);
            csvOut.append(csvQuote(Instant.ofEpochMilli(f.lastModified()).toString())).append(separator);
        }
        String additionalInfo = null;
        ContentHasher.HashResult result;
        try {
            // A hashing failure is caught here and recorded for this file alone; the walk goes on.
            result = ContentHasher.hashFile(f, diffInfo);
        } catch (IOException | NoSuchAlgorithmException ex) {
            // A failure to obtain the hash of a single file is reported in the `additionalInfo`
            // attribute and does not stop the report.
            result = null;
            additionalInfo = "could not compute any hash - I/O error";
        }
        // we have an actual hash to record
        if (result != null) {
            // Hex digests contain no characters that need XML escaping.
            xmlOut.append(' ').append(hashAttr).append("=\"").append(result.getHexDigest()).append('"');
            String resultHashInfo = hashNote(result.getFallbackKind());
            if (resultHashInfo != null) {
                // The notes are fixed strings with no XML special characters, so they are written
                // unescaped.
                xmlOut.append(' ').append(additionalInfoAttr).append("=\"").append(resultHashInfo).append('"');
			}
			if (csvOut != null) {
				csvOut.append(csvQuote(result.getHexDigest())).append(separator);
				// The CSV row always has six fields; an absent note becomes an empty quoted field.
				csvOut.append(csvQuote(Objects.toString(resultHashInfo, "")));
			}
        // we do not have a hash to record, only the failure reason
        } else {
            // The hash attribute is left out entirely, while the CSV keeps its column as an empty
            // quoted field.
            xmlOut.append(' ').append(additionalInfoAttr).append("=\"").append(additionalInfo).append('"');
			if (csvOut != null) {
				csvOut.append(csvQuote("")).append(separator);
				csvOut.append(csvQuote(Objects.toString(additionalInfo, "")));
			}
        }
        xmlOut.append("/>\n");
        if (csvOut != null) {
            // terminate the CSV row with a linefeed
            csvOut.append('\n');
        }
        // Called only for files, after both outputs got the entry, so the file that stops the walk
        // is still in the discarded reports. A null filter never stops the walk.
        return pathFilter == null || pathFilter.accept(entryPrefix);
    }

    /**
     * Quotes a CSV field, doubling the embedded double quotes.
     */
    static String csvQuote(String s) {
        // Example: a"b becomes "a""b". Separators and line breaks inside s stay inside the quotes.
        // A null s throws NullPointerException.
        return '"' + s.replace("\"", "\"\"") + '"';
    }

    /**
     * A callback told about the report-relative path (forward slashes) of each file after its entry
     * was written into the report. See {@link FileHashReportWriter#writeReports}.
     */
    public interface ReportPathFilter {

        /**
         * @param path the report-relative path of a file that was just written into the report.
         * @return {@code true} to continue the walk; {@code false} to stop it.
         */
        boolean accept(String path);
    }

    /**
     * @return the human-readable {@code additionalInfo} note for {@code kind}, or {@code null} when
     *         there is nothing to explain.
     */
    private static String hashNote(ContentHasher.FallbackKind kind) {
        // kind must be non-null; switching on null throws NullPointerException.
        switch (kind) {
            case UNSUPPORTED_TYPE:
                return rawHashNote;
            case PARSE_FAILURE:
                return rawHashNote + " - " + parseFailureNote;
            // Every other kind, including a normal hash, gets no additionalInfo attribute.
            default:
                return null;
        }
    }
}
