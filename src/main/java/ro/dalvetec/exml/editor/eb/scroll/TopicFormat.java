package ro.dalvetec.exml.editor.eb.scroll;

/**
 * Topic output formats.
 */
public enum TopicFormat {
  /** Regular DITA. */
  DITA("DITA", null),
  /** LW DITA. */
  LWDITA("XDITA", "Lightweight DITA XML"),
  /** HTML. */
  HTML("HTML", null);

  /**
   * The format name.
   */
  private String name;
  /**
   * The format description.
   */
  private String description;
  
  /**
   * Constructor.
   * @param name The format name.
   * @param description The format description.
   */
  private TopicFormat(String name, String description) {
    this.name = name;
    this.description = description;
  }
  
  /**
   * @return The format name.
   */
  public String getName() {
    return name;
  }
  
  /**
   * @return The format description.
   */
  public String getDescription() {
    return description;
  }
}
