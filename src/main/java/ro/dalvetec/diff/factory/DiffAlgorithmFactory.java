package ro.dalvetec.diff.factory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.contenttypes.ContentTypeChecker;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.diff.characters.CharacterDiff;
import ro.dalvetec.diff.dom.accurate.AccurateXmlDiff;
import ro.dalvetec.diff.dom.fast.FastXmlDiff;
import ro.dalvetec.diff.hash.SyntaxAwareDiff;
import ro.dalvetec.diff.lines.LineDiff;
import ro.dalvetec.diff.words.WordDiff;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.syntaxhighlight.marker.TokenMarkerFactory;

/**
 * Utility used to create the DiffAlgorithm instance.
 * 
 * It is able to choose the diff algorithm automatically(or a specific one if forced), based on the file type and size.
 */
public class DiffAlgorithmFactory {

  private static final Logger logger = LoggerFactory.getLogger(DiffAlgorithmFactory.class.getName());

  /** I18N manager */
  private static final Translator messages = I18nManager.getTranslator();

  /** Threshold for the size (total size) of XML docs that will be compared with the accurate algorithm.
   * The total size must be less than <code>XML_SIZE_THRESHOLD</code>, otherwise the "fast" mode is used. */
  static final int XML_SIZE_THRESHOLD = 10 * 1000;
  /** A list of available diff modes, each mode being associated with the name of the algorithm */
  private static Map<Integer,String> allModeNames = new LinkedHashMap<Integer,String>();
  /**
   * Insertion order fixes the order of getModeNames, so a name's position in that array equals its
   * key (0 Auto to 6 XML accurate); getModeIndex maps a name back to that key.
   */
  static
  {
    allModeNames.put(NumberParserUtil.valueOfInteger(0), messages.getString("Auto"));
    allModeNames.put(NumberParserUtil.valueOfInteger(1), messages.getString("Characters"));
    allModeNames.put(NumberParserUtil.valueOfInteger(2), messages.getString("Words"));
    allModeNames.put(NumberParserUtil.valueOfInteger(3), messages.getString("Lines"));
    allModeNames.put(NumberParserUtil.valueOfInteger(4), messages.getString("Syntax_aware"));
    allModeNames.put(NumberParserUtil.valueOfInteger(5), messages.getString("XML_Fast"));
    allModeNames.put(NumberParserUtil.valueOfInteger(6), messages.getString("XML_Accurate"));
  }

  /** A list of available diff modes, minus CHARACTERS, WORDS and SYNTAX AWARE */
  private static final Map<Integer,String> reducedModeNames = new LinkedHashMap<Integer,String>();
  /**
   * Same keys and names as allModeNames, kept in the same relative order, without keys 1, 2 and 4.
   */
  static
  {
    reducedModeNames.put(NumberParserUtil.valueOfInteger(0), messages.getString("Auto"));
    reducedModeNames.put(NumberParserUtil.valueOfInteger(3), messages.getString("Lines"));
    reducedModeNames.put(NumberParserUtil.valueOfInteger(5), messages.getString("XML_Fast"));
    reducedModeNames.put(NumberParserUtil.valueOfInteger(6), messages.getString("XML_Accurate"));
  }

  /** A list of modes relevant for xml content */
  private static final Map<Integer,String> xmlModeNames = new LinkedHashMap<Integer,String>();
  /**
   * Only Auto and the two XML modes, in key order.
   */
  static
  {
    xmlModeNames.put(NumberParserUtil.valueOfInteger(0), messages.getString("Auto"));
    xmlModeNames.put(NumberParserUtil.valueOfInteger(5), messages.getString("XML_Fast"));
    xmlModeNames.put(NumberParserUtil.valueOfInteger(6), messages.getString("XML_Accurate"));
  }
  /** A map containing the algorithm classes, used for dynamic instantiation */
  private static Map<Integer, Class> algorithmClasses = new LinkedHashMap<Integer, Class>();
  
  static {
    // Auto (0) has no class, so only a resolved mode from 1 to 6 can be instantiated.
    algorithmClasses.put(NumberParserUtil.valueOfInteger(1), CharacterDiff.class);
    algorithmClasses.put(NumberParserUtil.valueOfInteger(2), WordDiff.class);
    algorithmClasses.put(NumberParserUtil.valueOfInteger(3), LineDiff.class);
    algorithmClasses.put(NumberParserUtil.valueOfInteger(4), SyntaxAwareDiff.class);
    algorithmClasses.put(NumberParserUtil.valueOfInteger(5), FastXmlDiff.class);
    algorithmClasses.put(NumberParserUtil.valueOfInteger(6), AccurateXmlDiff.class);
  }

  /**
   * Private constructor to prevent class instantiation.
   */
  private DiffAlgorithmFactory(){
    // no-op
  }

