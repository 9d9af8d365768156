/*
 * Presents comparisons by forwarding each request to the shared DiffFilesMainFrame instance and
 * merge requests to the shared MergeDialog instance. The results are returned unchanged.
 */
package ro.dalvetec.diff.ui;

import java.io.IOException;
import java.net.URL;

import ro.dalvetec.exml.editor.EditorSaveListener;

/**
 * Presenter of an MainFrameDiff.
 */
public class DiffFilesMainFrameAdapter implements DiffFilePresenter {
	@Override
	public FocusableView compareUrls(URL leftUrl, URL rightUrl) {
		return DiffFilesMainFrame.getInstance().openTwoFiles(leftUrl, rightUrl);
	}

	@Override
	public FocusableView compareWithTitles(String leftTitle, URL leftUrl, String rightTitle, URL rightUrl) {
		return DiffFilesMainFrame.getInstance().openWithTitles(leftTitle, leftUrl, rightTitle, rightUrl);
	}

	/**
	 * Takes the three-way frame path without a merge flag; compareWithOptions below passes asMerge
	 * through instead.
	 */
	@Override
	public FocusableView compareWithAncestor(String leftTitle, URL leftUrl, String rightTitle, URL rightUrl, URL ancestorUrl) {
		return DiffFilesMainFrame.getInstance().openWithTitlesThree(
				leftTitle, leftUrl, rightTitle, rightUrl, ancestorUrl);
	}

	@Override
	public FocusableView compareWithOptions(String leftTitle, URL leftUrl, String rightTitle, URL rightUrl, URL ancestorUrl, boolean asMerge) {
		return DiffFilesMainFrame.getInstance().openWithTitlesFlag(
				leftTitle, leftUrl, rightTitle, rightUrl, ancestorUrl, asMerge);
	}

	@Override
	public FocusableView compareThreeWay(URL leftUrl, URL rightUrl, URL ancestorUrl) {
		return DiffFilesMainFrame.getInstance().openThreeFiles(leftUrl, rightUrl, ancestorUrl);
	}

	/**
	 * The listener is registered with the frame as a pending listener rather than attached to any
	 * open comparison.
	 */
	@Override
	public void setResultListener(EditorSaveListener l) {
		DiffFilesMainFrame.addPendingListener(l);
	}

	@Override
	public boolean showMerge(
			String leftTitle, 
			String rightTitle, 
			boolean onLeft, 
			String ancestorTitle, 
			URL ancestorUrl, 
			boolean ancestorEditable, 
			boolean onRight, 
			String type, 
			URL mergeUrl, 
			boolean three, 
			boolean firstSideChanged, 
			URL success) throws IOException {
		// All twelve arguments are passed on in the same order, and an IOException from the dialog
		// reaches the caller.
		return MergeDialog
			.getInstance()
			.showMerge(
					leftTitle, 
					rightTitle, 
					onLeft, 
					ancestorTitle, 
					ancestorUrl, 
					ancestorEditable, 
					onRight, 
					type, 
					mergeUrl, 
					three, 
					firstSideChanged, 
					success);
	}

}
