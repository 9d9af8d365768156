/*
 * Gives content completion on the Markdown page an empty proposal list for every context and
 * position, since there is nothing to propose.
 */
package ro.dalvetec.exml.editor.eb.scroll;

import java.util.Collections;
import java.util.List;

import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.ContentContext;
import ro.dalvetec.contentcompletion.ContentProposal;

/**
 * Completion for the Markdown page: Markdown has no schema, so there are no proposals.
 */
class MarkdownCompletionListener implements CompletionListener {

  @Override
  public List<ContentProposal> getProposals(ContentContext context, boolean valuePosition) {
    return Collections.emptyList();
  }
}