  /**
   * Returns the diff algorithm to be used for comparing two documents.
   * The algorithm is chosen based on the type and size of the documents.
   *
   * @param leftSize The size of the first document (in characters).
   * @param leftContentType The content type of the first document.
   * @param rightSize The size of the second document (in characters).
   * @param rightContentType The content type of the second document.
   * @param mode The mode indicating if the algorithm is chosen automatically (0), or the index of a specific algorithm
   * @return The diff algorithm to be used for comparing two documents.
   */
  public static DiffAlgorithm createAlgorithm(int leftSize, String leftContentType,
      int rightSize, String rightContentType, int mode) {
    
    // chooseMode turns Auto into a concrete mode from 1 to 6, which instantiate needs.
    int diffMode = chooseMode(leftSize, leftContentType, rightSize, rightContentType, mode);

    return instantiate(diffMode);
  }

  /**
   * Choose the best diff mode for the two inputs.
   * 
   * @param leftSize The size of the first document.
   * @param leftContentType The content type of the first document.
   * @param rightSize The size of the second document.
   * @param rightContentType The content type of the second document.
   * @param mode The requested mode, 0 for automatic choice.
   * @return The diff mode to use.
   */
  public static int chooseMode(long leftSize, String leftContentType, long rightSize, String rightContentType, int mode) {
    // An XML mode (5 fast, 6 accurate) is switched to Auto (0) if a document is not XML
    if (((mode == 5) || (mode == 6)) && 
        ((!ContentTypeChecker.isXMLContentType(leftContentType)) ||
         (!ContentTypeChecker.isXMLContentType(rightContentType)))) {
      // A forced XML mode on non-XML content is resolved automatically below instead.
      mode = 0;
    }
    if (mode == 0) {
      // Both documents are judged on their combined size. For example, two 6000 character XML
      // files total 12000, so each gets fast mode (5) though each alone is under the threshold.
      long totalSize = leftSize + rightSize;
      int leftMode = modeForDocument(leftContentType, totalSize);
      int rightMode = modeForDocument(rightContentType, totalSize);
      // The lower mode wins. For example, an XML file against a text file with 500 characters in
      // total gives min(6, 2) = 2, Words.
      mode = leftMode < rightMode ? leftMode : rightMode;

      // Syntax aware survives only if both content types are equal. For example, a syntax-marked
      // type against an XML type gives min(4, 5) = 4, which is then lowered to Lines.
      if ((mode == 4) &&
          (!Equaler.verifyEquals(rightContentType, leftContentType)) && 
          (!ContentTypeChecker.isXMLContentType(leftContentType) ||
           !ContentTypeChecker.isXMLContentType(rightContentType))) {
        // For the moment, if the content types are different, we don't allow syntax aware algorithm (4), we use lines (3).
        mode = 3;
      }
    } 
    return mode;
  }
  
  /**
   * Instantiates an algorithm
   * 
   * @param mode The diff mode.
   * @return The algorithm, or null if it could not be instantiated.
   */
  public static DiffAlgorithm instantiate(int mode) {
    DiffAlgorithm diffAlgorithm = null;
    try {
      // The mode must be a key from 1 to 6. Auto and unknown modes have no class in
      // algorithmClasses.
      diffAlgorithm = (DiffAlgorithm) algorithmClasses.get(NumberParserUtil.valueOfInteger(mode)).newInstance();
    } catch (InstantiationException | IllegalAccessException e) {
      // A failed instantiation is only logged, and the method returns null.
      logger.error(e, e);
    }
    return diffAlgorithm;
  }

  /**
   * Determine the best algorithm for a single document.
   * 
   * @param mime document mime type
   * @param size size of document
   * @return the diff mode that best suits this document
   */
  private static int modeForDocument(String mime, long size) {
    int mode = -1;
    if (ContentTypeChecker.isXMLContentType(mime)) {
      // The size passed in is the combined size of both documents when called from chooseMode.
      if (size < XML_SIZE_THRESHOLD) {
        // XML accurate
        mode = 6;
      } else {
        // XML fast
        mode = 5;
      }
    } else if (mime == null) {
      // A null type cannot be checked for a token marker, so it is sized like plain text.
      return modeForSize(size);
    } else if (TokenMarkerFactory.hasMarkerFor(mime) && !"text/plain".equals(mime)) {
      // Syntax aware
      mode = 4;
    } else {
      //Base the mode on the total size
      return modeForSize(size);
    }
    return mode;
  }

  /**
   * Determine the best algorithm based only on the size of a document. Useful
   * for text documents.
   * 
   * @param size size of document
   * @return int the diff mode that best suits this document
   */
  private static int modeForSize(long size) {
    int mode = -1;
    // Bounds are exclusive: 199 gives Characters, 200 and 999 give Words, 1000 gives Lines.
    if (size < 200) { // Characters for size < 200
      mode = 1;
    } else if (size < 1000) { // Words for size 200-1000
      mode = 2;
    } else {// Lines for size >= 1000
      mode = 3;
    }
    return mode;
  }

