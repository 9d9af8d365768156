/*
 * Turns the program's argument array into option values and free arguments, keeping them until the
 * next parse. Each argument is matched against the DiffOption spellings, ignoring case. A file
 * option takes its value after '=' or from the next argument, and a flag defaults to true.
 * Anything that matches no option is kept, in order, as a free argument.
 */
package ro.dalvetec.diff.cmdline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Parses the command line of the Compare Files program into its {@link DiffOption}s and the free
 * arguments (the files given without an option).
 */
public class CommandLineParser {

  private final Map<DiffOption, ParsedOption> options = new EnumMap<>(DiffOption.class);
  private final List<String> freeArguments = new ArrayList<>();

  /**
   * Parses the arguments; earlier results are dropped.
   *
   * @param args The arguments, may be <code>null</code>.
   */
  public void parse(String[] args) {
    options.clear();
    freeArguments.clear();
    if (args == null) {
      return;
    }
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      String name = arg;
      String value = null;
      int eq = arg.indexOf('=');
      // Only an argument with a leading '-' is split at '=', so "a=b" stays whole and, matching no
      // option, becomes a free argument.
      if (arg.startsWith("-") && eq > 0) {
        name = arg.substring(0, eq);
        value = arg.substring(eq + 1);
      }
      DiffOption option = find(name);
      if (option == null) {
        freeArguments.add(arg);
      } else if (option.takesFile()) {
        // "-left a.xml" consumes "a.xml" here; a trailing "-left" with nothing after it records no
        // entry.
        if (value == null && i + 1 < args.length) {
          value = args[++i];
        }
        if (value != null) {
          options.put(option, new ParsedOption(option, URLUtil.convertToURL(value)));
        }
      } else {
        // A later duplicate replaces the earlier entry. Any value other than "true" in some case,
        // such as "-leftReadOnly=yes", gives false. "-leftReadOnly false" leaves "false" as a free
        // argument.
        options.put(option, new ParsedOption(option, value == null || Boolean.parseBoolean(value)));
      }
    }
  }

  private static DiffOption find(String name) {
    for (DiffOption option : DiffOption.values()) {
      if (option.getName().equalsIgnoreCase(name)) {
        return option;
      }
    }
    return null;
  }

  /**
   * @param option An option.
   * @return The parsed option, or <code>null</code> if it was not given.
   */
  public ParsedOption getOption(DiffOption option) {
    return options.get(option);
  }

  /**
   * @return The arguments given without an option, in order.
   */
  public Collection<String> getFreeArguments() {
    // This is the parser's own list, so the next parse clears what the caller holds.
    return freeArguments;
  }
}
