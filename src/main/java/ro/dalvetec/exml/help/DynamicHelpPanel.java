/*
 * Shows the help page reported by a HelpPageProvider and refreshes it after keyboard focus moves.
 * While active, it listens to "focusOwner" changes. Each change cancels any pending refresh and
 * schedules a new one FOCUS_DELAY_MS later, so a burst of focus changes produces a single refresh
 * 1000 ms after the last one. refreshPage asks the provider for a page ID and, if the ID changed,
 * replaces the presenter only when none exists or the page switches between local and http/https.
 * It then passes the ID to the presenter.
 */
package ro.dalvetec.exml.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.exml.componentinfo.help.HelpPresenter;
import ro.dalvetec.exml.help.presenter.HelpPresenterFactory;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.CancellableTimerTask;
import ro.dalvetec.ui.application.HelpPresenterUtil;
import ro.dalvetec.ui.application.HelpPageProvider;
import ro.dalvetec.ui.application.TaskTimer;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Dynamic help panel. Refreshes content when focus changes. This is why it is "dynamic". 
 * 
 *
 */
public class DynamicHelpPanel extends BaseHelpPanel {
	
	private JPanel panel;
	
    private TaskTimer focusTimer = new TaskTimer("Dynamic Help Focus Timer", true);

	public static final int FOCUS_DELAY_MS = 1000;

	private CancellableTimerTask pendingRefresh;
	
	/*
	 * Provides help page ID.
	 */
	private HelpPageProvider helpPageProvider2;

	private String currentPageId;

	private HelpPresenter presenter;

	private PropertyChangeListener focusListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			scheduleRefresh();
		}
	};

	private boolean localPage = false;

	public DynamicHelpPanel(final HelpPageProvider helpProvider) {
		super(null);
		this.icon = Icons.getIcon("/images/DockableFrameHelp16.png");
		panel = new JPanel(new BorderLayout());
		panel.setBackground(ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextBackgroundColor()));
		components = new JComponent[]{panel};
		this.helpPageProvider2 = helpProvider;
	}
	
	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#setActive(boolean)
	 */
	public void setActive(boolean flag) {
		// Removing first keeps repeated setActive(true) calls from registering the listener twice;
		// setActive(false) only removes it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusListener);
		if (flag) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusListener);
			// Activation refreshes at once instead of waiting for the focus delay.
			refreshPage();
		}
    }


	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#deactivate()
	 */
	@Override
	public void deactivate() {
		setActive(false);
	}

	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#activate()
	 */
	@Override
	public void activate() {
		setActive(true);
	}

	private void scheduleRefresh() {
	  // Only the most recent focus change leads to a refresh; the earlier pending task is
	  // cancelled.
	  if (pendingRefresh != null) {
	    pendingRefresh.cancel();
	  }
	  pendingRefresh = new CancellableTimerTask() {
	    @Override
	    public void runTask() {
	      refreshPage();
	    }
	  };
	  focusTimer.schedule(pendingRefresh, FOCUS_DELAY_MS);
	}

	/**
	 * Synchronized so that a refresh from the timer task and one from setActive do not interleave
	 * while the presenter is swapped.
	 */
	private synchronized void refreshPage() {
		String helpPageID = helpPageProvider2.getHelpPageID();
		// A null ID, or one equal to the page already shown, leaves the panel unchanged.
		if (helpPageID != null && !Equaler.verifyEquals(currentPageId, helpPageID)) {
			boolean isLocalPage = !helpPageID.startsWith("http://") && !helpPageID.startsWith("https://"); 
			// For example, going from a local page to an https page, or back, builds a new
			// presenter, while two local pages in a row reuse the existing one.
			boolean createPresenter = (presenter == null || localPage != isLocalPage);
			localPage = isLocalPage;
			if (createPresenter) {
				if (presenter != null) {
					// The old presenter's component is removed first so the panel's center holds
					// only one presenter component.
					panel.remove(presenter.getComponent());
				}
				String presenterId = HelpPresenterUtil.getPresenterType(helpPageID).toString();
				presenter = HelpPresenterFactory.getInstance().createPresenter(presenterId);
				panel.add(presenter.getComponent(), BorderLayout.CENTER);
				// Invalidating the panel and validating its parent makes the layout pick up the
				// new component right away.
				panel.invalidate();
				Container validContainer = panel.getParent();
				if (validContainer != null) {
					validContainer.validate();
				}
			}
			currentPageId = helpPageID;
			presenter.setCurrentPageID(helpPageID);
		}
	}

	public String getCurrentPageId() {
		return currentPageId;
	}
}
