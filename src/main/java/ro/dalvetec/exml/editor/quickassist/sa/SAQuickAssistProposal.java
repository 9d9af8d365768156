package ro.dalvetec.exml.editor.quickassist.sa;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import ro.dalvetec.exml.editor.quickassist.QuickAssistProposalGroup;

/**
 * A proposal of the quick assist (and quick fix) list of the editor.
 */
public interface SAQuickAssistProposal {

  /**
   * Applies the proposal.
   */
  void apply();

  /**
   * @return The text shown in the list.
   */
  String getRenderString();

  /**
   * @return The documentation shown beside the list, <code>null</code> if none.
   */
  String getDocumentation();

  /**
   * @return The text the list is filtered on.
   */
  String getStringForFilter();

  /**
   * @return The icon, <code>null</code> if none.
   */
  ImageIcon getImage();

  /**
   * @return The importance: more important proposals come first.
   */
  int getImportance();

  /**
   * @return The position the proposal is presented at.
   */
  int getPresentPosition();

  /**
   * @param compWith Another proposal.
   * @param offsetConsidered <code>true</code> to compare the offsets too.
   *
   * @return A negative number, zero or a positive number as this proposal comes before, with or
   * after the other one.
   */
  int compareTo(Object compWith, boolean offsetConsidered);

  /**
   * @return The document selection the proposal makes after it is applied, <code>null</code> for none.
   */
  int[] getSelection();

  /**
   * @return The accelerator, <code>null</code> if none.
   */
  KeyStroke getAccelerator();

  /**
   * @return The group holding the proposal, <code>null</code> if none.
   */
  QuickAssistProposalGroup getParentGroup();

  /**
   * @return <code>true</code> if the proposal fixes a problem.
   */
  boolean isQuickFix();
}
