/*
 * Adds to a content proposal a flag that tells a value proposal from a property-name proposal;
 * SchemaCompletionListener sets it true for enum values and false for property names. The text,
 * insertion, kind and description go to the superclass unchanged.
 */
package ro.dalvetec.contentcompletion.schema;

import ro.dalvetec.contentcompletion.ContentProposal;

/**
 * A proposal taken from a JSON schema: a property name, or a value (a parameter of a property).
 */
public class SchemaContentProposal extends ContentProposal {

  /** <code>true</code> for a value proposal. */
  private final boolean parameter;

  /**
   * Constructor.
   *
   * @param renderString The text shown.
   * @param insertString The text inserted.
   * @param proposalType The kind of proposal.
   * @param description The description, may be <code>null</code>.
   * @param parameter <code>true</code> for a value proposal.
   */
  public SchemaContentProposal(String renderString, String insertString, int proposalType, String description,
      boolean parameter) {
    super(renderString, insertString, proposalType, description);
    // The flag is fixed at construction and never changes afterwards.
    this.parameter = parameter;
  }

  /**
   * @return <code>true</code> for a value proposal.
   */
  public boolean isParameter() {
    return parameter;
  }
}
