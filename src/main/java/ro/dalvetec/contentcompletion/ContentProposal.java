/*
 * Carries one proposal from a CompletionListener to the code that lists and inserts it. The shown
 * text and the inserted text are kept apart so a list entry can differ from what lands in the
 * document, and an integer kind travels with them. Every field is final and set once, so a
 * proposal never changes after it is built.
 */
package ro.dalvetec.contentcompletion;

/**
 * A content completion proposal: the text shown, the text inserted (may hold "${caret}") and the
 * kind of proposal (which picks its icon).
 */
public class ContentProposal {

  /** The text shown in the proposals list. */
  private final String renderString;

  /** The text inserted. */
  private final String insertString;

  /** The kind of proposal. */
  private final int proposalType;

  /** The description, may be <code>null</code>. */
  private final String description;

  /**
   * Constructor.
   *
   * @param renderString The text shown.
   * @param insertString The text inserted.
   * @param proposalType The kind of proposal.
   * @param description The description, may be <code>null</code>.
   */
  public ContentProposal(String renderString, String insertString, int proposalType, String description) {
    // No argument is checked; the keyword provider passes the same string for both texts, kind 0
    // and a null description.
    this.renderString = renderString;
    this.insertString = insertString;
    this.proposalType = proposalType;
    this.description = description;
  }

  /**
   * @return The text shown.
   */
  public String getRenderString() {
    return renderString;
  }

  /**
   * @return The text inserted.
   */
  public String getInsertString() {
    return insertString;
  }

  /**
   * @return The kind of proposal.
   */
  public int getProposalType() {
    return proposalType;
  }

  /**
   * @return The description, may be <code>null</code>.
   */
  public String getDescription() {
    return description;
  }
}
