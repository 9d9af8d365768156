package ro.dalvetec.exml.editor.quickassist;

/**
 * A group of quick assist proposals, shown as a sub-menu.
 */
public interface QuickAssistProposalGroup {

  /**
   * @return The name of the group.
   */
  String getName();
}