  /**
   * Returns the array with all the diff modes available in the application
   * 
   * @return The diff modes
   */
  public static String[] getModeNames() {
    List<String> allModeNamesList = new ArrayList<String>();
    for (String current : allModeNames.values()) {
      allModeNamesList.add(current);
    }
    return allModeNamesList.toArray(new String[0]);
  }

  /**
   * Returns the array with all the diff modes keys available in the application
   * 
   * @param hasXMLData, flag telling if the compared document is of XML type
   * @return The diff modes keys
   */
  public static Integer[] getModeKeys(boolean hasXMLData) {
    // The HashSet copy means the returned order is not tied to the insertion order of
    // allModeNames.
    Set<Integer> keys = new HashSet<Integer>(allModeNames.keySet());
    if (!hasXMLData) {
      // The XML modes are offered only for XML data; Auto always remains.
      keys.remove(NumberParserUtil.valueOfInteger(5));
      keys.remove(NumberParserUtil.valueOfInteger(6));
    }
    return keys.toArray(new Integer[0]);
  }

  /**
   * Returns the array with the diff modes keys available in the application minus char, words and syntax aware
   * 
   * @param hasXMLData, flag telling if the compared document is of XML type
   * @return The diff modes keys
   */
  public static Integer[] getReducedModeKeys(boolean hasXMLData) {
    Set<Integer> keys = new HashSet<Integer>(reducedModeNames.keySet());
    if (!hasXMLData) {
      // The same rule as getModeKeys: without XML data only Auto and Lines remain.
      keys.remove(NumberParserUtil.valueOfInteger(5));
      keys.remove(NumberParserUtil.valueOfInteger(6));
    }
    return keys.toArray(new Integer[0]);
  }
  
  /**
   * Returns the array with the diff modes available in the application minus char, words and syntax aware
   * 
   * @return The diff modes
   */
  public static String[] getReducedModeNames() {
    List<String> reducedModeNamesList = new ArrayList<String>();
    for (String current : reducedModeNames.values()) {
      reducedModeNamesList.add(current);
    }
    return reducedModeNamesList.toArray(new String[0]);
  }

  /**
   * Returns the names of Auto, XML fast and XML accurate, in that order.
   */
  public static String[] getXmlModeNames() {
    List<String> xmlModeNamesList = new ArrayList<String>();
    for (String current : xmlModeNames.values()) {
      xmlModeNamesList.add(current);
    }
    return xmlModeNamesList.toArray(new String[0]);
  }

  /**
   * Returns the index associated to a given diff mode name
   * 
   * @param name The mode name.
   * @return The mode index, -1 if not found.
   */
  public static int getModeIndex(String name) {
    int index = -1;
    for (Integer current : allModeNames.keySet()) {
      // Names are compared in key order. If two modes share a translated name, the lower key is
      // returned.
      if (Equaler.verifyEquals(allModeNames.get(current), name)) {
        index = current;
        break;
      }
    }
    return index;
  }

  /**
   * Get the name of the algorithm given as parameter
   * @param algorithm The algorithm.
   * @return The mode name, or null if not found.
   */
  public static String getModeName(DiffAlgorithm algorithm) {
    String ret = null;
    // The first class in insertion order that the algorithm is an instance of decides, so a
    // subclass maps to its base entry. A null algorithm matches nothing and gives null.
    for (Integer alg: algorithmClasses.keySet()) {
      if (algorithmClasses.get(alg).isInstance(algorithm)) {
        ret = allModeNames.get(alg);
        break;
      }
    }
    return ret;
  }
  
  /**
   * Returns the name associated to a given diff mode index
   * 
   * @param index The mode index.
   * @return The mode name.
   */
  public static String getModeNameByIndex(int index) {
    // An unknown index, including the -1 returned by getFallbackMode, yields null.
    return allModeNames.get(NumberParserUtil.valueOfInteger(index));
  }

  /**
   * Returns the best diff algorithm that can be used as fallback for the given 
   * algorithm
   * 
   * @param diffMode The diff mode.
   * @return The fallback mode, -1 if there is none.
   */
  public static int getFallbackMode(int diffMode) {
    int fallbackMode = -1;
    // Fallbacks lead towards Lines: 6 to 5 to 3, 1 to 2 to 3, and 4 to 3. Lines and Auto have
    // none.
    switch (diffMode) {
    case 5:
      fallbackMode = 3;
      break;
    case 6:
      fallbackMode = 5;
      break;
    case 2:
      fallbackMode = 3;
      break;
    case 4:
      fallbackMode = 3;
      break;
    case 1:
      fallbackMode = 2;
      break;
    default:
      //there is no fallback algorithm
      break;
    }
    
    return fallbackMode;
  }
}
