package ro.dalvetec.diff.script;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.java.truevfs.access.TFile;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.dirs.threeway.ThreeWayComparator;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.merge.MergeDiff;
import ro.dalvetec.diff.merge.MergeEngine;
import ro.dalvetec.diff.merge.MergeOptions;
import ro.dalvetec.diff.ui.FileFilterPanel;
import ro.dalvetec.diff.ui.copy.DiffComparator;
import ro.dalvetec.diff.ui.copy.DiffNode;
import ro.dalvetec.diff.ui.copy.TwoWayComparator;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.xmleditor.ErrorListException;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.zip.ArchiveFileManager;
import ro.dalvetec.find.filters.CompositeFileFilter;
import ro.dalvetec.find.filters.ExcludeDirsFilter;
import ro.dalvetec.find.filters.ExcludeFilesFilter;
import ro.dalvetec.find.filters.IncludeDirsFilter;
import ro.dalvetec.find.filters.IncludeFilesFilter;
import ro.dalvetec.ui.ProgressListener;
import ro.dalvetec.util.ArgumentUtils;

/**
 * Helper class for folder comparison
 * 
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class CompareDirs implements DiffComparator, ComparisonReportKeys {
  /**
   * Constants for options' names
   */

  /**
   * Possible optional argument to be used as directory path alias
   */
  protected static final String[] dirAliasArgs = {
    "-a",
    "dirPathAlias",
    "Optional argument used as directory path alias. Displayed in the HTML formatted operation report " +
    "instead of a long directory path. If present, it must appear immediately after a directory path.\n"};
  /**
   * Possible optional argument to be used as 1st directory path alias
   */
  protected static final String[] firstDirAliasArgs = {
    "-fpa",
    dirAliasArgs[1],
    "Optional argument used as 1st directory path alias. Displayed in the HTML formatted operation report " +
    "instead of a long directory path.\n"};
  /**
   * Possible optional argument to be used as 2nd directory path alias
   */
  protected static final String[] secondDirAliasArgs = {
    "-spa",
    dirAliasArgs[1],
    "Optional argument used as 2nd directory path alias. Displayed in the HTML formatted operation report " +
    "instead of a long directory path.\n"};
  /**
   * Possible optional argument to be used as base directory path alias
   */
  protected static final String[] baseDirAliasArgs = {
    "-bpa",
    dirAliasArgs[1],
    "Optional argument used as base directory path alias. Displayed in the HTML formatted operation report " +
    "instead of a long directory path.\n"};
  /**
   * Help argument fragments
   */
  private static final String[] helpFragments = {
    // 0
    "Mandatory ",
    // 1
    "Optional ",
    // 2
    "argument that specifies the",
    // 3
    " 1st ",
    // 4
    " 2nd ",
    // 5
    "directory path ",
    // 6
    " path of the base directory that the other two directories will be " +
    "compared against in a 3-way comparison ",
    // 7
    "(it can also be provided as a URL using 'file://' protocol).",
    // 8
    " If present, it must appear immediately after the first two mandatory arguments."};
  /**
   * Directory path arguments (1st directory, 2nd directory, Base directory for 3-way comparison)
   */
  protected static final String[] firstDirArgs = {
    CompareFiles.firstDirOption[0],
    "firstDirPath",
    helpFragments[0] + helpFragments[2] + helpFragments[3] + helpFragments[5] + helpFragments[7] + '\n',
    helpFragments[1] + helpFragments[2] + helpFragments[3] + helpFragments[5]  + helpFragments[7] + '\n',
    firstDirAliasArgs[0]};
  /**
   * Layout of the directory argument arrays: [0] option key, [1] display name, [2] help for syntax
   * #1, [3] help for config-file syntax, [4] alias option key. The base directory is optional in
   * both syntaxes.
   */
  protected static final String[] secondDirArgs = {
    CompareFiles.secondDirOption[0], 
    "secondDirPath",
    helpFragments[0] + helpFragments[2] + helpFragments[4] + helpFragments[5] + helpFragments[7] + '\n',
    helpFragments[1] + helpFragments[2] + helpFragments[4] + helpFragments[5] + helpFragments[7] + '\n',
    secondDirAliasArgs[0]};
  protected static final String[] baseDirArgs  = {
    CompareFiles.baseDirOption[0], 
    "baseDirPath", 
    helpFragments[1] + helpFragments[2] + helpFragments[6] + helpFragments[7] + helpFragments[8] + '\n',
    helpFragments[1] + helpFragments[2] + helpFragments[6] + helpFragments[7] + '\n',
    baseDirAliasArgs[0]};
  /**
   * Optional arguments
   */
  protected static final String[] suppressLinksArgs = {
    "-sl",
    "suppressLinks",
    "Set this to \"true\" to suppress links to the compared directories and files shown in the HTML " +
    "formatted report of the operation. Default value = \"false\".\n"};
  protected static final String[] includeFilesArgs = {
    "-if", 
    "includeFilesFilter", 
    "Use this argument to only include files that match the specified pattern in the comparison " +
    "(e.g. \"*.xml,*.json\"). Default value = \"*\".\n"};
  protected static final String[] includeSubdirsArgs = {
    "-id", 
    "includeSubdirsFilter", 
    "Use this argument to only include sub-directories that match the specified pattern in the " +
    "comparison (e.g. \"recent,important/latest,reports*/json-rep*/*new*\"). Default value = \"*\".\n"};
  protected static final String[] includeArchivesArgs = {
    "-ia", 
    "includeArchives", 
    "Set this to \"true\" to include files from archives in the comparison. Default value = \"false\".\n"};
  protected static final String[] excludeFilesArgs = {
    "-ef", 
    "excludeFilesFilter", 
    "Excludes files that match the specified pattern from the comparison (e.g. \"*.jpg\").\n"};
  protected static final String[] excludeSubdirsArgs = {
    "-ed", 
    "excludeSubdirsFilter", 
    "Excludes sub-directories that match the specified pattern from the comparison " +
    "(e.g. \".svn,_svn,.git\").\n"};
  protected static final String[] comparisonModeArgs = {
    "-cm", 
    "comparisonMode", 
    "Specifies the comparison mode. There are 3 modes available: \"content\", \"binary\", \"timestamp\"." +
    " Default value = \"content\".\n"};
  protected static final String[] outputFormatArgs = {
    "-out", 
    "outputFormat", 
    "Specifies the output format. Possible values = \"yaml/grouped\", \"yaml/raw\", \"json/grouped\", " +
    "\"json/raw\", \"xml/grouped\", \"xml/raw\", \"xml/flo\", \"html\", \"html/ifcr\", \"htm\", \"htm/ifcr\"." +
    " Default value = \"yaml/grouped\"." +
    " If you choose to save/redirect the console output to a file, this argument establishes the type of the " +
    "output file and its content is formatted accordingly. If you skip specifying the \"/grouped\" or the \"/raw\" " +
    "'qualifiers', \"/grouped\" is the one considered. If you choose the \"html\" or \"htm\" output format, it is " +
    "recommended that you also choose to save/redirect the console to the specified HTML file to view the " +
    "comparison result in your preferred browser. The \"/ifcr\" qualifier for 'html/htm' values is considered " +
    "only if the \"outfile\" argument is also present. \"IFCR\" is an acronym for 'Include File Comparison Reports' " +
    "and it means that, along with generating the directory comparison report, separate file comparison reports " +
    "will be generated for all modified file pairs. These file comparison reports are available through links " +
    "from the main report and are saved to a specific directory based on the value " +
    "provided by the \"outfile\" argument: it will have the same parent directory and the same name as the 'outputFile', " +
    "plus \"-OXY-FC-REPORTS\" added to the end of its name. " +
    "The 'html/htm' values, as well as any of 'grouped', 'raw', and 'ifcr' qualifiers, are not considered if the " +
    "\"merge\" argument is present. " +
    "Additional note about \"flo\" qualifier for xml output format: \"flo\" actually stands for " +
    "\"Formatted for Loading in Oxygen\"; the XML output is formatted specifically so that it can be loaded " +
    "into the Compare Directories tool in Oxygen by parsing it accordingly. In case of 3-way comparison the " +
    "qualifier is ignored if specified and \"/grouped\" is the one considered.\n"};
  protected static final String[] mergeArgs = {
    "-merge", 
    "mergeOperation", 
    "If set to \"true\", a merge operation is invoked after the comparison. Default value = \"false\". " +
    "The argument is considered only for 3-way comparisons (i.e. only if the \"baseDirPath\" argument is provided). " +
    "The merge operation is similar to the same process in any versioning system. Following the comparison " +
    "between the first and second directories (relative to the base folder), all the differences of type " +
    "\"incoming\" are considered and the contents of the 1st directory are updated accordingly. " +
    "Conflicting changes are not addressed. " +
    "After the comparison, a report is created that provides details about the changes that were made.\n"};
  protected static final String[] mergeOutputArgs = {
    "-mergeout", 
    "outputDirPathForMerge", 
    "Invokes a merge operation after the comparison and also allows you to specify the output directory path for " + 
    "the merge operation, For example it allows you to specify a specific existing or new directory where " + 
    "the result of the merge operation is saved, other than the first directory path for the comparison, " +
    "(which is what happens when using only the \"-merge\" argument). " + 
    "The path of the directory can also be provided as a URL using 'file://' protocol. " +
    "This argument and the \"-merge\" argument are not dependent on each other.\n"};

  /**
   * Short versions used in the operation report
   */
  protected static final String modifiedMark       = "M : ";
  /**
   * "M1:".trim() + ' ' yields "M1: ". All report marks, including "M : ", have exactly four
   * characters, and the splitting code depends on that.
   */
  public static final String modifiedInFirstMark   = "M1:".trim() + ' ';
  public static final String modifiedInSecondMark  = "M2:".trim() + ' ';
  protected static final String onlyInFirstMark    = "O1:".trim() + ' ';
  protected static final String onlyInSecondMark   = "O2:".trim() + ' ';

  /**
   * Category names when formatting results
   */
  protected static final String[] categoryNames = {"outgoing", "incoming", "modifications", "conflicts"};
  /**
   * Category names when formatting merge results
   */
  protected static final String[] mergeCategoryNames = {"added",  "deleted", "updated", "merged", "conflicts"};

  /**
   * Prints script's possible arguments to the console
   */
  private static void printHelp() {
    System.out.println("Script for comparing directories (2-way or 3-way) using the oXygen XML Editor Diff Directories Comparator");
    System.out.print("There are 2 ways of use (slightly different in syntax), depending on whether or not ");
    System.out.println("a configuration file is specified from which the script's arguments/options can be retrieved.\n");
    System.out.println("Syntax #1");
    // separator between arg name and arg value in the helper string
    final char sep = ' ';
    final String eq = " = ";
    String cmd = PlatformDetector.isWin() ? " compareDirs.bat " : " sh compareDirs.sh ";
    StringBuilder sb1 = new StringBuilder(sep);
    sb1.append(firstDirArgs[1]).append(sep);
    sb1.append('[').append(dirAliasArgs[0]).append(sep).append(dirAliasArgs[1]).append(']').append(sep);
    sb1.append(secondDirArgs[1]).append(sep);
    sb1.append('[').append(dirAliasArgs[0]).append(sep).append(dirAliasArgs[1]).append(']').append(sep);
    sb1.append("[[").append(baseDirArgs[1]).append(sep);
    sb1.append('[').append(dirAliasArgs[0]).append(sep).append(dirAliasArgs[1]).append("]] ");
    List<String[]> allOpts = allOptionArgs();
    // The config option is listed separately in syntax #2, so it is removed from the common list.
    allOpts.remove(CompareFiles.configOption);
    for (int i = 0; i < allOpts.size(); i++) {
        String[] arg = allOpts.get(i);
        sb1.append(i > 0 ? sep : "").append('[').append(arg[0]).append(sep).append(arg[1]).append(']');
    }
    sb1.append(']').append(sep).append('[').append("-help | --help | -h | --h").append(']');
    System.out.println(cmd + sb1.toString());
    StringBuilder sb2 = new StringBuilder(sep);
    sb2.append(CompareFiles.configOption[0]).append(sep).append(CompareFiles.configOption[1]).append(sep);
    sb2.append('[').append(firstDirArgs[0]).append(sep).append(firstDirArgs[1]).append(']').append(sep);
    sb2.append('[').append(firstDirAliasArgs[0]).append(sep).append(firstDirAliasArgs[1]).append(']').append(sep);
    sb2.append('[').append(secondDirArgs[0]).append(sep).append(secondDirArgs[1]).append(']').append(sep);
    sb2.append('[').append(secondDirAliasArgs[0]).append(sep).append(secondDirAliasArgs[1]).append(']').append(sep);
    sb2.append('[').append(baseDirArgs[0]).append(sep).append(baseDirArgs[1]).append(']').append(sep);
    sb2.append('[').append(baseDirAliasArgs[0]).append(sep).append(baseDirAliasArgs[1]).append(']').append(sep);
    for (int i = 0; i < allOpts.size(); i++) {
      String[] arg = allOpts.get(i);
      sb2.append(i > 0 ? sep : "").append('[').append(arg[0]).append(sep).append(arg[1]).append(']');
    }
    sb2.append(']').append(sep).append('[').append("-help | --help | -h | --h").append(']');
    System.out.println("\nSyntax #2");
    System.out.println(cmd + sb2.toString());
    StringBuilder sb3 = new StringBuilder("\nWhere:\n");
    sb3.append("-The case where " + CompareFiles.configOption[0] + " option is not used - Syntax #1:\n");
    sb3.append(sep).append(firstDirArgs[1]).append(eq).append(firstDirArgs[2]);
    sb3.append(sep).append(secondDirArgs[1]).append(eq).append(secondDirArgs[2]);
    sb3.append(sep).append(baseDirArgs[1]).append(eq).append(baseDirArgs[2]);
    sb3.append(sep).append(dirAliasArgs[0]).append(sep).append(dirAliasArgs[1]).append(eq).append(dirAliasArgs[2]);
    sb3.append("\n-The case where " + CompareFiles.configOption[0] + " option is used - Syntax #2 ");
    sb3.append("(also see the \"Further notes\" section below for more details on using a configuration file):\n");
    sb3.append(sep).append(CompareFiles.configOption[0]).append(sep).append(CompareFiles.configOption[1]);
    sb3.append(eq).append(CompareFiles.configOption[2]);
    sb3.append(sep).append(firstDirArgs[0]).append(sep).append(firstDirArgs[1]).append(eq).append(firstDirArgs[3]);
    sb3.append(sep).append(firstDirAliasArgs[0]).append(sep).append(firstDirAliasArgs[1]).append(eq).append(firstDirAliasArgs[2]);
    sb3.append(sep).append(secondDirArgs[0]).append(sep).append(secondDirArgs[1]).append(eq).append(secondDirArgs[3]);
    sb3.append(sep).append(secondDirAliasArgs[0]).append(sep).append(secondDirAliasArgs[1]).append(eq).append(secondDirAliasArgs[2]);
    sb3.append(sep).append(baseDirArgs[0]).append(sep).append(baseDirArgs[1]).append(eq).append(baseDirArgs[3]);
    sb3.append(sep).append(baseDirAliasArgs[0]).append(sep).append(baseDirAliasArgs[1]).append(eq).append(baseDirAliasArgs[2]);
    sb3.append("\n-All other common options:\n");
    for (int i = 0; i < allOpts.size(); i++) {
        String[] arg = allOpts.get(i);
        sb3.append(sep).append(arg[0]).append(sep).append(arg[1]).append(eq).append(arg[2]);
    }
    sb3.append(sep).append("-help | --help | -h | --h").append(eq).append("shows this help text.");
    sb3.append('\n').append("\nFurther notes:");
    sb3.append("\n In the case of Boolean arguments, it is not necessary to provide the \"true\" value, in addition.\n Their presence in the argument list is equivalent to setting their value to \"true\",");
    sb3.append("\n just as their absence from the argument list means setting their value to \"false\".");
    sb3.append("\n However, constructions of the form \"bool_option true|false\" are accepted and interpreted accordingly.");
    sb3.append('\n').append(CompareFiles.generalNotes);
    sb3.append('\n').append('\n').append(" File markers used in reports: ");
    sb3.append(modifiedMark.trim()).append(eq).append("modified, ");
    sb3.append(onlyInFirstMark.trim()).append(eq).append("only found in 1st folder, ");
    sb3.append(onlyInSecondMark.trim()).append(eq).append("only found in 2nd folder.");

    System.out.println(sb3.toString());
  }

  /**
   * @return a list with all folder comparison argument keys
   */
  private static List<String[]> allOptionArgs() {
    // Options are removed by array identity, because List.remove compares arrays with equals.
    // These removals therefore work only on the same array instances that fileOptions returns.
    List<String[]> opts = Stream.concat(
        Arrays.asList(
      		suppressLinksArgs, 
      		includeFilesArgs, 
      		includeSubdirsArgs, 
      		includeArchivesArgs, 
      		excludeFilesArgs, 
      		excludeSubdirsArgs, 
      		comparisonModeArgs).stream(),
      		CompareFiles.fileOptions().stream()).collect(Collectors.toList());
    opts.remove(CompareFiles.debugOption);
    opts.remove(CompareFiles.reportTypeOption);
    opts.remove(CompareFiles.outFileOption);
    opts.remove(CompareFiles.logOption);
    opts.remove(CompareFiles.verbosityOption);
    // The output format and output file are re-added at the end, so the help lists them together,
    // followed by the merge options.
    opts.add(outputFormatArgs);
    opts.add(CompareFiles.outFileOption);
    opts.add(mergeArgs);
    opts.add(mergeOutputArgs);
    
    return opts;
  }
  
  /**
   * Parses the command arguments
   * 
   * @param args Given arguments
   * 
   * @return The arguments map
   */
  private static Map<String, String> parseArguments(String[] args) {
    return parseArgumentsOrFile(args, allOptionArgs());
  }
  
  /**
   * Parses the folder comparison arguments
   * 
   * @param args Given arguments
   * @param allOpts Complete list of all possible arguments to parse
   * 
   * @return The arguments map
   */
  private static Map<String, String> parseArgumentsOrFile(String[] args, List<String[]> allOpts) {
    Map<String, String> result = null;
    // No arguments at all leaves the result null, and the caller reports the missing paths.
    if (args.length > 0) {
      Map<String, String> argsFromFile = null;
      List<String> allArgNames = new ArrayList<>();
      List<String> optionArgNames = new ArrayList<>();
      for (int i = 0; i < allOpts.size(); i++) {
        optionArgNames.add(allOpts.get(i)[0]);
      }
      // Config-file mode applies only when the config option is the very first argument, and its
      // value must be the second.
      if (args[0].equals(CompareFiles.configOption[0])) {
        if (args.length > 1) {
          try {
            // Config files may also set the directory paths and their aliases, so their keys are
            // accepted here on top of the common options.
            allArgNames = new ArrayList<>(optionArgNames);
            allArgNames.add(firstDirArgs[0]);
            allArgNames.add(secondDirArgs[0]);
            allArgNames.add(baseDirArgs[0]);
            allArgNames.add(firstDirArgs[4]);
            allArgNames.add(secondDirArgs[4]);
            allArgNames.add(baseDirArgs[4]);
            String filePath = args[1];
            Map<String, String> rawOrDottedArgsFromFile = 
                ArgumentsHelper.filterKnownArguments(
                    ArgumentsHelper.readArgumentsFile(ArgumentsHelper.resolveArgumentsFile(filePath, true)), allArgNames);
            argsFromFile = rawOrDottedArgsFromFile;
          } catch (CompareFiles.OperationException e) {
            System.err.println(e.getMessage());
            System.exit(1);
          } catch (ErrorListException e) {
            System.err.println("ERROR: The file providing the arguments could not be parsed.\n");
            for (DocumentPositionedInfo dpi : e.getErrorList()) {
              System.err.println(dpi.asText());
            }
            System.exit(1);
          }
        } else {
          System.err.println("ERROR: Detected option to get arguments from file, but no such file provided.\n");
          System.exit(1);
        }
      }
      result = new HashMap<>();
      if (argsFromFile != null) {
        result.putAll(argsFromFile);
        if (args.length > 2) {
          // Command-line options after the file path are applied after the file's values, so they
          // override any matching keys.
          result.putAll(ArgumentsHelper.parseOptions(args, allArgNames, 2));
        }
        String firstDir = result.get(firstDirArgs[0]);
        String secondDir = result.get(secondDirArgs[0]);
        // Both mandatory paths must be present and non-empty after merging the file with the
        // command line. Otherwise the process exits with status 1.
        if (firstDir == null || firstDir.isEmpty() || 
            secondDir == null || secondDir.isEmpty()) {
          if (argsFromFile.isEmpty()) {
            System.err.println("ERROR: No arguments could be read from the provided file.");
          }
          System.err.println("ERROR: Directory paths are mandatory arguments, at least 2 such paths must be provided.\n");
          System.exit(1);
        }

      } else {
        // A single argument can never hold two directory paths, so it maps to null.
        result = args.length > 1 ? parseOptionArguments(args, optionArgNames) : null;
      }
    }
    
    return result;
  }

  /**
   * Parse the option arguments assuming the following rules:
   *
   * 1) All arguments except the (mandatory) directory paths arguments, are optional.
   *
   * 2) Apart from the first 2 mandatory directory paths, any third path present represents the base directory,
   * and it should appear right after the first two (mandatory ones).
   *
   * 3) The optional directory path aliases should appear either immediately after the directory path arguments,
   * or right after the optional argument keys, if a directory alias arguments key is used (actually in that case,
   * since it can also be a Windows path, there might be ambiguity. However, any ambiguity is considered
   * to be resolved as soon as one of the known, non-directory-path argument keys is found).
   *
   * @param args Given arguments
   * @param allOpts Complete list of all possible arguments to parse
   *          
   * @return The arguments map, or <code>null</code> if less than 2 directory paths were given
   */
  private static Map<String, String> parseOptionArguments(String[] args, List<String> allOpts) {
    // Example: "d1 -a A1 d2 d3 -if *.xml" gives paths d1, d2, d3 and alias A1 for d1. Scanning
    // stops at "-if", and the remaining options are parsed from index 4. "-a" is not in allOpts,
    // so it never ends the positional part.
    Map<String, String> result = new HashMap<>();
    int i = 0;
    int dirAliasIdx = -1;
    boolean nextParamIsAlias = false;
    String[] dirPaths = new String[] {null, null, null};
    String[] dirAliases = new String[] {null, null, null};
    for (; i < args.length; i++) {
      String crtOpt = args[i];
      if (allOpts.indexOf(crtOpt) != -1) {
        // found option that is not dir alias
        break;
      } else {
        if (dirAliasArgs[0].equals(crtOpt)) {
          nextParamIsAlias = true;
        } else {
          if (nextParamIsAlias) {
            // An alias attaches to the last path read before "-a", not to the next one.
            dirAliases[dirAliasIdx] = crtOpt;
          } else {
            // At most three paths are taken. A fourth positional value is dropped without error.
            if (dirAliasIdx < dirPaths.length - 1) {
              dirAliasIdx++;
              dirPaths[dirAliasIdx] = crtOpt;
            }
          }
          nextParamIsAlias = false;
        }
      }
    }
    int maxDirPathIdx = -1;
    if (dirPaths[0]!= null) {
      result.put(firstDirArgs[0], dirPaths[0]);
      maxDirPathIdx = 0;
    }
    if (dirPaths[1]!= null) {
      result.put(secondDirArgs[0], dirPaths[1]);
      maxDirPathIdx = 1;
    }
    if (dirPaths[2]!= null) {
      result.put(baseDirArgs[0], dirPaths[2]);
      maxDirPathIdx = 2;
    }
    // at least 2 directory paths are needed
    if (maxDirPathIdx > 0) {
      if (dirAliases[0] != null) {
        result.put(firstDirArgs[4], dirAliases[0]);
      }
      if (dirAliases[1] != null) {
        result.put(secondDirArgs[4], dirAliases[1]);
      }
      if (dirAliases[2] != null) {
        result.put(baseDirArgs[4], dirAliases[2]);
      }
      // i is the index of the first known option, or args.length when none was found.
      result.putAll(ArgumentsHelper.parseOptions(args, allOpts, i));
    } else {
      result = null;
    }
    return result;
  }
  
  /**
   * Normalizes the arguments.
   * 
   * @param args The arguments to be normalized
   * @param hasBaseDir <code>true</code> in case of 3-way comparison, <code>false</code> otherwise
   */
  private static void normalizeArguments(Map<String, String> args, boolean hasBaseDir) {
    if (args == null) {
      System.err.println("ERROR: Wrong argument list. At least the directory paths must be provided.\n");
      System.exit(1);
    } else if (args.size() > 2){
   	  // Order matters: the output format is normalized after the report arguments because it may
   	  // set the report type from the output format value.
   	  normalizeComparisonMode(args);
      ArgumentsHelper.normalizeDirPaths(args, hasBaseDir);
   	  ArgumentsHelper.normalizeDiffOptions(args);
   	  ArgumentsHelper.normalizeBooleanArgument(args, includeArchivesArgs[0], "Include archive");
   	  ArgumentsHelper.normalizeReportArguments(args);
   	  normalizeOutputFormat(args);
   	  ArgumentsHelper.normalizeBooleanArgument(args, mergeArgs[0], "Merge");
    }
  }

  /**
   * Normalizes the "comparisonMode" argument 
   * (i.e. sets it to: "content" in case it needs to be set to some default value)
   * 
   * @param args the raw arguments
   */
  private static void normalizeComparisonMode(Map<String, String> args) {
    if (args.get(comparisonModeArgs[0]) != null) {
      String mode = args.get(comparisonModeArgs[0]); 
      String contentComparison = "content";
      // Matched case-insensitively. An accepted value keeps its original case, and any other value
      // is replaced by "content" with a warning.
      if (!contentComparison.equalsIgnoreCase(mode) &&
          !"binary".equalsIgnoreCase(mode) &&
          !"timestamp".equalsIgnoreCase(mode)) {
        System.err.println("Comparison mode option wrongly specified");
        System.err.println("Assumed 'content' comparison mode by default\n");
        args.put(comparisonModeArgs[0], contentComparison);
      }
    }
  }

  /**
   * Normalizes the "outFileFormat" argument 
   * (i.e. sets the output format and possibly the report type)
   * 
   * @param args the raw arguments
   */
  private static void normalizeOutputFormat(Map<String, String> args) {
    if (args.get(outputFormatArgs[0]) != null) {
      // Matched in lower case. The "htm" test also covers "html", so both HTML spellings go
      // through this first branch.
      String outFileFormat = args.get(outputFormatArgs[0]).toLowerCase();
      String assumedOutFormat = "yaml/grouped";
      String jsonGrouped = "json/grouped";
      String xmlGrouped = "xml/grouped";
      String errMsg = "Output format option wrongly specified.\nAssumed 'yaml/grouped' format by default.\n";
      //First check for html or htm and 'ifcr' qualifier
      if (outFileFormat.startsWith("html") || outFileFormat.startsWith("htm")) {
        if ("html".equals(outFileFormat) || "htm".equals(outFileFormat)) {
          // HTML choices are passed on as the report type. The output format value itself stays as
          // the user gave it.
          args.put(CompareFiles.reportTypeOption[0], outFileFormat);
          return;
        } else if ("html/ifcr".equals(outFileFormat) || "htm/ifcr".equals(outFileFormat)) {
          // "ifcr" needs an output file, because the separate file reports are saved next to it.
          // Without one, the report type falls back to plain "html".
          if (args.get(CompareFiles.outFileOption[0]) != null) {
          args.put(CompareFiles.reportTypeOption[0], outFileFormat);
          return;
          } else {
            // outfile does not exist and the html/ifcr, htm/ifcr option is not applicable.
            // Assume 'html'
            System.err.println( "Qualifier for 'html' output file format option not considered because no " + 
                                "output file provided through the '-outfile' argument.\n");
            args.put(CompareFiles.reportTypeOption[0], "html");
            return;
          }
        } else if (outFileFormat.startsWith("html/") || outFileFormat.startsWith("htm/")) {
          System.err.println( "Qualifier for 'html' output file format option wrongly specified and therefore not " + 
                              "considered.\n");
          // rest assume just 'html'
          args.put(CompareFiles.reportTypeOption[0], "html");
          return;
        } else {
          System.err.println(errMsg);
          return;
        }
      }
      
      // A qualified value is kept only if it is one of the seven listed. Anything else becomes
      // "yaml/grouped". For example, "JSON/Raw" is stored as "json/raw".
      if (outFileFormat.contains("/")) {
        if (assumedOutFormat.equals(outFileFormat) || 
            "yaml/raw".equals(outFileFormat) || 
            jsonGrouped.equals(outFileFormat) || 
            "json/raw".equals(outFileFormat) ||
            xmlGrouped.equals(outFileFormat) ||
            "xml/raw".equals(outFileFormat) ||
            "xml/flo".equals(outFileFormat)) {
          args.put(outputFormatArgs[0], outFileFormat);
          return;
        } else {
          System.err.println(errMsg);
          args.put(outputFormatArgs[0], assumedOutFormat);
          return;
        }
      } else if ("yaml".equals(outFileFormat)) {
        args.put(outputFormatArgs[0], assumedOutFormat);
        return;
      } else if ("json".equals(outFileFormat)) {
        args.put(outputFormatArgs[0], jsonGrouped);
        return;
      } else if ("xml".equals(outFileFormat)) {
        args.put(outputFormatArgs[0], xmlGrouped);
        return;
      } else {
        System.err.println(errMsg);
        args.put(outputFormatArgs[0], assumedOutFormat);
        return;
      }
    }
  }

  /**
   * Transforms a command-line directory path into an equivalent file object.
   * 
   * @param path The command-line directory path to be transformed
   * @param umountOnClose <code>true</code> if archive needs to be unmounted on file close
   * 
   * @return The directory file object
   * 
   * @throws OperationException If the provided command-line path cannot be transformed into a 
   * directory file object
   */
  private static File toDirectoryFile(String path, boolean umountOnClose) throws OperationException {
    URL dirUrl = null;
    String canonicalPath = null;
    dirUrl = URLUtil.convertToURL(path); 
    if (dirUrl == null) {
      throw new OperationException(OperationException.directoryNotFoundPrefix + path);
    } 
    String protocol = dirUrl.getProtocol();
    // Only file URLs are accepted. Every other protocol is rejected with the unsupported-protocol
    // message, and an unconvertible path with the not-found message.
    if ("file".equals(protocol)) {
      File dir = URLUtil.getCanonicalFileFromFileUrl(dirUrl);
      try {
        canonicalPath = dir.getCanonicalPath();
      } catch (IOException e) {
        // The canonical path is used only for messages, and the raw argument stands in if it
        // cannot be resolved.
        canonicalPath = path;
      }
      if (!dir.exists()) {
        throw new OperationException(OperationException.directoryNotFoundPrefix + canonicalPath);
      } else if (dir.isFile()) {
        throw new OperationException(OperationException.notDirectoryPrefix + canonicalPath);
      }
      // Wrapping the directory in a TrueVFS TFile lets archive files inside it be opened as
      // directories. Without archives the plain File is returned.
      return umountOnClose ? new TFile(dir) : dir;
    } else {
      throw new OperationException(OperationException.unsupportedProtocolPrefix + path);
    }
  }

  /**
   * Converts the given "comparisonMode" argument to a relevant integer value.
   * 
   * @param comparisonMode the "comparisonMode" argument
   * 
   * @return Return 0 for content comparison mode, 1 for binary comparison mode
   *            2 for time stamp comparison mode.
   */
  private static int comparisonModeCode(String comparisonMode) {
    // Null and unknown values give 0 (content). The mode is matched case-insensitively, so
    // "BINARY" gives 1.
    int result = 0;
    //Translate comparison mode to integer value
    if ("binary".equalsIgnoreCase(comparisonMode)) {
      result = 1;
    } else if ("timestamp".equalsIgnoreCase(comparisonMode)) {
      result = 2;
    }
    return result;
  }

  /**
   * Creates a file filter object starting from the string values of both file- and 
   * folder-filtering patterns, and again from both include- and exclude-patterns.
   */
  protected static FileFilter createFileFilter(String fileIncludePattern, String folderIncludePattern, 
      String fileExcludePattern, String folderExcludePattern) {
    // A missing pattern leaves a null slot instead of a filter. The slot order is include files,
    // include dirs, exclude files, exclude dirs.
    return new CompositeFileFilter(new FileFilter[] {
      fileIncludePattern != null? new IncludeFilesFilter(fileIncludePattern, false) : null,
      folderIncludePattern != null? new IncludeDirsFilter(folderIncludePattern) : null,
      fileExcludePattern != null? new ExcludeFilesFilter(fileExcludePattern) : null,
      folderExcludePattern != null? new ExcludeDirsFilter(folderExcludePattern) : null,
    });
  }
  
  /**
   * Considers the specified arguments, runs the comparison on the 2 (or 3) directories involved and 
   * returns the comparison report (formatted with YAML or JSON or XML) as a string, or an error message
   * (whose beginning is marked accordingly).
   * 
   * @param args the command arguments
   * @param outFlag output parameter: the URL of the file to write the report to
   * 
   * @return the output string
   */
  protected static String runComparison(String[] args, URL[] outFlag) {
    Map<String, String> parsedArgs = parseArguments(args);
    String baseDirArgValue = null;
    String outFileArgValue = null;
    String mergeDirArgValue = null;
    if (parsedArgs != null) {
      // The base path is read before normalization, because it decides whether normalizeArguments
      // treats the run as 3-way.
      baseDirArgValue = parsedArgs.get(baseDirArgs[0]);
      mergeDirArgValue = parsedArgs.get(mergeOutputArgs[0]);
      if (outFlag != null) {
        outFileArgValue = parsedArgs.get(CompareFiles.outFileOption[0]);
      }
    }
    // A null map ends the process inside normalizeArguments. From here on, parsedArgs is never
    // null.
    normalizeArguments(parsedArgs, baseDirArgValue != null);
    
    boolean umountOnClose = "true".equalsIgnoreCase(parsedArgs.get(includeArchivesArgs[0]));
    // Archive mounting is enabled only when archives are included. Unmounting at finish is
    // switched off so that archive contents opened as directories stay available during the whole
    // comparison. The finally block switches it back on.
    if (umountOnClose) {
      //Keep the archives mounted until the comparison is finished
        ArchiveFileManager.getInstance().setUmountOnFinish(false);
    }
    
    // Runs whether the comparison returns a report or an error. The global XPath ignore option
    // always goes back to null after a run.
    try {
      // So now we have the dirs files needed for the operation
      File firstFolder = toDirectoryFile(parsedArgs.get(firstDirArgs[0]), umountOnClose);
      File secondFolder = toDirectoryFile(parsedArgs.get(secondDirArgs[0]), umountOnClose);
      File baseFolder = baseDirArgValue != null? toDirectoryFile(baseDirArgValue, umountOnClose) : null;
      File mergeFolder = 
          mergeDirArgValue != null
        ? URLUtil
            .getFileFromFileUrl(
                ArgumentsHelper.toFileUrl(mergeDirArgValue, true), true, false, false)
        : null;
        
      if (outFlag != null) {
        // Set before the comparison starts, so runCommand knows where to write even when the
        // report itself is an error message.
        outFlag[0] = outFileArgValue != null? ArgumentsHelper.toFileUrl(outFileArgValue, true) : null;
      }
      
      if (mergeFolder != null) {
        replaceDirectory(firstFolder, mergeFolder);
        firstFolder = mergeFolder;
      }
      List<String>diffFiles = new ArrayList<>();
      DiffOptions options = ArgumentsHelper.createDiffOptions(parsedArgs);
      Instant compareStart = null, compareStop = null;
      if (baseFolder != null) { // 3-way comparison activated
        compareStart = Instant.now();
        List<MergeDiff> mergeDiffs = new ThreeWayComparator().compare(
            firstFolder, 
            secondFolder, 
            baseFolder, 
            createFileFilter(
                parsedArgs.get(includeFilesArgs[0]), parsedArgs.get(includeSubdirsArgs[0]) != null
                  ? FileFilterPanel.toPlatformPath(parsedArgs.get(includeSubdirsArgs[0])) : null,
                parsedArgs.get(excludeFilesArgs[0]), parsedArgs.get(excludeSubdirsArgs[0]) != null
                  ? FileFilterPanel.toPlatformPath(parsedArgs.get(excludeSubdirsArgs[0])) : null), 
            comparisonModeCode(parsedArgs.get(comparisonModeArgs[0])), 
            null, 
            new DiffInfo(options));
        
        compareStop = Instant.now();
        TimeSpan compareInterval = new TimeSpan(compareStart, compareStop, System.getProperty("user.name"));
        // Order matters: first, second, base. formatThreeWayReport uses only the first two
        // lengths, because entry paths are always cut from the first or second directory, never
        // from the base.
        String[] mergeDirPaths = 
            new String[] {firstFolder.getAbsolutePath(), secondFolder.getAbsolutePath(), baseFolder.getAbsolutePath()};
        String outFileFormat = parsedArgs.get(outputFormatArgs[0]);
        // A merge runs when "-merge" is true or when a merge output directory is given. Either one
        // alone is enough, and the comparison report is then replaced by the merge report.
        if (parsedArgs.get(mergeArgs[0]) != null && "true".equalsIgnoreCase(parsedArgs.get(mergeArgs[0])) || 
            mergeFolder != null) {
          return mergeDiffs(mergeDiffs, mergeDirPaths, outFileFormat);
        } else {
          return formatThreeWayReport(
              mergeDiffs, 
              mergeDirPaths, 
              new String[] {
                  parsedArgs.get(firstDirArgs[4]), 
                  parsedArgs.get(secondDirArgs[4]), 
                  parsedArgs.get(baseDirArgs[4])}, 
              parsedArgs.get(suppressLinksArgs[0]) != null && "true".equalsIgnoreCase(parsedArgs.get(suppressLinksArgs[0])), 
              outFileFormat, 
              options, 
              getDiffDirsOptions(parsedArgs), 
              outFlag == null ? null : outFlag[0], 
              compareInterval);
        }
      } else { // 2-way comparison
        compareStart = Instant.now();
        DiffNode rootNode = new TwoWayComparator().compare(
            firstFolder, 
            secondFolder, 
            createFileFilter(
                parsedArgs.get(includeFilesArgs[0]), parsedArgs.get(includeSubdirsArgs[0]) != null
                  ? FileFilterPanel.toPlatformPath(parsedArgs.get(includeSubdirsArgs[0])) : null,
                parsedArgs.get(excludeFilesArgs[0]), parsedArgs.get(excludeSubdirsArgs[0]) != null
                  ? FileFilterPanel.toPlatformPath(parsedArgs.get(excludeSubdirsArgs[0])) : null), 
            comparisonModeCode(parsedArgs.get(comparisonModeArgs[0])), 
            null, 
            new DiffInfo(options));
        compareStop = Instant.now();
        TimeSpan compareInterval = new TimeSpan(compareStart, compareStop, System.getProperty("user.name"));
        
        // The "flo" format writes the whole node tree instead of the flat list, so it returns
        // before the list is built. In the 2-way branch only this exact lower-case value selects
        // it.
        if ("xml/flo".equals(parsedArgs.get(outputFormatArgs[0]))) {
          return getComparisonReportAsXMLFLO(rootNode, 
              firstFolder.getAbsolutePath(), secondFolder.getAbsolutePath(), options, 
              getDiffDirsOptions(parsedArgs), 
              compareInterval);
        }
        
        int [] prefixLengths = new int[2];
        //Essential information needed to calculate the relative paths of the files affected by the matches:
        // -length of absolute selected dir path (we will cut off this prefix from absolute file path to get relative)
        prefixLengths[0] = firstFolder.getAbsolutePath().length();
        // Each entry's relative path is its absolute path with this prefix and one separator
        // removed. For example, with "/a/b" (length 4) and "/a/b/x.xml", substring(5) gives
        // "x.xml".
        prefixLengths[1] = secondFolder.getAbsolutePath().length();
        
        //collect all differences 
        buildDiffFilesList(rootNode, prefixLengths, diffFiles);

        return formatReport(
            diffFiles, 
            new String[] {
                firstFolder.getAbsolutePath(), 
                secondFolder.getAbsolutePath()}, 
            new String[] {
                parsedArgs.get(firstDirArgs[4]), 
                parsedArgs.get(secondDirArgs[4]), 
                null}, 
            parsedArgs.get(suppressLinksArgs[0]) != null && "true".equalsIgnoreCase(parsedArgs.get(suppressLinksArgs[0])),
            parsedArgs.get(outputFormatArgs[0]), 
            options, 
            getDiffDirsOptions(parsedArgs), 
            outFlag == null ? null : outFlag[0], 
            compareInterval);
      }
    } catch (OperationException | CompareFiles.OperationException | InterruptedException e) {
      return e.getMessage();
    } finally {
      // Reset ignore nodes XPath expression to the default value.
      Options.getInstance().setStringProperty(
          "diff.ignore.xpath.expression", null);
      // Restores unmounting and unmounts every archive on every exit path, including a returned
      // error message, but only if archives were mounted for this run.
      if (umountOnClose) {
        //Unmount all archives
        ArchiveFileManager.getInstance().setUmountOnFinish(true);
        ArchiveFileManager.getInstance().umount(null);
      }
    }
  }
  
  /**
   * Returns the list of options to be stored as a property list in the comparison report.
   * 
   * @param parsedArgs the map with parsed command arguments
   * 
   * @return the list of options to store in different report formats. The filter patterns fall back
   * to their default values when missing or given as a boolean value.
   */
  public static String[] getDiffDirsOptions(Map<String, String> parsedArgs) {
    // The slot order is fixed, and readers index into it: 0 mode code, 1 include-archives, 2
    // include-files, 3 include-dirs, 4 exclude-files, 5 exclude-dirs. A filter given as "true" or
    // "false" is not a pattern, so the default ("*" for includes, "" for excludes) is reported
    // instead.
    return new String[] {
        Integer.toString(comparisonModeCode(parsedArgs.get(comparisonModeArgs[0]))),
        parsedArgs.get(includeArchivesArgs[0]) == null ? "false" : parsedArgs.get(includeArchivesArgs[0]),
        parsedArgs.get(includeFilesArgs[0]) == null || "true".equals(parsedArgs.get(includeFilesArgs[0])) ||
        "false".equals(parsedArgs.get(includeFilesArgs[0])) ? "*" : parsedArgs.get(includeFilesArgs[0]),
        parsedArgs.get(includeSubdirsArgs[0]) == null || "true".equals(parsedArgs.get(includeSubdirsArgs[0])) ||
        "false".equals(parsedArgs.get(includeSubdirsArgs[0])) ? "*" : parsedArgs.get(includeSubdirsArgs[0]),
        parsedArgs.get(excludeFilesArgs[0]) == null || "true".equals(parsedArgs.get(excludeFilesArgs[0])) ||
        "false".equals(parsedArgs.get(excludeFilesArgs[0])) ? "" : parsedArgs.get(excludeFilesArgs[0]),
        parsedArgs.get(excludeSubdirsArgs[0]) == null || "true".equals(parsedArgs.get(excludeSubdirsArgs[0])) ||
        "false".equals(parsedArgs.get(excludeSubdirsArgs[0])) ? "" : parsedArgs.get(excludeSubdirsArgs[0])
    };
  }

  /**
   * Formats 2-way compare result.
   * 
   * @param diffList List containing relative path for changed files. Difference types are marked in each
   * of the entries as "M1: "/"M2: " for modified, "O1: " or "O2: " - only found in left/right folder respectively.
   * @param paths the paths of the 2 directories being compared
   * @param viewPaths the view paths of the 2 directories being compared
   * @param suppressLinks if <code>true</code> links will not be generated in the HTML report
   * @param outFileFormat the output file format
   * @param diOptions the diff dirs options
   * @param diOptionsDetails specific details of the comparison algorithm
   * @param outHtmlUil HTML file where to write the output or null if a string is requested instead
   * @param timeSpan the timing of the operation
   * 
   * @return the formatted report
   */
  private static String formatReport(List<String> diffList, String[] paths, String[] viewPaths, 
      boolean suppressLinks, String outFileFormat, DiffOptions diOptions, String[] diOptionsDetails, 
      URL outHtmlUil, TimeSpan timeSpan) {
    String result = null;
    if (outFileFormat != null) {
      // Any non-null format not listed here, including "xml/raw", produces the raw XML report.
      if ("html".equals(outFileFormat) || "htm".equals(outFileFormat)) {
        result = HtmlReportWriter.buildTwoWayReport(
            diffList, paths, viewPaths, diOptions, diOptionsDetails, outHtmlUil, suppressLinks, true, false, timeSpan, null, null);
      } else if ("html/ifcr".equals(outFileFormat) || "htm/ifcr".equals(outFileFormat)) {
        result = HtmlReportWriter.buildTwoWayReport(
            diffList, paths, viewPaths, diOptions, diOptionsDetails, outHtmlUil, suppressLinks, true, true, timeSpan, null, null);
      } else if ("yaml/grouped".equals(outFileFormat)) {
        result = formatYamlGrouped(diffList, diOptions, diOptionsDetails, timeSpan);
      } else if ("yaml/raw".equals(outFileFormat)) {
        result = formatYamlRaw(diffList, diOptions, diOptionsDetails, false, timeSpan);
      } else if ("json/grouped".equals(outFileFormat)) {
        result = formatJsonGrouped(diffList, diOptions, diOptionsDetails, timeSpan);
      } else if ("json/raw".equals(outFileFormat)) {
        result = formatJsonRaw(diffList, diOptions, diOptionsDetails, timeSpan);
      } else if ("xml/grouped".equals(outFileFormat)) {
        result = formatXmlGrouped(diffList, diOptions, diOptionsDetails, timeSpan);
      } else {
        result = formatXmlRaw(diffList, diOptions, diOptionsDetails, false, timeSpan);
      }
    } else {
      // default YAML (even without warning message)
      result = formatYamlGrouped(diffList, diOptions, diOptionsDetails, timeSpan);
    }

    return result;
  }

  /**
   * Traverse a list of differences and produce lists of differences as relative-dir prefixed file paths.
   * Each item in diffListList will designate a file pair involved in the difference, prefixed with a short form
   * of the type of that difference.
   * 
   * @param node Node to use for traversing
   * @param prefixLengths To cut the base paths from absolute file paths.
   * @param result Items in the list contain file pairs involved in differences.
   */
  public static void buildDiffFilesList(DiffNode node, int[] prefixLengths, List result) {
    File lfile = node.getFile(true);
    File rfile = node.getFile(false);
    
    String structDiffMark = null;
    
    // Match type 1 adds two entries, "M1: " from the left and "M2: " from the right. The consumers
    // drop the "M2: " copy, so each modified pair is counted once. Match type 0 adds a single
    // entry for whichever side exists.
    if (node.getMatchType() == DiffNode.MODIFIED) {
      structDiffMark = modifiedInFirstMark;
      result.add(structDiffMark + lfile.getAbsolutePath().substring(prefixLengths[0] + 1));
      structDiffMark = modifiedInSecondMark;
      result.add(structDiffMark + rfile.getAbsolutePath().substring(prefixLengths[1] + 1));
    } else {
      if (node.getMatchType() == DiffNode.ONE_SIDE) {
        if(lfile != null) {
          structDiffMark = onlyInFirstMark;
            result.add(structDiffMark + lfile.getAbsolutePath().substring(prefixLengths[0] + 1));
        } else {
          if(rfile != null) {
            structDiffMark = onlyInSecondMark;
            result.add(structDiffMark + rfile.getAbsolutePath().substring(prefixLengths[1] + 1));
          }
        }
      }
    }


    // The whole tree is walked depth first, so parents are listed before their children. The root
    // is checked like any other node.
    List children = node.getChildren();
    for (int i = 0; i < children.size(); i++) {
      DiffNode child = (DiffNode) children.get(i);
      buildDiffFilesList(child, prefixLengths, result);
    }

  }

  /**
   * @param matchType the file match type: 0 only in 1st folder, 1 only in 2nd folder, 2 modified
   * @param detailed if <code>true</code> the camel-case key form is returned, otherwise a readable text
   * 
   * @return Returns the short text version of a given match type
   */
  protected static String matchTypeLabel(int matchType, boolean detailed) {
    String label = "";
    switch (matchType) {
    case 0:
      label = detailed ? "onlyFoundInFolder1" : "only found in 1st folder";
      break;
    case 1:
      label = detailed ? "onlyFoundInFolder2" : "only found in 2nd folder";
      break;
    case 2:
      label = "modified";
    }
    return label;
  }

  // ##### 2-way comparison formatting

  /**
   * Format the stored dir diff structure in YAML format. Files involved into changes will be placed
   * under one of the categories from below:
   * 
   * only in folder 1
   * only in folder 2
   * modifications
   * 
   * @param fileDiffList List containing relative file names. Difference types are marked in each
   * of the entries as "M1: "/"M2: " for modified, "O1: " or "O2: " - only found in 1st or 2nd folder.
   * @param diOptions the diff files options
   * @param diOptionsDetails the detailed labels of the diff options 
   * @param timeSpan the timing of the operation
   * 
   * @return YAML version of the content
   */
  private static String formatYamlGrouped(List fileDiffList, DiffOptions diOptions, String[] diOptionsDetails, 
      TimeSpan timeSpan) {
    StringBuilder result = new StringBuilder();
    final String eol = "\n";
    final String diffTag = "differences";

    List onlyInFolder2 = new ArrayList();
    List onlyInFolder1 = new ArrayList();
    List modificationList = new ArrayList();
    
    splitDiffsByMark(fileDiffList, onlyInFolder1, onlyInFolder2, modificationList);
    
    // The header comes first. The totals count the split lists, so "M2: " entries never inflate
    // diffsNo.
    result.append(ReportHeaders.textHeader(diOptions, diOptionsDetails, timeSpan));

    if (fileDiffList.size() != 0) {
      final String indent = "  ";
      final String diffNoTag = indent + "diffsNo: ";
      final String diffListTag = "%s:\n";
      
      result.append(eol).append(String.format(diffListTag, diffTag)).append(diffNoTag);
      result.append(onlyInFolder1.size() + onlyInFolder2.size() + modificationList.size()).append(eol);
      
      result.append(indent).append(matchTypeLabel(0, true)).append(":").append(eol);
      result.append(formatFileList(onlyInFolder1));
  
      result.append(indent).append(matchTypeLabel(1, true)).append(":").append(eol);
      result.append(formatFileList(onlyInFolder2));
  
      result.append(indent).append(matchTypeLabel(2, true)).append(":").append(eol);
      result.append(formatFileList(modificationList));
    } else {
      result.append(eol).append(diffTag).append(":");
      result.append(eol).append("  diffsNo: ");
      result.append(onlyInFolder1.size() + onlyInFolder2.size() + modificationList.size());
    }
    
    return result.toString();
  }

  /**
   * @param diffList List containing relative file names. Difference types are marked in each
   * of the entries as "M1: "/"M2: " for modified, "O1: " or "O2: " - only found in 1st or 2nd folder respectively.
   * @param diOptions the diff files options
   * @param diOptionsDetails the detailed labels of the diff options
   * @param appendLegend if <code>true</code> content with legend will be appended
   * @param timeSpan the timing of the operation
   * @return Content as in the list, but difference types in short form
   */
  private static String formatYamlRaw(List diffList, DiffOptions diOptions, String[] diOptionsDetails, 
      boolean appendLegend, TimeSpan timeSpan) {
    StringBuilder result = new StringBuilder();
    
    int [] counts = new int[3];
    List filesList = getFinalDiffListForRawFormatting(diffList, counts);
    
    final String eol = "\n";
    final String diffTag = "differences";
    final String diffNoTag = eol + "  diffsNo: ";
    final String countTag = eol + "  %s";
    final String fileListTag = eol + "  files:";
    final String fileEntry = eol + "  - %s";
    int diffsNo = counts[0] + counts[1] + counts[2];
    
    result.append(ReportHeaders.textHeader(diOptions, diOptionsDetails, timeSpan));
    result.append(eol).append(diffTag).append(":");
    //total number of differences
    result.append(diffNoTag);
    result.append(diffsNo);
    //onlyInFolder1 counts
    result.append(String.format(countTag, matchTypeLabel(0, true)));
    result.append(": ").append(counts[0]);
    //onlyInFolder2 count
    result.append(String.format(countTag, matchTypeLabel(1, true)));
    result.append(": ").append(counts[1]);
    // modifications
    result.append(String.format(countTag, matchTypeLabel(2, true)));
    result.append(": ").append(counts[2]);
    
    if (diffsNo > 0) {
      result.append(fileListTag);
      for (int i = 0; i < filesList.size(); i++) {
        result.append(String.format(fileEntry, filesList.get(i)));
      }
    }
    
    if (appendLegend && diffsNo > 0) {
      result
      .append(eol).append(eol).append("# M:  modified file")
      .append(eol).append("# O1: file only found in the 1st directory")
      .append(eol).append("# O2: file only found in the 2nd directory");
    
    }

    return result.toString();
  }

  private static String formatFileList(List filesList) {
    final String fileListTag = "    files";
    StringBuilder result = new StringBuilder(fileListTag).append("No: ");
    int filesCount = filesList.size();
    result.append(filesCount).append('\n');
    if (filesCount > 0) {
      result.append(fileListTag).append(":\n");
      for (int i = 0; i < filesCount; i++) {
        result.append("    - ").append(filesList.get(i)).append('\n');
      }
    }
    return result.toString();
  }

  /**
   * Format the stored dir diff structure in JSON format. Files involved into changes will be placed
   * under one of the categories from below:
   * 
   * only in folder 1
   * only in folder 2
   * modifications
   * 
   * @param fileDiffList List containing relative file names. Difference types are marked in each
   * of the entries as "M1: "/"M2: " for modified, "O1: " or "O2: " - only found in 1st or 2nd folder.
   * @param diOptions the diff files options
   * @param diOptionsDetails the detailed labels of the diff options
   * @param timeSpan the timing of the operation
   * 
   * @return JSON formatted content
   */
  private static String formatJsonGrouped(List fileDiffList, DiffOptions diOptions, String[] diOptionsDetails,
      TimeSpan timeSpan) {
    StringBuilder result = new StringBuilder("{\n");

    final String diffTag = "differences";
    
    List onlyInFolder2 = new ArrayList();
    List onlyInFolder1 = new ArrayList();
    List modificationList = new ArrayList();
    
    splitDiffsByMark(fileDiffList, onlyInFolder1, onlyInFolder2, modificationList);
    
    result.append(ReportHeaders.jsonHeader(diOptions, diOptionsDetails, timeSpan));
    result.append("\n  \"").append(diffTag).append("\": {\n").append("    \"diffsNo\": ");
    result.append(onlyInFolder1.size() + onlyInFolder2.size() + modificationList.size());
    if (fileDiffList.size() != 0) {
      String listStart = "\": {\n";
      String listEnd = "    }";
      
      result.append(",\n    \"").append(matchTypeLabel(0, true));
      result.append(listStart);
      result.append(formatJsonFilesList(onlyInFolder1));
      result.append(listEnd);

      result.append(",\n    \"").append(matchTypeLabel(1, true));
      result.append(listStart);
      result.append(formatJsonFilesList(onlyInFolder2));
      result.append(listEnd);
  
      result.append(",\n    \"").append(matchTypeLabel(2, true));
      result.append(listStart);
      result.append(formatJsonFilesList(modificationList));
      result.append(listEnd);
    }
    result.append("\n  }\n}");

    return result.toString();
  }

  /**
   * @param fileDiffList List containing relative file names. Difference types are marked in each
   * of the entries as "M1: "/"M2: " for modified, "O1: " or "O2: " - only found in 1st or 2nd folder.
   * @param timeSpan the timing of the operation
   * 
   * @return Content as in the original list, but difference types in short form
   */
  private static String formatJsonRaw(List fileDiffList, DiffOptions diOptions, String[] diOptionsDetails, 
      TimeSpan timeSpan) {
    StringBuilder result = new StringBuilder("{\n");
    final String diffTag = "differences";
    final String indent = "    ";
    final String fileIndent = indent + "  ";
    final String colon = "\": ";
    
    int [] counts = new int[3];
    List filesList = getFinalDiffListForRawFormatting(fileDiffList, counts);
    int diffsNo = counts[0] + counts[1] + counts[2];

    result.append(ReportHeaders.jsonHeader(diOptions, diOptionsDetails, timeSpan));
    result.append("\n  \"").append(diffTag).append("\": {\n").append(indent).append("\"diffsNo").append("\": ").append(diffsNo);
    if (diffsNo > 0) {
      //insert counts
      result.append(",\n");
      result
        .append(indent)
        .append('"')
        .append(matchTypeLabel(0, true))
        .append(colon)
        .append(counts[0]).append(",\n");
      //onlyInFolder2 count
      result
        .append(indent)
        .append('"')
        .append(matchTypeLabel(1, true))
        .append(colon)
        .append(counts[1]).append(",\n");
      // modifications
      result
        .append(indent)
        .append('"')
        .append(matchTypeLabel(2, true))
        .append(colon)
        .append(counts[2]).append(",\n");

      //insert differences
      result.append(indent).append("\"files\": [");
      for (int i = 0; i < filesList.size(); i++) {
        String entry = (String) filesList.get(i);
        // Raw entries look like "M : a/b.xml" or "O1: a/b.xml". The first two characters, trimmed,
        // give the key ("M" or "O1"), and everything after index 3, trimmed, is the path. For
        // example, "O1: x.json" becomes {"O1": "x.json"}.
        result.append("\n").append(fileIndent).append("{").append('"').append(entry.substring(0, 2).trim()).append("\": ").append('"').append(escapePath(entry.substring(3).trim())).append("\"}");
        // diffsNo equals the list size, so no comma follows the last entry.
        result.append(i < diffsNo - 1? ',' : "");
      }
      result.append("\n").append(indent).append("]");
    }
    result.append("\n  }\n}");

    return result.toString();
  }

  /**
   * Formats a list as a file list for JSON file.
   * 
   * @param fileList the file list to be formatted
   * 
   * @return the JSON formatting
   */
  private static String formatJsonFilesList(List fileList) {
    StringBuilder result = new StringBuilder();
    final String noTag = "filesNo";
    final String comma = ",\n";
    final String fileListTag = "files";
    final String indent = "      ";
    final String fileIndent = "        ";
    int filesCount = fileList.size();
    result.append(indent).append("\"").append(noTag).append("\": ").append(filesCount);
    if (filesCount == 0) {
      result.append('\n');
    } else {
      result.append(comma);
      // A single file is written inline as ["x"]. Two or more go one per line with their own
      // indentation.
      result.append(indent).append("\"").append(fileListTag).append("\": [").append(filesCount > 1 ? '\n' : "");
      for (int i = 0; i < filesCount; i++) {
        result.append(filesCount > 1 ? fileIndent : "").append("\"");
        result.append(escapePath((String)fileList.get(i))).append('"');
        result.append(i < filesCount - 1 ? comma : "");
      }
      result.append(filesCount > 1 ? "\n" + indent : "").append("]\n");
    }

    return result.toString();
  }

  /**
   * Escapes the backslashes in the path on Windows (needed for JSON formatting style).
   * 
   * @param path the path
   * 
   * @return the escaped path
   */
  private static String escapePath(String path) {
    StringBuilder result = new StringBuilder();
    // Only Windows paths are changed: each backslash is doubled, so "a\b.xml" becomes "a\\b.xml".
    // On other platforms the path is returned as is.
    if(PlatformDetector.isWin()) {
      for (int i = 0; i < path.length(); i++) {
        char ch = path.charAt(i);
        result.append(ch);
        if (ch == '\\') {
          result.append('\\');
        }
      }
    } else {
      result.append(path);
    }
    return result.toString();
  }
  
  /**
   * Format the stored dir diff structure in XML format. Files involved into changes will be placed under a tag 
   * named after the match type, in this order: only found in folder 1, only found in folder 2, modified.
   * 
   * @param fileDiffList List containing relative file names. Difference types are marked in each
   * of the entries as "M1: "/"M2: " for modified, "O1: " or "O2: " - only found in 1st or 2nd folder.
   * @param diOptions the diff files options
   * @param diOptionsDetails the detailed labels of the diff options
   * @param timeSpan the timing of the operation
   * 
   * @return XML formatted content
   */
  private static String formatXmlGrouped(List fileDiffList, DiffOptions diOptions, String[] diOptionsDetails, 
      TimeSpan timeSpan) {
    StringBuilder result = new StringBuilder();
    
    final String diffTag  = "differences";
    final String diffNo   = "diffsNo=\"";
        
    List onlyInFolder2 = new ArrayList();
    List onlyInFolder1 = new ArrayList(); 
    List modifications = new ArrayList();
    
    splitDiffsByMark(fileDiffList, onlyInFolder1, onlyInFolder2, modifications);
   
    // All three groups are always written, and an empty group becomes a self-closing element with
    // filesNo="0".
    result.append("<").append(diffTag).append(' ').append(diffNo).append(onlyInFolder1.size() + onlyInFolder2.size() + modifications.size()).append("\">\n");
    result.append(ReportHeaders.xmlHeader(diOptions, diOptionsDetails, timeSpan, 2)).append('\n');
    result.append(formatXmlFileList(onlyInFolder1, matchTypeLabel(0, true)));
    result.append(formatXmlFileList(onlyInFolder2, matchTypeLabel(1, true)));
    result.append(formatXmlFileList(modifications, matchTypeLabel(2, true)));
    result.append("</").append(diffTag).append('>');

    return result.toString();
  }

  /**
   * @param fileDiffList List containing relative file names. Difference types are marked in each
   * of the entries as "M1: "/"M2: " for modified, "O1: " or "O2: " - only found in 1st or 2nd folder.
   * @param timeSpan the timing of the operation
   * 
   * @return Content as in the original list, but difference types in a short form
   */
  private static String formatXmlRaw(List fileDiffList, DiffOptions diOptions, String[] diOptionsDetails, 
      boolean appendLegend, TimeSpan timeSpan) {
    StringBuilder result = new StringBuilder();
    
    final String diffTag  = "differences";
    final String diffNo   = "diffsNo=\"";
    final String onlyTag  = "  <";
    final String noTag    = " filesNo=\"";
    final String closeElementTag = "\"/>";
    int [] counts = new int[3];
    List filesList = getFinalDiffListForRawFormatting(fileDiffList, counts);
    int diffsNo = counts[0] + counts[1] + counts[2];
    
    result.append('<').append(diffTag).append(' ').append(diffNo).append(diffsNo).append("\">\n");
    result.append(ReportHeaders.xmlHeader(diOptions, diOptionsDetails, timeSpan, 2)).append('\n');
    //onlyInFolder1 counts
    result.append(onlyTag).append(matchTypeLabel(0, true));
    result.append(noTag).append(counts[0]).append(closeElementTag).append('\n');
    //onlyInFolder2 count
    result.append(onlyTag).append(matchTypeLabel(1, true));
    result.append(noTag).append(counts[1]).append(closeElementTag).append('\n');
    // modifications
    result.append(onlyTag).append(matchTypeLabel(2, true));
    result.append(noTag).append(counts[2]).append(closeElementTag);
    
    if (diffsNo > 0) {
      String diffEntry = "\n  <file diffMark=\"%s\">%s</file>";
      for (int i = 0; i < filesList.size(); i++) {
        String entry = (String) filesList.get(i);
        result
        .append(String.format(diffEntry, entry.substring(0, 2).trim(), BasicXmlUtil.escape(entry.substring(3).trim())));
      }
    }
    result.append("\n").append("</").append(diffTag).append('>');
    if(appendLegend && diffsNo > 0) {
      result.append("\n\n<!--\nM:  modified file\n")
            .append("O1: file only found in the 1st directory\n")
            .append("O2: file only found in the 2nd directory\n-->");
    }
    
    return result.toString();
  }

  /**
   * Formats the comparison tree in the XML format that can be loaded in Oxygen.
   * 
   * @param rootNode the root diff node
   * @param firstDirAbsolutePath the absolute path of the first directory
   * @param secondDirAbsolutePath the absolute path of the second directory
   * @param diOptions the diff files options
   * @param diOptionsDetails the detailed labels of the diff options
   * @param timeSpan the timing of the operation
   * 
   * @return XML formatted content
   */
  public static String getComparisonReportAsXMLFLO(
      DiffNode rootNode, String firstDirAbsolutePath, String secondDirAbsolutePath, 
      DiffOptions diOptions, String[] diOptionsDetails, TimeSpan timeSpan) {
    final String rootTag = "comparisonResult";
    final String leftDirAtt = "leftDir";
    final String rightDirAtt = "rightDir";
    StringBuilder result = new StringBuilder();
    String attStart = "=\"";
    String attEnd = "\"";
    result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append('\n');
    result.append('<').append(rootTag);
    result.append(' ').append(leftDirAtt).append(attStart).append(BasicXmlUtil.escapeAttributeValue(firstDirAbsolutePath)).append(attEnd);
    result.append(' ').append(rightDirAtt).append(attStart).append(BasicXmlUtil.escapeAttributeValue(secondDirAbsolutePath)).append(attEnd);
    // The mapped directories are written the same as the compared ones.
    result.append(' ').append("mappedLeftDir").append(attStart).append(BasicXmlUtil.escapeAttributeValue(firstDirAbsolutePath)).append(attEnd);
    result.append(' ').append("mappedRightDir").append(attStart).append(BasicXmlUtil.escapeAttributeValue(secondDirAbsolutePath)).append(attEnd);
    result.append(' ').append("diAlgorithm").append(attStart).append(diOptions.getAlgorithm()).append(attEnd);
    result.append(' ').append("diMaxDiffs").append(attStart).append(diOptions.getMaxNumberOfDiffs()).append(attEnd);
    result.append(' ').append("diIgnoreWS").append(attStart).append(diOptions.isIgnoreWhitespaces()).append(attEnd);
    result.append(' ').append("diIgnorePI").append(attStart).append(diOptions.isIgnorePI()).append(attEnd);
    result.append(' ').append("diIgnoreComments").append(attStart).append(diOptions.isIgnoreComments()).append(attEnd);
    result.append(' ').append("diIgnoreCDATA").append(attStart).append(diOptions.isIgnoreCDATA()).append(attEnd);
    result.append(' ').append("diIgnoreDOCTYPE").append(attStart).append(diOptions.isIgnoreDOCTYPE()).append(attEnd);
    result.append(' ').append("diIgnoreText").append(attStart).append(diOptions.isIgnoreText()).append(attEnd);
    result.append(' ').append("diIgnoreNS").append(attStart).append(diOptions.isIgnoreNamespaces()).append(attEnd);
    result.append(' ').append("diIgnoreNsDecls").append(attStart).append(diOptions.isIgnoreNamespaceDeclarations()).append(attEnd);
    result.append(' ').append("diIgnorePrefixes").append(attStart).append(diOptions.isIgnorePrefixes()).append(attEnd);
    result.append(' ').append("diIgnoreAttrOrder").append(attStart).append(diOptions.isIgnoreAttributesOrder()).append(attEnd);
    result.append(' ').append("diIgnoreEmptyElems").append(attStart).append(diOptions.isIgnoreStateOfEmptyElements()).append(attEnd);
    result.append(' ').append("diIgnoreNodesByXPath").append(attStart).append(diOptions.isIgnoreNodesByXPath()).append(attEnd);
    result.append(' ').append("diXPath").append(attStart).
            append(
                BasicXmlUtil.escapeAttributeValue(
                    !diOptions.isIgnoreNodesByXPath() || diOptions.getDefaultXPath() == null ? "" : diOptions.getDefaultXPath())).
            append(attEnd);
    //To be able to redo the comparison we will also save the other parameters of the operation: included/excluded dirs and files.
    if (diOptionsDetails != null) {
      // Slots 2 to 5 hold the include-files, include-dirs, exclude-files and exclude-dirs
      // patterns, in the order that getDiffDirsOptions builds them.
      result.append(' ').append("diIncludeFiles").append(attStart).append(BasicXmlUtil.escapeAttributeValue(diOptionsDetails[2])).append(attEnd);
      result.append(' ').append("diIncludeDirs").append(attStart).append(BasicXmlUtil.escapeAttributeValue(diOptionsDetails[3])).append(attEnd);
      result.append(' ').append("diExcludeFiles").append(attStart).append(BasicXmlUtil.escapeAttributeValue(diOptionsDetails[4])).append(attEnd);
      result.append(' ').append("diExcludeDirs").append(attStart).append(BasicXmlUtil.escapeAttributeValue(diOptionsDetails[5])).append(attEnd);
    }

    result.append(">\n");

    result.append(ReportHeaders.xmlHeader(diOptions, diOptionsDetails, timeSpan, 2)).append('\n');
    
    // the root node itself is not written, only its children
    for (Iterator i = rootNode.getChildren().iterator(); i.hasNext();) {
      DiffNode nextNode = (DiffNode) i.next();
      appendXmlNode(result, nextNode, 2);
    }
    result.append("</").append(rootTag).append('>');
    
    return result.toString();
  }
  
  /**
   * Appends the XML element of a diff node (and of its children) to the output.
   * 
   * @param result the output
   * @param node the node to append
   * @param indentStep the indentation step
   */
  private static void appendXmlNode(StringBuilder result, DiffNode node, int indentStep) {
    String indentUnit = "  ";
    String attStart = "=\"";
    String attEnd = "\"";
    
    File leftFile = node.getFile(true);
    File rightFile = node.getFile(false);
    
    // Nodes have at least one side, so the name comes from the right file only when the left is
    // absent.
    String name = leftFile != null ? leftFile.getName() : rightFile.getName();
    
    boolean isDir = node.isDirectory();
    String tagName = isDir ? "dir" : "file";
    // With the starting step of 2 used for top-level nodes, each level indents by two more spaces:
    // 4, 6, 8 and so on.
    String indent = indentUnit.repeat(indentStep);
    
    // Open the element.
    result.append(indent).append('<').append(tagName);
    
    // Append the name attribute.
    result.append(' ').append("name").append(attStart).append(BasicXmlUtil.escapeAttributeValue(name)).append(attEnd);
    
    // Append the matchType attribute.
    result.append(' ').append("matchType").append(attStart).append(node.getMatchType()).append(attEnd);
    
    // For match type 0 only one side exists, and "side" records which one.
    if(node.getMatchType() == DiffNode.ONE_SIDE) {
      // Append the side attribute.
      result.append(' ').append("side").append(attStart).append(leftFile != null ? "left" : "right").append(attEnd);
    }
    
    if (!isDir) {
      if (leftFile != null) {
        result.append(' ').append("leftSize").append(attStart).append(leftFile.length()).append(attEnd);
        // Instant.toString prints ISO-8601 in UTC. A File whose time cannot be read reports 0,
        // which prints as "1970-01-01T00:00:00Z".
        result.append(' ').append("leftModified").append(attStart).append(Instant.ofEpochMilli(leftFile.lastModified())).append(attEnd);
      }
      if (rightFile != null) {
        result.append(' ').append("rightSize").append(attStart).append(rightFile.length()).append(attEnd);
        result.append(' ').append("rightModified").append(attStart).append(Instant.ofEpochMilli(rightFile.lastModified())).append(attEnd);
      }
    }
    
    List children = node.getChildren();
    if (!children.isEmpty()) {
      result.append(">\n");
      for (Iterator i = children.iterator(); i.hasNext();) {
        DiffNode nextNode = (DiffNode) i.next();
        appendXmlNode(result, nextNode, indentStep + 1);
      }
      result.append(indent).append("</").append(tagName).append(">\n");
    } else {
      result.append('/').append(">\n");
    }
  }

  /**
   * Returns a list in one of the XML formats listed above
   * 
   * @param fList the provided list containing relative file names.
   * @param listTag the tag of the content to be generated
   * 
   * @return XML format content
   */
  private static String formatXmlFileList(List fList, String listTag) {
    StringBuilder result = new StringBuilder();
    
    final String fileTag  = "file>";
    final String endTag   = "</" + fileTag;
    final String noTag    = " filesNo=\"";

    int filesCount = fList.size();
    result.append("  <").append(listTag);
    result.append(noTag).append(filesCount).append('"');
    if (filesCount > 0) {
      result.append('>');
      for (int i = 0; i < filesCount; i++) {
        result.append("\n    <").append(fileTag).append(BasicXmlUtil.escape((String) fList.get(i))).append(endTag);
      }
      result.append("\n  </").append(listTag).append('>');
    } else {
      result.append("/>");
    }
    result.append('\n');

    return result.toString();
  }

  /**
   * Split the diff list into three separate lists depending on the difference type mark(M1, O1, O2).
   * Entries marked with "M2: " are skipped.
   */
  private static void splitDiffsByMark(List fileDiffList, List onlyInFolder1, List onlyInFolder2, 
      List modifications) {
    String textLine;
    for (int i = 0; i < fileDiffList.size(); i++) {
      textLine = (String) fileDiffList.get(i);
      // The marks "M1: ", "O1: " and "O2: " all have four characters, so one length strips any of
      // them. "M2: " entries fall through every branch and are skipped.
      int modifiedMarkL = modifiedInFirstMark.length();
      if (textLine.startsWith(modifiedInFirstMark)) {
        modifications.add(textLine.substring(modifiedMarkL));
      } else if (textLine.startsWith(onlyInFirstMark)) {
        onlyInFolder1.add(textLine.substring(modifiedMarkL));
      } else if (textLine.startsWith(onlyInSecondMark)) {
        onlyInFolder2.add(textLine.substring(modifiedMarkL));
      }
    }
  }

  /**
   * Computes the diffs statistics and replaces the M-marks with the standard short form while it iterates
   * the items ("M1: " entries become "M : ", "M2: " entries are dropped).
   * 
   * @param diffList List of contents obtained by the 2-way comparing of 2 dirs. Difference types are marked in each
   * of the entries as "M1: " or "M2: " for modified file in dir1 or dir2, 
   * "O1: " or "O2: " - only found in 1st or 2nd folder.
   * @param counters For <code>onlyInFolder1</code>, <code>onlyInFolder2</code> and modifications counts
   * 
   * @return List of items whose marks were replaced by the standard short versions
   */
  public static List getFinalDiffListForRawFormatting(List diffList, int[] counters) {
    List filesList = new ArrayList();
    // Counters are reset here, so callers may pass a reused array. It must hold at least three
    // slots: only-in-1, only-in-2, modified.
    for (int i = 0; i < counters.length; i++) {
      counters[i] = 0;
    }
    for (int i = 0; i < diffList.size(); i++) {
      String entry = (String) diffList.get(i);
      // Every mark is four characters, including "M : ", so the same cut works for all of them.
      // Entries must be at least four characters long.
      int modifiedMarkL = modifiedInSecondMark.length();
      String mark = entry.substring(0, modifiedMarkL);
      if (modifiedInFirstMark.equals(mark)) {
        // "M1: " entries are rewritten to "M : " and counted as modifications, and "M2: " entries
        // are dropped. Any other mark counts as only in folder 2. The list size therefore always
        // equals counters[0] + counters[1] + counters[2], which formatJsonRaw depends on when
        // placing commas.
        filesList.add(modifiedMark + entry.substring(modifiedMarkL));
        counters[2]++;
      } else if(!modifiedInSecondMark.equals(mark)) {
        filesList.add(entry);
        if (onlyInFirstMark.equals(mark)) {
          counters[0]++;
        } else {
          counters[1]++;
        }
      }
    }
    
    return filesList;
  }

  //######## 3-way comparison formatting ########
  /**
   * Format the stored dir diff structure.
   * 
   * @param mergeDiffs The diffs in the compared directories represented by MergeDiff entities
   * @param diffDirPaths the paths of the 3 directories being compared
   * @param viewPaths the view paths of the 3 directories being compared
   * @param skipLinks if <code>true</code> links will not be generated in the HTML report
   * @param fileFormat output file format: "yaml", "json", "html"
   * @param diOptions the diff files options
   * @param diOptionsDetails the detailed labels of the diff options
   * @param outHtmlFile output file to write the comparison result if not already open
   * @param timeSpan the timing of the operation
   * 
   * @return the formatted report
   */
  private static String formatThreeWayReport(List<MergeDiff> mergeDiffs, String[] diffDirPaths, 
      String[] viewPaths, boolean skipLinks, String fileFormat, DiffOptions diOptions, 
      String[] diOptionsDetails, URL outHtmlFile, TimeSpan timeSpan) {
    // Only the first two lengths are needed, because entry paths are resolved against the first or
    // second directory only.
    int[] relDirPathLengths = {diffDirPaths[0].length(), diffDirPaths[1].length()};
    String result = null;
    // check again what was the desired result format
    if (fileFormat != null) {
      // Any non-null format not listed here, including "xml/raw" and "xml/flo", produces the raw
      // XML report.
      if ("html".equals(fileFormat) || "htm".equals(fileFormat)) {
        result = HtmlReportWriter.buildThreeWayReport(
            mergeDiffs, diffDirPaths, viewPaths, diOptions, diOptionsDetails, outHtmlFile, skipLinks, true, false, timeSpan, null, null);
      } else if ("html/ifcr".equals(fileFormat) || "htm/ifcr".equals(fileFormat)) {
        result = HtmlReportWriter.buildThreeWayReport(
            mergeDiffs, diffDirPaths, viewPaths, diOptions, diOptionsDetails, outHtmlFile, skipLinks, true, true, timeSpan, null, null);
      } else if ("yaml/grouped".equals(fileFormat)) {
        result = formatThreeWayYamlGrouped(mergeDiffs, relDirPathLengths, diOptions, diOptionsDetails, timeSpan);
      } else if ("yaml/raw".equals(fileFormat)) {
        result = formatThreeWayYamlRaw(mergeDiffs, relDirPathLengths, diOptions, diOptionsDetails, timeSpan);
      } else if ("json/grouped".equals(fileFormat)) {
        result = formatThreeWayJsonGrouped(mergeDiffs, relDirPathLengths, diOptions, diOptionsDetails, timeSpan);
      } else if ("json/raw".equals(fileFormat)) {
        result = formatThreeWayJsonRaw(mergeDiffs, relDirPathLengths, diOptions, diOptionsDetails, timeSpan);
      } else if ("xml/grouped".equals(fileFormat)) {
        result = formatThreeWayXmlGrouped(mergeDiffs, relDirPathLengths, diOptions, diOptionsDetails, timeSpan);
      } else {
        result = formatThreeWayXmlRaw(mergeDiffs, relDirPathLengths, diOptions, diOptionsDetails, timeSpan);
      }
    } else {
      // YAML default value (without warning message even if no output format was provided)
      result = formatThreeWayYamlGrouped(mergeDiffs, relDirPathLengths, diOptions, diOptionsDetails, timeSpan);
    }
    
    return result;
  }

  private static String formatThreeWayYamlGrouped(List<MergeDiff> diffList, int[] relDirPathLengths, 
      DiffOptions diOptions, String[] diOptionsDetails, TimeSpan timeSpan) {
    StringBuilder content = new StringBuilder();
    StringBuilder diffCategories = new StringBuilder();
    
    final String eol = "\n";
    final String fileTag = "files";
    final String diffTag = "differences";
    final String diffNoTag = eol + "  diffsNo: ";
    final String noTag = "No: ";
    final String entryPrefix = "- ";
    final String fileListTag = "    " + fileTag;
    final String indent = "  ";
    final String indent2 = indent + indent;
    
    boolean baseFolderIsFirst;
    int counter = 0;
    if (diffList.size() != 0) {
      //iterate through each difference list identified by it's type
      Map diffListsByCategories = getDiffCategoryCodes();
      Map diffsGroupedByType = getThreeWayDiffsGroupedByDiffStatusCode(diffList);
      for (int categoryIndex = 0; categoryIndex < categoryNames.length; categoryIndex++) {
        StringBuilder diffBuilder = new StringBuilder();
        // proceed to one of the outgoing/incoming/modifications/conflicts
        String catName = categoryNames[categoryIndex];
        List diffCodesList = (List) diffListsByCategories.get(catName);
        int crtCategoryCount = 0;
        // iterate through the list of diff type codes in the current category
        for (int codeIndex = 0; codeIndex < diffCodesList.size(); codeIndex++) {
          // get the MergeDiff-s list for the current type of 3-way diff
          Byte diffCode = (Byte) diffCodesList.get(codeIndex);
          List entrysList = (List) diffsGroupedByType.get(diffCode);
          if (entrysList != null) {
            //difference type code of type "D1D2", "D1M2", etc, followed by its label
            String diffStatusCode = getDescriptionForThreeWayDiffStatusCode(diffCode);
            int markEndPos = diffStatusCode.indexOf(':');
            String folderMark = diffStatusCode.substring(0, markEndPos);
            // A mark containing '1' resolves the path against the first directory, otherwise
            // against the second. For example, "M1M2" uses the first and "A2" uses the second.
            baseFolderIsFirst = folderMark.contains("1");
            
            diffBuilder
              .append(indent2)
              .append(diffStatusCode.substring(markEndPos + 1))
              .append(":").append('\n');
            diffBuilder
              .append(indent)
              .append(fileListTag)
              .append(noTag).append(entrysList.size())
              .append('\n');
            diffBuilder.append(indent).append(fileListTag).append(":").append(eol);
            
            // iterate through the list with files of the current type of 3-way diff
            for (int entryIndex = 0; entryIndex < entrysList.size(); entryIndex++) {
              counter++;
              crtCategoryCount++;
              MergeDiff crtMergeDiff = (MergeDiff) entrysList.get(entryIndex);
              String relFileName = 
                  URLUtil.getFileFromFileUrl(
                      (baseFolderIsFirst ? 
                          crtMergeDiff.getFirstUrl() : crtMergeDiff.getSecondUrl()), true, false, false)
                    .getAbsolutePath();
              diffBuilder
                .append(indent2)
                .append(indent)
                .append(entryPrefix)
                .append(
                    relFileName.substring((baseFolderIsFirst ? relDirPathLengths[0] : relDirPathLengths[1]) + 1))
                .append('\n');
            }
          }
        }
        
        if (crtCategoryCount > 0) {
          //insert current category
          diffCategories
            .append(indent)
            .append(catName)
            .append(":")
            .append(eol);
          //insert current category count
          diffCategories
            .append(indent)
            .append(indent)
            .append(catName)
            .append(noTag).append(crtCategoryCount)
            .append('\n')
            //insert category entries
            .append(diffBuilder);
        }
      }
      //insert diffs count
      content
        .append(ReportHeaders.textHeader(diOptions, diOptionsDetails, timeSpan))
        .append(eol)
        .append(diffTag)
        .append(":")
        .append(diffNoTag).append(counter)
        .append('\n');
    } 
    
    // The list can hold only unmodified entries. The header has then already been written with a
    // count of zero, so it is rebuilt from scratch.
    if (counter == 0) {
      // reset content because it might already contain the header when only unmodified entries exist
      content.setLength(0);
      content.append(ReportHeaders.textHeader(diOptions, diOptionsDetails, timeSpan));
      content
        .append(eol)
        .append(diffTag)
        .append(":")
        .append(diffNoTag).append('0');
    }
    
    // append remaining categories entries (if any)
    content.append(diffCategories);
    
    return content.toString();
  }
  
  private static String formatThreeWayYamlRaw(List<MergeDiff> diffList, int[] relDirPathLengths, 
      DiffOptions diOptions, String[] diOptionsDetails, TimeSpan timeSpan) {
    StringBuilder filesBuffer = new StringBuilder();
    
    final String eol = "\n";
    final String fileTag = "files";
    final String diffTag = "differences";
    final String diffNoCountTag = ":" + eol + "  diffsNo: ";
    final String fileTagW = "  " + fileTag + ":";
    final String entryPrefix = eol + "  - ";
    final String entryEnding = ": ";
    
    int counter = 0;
    //Group differences and keep category marks
    for (int i = 0; i < diffList.size(); i++) {
      MergeDiff crtMergeDiff = diffList.get(i);
      byte fileDiffStatusCode = crtMergeDiff.getStatusCode();
      String diffStatusCode = getDescriptionForThreeWayDiffStatusCode(fileDiffStatusCode);
      String st = diffStatusCode.substring(0, diffStatusCode.indexOf(':'));
      // only if not unmodified
      if(!"U".equalsIgnoreCase(st)) {
        counter++;
        filesBuffer.append(entryPrefix);
        boolean baseFolderIsFirst = st.contains("1");
        String relFileName = 
            URLUtil.getFileFromFileUrl((baseFolderIsFirst ? crtMergeDiff.getFirstUrl() : crtMergeDiff.getSecondUrl()), true, false, false)
            .getAbsolutePath();
        filesBuffer
          .append(st)
          .append(entryEnding)
          .append(relFileName.substring((baseFolderIsFirst ? relDirPathLengths[0] : relDirPathLengths[1]) + 1));
      }
    }
    
    StringBuilder content = new StringBuilder();
    content
      .append(ReportHeaders.textHeader(diOptions, diOptionsDetails, timeSpan))
      .append(eol)
      .append(diffTag)
      .append(diffNoCountTag).append(counter).append('\n');
    
    if (counter > 0) {
      Map diffListsByCategories = getDiffCategoryCodes();
      Map diffsGroupedByType = getThreeWayDiffsGroupedByDiffStatusCode(diffList);
      //Occurrences per diff sub-category
      StringBuilder catList = null;
      //per category counter
      int crtCategoryCount = 0;
      for (int catListIndex = 0; catListIndex < categoryNames.length; catListIndex++) {
        String crtCatName = categoryNames[catListIndex];
        // get the list with types of diffs for which occurrences will be counted
        List diffCodesList = (List) diffListsByCategories.get(crtCatName);
        // reset current category count
        crtCategoryCount = 0;
        // reset current category list
        catList = new StringBuilder();
        for (int codeIndex = 0; codeIndex < diffCodesList.size(); codeIndex++) {            
          // only if entries exist for that type
          Byte diffCode = (Byte) diffCodesList.get(codeIndex);
          List entriesList = (List) diffsGroupedByType.get(diffCode);
          if(entriesList != null) {
            String diffStatusCode = getDescriptionForThreeWayDiffStatusCode(diffCode);
            String label = diffStatusCode.substring(diffStatusCode.indexOf(':') + 1);
            int count = ((List)diffsGroupedByType.get(diffCode)).size();
            // update current category count
            crtCategoryCount += count;
            // insert another count for the current sub-category
            catList
              .append("    ")
              .append(label)
              .append(entryEnding)
              .append(count).append('\n');
          }
        }
        if (crtCategoryCount > 0) {
          //insert current category
          content
            .append("  ")
            .append(crtCatName)
            .append(":")
            .append('\n');
          //insert current category count
          content
            .append("    ")
            .append(crtCatName)
            .append("No: ").append(crtCategoryCount).append('\n')
            //insert list with category counts
            .append(catList);
        }
      }
      // The file list header is written only when something was counted, so a report with zero
      // differences has no empty "files:" key.
      content.append(fileTagW);
    }
    
    return content.append(filesBuffer).toString();
  }
  
  private static String formatThreeWayJsonGrouped(List<MergeDiff> diffList, int[] relDirPathLengths, 
      DiffOptions diOptions, String[] diOptionsDetails, TimeSpan timeSpan) {
    StringBuilder content = new StringBuilder();
    StringBuilder diffCategories = new StringBuilder();
    
    boolean baseFolderIsFirst;
    final String fileTag = "files";
    final String fileTagW = "\"" + fileTag + "\": [";
        
    // Only diffs whose code belongs to a category are counted. Unmodified entries never raise the
    // counter, so a zero count with a non-empty list is possible.
    int counter = 0;
    if (diffList.size() != 0) {
      //iterate through each difference list identified by it's type
      Map diffListsByCategories = getDiffCategoryCodes();
      Map diffsGroupedByType = getThreeWayDiffsGroupedByDiffStatusCode(diffList);
      for (int categoryIndex = 0; categoryIndex < categoryNames.length; categoryIndex++) {
        StringBuilder diffsByType = new StringBuilder();
        // proceed to one of outgoing/incoming/modifications/conflicts
        String categoryName = categoryNames[categoryIndex];
        List diffCodesList = (List) diffListsByCategories.get(categoryName);
        int crtCategoryCount = 0;
        for(int codeIndex = 0; codeIndex < diffCodesList.size(); codeIndex++) {
          //get the diffs list for the current type of 3-way diff
          Byte diffCode = (Byte) diffCodesList.get(codeIndex);
          List entriesList = (List) diffsGroupedByType.get(diffCode);
          if(entriesList != null) {
            int crtSubCatCount = entriesList.size();
            String diffStatusCode = getDescriptionForThreeWayDiffStatusCode(diffCode);
            int markEndPos = diffStatusCode.indexOf(':');
            String folderMark = diffStatusCode.substring(0, markEndPos);
            baseFolderIsFirst = folderMark.contains("1");
            
            diffsByType
              .append("      \"")
              .append(diffStatusCode.substring(markEndPos + 1))
              .append("\": {").append('\n')
              .append("        \"filesNo\": ")
              .append(crtSubCatCount).append(',').append('\n')
              .append("        ")
              .append(fileTagW)
              .append(crtSubCatCount > 1 ? '\n' : "");

            for(int entryIndex = 0; entryIndex < entriesList.size(); entryIndex++) {
              counter++;
              crtCategoryCount++;
              MergeDiff crtMergeDiff = (MergeDiff) entriesList.get(entryIndex);
              String relFileName = 
                  URLUtil.getFileFromFileUrl(
                      (baseFolderIsFirst ? 
                          crtMergeDiff.getFirstUrl() : crtMergeDiff.getSecondUrl()), true, false, false)
                    .getAbsolutePath();
              String processedFileName = 
                  relFileName.substring((baseFolderIsFirst ? relDirPathLengths[0] : relDirPathLengths[1]) + 1);
              diffsByType
                .append(crtSubCatCount > 1 ? "          " : "")
                .append('\"').append(escapePath(processedFileName))
                .append('"')
                .append(entryIndex < crtSubCatCount - 1 ? ',' : "")
                .append(crtSubCatCount > 1 ? '\n' : "");
            }
            diffsByType
              .append(crtSubCatCount > 1 ? "        " : "")
              .append("]\n      },\n");
          }
        }
      
        if (crtCategoryCount > 0) {
          //insert category
          diffCategories
            .append("    \"")
            .append(categoryName)
            .append("\": {").append('\n')
            //insert category count
            .append("      \"")
            .append(categoryName)
            .append("No").append("\": ")
            .append(crtCategoryCount).append(",\n")
            //insert diff list after removing final comma
            .append(diffsByType);
          // Each sub-category block ends with "},\n". Cutting two characters removes the last
          // ",\n" before the category is closed. For example, "...]\n      },\n" becomes "...]\n
          // }", followed by "\n    },\n".
          diffCategories.setLength(diffCategories.length() - 2);
          diffCategories.append("\n    },\n");
        }
      }
    }
    // insert category count
    content
      .append("{\n")
      .append(ReportHeaders.jsonHeader(diOptions, diOptionsDetails, timeSpan))
      .append("\n  \"differences\": {\n")
      .append("    \"diffsNo\": ")
      .append(counter).append(counter > 0 ? ",\n" : "");
    // When anything was counted, the final ",\n" after the last category is cut so the JSON object
    // closes cleanly. With a count of zero no categories were written, and nothing is cut.
    diffCategories.setLength(counter > 0 ? diffCategories.length() - 2 : diffCategories.length());
    diffCategories.append("\n  }\n}");

    return content.toString() + diffCategories.toString();
  }
  
  private static String formatThreeWayJsonRaw(List<MergeDiff> diffList, int[] relDirPathLengths, 
      DiffOptions diOptions, String[] diOptionsDetails, TimeSpan timeSpan) {
    StringBuilder filesBuffer = new StringBuilder();
    
    final String eol = "\n";
    final String colon = "\": ";
    final String fileTag = "files";
    final String diffTag = "differences";
    final String diffNoTp = "    \"diffsNo\": ";
    final String fileTagW = "\n    \"" + fileTag + "\": [";
    final String entryPrefix = "      {\"";
    final String entryEnding = "}";
    final String commonIndent2 = "      "; 
    
    int counter = 0;
    //Group differences and keep category marks
    for (int i = 0; i < diffList.size(); i++) {
      MergeDiff crtMergeDiff = diffList.get(i);
      byte fileDiffStatusCode = crtMergeDiff.getStatusCode();
      String diffStatusCode = getDescriptionForThreeWayDiffStatusCode(fileDiffStatusCode);
      String diffCategory = diffStatusCode.substring(0, diffStatusCode.indexOf(':'));
      if("U".equalsIgnoreCase(diffCategory)) {
        continue;
      } 
      counter++;
      // insert entry prefix first, separated by a comma from the previous written entry
      filesBuffer.append(counter > 1 ? ',' : "").append(eol).append(entryPrefix);
      boolean isFolder1DiffStatusCode = diffCategory.contains("1");
      String relFileName = 
          URLUtil.getFileFromFileUrl((isFolder1DiffStatusCode ? crtMergeDiff.getFirstUrl() : crtMergeDiff.getSecondUrl()), true, false, false)
            .getAbsolutePath();
      
      filesBuffer
        .append(diffCategory)
        .append(colon)
        .append('"').append(escapePath(relFileName.substring((isFolder1DiffStatusCode ? relDirPathLengths[0] : relDirPathLengths[1]) + 1))).append('"')
        .append(entryEnding);
    }
    
    // The array close is written only when it was opened, that is when at least one entry was
    // counted.
    filesBuffer.append(counter > 0 ? eol + "    ]" : "");
    filesBuffer.append(eol + "  }\n}");
    
    StringBuilder content = new StringBuilder();
    // insert category count
    content
      .append("{\n")
      .append(ReportHeaders.jsonHeader(diOptions, diOptionsDetails, timeSpan))
      .append('\n')
      .append("  \"").append(diffTag).append("\": {")
      .append('\n')
      .append(diffNoTp).append(counter);
    
    if (counter > 0) {
      //insert total counts separated by commas
      content.append(',');
      Map diffListsByCategories = getDiffCategoryCodes();
      Map diffsGroupedByType = getThreeWayDiffsGroupedByDiffStatusCode(diffList);
      //Occurrences per diff sub-category
      StringBuilder catList = null;
      //per category counter
      int crtCategoryCount = 0;
      for (int catListIndex = 0; catListIndex < categoryNames.length; catListIndex++) {
        String crtCatName = categoryNames[catListIndex];
        // get the list with types of diffs for which occurrences will be counted
        List diffCodesList = (List) diffListsByCategories.get(crtCatName);
        // reset current category count
        crtCategoryCount = 0;
        // reset current category list
        catList = new StringBuilder();
        for (int codeIndex = 0; codeIndex < diffCodesList.size(); codeIndex++) {            
          // only if entries exist for that type
          Byte diffCode = (Byte) diffCodesList.get(codeIndex);
          List entriesList = (List) diffsGroupedByType.get(diffCode);
          if(entriesList != null) {
            String diffStatusCode = getDescriptionForThreeWayDiffStatusCode(diffCode);
            String label = diffStatusCode.substring(diffStatusCode.indexOf(':') + 1);
            int count = ((List)diffsGroupedByType.get(diffCode)).size();
            // update current category count
            crtCategoryCount += count;
            // insert another count for the current sub-category
            catList
                .append(eol)
                .append(commonIndent2)
                .append("\"").append(label).append("\": ").append(count).append(',');
          }
        }
        //remove the trailing comma before closing the category
        if(catList.length() > 0) {
          // Drops the comma after the last sub-category count before the category object is
          // closed.
          catList.setLength(catList.length() - 1);
        }
        catList
          .append(eol)
          .append("    },");
        if (crtCategoryCount > 0) {
          //insert current category
          content
            .append(eol)
            .append("    \"")
            .append(crtCatName)
            .append("\": {");
          //insert current category count
          content
            .append(eol)
            .append(commonIndent2)
            .append('\"')
            .append(crtCatName)
            .append("No\": ")
            .append(crtCategoryCount).append(',')
            //insert list with category counts
            .append(catList);
        }
      }
      // Appended after the category counts: each category ends with "}," so the files key follows
      // a separator.
      content.append(fileTagW);
    }
    
    return content.toString() + filesBuffer.toString();
  }
  
  private static String formatThreeWayXmlGrouped(List<MergeDiff> diffList, int[] relDirPathLengths, 
      DiffOptions diOptions, String[] diOptionsDetails, TimeSpan timeSpan) {
    StringBuilder content = new StringBuilder();

    final String noTag      = "filesNo=\"";

    int diffsCount = 0;
    boolean baseFolderIsFirst;
    if (diffList.size() != 0) {
      Map diffListsByCategories = getDiffCategoryCodes();
      Map diffsGroupedByType = getThreeWayDiffsGroupedByDiffStatusCode(diffList);
      for (int categoryIndex = 0; categoryIndex < categoryNames.length; categoryIndex++) {
        StringBuilder diffByType = new StringBuilder();
        
        String categoryName = categoryNames[categoryIndex];
        List diffCodesList = (List) diffListsByCategories.get(categoryName);
        int categoryCount = 0;
        
        for(int codeIndex = 0; codeIndex < diffCodesList.size(); codeIndex++) {
          Byte diffCode = (Byte) diffCodesList.get(codeIndex);
          List entriesList = (List) diffsGroupedByType.get(diffCode);
          if(entriesList != null) {
            String diffStatusCode = getDescriptionForThreeWayDiffStatusCode(diffCode);
            int markEndPos = diffStatusCode.indexOf(':');
            String label = diffStatusCode.substring(markEndPos + 1);
            baseFolderIsFirst = diffStatusCode.substring(0, markEndPos).contains("1");
            diffByType.append("    <").append(label);
            diffByType.append(' ').append(noTag).append(entriesList.size()).append("\">");
            for(int entryIndex = 0; entryIndex < entriesList.size(); entryIndex++) {
              diffsCount++;
              categoryCount++;
              MergeDiff crtMergeDiff = (MergeDiff) entriesList.get(entryIndex);
              String relFileName = 
                  URLUtil.getFileFromFileUrl((baseFolderIsFirst ? crtMergeDiff.getFirstUrl() : crtMergeDiff.getSecondUrl()), true, false, false)
                    .getAbsolutePath();
              diffByType.append("\n      <file>");
              diffByType.append(BasicXmlUtil.escape(relFileName.substring((baseFolderIsFirst ? relDirPathLengths[0] : relDirPathLengths[1]) + 1)));
              diffByType.append("</file>");
            }
            diffByType.append("\n    </").append(label).append(">\n");
          }
        }
      
        if (categoryCount > 0) {
          //Current difference type category count
          content.append("  <").append(categoryName);
          content.append(' ').append(noTag).append(categoryCount).append("\">\n");
          content.append(diffByType);
          content.append("  </").append(categoryName).append(">\n");
        }
      }
    }
    StringBuilder result = new StringBuilder("<differences diffsNo=\"");
    result.append(diffsCount).append("\">\n").append(ReportHeaders.xmlHeader(diOptions, diOptionsDetails, timeSpan, 2)).append('\n').append(content).append("</differences>");

    return result.toString();
  }
  
  private static String formatThreeWayXmlRaw(List<MergeDiff> diffList, int[] relDirPathLengths, 
      DiffOptions diOptions, String[] diOptionsDetails, TimeSpan timeSpan) {
    StringBuilder filesBuffer = new StringBuilder();
    
    final String diffTag  = "differences";
    final String diffNo   = "diffsNo=\"";
    
    int counter = 0;
    //Group differences and keep category marks
    for (int i = 0; i < diffList.size(); i++) {
      MergeDiff crtMergeDiff = diffList.get(i);
      byte fileDiffStatusCode = crtMergeDiff.getStatusCode();
      String diffStatusCode = getDescriptionForThreeWayDiffStatusCode(fileDiffStatusCode);
      String st = diffStatusCode.substring(0, diffStatusCode.indexOf(':'));
      // only if not unmodified
      if("U".equalsIgnoreCase(st)) {
        continue;
      }
      counter++;
      // insert opening tag
      filesBuffer.append("\n  <file diffMark=\"").append(st).append("\">");
      boolean baseFolderIsFirst = st.contains("1");
      String relFileName = 
          URLUtil.getFileFromFileUrl((baseFolderIsFirst ? crtMergeDiff.getFirstUrl() : crtMergeDiff.getSecondUrl()), true, false, false)
          .getAbsolutePath();
      // insert rel file path and end tag separately
      filesBuffer
        .append(BasicXmlUtil.escape(relFileName.substring((baseFolderIsFirst ? relDirPathLengths[0] : relDirPathLengths[1]) + 1)))
        .append("</file>");
    }
    
    StringBuilder content = new StringBuilder();
    content.append("<").append(diffTag).append(" ").append(diffNo).append(counter).append("\">\n");
    content.append(ReportHeaders.xmlHeader(diOptions, diOptionsDetails, timeSpan, 2));
        
    if (counter > 0) {
      Map diffListsByCategories = getDiffCategoryCodes();
      Map diffsGroupedByType = getThreeWayDiffsGroupedByDiffStatusCode(diffList);
      //Occurrences per diff sub-category
      StringBuilder countList = null;
      //per category counter
      int crtCategoryCount = 0;
      for (int catListIndex = 0; catListIndex < categoryNames.length; catListIndex++) {
        String crtCatName = categoryNames[catListIndex];
        // get the list with types of diffs for which occurrences will be counted
        List diffCodesList = (List) diffListsByCategories.get(crtCatName);
        // reset current category count
        crtCategoryCount = 0;
        // reset current category list
        countList = new StringBuilder();
        for (int codeIndex = 0; codeIndex < diffCodesList.size(); codeIndex++) {            
          // only if entries exist for that type
          Byte diffCode = (Byte) diffCodesList.get(codeIndex);
          List entriesList = (List) diffsGroupedByType.get(diffCode);
          if(entriesList != null) {
            String diffStatusCode = getDescriptionForThreeWayDiffStatusCode(diffCode);
            String label = diffStatusCode.substring(diffStatusCode.indexOf(':') + 1);
            int count = ((List)diffsGroupedByType.get(diffCode)).size();
            // update current category count
            crtCategoryCount += count;
            // insert another count for the current sub-category
            countList.append("\n    <").append(label)
              .append(" filesNo=\"").append(count).append("\"/>");
          }
        }
        if (crtCategoryCount > 0) {
          //insert current category
          content.append("\n  <").append(crtCatName)
                 .append(' ').append(crtCatName).append("No=\"")
                 //insert current category count
                 .append(crtCategoryCount).append("\">")
                 //insert list with category counts
                 .append(countList)
                 .append("\n  </").append(crtCatName).append('>');

        }
      }
    }
    filesBuffer.append("\n</").append(diffTag).append('>');

    return content.toString() + filesBuffer.toString();
  }

  /**
   * @param diffCodeValue a value from 0 to 12
   * 
   * @return a String description of the difference code value from the arg
   */
  public static String getDescriptionForThreeWayDiffStatusCode(byte diffCodeValue) {
    // Maps a 3-way status code (0 to 12) to a short mark and a camel-case label. The labels become
    // YAML keys, JSON keys and XML element names, so changing one changes the report format. The
    // two halves of several labels are only split into pieces for building; for example, code 5
    // yields "D1D2:deletedFromBothFolder1AndFolder2".
    String description = null;
    final String unmo = "unmodified";
    final String inf1 = "addedToFolder";
    final String inf2 = "addedToFolder";
    final String delf1 = "deletedFromFolder";
    final String delf2 = "deletedFromFolder";
    final String deld1d2 = "delete" + "dFromBothFolder" + "1AndFolder" + "2";
    final String deld1M2 = "delete" + "dFromFolder" + "1AndModifiedInFolder" + "2";
    final String modf1 = "modifiedInFolder1";
    final String modf2 = "modifiedInFolder2";
    final String modf1f2 = "modifiedInBothFolder1AndFolder2";
    final String modf1del2 = 
        "modifiedInFolder" + "1AndDeletedFromFolder" + "2";
    final String inf1f2 = "addedToBothFolder" + "1AndFolder" + "2";
    final String modf1modf2mergeable = "modifiedInBothFolder" + "1AndFolder" + "2Mergeable";
    switch(diffCodeValue) {
    // Each description has the form "<mark>:<label>". The formatters split it at the first ':' and
    // use the mark to pick a side: a mark containing '1' resolves the path against the first
    // directory, and any other mark uses the second. For example, code 6 gives
    // "D1M2:deletedFromFolder1AndModifiedInFolder2", so its path is cut from the first directory.
    // Code 2 gives "A2:addedToFolder2" and uses the second.
    case 0 : description = new StringBuilder("U").append(':').append(unmo).toString(); break;
    case 1 : description = new StringBuilder("A").append('1').append(':').append(inf1).append("1").toString(); break;
    case 2 : description = new StringBuilder("A").append('2').append(':').append(inf2).append("2").toString(); break;
    case 3 : description = new StringBuilder("D").append('1').append(':').append(delf1).append("1").toString(); break;
    case 4 : description = new StringBuilder("D").append('2').append(':').append(delf2).append("2").toString(); break;
    case 5 : description = new StringBuilder("D").append('1').append('D').append('2').append(':').append(deld1d2).toString(); break;
    case 6 : description = new StringBuilder("D").append('1').append('M').append('2').append(':').append(deld1M2).toString(); break;
    case 7 : description = new StringBuilder("M").append('1').append(':').append(modf1).toString(); break;
    case 8 : description = new StringBuilder("M").append('2').append(':').append(modf2).toString(); break;
    case 9 : description = new StringBuilder("M").append('1').append('M').append('2').append(':').append(modf1f2).toString(); break;
    case 10 : description = new StringBuilder("M").append('1').append('D').append('2').append(':').append(modf1del2).toString(); break;
    case 11 : description = new StringBuilder("A").append('1').append('A').append('2').append(':').append(inf1f2).toString(); break;
    case 12 : description = new StringBuilder("M").append('1').append('M').append('2').append('M').append(':').append(modf1modf2mergeable).toString(); break;
    // An unknown code yields the mark "ERROR". It contains no '1', so a formatter resolves such an
    // entry against the second directory. Because of the space after ':', the label part is "
    // unknownStatus".
    default : description = new StringBuilder("ERROR").append(": ").append("unknownStatus").toString(); break;
    }

    return description;
  }

  /**
   * @return 3-way diffs codes grouped by category name
   */
  public static Map<String, List<Byte>> getDiffCategoryCodes() {
    // Builds a new map on every call. Code 0 (unmodified) is in no category, so the grouped
    // formatters never list unmodified files. Code 9 (modified in both) counts as a conflict, and
    // code 12 (mergeable) counts as a modification. Within a category, the order of the codes is
    // the order the sub-categories are written.
    Map<String, List<Byte>> groups = new HashMap<>();
    
    //outgoing
    List<Byte> diffGroup = new ArrayList<>();
    diffGroup.add((byte)1);
    diffGroup.add((byte)3);
    diffGroup.add((byte)7);
    groups.put(categoryNames[0], diffGroup);
    
    //incoming
    diffGroup = new ArrayList<>();
    diffGroup.add((byte)2);
    diffGroup.add((byte)4);
    diffGroup.add((byte)8);
    groups.put(categoryNames[1], diffGroup);
    
    //modifications
    diffGroup = new ArrayList<>();
    diffGroup.add((byte)5);
    diffGroup.add((byte)12);
    groups.put(categoryNames[2], diffGroup);
    
    //conflicts
    diffGroup = new ArrayList<>();
    diffGroup.add((byte)6);
    diffGroup.add((byte)10);
    diffGroup.add((byte)11);
    diffGroup.add((byte)9);
    groups.put(categoryNames[3], diffGroup);
    
    return groups;
  }
  
  /**
   * @param diffFilesList a list containing one or several MergeDiff entities
   * 
   * @return a Map with the MergeDiff entities grouped by their status code
   */
  public static Map<Byte, List<MergeDiff>> getThreeWayDiffsGroupedByDiffStatusCode(List<MergeDiff> diffFilesList) {
    // The byte keys are boxed to Byte. The category lists also hold Byte values, and lookups match
    // by value, so a code listed in getDiffCategoryCodes finds its group here. Diffs keep their
    // input order inside each group.
    Map<Byte, List<MergeDiff>> diffs = new HashMap<>();
    
    for(int i = 0; i < diffFilesList.size(); i++) {
      MergeDiff crtDiff = diffFilesList.get(i);
      byte diffCode = crtDiff.getStatusCode();
      List<MergeDiff> sameTypeDiffs = diffs.get(diffCode);
      if(sameTypeDiffs == null) {
        sameTypeDiffs = new ArrayList<>();
      }
      sameTypeDiffs.add(crtDiff);
      diffs.put(diffCode, sameTypeDiffs);
    }
    
    return diffs;
  }
  
  /**
   * Replace the content of the target directory with the content of the source directory.
   * 
   * @param sourceFolder Source folder
   * @param targetFolder The folder where the files need to be copied
   * 
   * @throws OperationException if the copy fails
   */
  private static void replaceDirectory(File sourceFolder, File targetFolder) throws OperationException {
    // Whatever the target holds is deleted before the copy, so the target ends up with only the
    // source's content. A missing target is created with mkdir, which makes a single level only.
    if (!targetFolder.exists()) {
      targetFolder.mkdir();
    } else {
      FileSystemUtil.deleteRecursivelly(targetFolder);
    }
    
    try {
      FileSystemUtil.copyDir(sourceFolder, targetFolder, true, true);
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
      String errorMessage = e.getMessage() == null? 
          OperationException.destinationNotCreatedPrefix : OperationException.errorPrefix + e.getMessage();
      throw new OperationException(errorMessage);
    }
  }

  /**
   * Merges the differences whose result code is 0 and collects the affected files per merge category.
   *
   * @param mergeDiffs The list of 3-way differences.
   * @param diffDirPaths
   *          the paths of the dirs selected for comparison (useful
   *          for outputting the merge operation report).
   * @param fileFormat the output file format
   * 
   * @return The merge report
   */
  private static String mergeDiffs(List<MergeDiff> mergeDiffs, String[] diffDirPaths, String fileFormat) {
    // Every merge category starts with an empty list. The report formatters then always find all
    // five keys and print a "filesNo" of 0 for empty ones.
    Map<String, List<String>> diffsToCategoriesMap = new HashMap<>();
    
    for (int i = 0; i < mergeCategoryNames.length; i++) {
      diffsToCategoriesMap.put(mergeCategoryNames[i], new ArrayList<>());
    }
    
    ProgressListener progressListener = new ProgressListener() {

      @Override
      protected int showError(String str, String errorResource) {
        return 0;
      }
    };
    
    String errorMessage = null;
    // Go through list one file at a time and collect stats for each type
    // of merge operation performed (if any)
    for (int i = 0; i < mergeDiffs.size(); i++) {
      MergeDiff mergeDiff = mergeDiffs.get(i);
      byte fileDiffStatusCode = mergeDiff.getStatusCode();
      // Paths are always taken from the second URL and cut by the second directory's length plus
      // one for the separator. For example, with second directory "/w/b" and file "/w/b/x/y.xml",
      // the result is "x/y.xml".
      String relFileName = 
          URLUtil.getFileFromFileUrl(mergeDiff.getSecondUrl(), true, false, false)
          .getAbsolutePath().substring(diffDirPaths[1].length() + 1);
      
      // only diffs with result code 0 are merged, result code 4 marks a conflict
      byte mergeResoltionCode = mergeDiff.getResultCode();
      // Only result code 0 is applied, and result code 4 is recorded as a conflict. Any other
      // result code is neither merged nor reported.
      if(mergeResoltionCode == MergeDiff.RESULT_APPLY) {
        try {
          MergeEngine.applyMerge(mergeDiff, new MergeOptions(false, true), progressListener, null);
          // Incoming changes are what get applied to the first directory. Status 2 (added to
          // folder 2) is reported as "added", 4 as "deleted", 8 as "updated" and 12 as "merged". A
          // diff with result 0 but another status is still merged, yet appears in no category.
          if( (byte)2 == fileDiffStatusCode ) {
            diffsToCategoriesMap.get(mergeCategoryNames[0]).add(relFileName);
          } else if( (byte)4 == fileDiffStatusCode) {
            diffsToCategoriesMap.get(mergeCategoryNames[1]).add(relFileName);
          } else if ( (byte)8 == fileDiffStatusCode ) {
            diffsToCategoriesMap.get(mergeCategoryNames[2]).add(relFileName);
          } else if( (byte)12 == fileDiffStatusCode) {
            diffsToCategoriesMap.get(mergeCategoryNames[3]).add(relFileName);
          }
        } catch (java.io.IOException ex) {
          errorMessage = OperationException.errorPrefix + ex.getMessage().trim();
          // The first I/O failure stops the loop. Later diffs are neither merged nor listed, and
          // the report then carries the "incomplete" status together with the error text.
          break;
        }
      } else {
        if(mergeResoltionCode == MergeDiff.RESULT_CONFLICT) {
          diffsToCategoriesMap.get(mergeCategoryNames[4]).add(relFileName);
        }
      }
    }
    
    return formatMergeReport(diffsToCategoriesMap, fileFormat, errorMessage);
  }
  
  /**
   * Returns the merge report in the same format as the initial comparison report
   * 
   * @param diffsToCategoriesMap the files merged, per file operation category
   * @param fileOutFormat the output file format
   * @param errorMessage the error message in case of exception during the merge operation
   * 
   * @return the merge report in the same format as the initial comparison report
   */
  private static String formatMergeReport(Map<String, List<String>> diffsToCategoriesMap, 
      String fileOutFormat, String errorMessage) {
    String mergeReport = null;
    // Merge reports come only in YAML, JSON or XML. HTML choices, the "ifcr" and "flo" qualifiers
    // and a null format all produce YAML.
    if ("html".equals(fileOutFormat) || "htm".equals(fileOutFormat) || 
        "yaml/grouped".equals(fileOutFormat) || "yaml/raw".equals(fileOutFormat)) {
      mergeReport = formatMergeYaml(diffsToCategoriesMap, errorMessage);
    } else if ("json/grouped".equals(fileOutFormat) || "json/raw".equals(fileOutFormat)) {
      mergeReport = formatMergeJson(diffsToCategoriesMap, errorMessage);
    } else if ("xml/grouped".equals(fileOutFormat) || "xml/raw".equals(fileOutFormat)) {
      mergeReport = formatMergeXml(diffsToCategoriesMap, errorMessage);
    } else {
      mergeReport = formatMergeYaml(diffsToCategoriesMap, errorMessage);
    }
    
    return mergeReport;
  }

  private static String formatMergeYaml(Map<String, List<String>> diffsToCategoriesMap, 
      final String errorMessage) {
    StringBuilder result = new StringBuilder("mergeReport:").append('\n');
    result.append("  operationStatus: \"");
    result.append(errorMessage != null ? OperationException.operationIncomplete + "\"" : "OPERATION COMPLETED\"");
    if(errorMessage != null) {
      result.append("\n  errorMessage: \"").append(errorMessage).append('"');
    }
    // The loop runs over the map size but reads the keys through mergeCategoryNames. This relies
    // on the map holding exactly those five keys, and it prints them in array order rather than
    // HashMap order.
    for (int i = 0; i < diffsToCategoriesMap.size(); i++) {
      result.append("\n  ").append(mergeCategoryNames[i]).append(":\n");
      List<String> crtCatMergedFiles = diffsToCategoriesMap.get(mergeCategoryNames[i]);
      int mergeDiffsCount = crtCatMergedFiles.size();
      result.append("    filesNo: ").append(mergeDiffsCount);
      
      if (mergeDiffsCount > 0) {
        result.append("\n    files:");
        for (int j = 0; j < mergeDiffsCount; j++) {
          result.append("\n    - ").append(crtCatMergedFiles.get(j));
        }
      }
    }
    return result.toString();
  }
  
  private static String formatMergeJson(Map<String, List<String>> diffsToCategoriesMap, 
      final String errorMessage) {
    StringBuilder result = new StringBuilder("{\n  \"mergeReport\": {\n");
    result.append("    \"operationStatus\": \"");
    result.append(errorMessage != null? OperationException.operationIncomplete: "OPERATION COMPLETED").append("\",");
    if(errorMessage != null) {
      result.append("\n    \"errorMessage\": \"").append(errorMessage).append("\",");
    }
    // A category with files is closed inside the branch that writes the list. An empty category
    // closes itself right after "filesNo": 0. The comma between categories is added only before
    // the last one.
    for (int i = 0; i < diffsToCategoriesMap.size(); i++) {
      result.append("\n    \"").append(mergeCategoryNames[i]).append("\": {");
      List<String> crtCatMergedFiles = diffsToCategoriesMap.get(mergeCategoryNames[i]);
      int mergeDiffsCount = crtCatMergedFiles.size();
      if (mergeDiffsCount > 0) {
        result.append("\n      ").append("\"filesNo\": ").append(mergeDiffsCount).append(',');
        result.append("\n      ").append("\"files\": [");
        if (mergeDiffsCount == 1) {
          result.append('\"').append(escapePath(crtCatMergedFiles.get(0))).append("\"]");
          result.append("\n    }");
        } else {
          for (int j = 0; j < mergeDiffsCount; j++) {
            result.append("\n         \"").append(escapePath(crtCatMergedFiles.get(j)));
            result.append('"').append(j < mergeDiffsCount - 1? ',' : "");
          }
          result.append("\n      ]");
          result.append("\n    }");
        }
      } else {
        result.append( "\"filesNo\": 0}");
      }
      result.append(i < diffsToCategoriesMap.size() - 1 ? "," : "");
    }
    result.append("\n  }\n}");
    
    return result.toString();
  }
  
  private static String formatMergeXml(Map<String, List<String>> diffsToCategoriesMap, 
      final String errorMessage) {
    StringBuilder result = new StringBuilder("<mergeReport>\n");
    result.append("  <operationStatus>");
    result.append(errorMessage != null ? OperationException.operationIncomplete : "OPERATION COMPLETED");
    result.append("</operationStatus>");
    if(errorMessage != null) {
      result.append("\n  <errorMessage>").append(errorMessage).append("</errorMessage>");
    }
    // Keys are read through mergeCategoryNames, so the categories appear in array order. Empty
    // categories become self-closing elements that carry only filesNo.
    for (int i = 0; i < diffsToCategoriesMap.size(); i++) {
      List<String> crtCatMergedFiles = diffsToCategoriesMap.get(mergeCategoryNames[i]);
      int mergeDiffsCount = crtCatMergedFiles.size();
      result.append("\n  <").append(mergeCategoryNames[i]).append(" filesNo=\"").append(mergeDiffsCount).append("\"");
      
      if (mergeDiffsCount > 0) {
        result.append('>');
        for (int j = 0; j < mergeDiffsCount; j++) {
          result.append("\n    <file>").append(BasicXmlUtil.escape(crtCatMergedFiles.get(j))).append("</file>");
        }
        result.append("\n  </").append(mergeCategoryNames[i]).append(">");
      } else {
        result.append("/>");
      }
    }
    result.append("\n</mergeReport>");
    
    return result.toString();
  }

  /**
   * Executes the command corresponding to the given String array of arguments. 
   * 
   * @param args the arguments
   * 
   * @return <code>true</code> if the command was successfully processed, <code>false</code> otherwise
   */
  protected static boolean runCommand(String[] args) {
    // One-slot output parameter: runComparison fills it with the output file URL when an output
    // file argument is present, and with null otherwise.
    URL[] outWriterFlag = new URL[] {null};
    String response = runComparison(args, outWriterFlag); 
    // Only a response that starts with "ERROR: " counts as a failure. runComparison returns
    // exception messages in place of a report, and every message built from OperationException's
    // prefixes starts this way.
    boolean isError = response.startsWith(OperationException.errorPrefix);
    if (isError) {
      System.err.println(response);
    } else { 
      if (outWriterFlag[0] != null) {
        //We've got an URL, write output to the URL's location
        boolean isOutputFileSaved = ArgumentsHelper.writeReport(response, outWriterFlag[0]);
        // When a file was requested, nothing is printed to the console. The exit status then
        // reflects only whether the report could be written.
        isError = !isOutputFileSaved;
      } else {
        //dump content to the console output
        System.out.println(response);
      }
    }
    
    // Success needs three things: no error prefix, a saved file when an output URL was given, and
    // no "OPERATION COULD NOT BE COMPLETED" within the first 100 characters. Merge reports put
    // that status near the start; the YAML report has it after about 33 characters. The check
    // therefore finds it without scanning the whole report.
    return (isError || response.substring(0, Math.min(100, response.length())).contains(OperationException.operationIncomplete)) ? false : true;
  }
  
  /**
   * Entrance point of this command.
   * Compares the 2 or 3 given directories (recursively and in batch mode) and outputs the compare result. If a
   * single argument is present, and it is the "help" one, then the relevant information is written to the console
   * (otherwise it runs the folders comparison).
   */
  public static void main(String[] args) {
    // Set application name
    ArgumentsHelper.setApplicationName("Compare directories");
    // Help is shown only when it is the sole argument. In any other position a help flag goes to
    // normal parsing.
    if(args.length == 1 && ArgumentUtils.isHelpArgument(args[0])) {
      // Print help
      printHelp();
      System.exit(0);
    }
    // Run command
    boolean result = runCommand(args);
    int exitStatus = result ? 0 : 1;
    System.exit(exitStatus);
  }
  
  /**
   * Generic exception for an ongoing operation
   */
  protected static class OperationException extends Exception {
    /**
     * Predefined error messages
     */
    protected static final String errorPrefix = "ERROR: ";
    /**
     * Every prefix built here starts with "ERROR: ", which is how runCommand recognizes an error
     * returned in place of a report.
     */
    protected static final String directoryNotFoundPrefix =
        errorPrefix + "Directory not found: ";
    protected static final String notDirectoryPrefix =
        errorPrefix + "File path specified instead of directory path: ";
    protected static final String unsupportedProtocolPrefix = 
        errorPrefix + "Protocols other than 'file' not considered: ";
    /**
     * This is the only message without the "ERROR: " prefix. It appears inside a merge report, and
     * runCommand looks for it near the start of the output.
     */
    protected static final String operationIncomplete = "OPERATION COULD NOT BE COMPLETED";
    protected static final String destinationNotCreatedPrefix = 
        errorPrefix + "Destination folder could not be created: ";
    protected static final String reportSaveFailedPrefix = "ERROR: Could not save the operation report to: ";
    
    /**
     * Constructor with a select error message as parameter
     */
    protected OperationException(String errorMessage) {
      super(errorMessage);
    }
  }
}
