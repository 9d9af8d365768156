/*
 * Holds, in final public fields set once, what inserting a topic hierarchy needs: the tab-indented
 * outline, where it goes relative to the selected node, the template of the new topic files and
 * optional affixes for their names. The constructor checks nothing, so nulls reach whatever reads
 * the fields; for the two affixes, null stands for the template's own.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * A request to insert a topic hierarchy in a map: the hierarchy, where it goes and the template of
 * the topic files made for it.
 */
public class InsertRequest {

  /**
   * Where the hierarchy goes, relative to the selected node.
   */
  public enum InsertPosition {
    /** Before the first child of the selected node. */
    AS_FIRST_CHILD,
    /** After the last child of the selected node. */
    AS_LAST_CHILD,
    /** Before the selected node. */
    AS_PRECEDING_SIBLING,
    /** After the selected node. */
    AS_FOLLOWING_SIBLING
  }

  /**
   * The hierarchy, as an outline of tab-indented titles.
   */
  public final String hierarchy;

  /**
   * Where the hierarchy goes.
   */
  public final InsertPosition position;

  /**
   * The template of the topic files.
   */
  public final EditorTemplate template;

  /**
   * Put before the names of the topic files, <code>null</code> for the one of the template.
   */
  public final String filenamePrefix;

  /**
   * Put after the names of the topic files, <code>null</code> for the one of the template.
   */
  public final String filenameSuffix;

  /**
   * Constructor.
   *
   * @param hierarchy The hierarchy, as an outline of tab-indented titles.
   * @param position Where the hierarchy goes.
   * @param template The template of the topic files.
   * @param filenamePrefix Put before the names of the topic files, may be <code>null</code>.
   * @param filenameSuffix Put after the names of the topic files, may be <code>null</code>.
   */
  public InsertRequest(String hierarchy, InsertPosition position, EditorTemplate template,
      String filenamePrefix, String filenameSuffix) {
    // Values are stored exactly as given; hierarchy, position and template are not checked for
    // null here.
    this.hierarchy = hierarchy;
    this.position = position;
    this.template = template;
    this.filenamePrefix = filenamePrefix;
    this.filenameSuffix = filenameSuffix;
  }
}
