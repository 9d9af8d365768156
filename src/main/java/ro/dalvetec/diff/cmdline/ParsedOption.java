/*
 * Pairs a DiffOption with its parsed value, a URL or a Boolean as CommandLineParser chose by
 * takesFile, so reading it needs a cast.
 */
package ro.dalvetec.diff.cmdline;

/**
 * An option found on the command line, with its value: a URL for a file option, a Boolean for a
 * flag.
 */
public class ParsedOption {

  private final DiffOption option;
  private final Object value;

  /**
   * Constructor.
   *
   * @param option The option.
   * @param value Its value.
   */
  public ParsedOption(DiffOption option, Object value) {
    this.option = option;
    this.value = value;
  }

  public DiffOption getOption() {
    return option;
  }

  public Object getValue() {
    return value;
  }
}
