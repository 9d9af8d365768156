package ro.dalvetec.diff.ui;

import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.options.Options;

/**
 * Apply {@link DiffInfo} data to diff UI.
 */
public class DiffOptionsApplier {

	/**
	 * Private constructor.
	 */
	private DiffOptionsApplier() {
	}

	/**
	 * @return Whatever is open comparisons in XMLEditor.
	 */
	public static boolean isOpenComparisonsInEditor() {
	  return Options.getInstance().getBooleanProperty("diff.open.comparisons.in.editor.area");
	}
	
  /**
   * @return Whatever is file comparison in Author mode.
   */
  public static boolean isFileComparisonInAuthorMode() {
    // File comparison in Author mode needs both the stored option turned on and Author mode not
    // disabled; either one alone gives false.
    return Options.getInstance().getBooleanProperty("diff.enable.file.comparison.in.author.mode") && !ComponentsValidatorProvider.isAuthorModeDisabled();
  }

	/**
	 * Apply diff options.
	 * 
	 * @param diffPage Diff page.
	 */
	public static void applyDiffOptions(ro.dalvetec.diff.ui.files.DiffFilesPage diffPage) {
		// A null page is ignored, so callers may pass a page that was never created.
		if (diffPage != null) {
			// Retrieve the saved diff options
			final String lastUsedDiffOptionsParam = diffPage.getDiffOptionsPropertyKey();
			DiffInfo diffInfo = (DiffInfo) Options.getInstance().getObjectProperty(lastUsedDiffOptionsParam);

			if (diffInfo != null) {
				diffPage.setIgnoreWhitespaces(diffInfo.ignoreWhitespaces);
				String diffPathExpression = diffInfo.defaultXPath;
				// When nodes are ignored by XPath, the saved default expression replaces the panel
				// text, and a null expression becomes an empty field.
				if (diffInfo.ignoreNodesByXPath) {
					ro.dalvetec.xml.xpath.XPathPanel xPathEvaluatorPanel = diffPage.getXPathPanel();
					if (xPathEvaluatorPanel != null) {
						xPathEvaluatorPanel.setXPath(diffPathExpression != null ? diffPathExpression : "", false);
					}

				} else {
					ro.dalvetec.xml.xpath.XPathPanel xPathEvaluatorPanel = diffPage.getXPathPanel();
					if (xPathEvaluatorPanel != null) {
						String existingDiffPathExpression = xPathEvaluatorPanel.getXPath();
						// Clears the field only when it still holds the saved default (compared
						// case-insensitively), so an expression typed by the user survives. A null
						// saved expression never matches.
						if (existingDiffPathExpression != null && existingDiffPathExpression.equalsIgnoreCase(diffPathExpression)) {
							// We are overwriting the previous set xpath expression with an empty one
							clearXPath(diffPage);
						}

					}
				}
			} else {
				// No saved options for this page's key means no XPath should stay in effect.
				clearXPath(diffPage);
			}
		}
	}

	/**
	 * Clear XPath.
	 * 
	 * @param diffPage Diff page.
	 */
	private static void clearXPath(ro.dalvetec.diff.ui.files.DiffFilesPage diffPage) {
    if (diffPage != null) {

      ro.dalvetec.xml.xpath.XPathPanel xPathEvaluatorPanel = diffPage.getXPathPanel();
      if (xPathEvaluatorPanel != null) {
        xPathEvaluatorPanel.setXPath("", false);
      }
    }
	}
}
