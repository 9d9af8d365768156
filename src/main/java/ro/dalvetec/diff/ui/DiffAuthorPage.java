package ro.dalvetec.diff.ui;

import java.io.IOException;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * Author page for the diff results.
 */
class DiffAuthorPage extends ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorEditorPage {
	/**
   * Logger for logging.
   */
	private static final Logger logger = LoggerFactory.getLogger(DiffAuthorPage.class.getName());
	/**
	 * The diff owner editor.
	 */
	private final DiffXmlEditor owner;

	/**
	 * Constructor.
	 * 
	 * @param owner The diff owner.
	 */
	DiffAuthorPage(
			DiffXmlEditor owner
	) {
		super(owner);
		this.owner = owner;
	}

	@Override
	protected void addAction(ApplicationAction action, boolean global) {
		// Find All actions are never registered globally, so they stay bound to this page.
		global = global && !DiffXmlEditor.isFindAllAction(action);
		
		super.addAction(action, global);
	}

	@Override
	public AbstractAction getAction(String actionID, String searchScope) {
		AbstractAction action = super.getAction(actionID, searchScope);
		// While reported results are shown, Find All actions are withheld and callers receive
		// null.
		if (owner.getReportedResultsSystemId() != null
			&& DiffXmlEditor.isFindAllAction(action)) {
			action = null;
		}
		return action;
	}
	
	@Override
	public SearchableText createSearchable(boolean isError) {
		SearchableText ret = null;
		String reportedResultsSystemId = owner.getReportedResultsSystemId();
		// Searches go over the reported results, labelled with the owner's file name; otherwise
		// the default searchable is used with its search information disabled.
		if (reportedResultsSystemId != null) {
			ret = new ro.dalvetec.ecss.component.search.ReportedResultsSearchable(getSwingComponent(), reportedResultsSystemId, isError) {
				@Override
				public String getDocumentName() {
					return URLUtil.extractFileName(owner.getSystemId());
				}
			};
		} else {
			ret = super.createSearchable(isError);
			
			ret.getSearchInformation().setEnabled(false);
		}

		return ret;
	}
	
	/**
	 * Is this editor page handling the place holders nodes?
	 * In the Diff xml editor there are no placeholder nodes.
	 * 
	 * @return true if this page is handling the placeholder nodes.
	 */
	@Override
	protected boolean isHandlePIPlaceholders() {		
		return false;
	}
	
	@Override
	protected boolean isEnableAddEndSentinelBoxesForIntelligentSelection() {
	  return false;
	}
	
	/**
	 * Method called by the layout to see if the file is empty.
	 *
	 * @param nr The (non-closeable) reader.
	 * 
	 * @return Flag true if the file is empty.
	 */
	@Override
	protected boolean decideEmptyInit(NonCloseableReader nr) {
		int firstChar = -1;
		try {
			// One character is consumed. If reading fails, firstChar stays -1 and the file counts
			// as empty.
			firstChar = nr.read();
		} catch (IOException e) {
		  logger.error("Cannot decide empty init. ", e);
		}
		return firstChar == -1;
	}

	@Override
	public boolean shouldExpandMapReferences() {
		return false;
	}
}
