package ro.dalvetec.diff.ui;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.dalvetec.basic.util.NumberFormatException;
import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.script.ComparisonReportKeys;
import ro.dalvetec.diff.ui.copy.DiffNode;
import ro.dalvetec.diff.ui.copy.ComparisonSummary.DiffStatistics;
import ro.dalvetec.exml.controllers.ErrorReporter;

/**
 * Static methods for parsing report xml files (that are normally saved when
 * comparing directories).
 * 
 */
public final class DiffReportReader implements ComparisonReportKeys {
	/**
   * Logger for this class.
   */
	private static final Logger logger = LoggerFactory.getLogger(DiffReportReader.class.getName());

	/**
	 * The mode must follow the colon with no space and is a single word, e.g. "Comparison
	 * mode:binary" yields "binary"; any other layout fails to match and the default mode is kept.
	 */
	private static final Pattern comparisonModePattern = Pattern.compile("Comparison mode:(\\w+)");
	private static final Pattern archivesPattern = Pattern.compile("Look inside archives:(\\w+)");


	/**
	 * Instantiates the DiffReportReader. Should never be used.
	 */
	private DiffReportReader() {
	}

	/**
	 * Updates the mappedLeftDir and mappedRightDir entries in the file containing the report.
	 * 
	 * @param f The reports XML file. 
	 * @param mappedLeftDir The new mapped left dir.
	 * @param mappedRightDir The new mapped right dir.
	 */
  public static void updateMappedDirs(File f, String mappedLeftDir, String mappedRightDir) {
    try {
      String content = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
      // Escape first so quotes and ampersands stay valid inside the attribute, then quote so "$"
      // or "\" in a path is not read by replaceFirst as a group reference.
      mappedLeftDir = Matcher.quoteReplacement(BasicXmlUtil.escapeAttributeValue(mappedLeftDir));
      mappedRightDir = Matcher.quoteReplacement(BasicXmlUtil.escapeAttributeValue(mappedRightDir));
      // Only the first occurrence is replaced, and only if the attribute already exists; a report
      // lacking it is left unchanged for that side. Matching [^"]* holds because escaped values
      // never contain a raw quote.
      content = content.replaceFirst("mappedLeftDir=\"[^\"]*\"", "mappedLeftDir=\"" + mappedLeftDir + "\"");
      content = content.replaceFirst("mappedRightDir=\"[^\"]*\"", "mappedRightDir=\""+ mappedRightDir + "\"");
      // Opening the stream truncates the file before the new content is written.
      try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(f.toPath()), StandardCharsets.UTF_8));) {
        bw.write(content);
      }
    } catch (IOException e1) {
      // Failures are only logged; the caller gets no signal that the file kept its old values.
      logger.warn("Could not update mapped dirs in report file: " + f, e1);
    }
  }
	
	/**
	 * Loads a report and replaces the leftDir and the rightDir with the mapped dirs.
	 * 
	 * @param xmlFile   The XML file containing the report.
	 * @param mappedLeftDir The new mapped left directory or <code>null</code> if the original
	 *            mapped left directory should be used.
	 * @param mappedRightDir The new mapped right directory or <code>null</code> if the
	 *            original mapped right directory should be used.
	 * @param update Should the report file be updated with the current mapped directories?
	 * @return All the data needed to show the comparison, or <code>null</code> if some error occured.
	 */
	public static ReportData loadReport(
			File xmlFile, 
			File mappedLeftDir, 
			File mappedRightDir,
			boolean update) {
			
		ReportData reportData = parseReport(xmlFile, mappedLeftDir, mappedRightDir);
		
		if (reportData != null) {
			// Statistics are computed from the parsed tree, so they match the nodes actually
			// loaded.
			reportData.statistics = countDifferences(reportData.rootNode);
			
			// When update is true both mapped dirs must be non-null. The file is rewritten only if
			// a path differs from the recorded mapped dir, or from leftDir/rightDir when none was
			// recorded.
			if (update 
			    && (!mappedLeftDir.getAbsolutePath().equals(reportData.mappedLeftDir)
					    || !mappedRightDir.getAbsolutePath().equals(reportData.mappedRightDir))) {
			  updateMappedDirs(xmlFile, mappedLeftDir.getAbsolutePath(), mappedRightDir.getAbsolutePath());
			}
		}
		return reportData;
	}
	
	/**
	 * Parses the report from the file.
	 * 
	 * @param xmlFile   The XML file containing the report.
	 * @param mappedLeftDir The new mapped left directory or <code>null</code> if the original
	 *            mapped left directory should be used.
	 * @param mappedRightDir The new mapped right directory or <code>null</code> if the
	 *                  original mapped right directory should be used.
   *                  
	 * @return All the data needed to show the comparison, or <code>null</code> if some error occured.
	 */
	public static ReportData parseReport(File xmlFile, File mappedLeftDir, File mappedRightDir) {
		ReportData reportData = null;
	
       try {
      	 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
           // Any report carrying a DOCTYPE declaration fails to parse, and null is returned.
           factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
           DocumentBuilder builder = factory.newDocumentBuilder();
           Document document = builder.parse(xmlFile);
           
           Element docElem = document.getDocumentElement();
           String leftDir = docElem.getAttribute("leftDir");
           String rightDir = docElem.getAttribute("rightDir");
           // Absent attributes read as empty strings, so the original dirs stand in for them.
           String reportedMappedLeftDir = docElem.getAttribute("mappedLeftDir");
           String reportedMappedRightDir = docElem.getAttribute("mappedRightDir");
           if (reportedMappedLeftDir.isEmpty()) {
           	reportedMappedLeftDir = leftDir;
           }
           if (reportedMappedRightDir.isEmpty()) {
           	reportedMappedRightDir = rightDir;
           }

           // With null, every node path is resolved against the original dirs stored in the
           // report.
           if (mappedLeftDir == null) {
          	 mappedLeftDir = new File(leftDir);
           }
           if (mappedRightDir == null) {
          	 mappedRightDir = new File(rightDir);
           }
           DiffNode rootNode = new DiffNode();
           rootNode.setFile(mappedLeftDir, true);
           rootNode.setFile(mappedRightDir, false);
           // Match type 2 on the root keeps it out of the difference counts.
           rootNode.setMatchType(DiffNode.SAME);
           NodeList children = docElem.getChildNodes();
           String nodeName;
           Node node = null;
           DiffNode current = null;
           // Only direct "dir"/"file" elements become nodes; meta elements and whitespace text are
           // skipped.
           for (int i = 0; i < children.getLength(); i++) {
               node = children.item(i);
               if (node.getNodeType() == Node.ELEMENT_NODE) {
               	nodeName = node.getNodeName();
               	if ("dir".equals(nodeName) || "file".equals(nodeName)) { 
               		current = parseNode((Element) node, mappedLeftDir, mappedRightDir);
                     rootNode.addChild(current);
                     current.setParent(rootNode);
                  }
               }
           }
           DiffInfo diffInfo = parseDiffInfo(docElem);
           String[] filters = parseFilters(docElem);
           int comparisonMode = parseComparisonMode(docElem);
           boolean searchInArchives = parseLookInsideArchives(docElem);
           Instant[] timestamps = parseTimestamps(docElem);
           
           reportData = new ReportData(rootNode, diffInfo, filters, comparisonMode, searchInArchives, timestamps, reportedMappedLeftDir, reportedMappedRightDir);
          
       } catch (Exception e) {
           // Any failure, parse or structural, goes to ErrorReporter and the method returns null.
           ErrorReporter.handleException(e, null, null);
       }
       
		return reportData;
	}
	
	/**
	 * Create from a report file the equivalent DiffNode representation. 
	 * 
	 * @param fileElement The file element.
	 * @param baseLeftDir  Base point for relative paths.
	 * @param baseRightDir Base point for relative paths.
	 * @return The created DiffNode.
	 */
    private static DiffNode parseNode(
            Element fileElement,
            File baseLeftDir, 
            File baseRightDir) {
        String name = fileElement.getAttribute("name");
        
		String matchtype = fileElement.getAttribute("matchType");
		// If parsing throws, the node is treated as match type 2.
		int matchType = DiffNode.SAME;
 
		try {
			matchType = NumberParserUtil.parseInt(matchtype);
		} catch (NumberFormatException e1) {
			// Keep the default match type.
		}
       
        String side = fileElement.getAttribute("side");
        
        // The kind comes from the tag name, not the disk; DirectoryFile and RegularFile answer
        // isDirectory/isFile without file system access, so the tree builds even if the paths no
        // longer exist.
        boolean isDir = "dir".equals(fileElement.getTagName());
    
        DiffNode node = new DiffNode();
        node.setMatchType(matchType);
 
        File dirLeft = null, dirRight = null;
        // Match type 0 means the entry exists only on one side.
        if (matchType == DiffNode.ONE_SIDE) {
            // Any side other than "left", including a missing one, puts the entry on the right.
            if ("left".equals(side)) {
            	if (isDir) {
            		dirLeft = new DirectoryFile(baseLeftDir, name);
            	} else {
        			dirLeft = new RegularFile(baseLeftDir, name);
            	}
                node.setFile(dirLeft, true);
            } else {
            	if (isDir) {
            		dirRight = new DirectoryFile(baseRightDir, name);
            	} else {
        			dirRight = new RegularFile(baseRightDir, name);
            	}
                node.setFile(dirRight, false);
            }
        } else {
        	if (isDir) {
        		dirLeft = new DirectoryFile(baseLeftDir, name);
        		dirRight = new DirectoryFile(baseRightDir, name);
        	} else {
        		dirLeft = new RegularFile(baseLeftDir, name);
        		dirRight = new RegularFile(baseRightDir, name);
        	}
            node.setFile(dirLeft, true);
            node.setFile(dirRight, false);
        }
 
        // Children resolve under this node's files; a one-sided node passes its parent's base for
        // the missing side, e.g. left-only "a" under L and R gives child "x" the paths L/a/x and
        // R/x.
        File baseLeft = dirLeft != null ? dirLeft : baseLeftDir,
             baseRight = dirRight != null ? dirRight : baseRightDir;
        NodeList children = fileElement.getChildNodes();
        String nodeName;
        Node currentNode;
        DiffNode current = null;
        for (int i = 0; i < children.getLength(); i++) {
            currentNode = children.item(i);
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
            	nodeName = currentNode.getNodeName();
                if ("dir".equals(nodeName) || "file".equals(nodeName)) { 
                      current = parseNode((Element) currentNode, baseLeft, baseRight);
                      node.addChild(current);
                      current.setParent(node);
                }
            }
        }
 
        return node;
    }

  /**
   * To get the needed saved data from the document.
   *
   * @param fpElem The document element.
   * @return The used DiffInfo.
   */
	private static DiffInfo parseDiffInfo(Element fpElem) {
		 DiffInfo diffInfo = new DiffInfo();
		 
       String algorithm = fpElem.getAttribute("diAlgorithm");
       // Missing attributes keep the DiffInfo defaults.
       if (!algorithm.isEmpty()) {
			try {
				int alg = NumberParserUtil.parseInt(algorithm);
           	diffInfo.algorithm = alg;
			} catch (NumberFormatException e) {
				// Keep the default algorithm.
			}
       }
           
       String maxNoOfDifferences = fpElem.getAttribute("diMaxDiffs");
       if (!maxNoOfDifferences.isEmpty()) {
			try {
	           diffInfo.maxNoOfDiffs = NumberParserUtil.parseInt(maxNoOfDifferences);
			} catch (NumberFormatException e) {
				// Keep the default maximum.
			}
			// Copied whenever the attribute is present, even if parsing failed, so the 3-way limit
			// then equals the default two-way limit.
			diffInfo.maxNoOfDiffs3Way = diffInfo.maxNoOfDiffs;
       }
            
       // Only the exact lowercase "true" sets a flag; anything else, including absence, sets it
       // false.
       boolean ignoreWS = "true".equals(fpElem.getAttribute("diIgnoreWS"));
       diffInfo.ignoreWhitespaces = ignoreWS;
            
       boolean ignorePi = "true".equals(fpElem.getAttribute("diIgnorePI"));
       diffInfo.ignorePI = ignorePi;
            
       boolean ignoreComments= "true".equals(fpElem.getAttribute("diIgnoreComments"));
       diffInfo.ignoreComments = ignoreComments;
            
       boolean ignoreCDATA = "true".equals(fpElem.getAttribute("diIgnoreCDATA"));
       diffInfo.ignoreCDATA = ignoreCDATA;
        
       boolean ignoreDocType = "true".equals(fpElem.getAttribute("diIgnoreDOCTYPE"));
       diffInfo.ignoreDOCTYPE = ignoreDocType;
        
       boolean ignoreText = "true".equals(fpElem.getAttribute("diIgnoreText"));
       diffInfo.ignoreText = ignoreText;
            
       boolean ignoreNS = "true".equals(fpElem.getAttribute("diIgnoreNS"));
       diffInfo.ignoreNamespaces = ignoreNS;
            
       boolean ignoreNsDecl = "true".equals(fpElem.getAttribute("diIgnoreNsDecls"));
       diffInfo.ignoreNamespaceDeclarations = ignoreNsDecl;
            
       boolean ignorePrefixes = "true".equals(fpElem.getAttribute("diIgnorePrefixes"));
       diffInfo.ignorePrefixes = ignorePrefixes;
        
       boolean ignoreAttrOrder = "true".equals(fpElem.getAttribute("diIgnoreAttrOrder"));
       diffInfo.ignoreAttributesOrder = ignoreAttrOrder;
        
       boolean ignEmptyElems = "true".equals(fpElem.getAttribute("diIgnoreEmptyElems"));
       diffInfo.ignoreStateOfEmptyElements = ignEmptyElems;
        
       boolean ignoreNodesByXPath = "true".equals(fpElem.getAttribute("diIgnoreNodesByXPath"));
       diffInfo.ignoreNodesByXPath = ignoreNodesByXPath;
        
       String diXPath = fpElem.getAttribute("diXPath");
		diffInfo.defaultXPath = diXPath;

		return diffInfo;
	}

	private static String[] parseFilters(Element fpElem) {
		// Fixed order: include files, include dirs, exclude files, exclude dirs. Absent entries
		// are empty strings.
		return new String[] {
		    fpElem.getAttribute("diIncludeFiles"),
		    fpElem.getAttribute("diIncludeDirs"),
		    fpElem.getAttribute("diExcludeFiles"),
		    fpElem.getAttribute("diExcludeDirs")
		};
	}
	
	/**
	 * Reads the comparison mode: 0 for content, 1 for binary and 2 for timestamp.
	 */
	private static int parseComparisonMode(Element fpElem) {
		int comparisonMode = 0;
		
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList meta = fpElem.getElementsByTagName("meta");
		for (int i = 0; i < meta.getLength(); i++) {
			Element metaEl = (Element) meta.item(i);
			if ("comparisonOptions".equals(metaEl.getAttribute("name"))) {
				String content = metaEl.getAttribute("content");
				
				Matcher matcher = comparisonModePattern.matcher(content);
				
				if (matcher.find()) {
				  String mode = matcher.group(1);
				  if ("binary".equalsIgnoreCase(mode)) {
				    comparisonMode = 1;
				  } else if ("timestamp".equalsIgnoreCase(mode)) {
					  comparisonMode = 2;
				  }
				}
				// Only the first comparisonOptions meta is read; an unknown mode leaves 0
				// (content).
				break;
			}
		}
		
		return comparisonMode;
	}
	
	private static boolean parseLookInsideArchives(Element fpElem) {
		boolean lookInsideArchives = false;
		

		NodeList meta = fpElem.getElementsByTagName("meta");
		for (int i = 0; i < meta.getLength(); i++) {
			Element metaEl = (Element) meta.item(i);
			if ("comparisonOptions".equals(metaEl.getAttribute("name"))) {
				String content = metaEl.getAttribute("content");
				
				Matcher matcher = archivesPattern.matcher(content);
				
				if (matcher.find()) {
				  // parseBoolean gives true only for "true", ignoring case.
				  lookInsideArchives = Boolean.parseBoolean(matcher.group(1));
				}
				break;
			}
		}
		
		return lookInsideArchives;
	}
	
	private static Instant[] parseTimestamps(Element fpElem) {
		Instant[] timestamps = new Instant[2];
		
		timestamps[0] = parseTimestamp(fpElem, "comparisonStartTimestamp");
		timestamps[1] = parseTimestamp(fpElem, "comparisonEndTimestamp");
		
		// Both ends are needed; if either is missing or unparseable the whole result is null.
		if (timestamps[0] == null || timestamps[1] == null) {
			timestamps = null;
		}
		
		return timestamps;
	}
	
	private static Instant parseTimestamp(Element fpElem, String tag) {
		NodeList tstNodes = fpElem.getElementsByTagName("meta");
		for (int i = 0; i < tstNodes.getLength(); i++) {
			Element metaEl = (Element) tstNodes.item(i);
			if (tag.equals(metaEl.getAttribute("name"))) {
				String content = metaEl.getAttribute("content");
				try {
					// The text has no offset, so the same value yields different instants on
					// machines with different default zones.
					return LocalDateTime.parse(content)
						.atZone(ZoneId.systemDefault()) // Time zone is used to determine the point on the time line
						.toInstant();
				} catch (DateTimeParseException e1) {
					// could not parse the timestamp
					logger.debug("Could not parse the '" + tag + "' timestamp from the report", e1);
					// The first meta with this name decides; later duplicates are never tried.
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Counts and computes the different kinds of differences.
	 * 
	 * @param rootNode The root of the diff tree to count.
	 * @return The statistics of the differences.
	 */
	public static DiffStatistics countDifferences(DiffNode rootNode) {
		// Changed, deleted and new entries.
		int[] diffresult = new int[3];
		countNode(rootNode, diffresult);
		return new DiffStatistics(
				diffresult[0],
				diffresult[1], 
				diffresult[2]);
	}

	/**
	 * Auxiliary method.
	 */
	private static void countNode(DiffNode node, int[] diffresult) {

		// Index 0 counts changed, 1 deleted (left file present), 2 new. Other match types, such as
		// 2, are not counted, but their children still are.
		switch( node.getMatchType()) {
		case DiffNode.MODIFIED:
			diffresult[0]++;
			break;
		case DiffNode.ONE_SIDE:
			if( node.getFile(true) != null) {
				diffresult[1]++;
			} else {
				diffresult[2]++;
			}
			break;
		}

		for( DiffNode child : node.getChildren()) {
			countNode(child, diffresult);
		}
	} 
 
    /**
     * Virtual File to represent a folder.
     */
	private static final class DirectoryFile extends File {
		/**
		 * Constructor.
		 * 
		 * @param baseDir The parent folder.
		 * @param name The name of the child.
		 */
		DirectoryFile(File baseDir, String name) {
			super(baseDir, name);
		}
		
		/**
		 * Answers from the report, not from the disk.
		 */
		@Override
		public boolean isDirectory() {
			return true;
		}
		
		@Override
		public boolean isFile() {
			return false;
		}
	}
	
	/**
	 * 
	 * Virtual File to represent a regular file.
	 *
	 */
	private static final class RegularFile extends File {
		/**
		 * Constructor.
		 * 
		 * @param baseDir The parent folder.
		 * @param name The name of the child.
		 */
		RegularFile(File baseDir, String name) {
			super(baseDir, name);
		}
		
		@Override
		public boolean isDirectory() {
			return false;
		}
		
		@Override
		public boolean isFile() {
			return true;
		}
	}
	
	/**
	 * 
	 * Holds all the necessary data displaying a comparison.
	 *
	 */
	public static final class ReportData {
		/**
		 * The root of the diff tree.
		 */
		public final DiffNode rootNode;

		/**
		 * The diff info that was used for comparison.
		 */
		public final DiffInfo diffInfo;

		/**
		 * The filters that were used for comparison.
		 */
		public final String[] filters;


		/**
		 * The comparison mode used.
		 */
		public final int comparisonMode;
		
		/**
		 * Look in archives? The user may have choosen to see inside archives during comparison. 
		 */
		public final boolean lookInsideArchives; 

		/**
		 * The date-times on which the comparison was performed.
		 */
		public final Instant[] timestamps;

		/**
		 * The statistics of the comparison.
		 */
		public DiffStatistics statistics;

		/**
		 * The mapped left dir used during the comparison.
		 */
		final String mappedLeftDir;

		/**
		 * The mapped right dir used during the comparison.
		 */
		final String mappedRightDir;

		/**
		 * Minimalistic constructor. 
		 * 
		 * @param rootNode The root of the diff tree.
		 * @param diffInfo The comparator used.
		 * @param filters The used filters.
		 * @param comparisonMode The comparison mode used.
		 * @param lookInsideArchives Look in archives?
		 * @param timestamps The begin and end date-times.
		 * @param mappedLeftDir The mapped left dir used during the comparison.
		 * @param mappedRightDir The mapped right dir used during the comparison.
		 */
		ReportData(DiffNode rootNode, DiffInfo diffInfo, String[] filters, int comparisonMode, boolean lookInsideArchives,
				Instant[] timestamps, String mappedLeftDir, String mappedRightDir) {
			super();
			this.rootNode = rootNode;
			this.diffInfo = diffInfo;
			// The arrays are stored as given, and timestamps may be null.
			this.filters = filters;
			this.comparisonMode = comparisonMode;
			this.lookInsideArchives = lookInsideArchives;
			this.timestamps = timestamps;
			this.mappedLeftDir = mappedLeftDir;
			this.mappedRightDir = mappedRightDir;
		}
	}
}
