/*
 * Shows a window that compares two directories or archives and lets the user act on the
 * differences. Each change in the left or right directory chooser calls performComparison. That
 * method runs DiffEngine on a background thread and installs the resulting DiffNode tree in the
 * DiffTreeTable, either as a DiffTreeModel or wrapped in a ModificationsOnlyTreeModel. Actions on
 * the selected rows compare files, copy entries between sides, open files, and write XML or HTML
 * reports. Loading an XML report replaces the tree and overwrites the comparison options; the
 * saved* fields hold the previous values until flushSavedOptions restores them on the next
 * comparison, on hide or on quit. StatisticsTracker adjusts the status counts as copies change
 * them.
 */
package ro.dalvetec.diff.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.diff.factory.DiffAlgorithmFactory;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.script.CompareDirs;
import ro.dalvetec.diff.script.ReportSettings;
import ro.dalvetec.diff.script.HtmlReportWriter;
import ro.dalvetec.diff.script.TimeSpan;
import ro.dalvetec.diff.ui.copy.ComparisonCallback;
import ro.dalvetec.diff.ui.copy.DiffCopier;
import ro.dalvetec.diff.ui.copy.DiffEngine;
import ro.dalvetec.diff.ui.copy.DiffEngine.DiffStatistics;
import ro.dalvetec.diff.ui.copy.DiffNode;
import ro.dalvetec.diff.ui.copy.DiffTreeModel;
import ro.dalvetec.diff.ui.copy.DiffTreeTable;
import ro.dalvetec.diff.ui.copy.DirectoryComparer;
import ro.dalvetec.diff.ui.copy.ModificationsOnlyTreeModel;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.ContextMenuProvider;
import ro.dalvetec.exml.DocumentOpener;
import ro.dalvetec.exml.ExitHandler;
import ro.dalvetec.exml.StartupOptions;
import ro.dalvetec.exml.controllers.ErrorReporter;
import ro.dalvetec.exml.controllers.HelpController;
import ro.dalvetec.exml.controllers.OptionsController;
import ro.dalvetec.exml.editor.opener.EditorOpener;
import ro.dalvetec.exml.editor.pagetext.html.HtmlExtensions;
import ro.dalvetec.exml.options.DiffDirsOptions;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.OptionsStore;
import ro.dalvetec.exml.zip.ArchiveFileManager;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;
import ro.dalvetec.io.ProgressCallback;
import ro.dalvetec.io.ProgressDialog;
import ro.dalvetec.io.ProgressEvent;
import ro.dalvetec.io.ProgressMonitor;
import ro.dalvetec.io.ProgressTrackerInterface;
import ro.dalvetec.options.ResourceNavigator;
import ro.dalvetec.ui.DirectoryFileChooser;
import ro.dalvetec.ui.DialogProgressListener;
import ro.dalvetec.ui.FileChooser;
import ro.dalvetec.ui.FileChooserSingleton;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.ProgressListener;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.ApplicationMainFrame;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.MessageOptionPane;
import ro.dalvetec.ui.application.PopupMenu;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.StatusListener;
import ro.dalvetec.ui.application.TracedThread;
import ro.dalvetec.ui.application.action.ActionItem2;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.application.action.TextIconAction;
import ro.dalvetec.ui.application.menu.SortMenu;
import ro.dalvetec.ui.toolbar.ButtonBar;
import ro.dalvetec.ui.toolbar.ToggleActionButton;
import ro.dalvetec.ui.toolbar.ToolBarBuilder;
import ro.dalvetec.ui.toolbar.ToolBarComponent;
import ro.dalvetec.ui.treetable.TreeTableModel;
import ro.dalvetec.ui.treetable.TreeTableTransferHandler;
import ro.dalvetec.util.SimpleFileFilter;
import ro.dalvetec.util.SystemAppLauncher;

/**
 * Main frame for comparing directories.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.NOT_SPECIFIED)
public class DiffDirectoriesMainFrame extends ApplicationMainFrame implements ListSelectionListener, ContextMenuProvider,
		DiffStateListener, 	DiffFrameHost {

	/**
	 * Class logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DiffDirectoriesMainFrame.class.getName());

	/**
	 * DiffEngine for managing comparison state.
	 */
	private final DiffEngine diffEngine = new DiffEngine();

	/**
	 * The main panel.
	 */
	private final JPanel mainPanel;

	/**
	 * The tree table with differeces.
	 */
	DiffTreeTable diffTreeTable;

	/**
	 * The popup menu.
	 */
	PopupMenu popupMenu;

	/**
	 * Left chooser.
	 */
	private final DirectoryFileChooser leftChooser;

	/**
	 * Right chooser.
	 */
	private final DirectoryFileChooser rightChooser;

	/**
	 * Actions of the frame.
	 */
	ApplicationAction performFilesAction;
	/**
	 * Starts performComparison; the chooser callbacks enable it only when both leftDir and
	 * rightDir are set, it is disabled while a comparison runs, and it stays disabled while a
	 * loaded report is shown.
	 */
	ApplicationAction performDirsAction;
	/**
	 * Enabled together with performDirsAction, and also after a report is loaded, because
	 * writeHtmlReport falls back to the mapped directories in that case.
	 */
	ApplicationAction saveHtmlAction;
	ApplicationAction binaryCompareAction;
	ApplicationAction copyLeftToRightAction;
	ApplicationAction copyRightToLeftAction;
	/**
	 * Disabled after a report is loaded; writeXmlReport takes its root paths from leftDir and
	 * rightDir, which the report load sets to null.
	 */
	ApplicationAction saveXmlAction;
	ApplicationAction loadReportAction;

	/**
	 * Added to the popup and toggled only when the descriptor is not standalone; it hands the
	 * selected file's URL to editorOpener.
	 */
	ApplicationAction openAction;
	ApplicationAction openSystemAppAction;
	ApplicationAction showInExplorerAction;

	/**
	 * Action for show only differences toggle button.
	 */
	ToggleActionButton showModificationsButton;
	
	/**
	 * Action for diff options.
	 */
	private ActionItem2 diffOptionsAction;

	/**
	 * Left directory.
	 */
	private File leftDir;

	/**
	 * Right directory.
	 */
	private File rightDir;

	/**
	 * Directories mapped from a loaded comparison report.
	 */
	private File mappedLeftDir;
	/**
	 * Both stay null unless fromLoadedReport is true; every path that clears fromLoadedReport also
	 * nulls them again.
	 */
	private File mappedRightDir;

	/**
	 * Instance form singleton.
	 */
	private static DiffDirectoriesMainFrame instance;

	/**
	 * Progress listener for reporting, displaying and tracking progress.
	 */
	private ProgressListener progressListener = new DialogProgressListener();

	/**
	 * The help controller.
	 */
	private final HelpController helpController;

	/**
	 * The options controller.
	 */
	private final OptionsController optionsController;

	/**
	 * The status panel.
	 */
	private JPanel statusPanel;

	/**
	 * Tracker for statistics.
	 */
	private StatisticsTracker statisticsTracker = new StatisticsTracker(0, 0, 0);

	/**
	 * Column under the last mouse event.
	 */
	int selectedColumn = -1;
	/**
	 * Row under the last mouse event.
	 */
	int selectedRow = -1;

	/**
	 * Supplies the file filter for both scans and holds the filter texts; performComparison
	 * commits them after a loaded report and resets them when the worker finishes.
	 */
	FileFilterPanel filterPanel;

	/**
	 * Scroll panel holding the diff table.
	 */
	ScrollPanel scrollPane;
	
	/**
	 * Editor opener.
	 */
	EditorOpener editorOpener;

	/** Time span of the last performed comparison. */
	private TimeSpan timeSpan;

	/** When true, directory change listeners ignore events firing by the
	 *  programmatic setDirectory call.
	 */
	private boolean suppressDirectoryEvents = false;

	/**
	 * True when the displayed results come from a loaded report.
	 */
	private boolean fromLoadedReport = false;
	/**
	 * Snapshot of the options taken on the first report load; null means nothing to restore, and
	 * flushSavedOptions writes back each non-null value and then nulls it.
	 */
	private Integer savedBinaryComparison = null;
	private Boolean savedLookInsideArchives = null;
	private DiffInfo savedDiffInfo = null;
	private String[] savedIncludeFiles = null;
	private String[] savedIncludeFolders = null;
	private String[] savedExcludeFiles = null;
	private String[] savedExcludeFolders = null;
	/** When true, a comparison job is running and no second one is started. */
	private boolean comparisonRunning = false;
	/**Pending URLs.*/
	private final List pendingUrls = new java.util.ArrayList();

	/**
	 * Constructor.
	 * @param edOpener The editor opener among the API.
	 */
	DiffDirectoriesMainFrame(final EditorOpener edOpener) {
		// Builds a frame with a default descriptor, a do-nothing exit handler and no startup
		// options, reporter or arguments; getInstance uses this constructor.
		this(new DiffDirectoriesFrameDescriptor(), new ExitHandler() {
			@Override
			public void handleExit() {
			}
		}, null, null, false, false, null, edOpener);
	}

	/**
	 * Constructor.
	 * 
	 * @param descriptor The frame descriptor. Cannot be <code>null</code>.
	 * @param ehandler The handler responsible with exiting actions.
	 * @param startupOptions The startup options.
	 * @param reporter A reporter to notify about the progress when building the UI. Can be <code>null</code> to not be notified about the progress.
	 * @param reloadOptionsOnNewDocument Passed to the superclass.
	 * @param drivenBySecondaryLoader Passed to the superclass.
	 * @param args The command line arguments.
	 */
	public DiffDirectoriesMainFrame(final ApplicationMainFrameDescriptor descriptor, final ExitHandler ehandler,
			final StartupOptions startupOptions, final StatusListener reporter, final boolean reloadOptionsOnNewDocument,
			final boolean drivenBySecondaryLoader, final String[] args) {
		// Delegates to the full constructor with a null editor opener.
		this(descriptor, ehandler, startupOptions, reporter, reloadOptionsOnNewDocument, drivenBySecondaryLoader, args, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param descriptor The frame descriptor. Cannot be <code>null</code>.
	 * @param ehandler The handler responsible with exiting actions.
	 * @param startupOptions The startup options.
	 * @param reporter A reporter to notify about the progress when building the UI. Can be <code>null</code> to not be notified about the progress.
	 * @param reloadOptionsOnNewDocument Passed to the superclass.
	 * @param drivenBySecondaryLoader Passed to the superclass.
	 * @param args The command line arguments.
	 * @param edOpener The editor opener amnong the API.
	 */
	public DiffDirectoriesMainFrame(final ApplicationMainFrameDescriptor descriptor, final ExitHandler ehandler,
			final StartupOptions startupOptions, final StatusListener reporter, final boolean reloadOptionsOnNewDocument,
			final boolean drivenBySecondaryLoader, final String[] args, final EditorOpener edOpener) {
		// The superclass builds the base frame first, which provides messages, descriptor and
		// exitHandler. The controllers are created next because createMenuBar, called later, adds
		// their actions.
		super(descriptor, ehandler, startupOptions, reporter, reloadOptionsOnNewDocument, drivenBySecondaryLoader, args);
		this.editorOpener = edOpener;

		optionsController = new OptionsController(new OptionsCallbacks(this), descriptor);
		helpController = new HelpController(this, null, descriptor);

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderUtil.createEmptyBorder(0, 10, 10, 10));

		diffTreeTable = new DiffTreeTable(this);
		// The listener allows every expansion and only vetoes collapsing.
		diffTreeTable.addTreeWillExpandListener(new TreeWillExpandListener() {
			@Override
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
				// A path with one element is the root, so the root row can never be collapsed;
				// deeper nodes collapse normally.
				if (event.getPath().getPathCount() == 1) {
					throw new ExpandVetoException(event);
				}
			}
		});

		if (reporter != null) {
			reporter.reportStatus(messages.getString("Creating_layout"), 15);
		}

		// The scroll panel must exist before setupDropTarget, which installs the drop target on it
		// and sets the table's drop mode.
		scrollPane = new ScrollPanel(diffTreeTable);
		getScrollPane().setPreferredSize(new Dimension(800, 500));
		getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		setupDropTarget(getScrollPane());

		mainPanel.add(getScrollPane(), BorderLayout.CENTER);

		if (reporter != null) {
			reporter.reportStatus(messages.getString("Creating_menu_actions"), 25);
		}

		// Must run before the popup menu and toolbar are built, since both add these action
		// objects; it also replaces statisticsTracker with one seeded from the engine.
		createActions();

		// Set selection listener to update action states.
		diffTreeTable.getSelectionModel().addListSelectionListener(this);

		diffTreeTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				// Records the cell under the mouse; getSelectedFile uses this row and column, not
				// the table's own lead cell, to pick the left or right file.
				selectedRow = diffTreeTable.rowAtPoint(event.getPoint());
				selectedColumn = diffTreeTable.columnAtPoint(event.getPoint());
				updateActionStates();
				if (event.isPopupTrigger()) {
					// A popup on an unselected row first selects only that row, so the menu acts
					// on the row that was clicked; inside an existing selection the selection is
					// kept.
					if (!diffTreeTable.getSelectionModel().isSelectedIndex(selectedRow)) {
						diffTreeTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
					}
					popupMenu.show(event.getComponent(), event.getX(), event.getY());
				}
			}

			@Override
			public void mousePressed(MouseEvent event) {
				// Popup triggers arrive on press on some platforms and on release on others, so
				// both events run the same handling.
				mouseReleased(event);
			}
		});

		// Context menu for table rows: file comparison, binary comparison, the two copy
		// directions, then the opening actions after a separator.
		popupMenu = new PopupMenu(null);
		performFilesAction.addToMenu(popupMenu);
		binaryCompareAction.addToMenu(popupMenu);
		copyRightToLeftAction.addToMenu(popupMenu);
		copyLeftToRightAction.addToMenu(popupMenu);
		popupMenu.addSeparator();
		// The editor Open entry exists only outside standalone mode; in standalone mode the
		// system-app action is renamed to Open and takes its place.
		if (!descriptor.isStandalone()) {
			openAction.addToMenu(popupMenu);
		}
		openSystemAppAction.addToMenu(popupMenu);
		if (descriptor.isStandalone()) {
			openSystemAppAction.setName(messages.getString("Open"));
		}
		showInExplorerAction.addToMenu(popupMenu);

		if (reporter != null) {
			reporter.reportStatus(messages.getString("Creating_menu_actions"), 45);
		}

		// Makes file comparison the table's default action on rows.
		diffTreeTable.setDefaultAction(performFilesAction, true, true);

		if (reporter != null) {
			reporter.reportStatus(messages.getString("Creating_menu_actions"), 70);
		}

		// Create the toolbar
		ToolBarBuilder toolbarBuilder = new ToolBarBuilder(null);
		toolbarBuilder.addButton(performDirsAction, false, true);

		toolbarBuilder.addSpacer(new Dimension(10, 0));
		
		toolbarBuilder.addButton(performFilesAction, false, true);

		toolbarBuilder.addSpacer(new Dimension(10, 0));
		
		toolbarBuilder.addButton(copyRightToLeftAction, false, true);
		toolbarBuilder.addButton(copyLeftToRightAction, false, true);
		
		toolbarBuilder.addSpacer(new Dimension(10, 0));
		
		toolbarBuilder.addAction(binaryCompareAction);
		
		toolbarBuilder.addButton(diffOptionsAction, false, true);
		toolbarBuilder.addComponent(showModificationsButton);

		toolbarBuilder.addSpacer(new Dimension(10, 0));
		
		toolbarBuilder.addButton(saveXmlAction, false, true);
		toolbarBuilder.addButton(saveHtmlAction, false, true);

		toolbarBuilder.addComponent(Box.createHorizontalGlue());

		// The options backing each filter field, in the order include files, include folders,
		// exclude files, exclude folders.
		final DiffEntryArrays patternsArrays = new DiffEntryArrays(
				DiffDirsOptions.INCLUDE_FILES,
				DiffDirsOptions.INCLUDE_FOLDERS,
				DiffDirsOptions.EXCLUDE_FILES,
				DiffDirsOptions.EXCLUDE_FOLDERS
		);
		// Option keys in the same order; they match the keys that flushSavedOptions restores and
		// that a loaded report overwrites.
		final DiffEntryNames patternsNames = new DiffEntryNames(
				"diff_dirs_include_files_filter",
				"diff_dirs_include_folders_filter",
				"diff_dirs_exclude_files_filter",
				"diff_dirs_exclude_folders_filter"
		);
		filterPanel = new FileFilterPanel(performDirsAction, false, patternsArrays, patternsNames);
		toolbarBuilder.addComponent(filterPanel);
		// Copies each toolbar component's tooltip into its accessible name, so icon-only buttons
		// still have a name for assistive tools.
		for (JComponent comp : toolbarBuilder.getComponents()) {
			if (comp instanceof ToolBarComponent) {
				ToolBarComponent aComp = (ToolBarComponent) comp;
				aComp.updateAccessibleNameFromTooltip();
			}
		}

		ButtonBar toolbar = new ButtonBar(SwingConstants.HORIZONTAL, toolbarBuilder.getComponents());
		toolbar.setBorder(BorderUtil.createEmptyBorder(3, 0, 3, 0));
		JPanel toolbarPanel = new JPanel(new BorderLayout());

		toolbarPanel.add(toolbar, BorderLayout.NORTH);

		if (reporter != null) {
			reporter.reportStatus(messages.getString("Creating_additional_views"), 85);
		}

		JPanel viewsPanel = new JPanel(new GridLayout(1, 2, 5, 0));

		// Left chooser callback. It runs for user changes, and it is ignored while a loaded report
		// clears the choosers programmatically.
		leftChooser = new ComparedDirectoryChooser("left_dir_diff") {
			@Override
			protected boolean onDirectoryChanged(File f) {
				// Returning early keeps leftDir unchanged and starts no comparison; the
				// load-report code sets leftDir itself.
				if (suppressDirectoryEvents) return true;
				ArchiveUtilHolder.getArchiveUtil().askIfUnknownArchive(f);
				leftDir = f;
				// Comparison and both report actions need both sides; clearing either side
				// disables them.
				if (leftDir != null && rightDir != null) {
					// Enable comparison and report actions.
					performDirsAction.setEnabled(true);
					saveXmlAction.setEnabled(true);
					saveHtmlAction.setEnabled(true);
				} else {
					// Disable comparison and report actions.
					performDirsAction.setEnabled(false);
					saveXmlAction.setEnabled(false);
					saveHtmlAction.setEnabled(false);
				}
				// Called on every change; it does nothing while a comparison runs and starts a
				// scan only when both directories are set. With one side set, it clears the table.
				performComparison();
				return true;
			}
		};
		viewsPanel.add(leftChooser);

		// Mirror of the left callback for the right side.
		rightChooser = new ComparedDirectoryChooser("right_dir_diff") {
			@Override
			protected boolean onDirectoryChanged(File f) {
				// Same suppression as on the left, so clearing both choosers after a report load
				// does not wipe the loaded tree.
				if (suppressDirectoryEvents) return true;
				ArchiveUtilHolder.getArchiveUtil().askIfUnknownArchive(f);
				rightDir = f;
				if (leftDir != null && rightDir != null) {
					// Enable comparison and report actions.
					performDirsAction.setEnabled(true);
					saveXmlAction.setEnabled(true);
					saveHtmlAction.setEnabled(true);
				} else {
					// Disable comparison and report actions.
					performDirsAction.setEnabled(false);
					saveXmlAction.setEnabled(false);
					saveHtmlAction.setEnabled(false);
				}
				// The same guards as on the left apply; a right-side change with an empty left
				// side only clears the table.
				performComparison();
				return true;
			}
		};
		viewsPanel.add(rightChooser);

		toolbarPanel.add(viewsPanel, BorderLayout.CENTER);
		mainPanel.add(toolbarPanel, BorderLayout.NORTH);

		if (reporter != null) {
			reporter.reportStatus(messages.getString("Creating_additional_views"), 95);
		}

		// Add diff tree to the frame.
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		setTitle(descriptor.getApplicationName());
		// The menu bar is built after createActions, because the menus add the same action objects
		// as the toolbar and popup.
		setJMenuBar(createMenuBar());
		// Create default empty model to avoid NULL pointer exception when
		// calling API.
		diffTreeTable.setModel(new DiffTreeModel(null));

		// Create the status panel.
		mainPanel.add(updateStatusPanel(DiffStatistics.EMPTY, false, 1), BorderLayout.SOUTH);

		// Only needed in standalone mode.
		if(descriptor.isStandalone()) {
		  // Runs only when the frame is a standalone application.
		  ResourceNavigator.openDefault();
		}

		// Keep the focus traversal inside the frame.
		setFocusCycleRoot(true);
		// Any focus traversal that asks for the default component lands on the diff table.
		setFocusTraversalPolicy(new DefaultFocusTraversalPolicy() {

			@Override
			public Component getDefaultComponent(Container aContainer) {
				return diffTreeTable;
			}

			
		});
		
		// Focus arriving on the frame itself is passed straight to the table, so keyboard
		// shortcuts act on rows at once.
		addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusGained(FocusEvent e) {
				diffTreeTable.requestFocus();
			}
		});
		// Preferred size, then pack, then centering on the screen, because centering needs the
		// packed size.
		setPreferredSize(new Dimension(1000, 700));
		pack();
		setLocationRelativeTo(null);

	}

	/**
	 * Update the status panel.
	 * 
	 * @param stats The comparison statistics.
	 * @param visible The visible flag.
	 * @param stateOnEnd The state when the comparison changes: 1 comparing, 2 ended by user, 3 summary.
	 * @return The status panel.
	 */
	public JPanel updateStatusPanel(final DiffStatistics stats, final boolean visible, final int stateOnEnd) {
		// Builds or refreshes the single-label status panel and returns it; callers store it back
		// into statusPanel. The label is the panel's only child, at index 0, which later calls
		// rely on.
		JLabel label;
		
		// Comparison method.
		String comparisonMethod;
		// Option 0 means a text comparison named after the algorithm in diff.info.v12, 1 means a
		// binary comparison, and any other value means comparison by last-modified timestamp.
		int binaryComparison = Options.getInstance().getIntegerProperty("diff.dirs.binary.comparison");
		if (binaryComparison == 0) {
			comparisonMethod = DiffAlgorithmFactory.getModeNameByIndex(
					((DiffInfo) Options.getInstance().getObjectProperty("diff.info.v12")).algorithm);
		} else if (binaryComparison == 1) {
			comparisonMethod = messages.getString("Binary_compare");
		} else {
			comparisonMethod = messages.getString("Timestamp_last_modified_date_time");
		}

		// Add comparison information to the tooltip.
		int totalCount = stats.getTotalCount();
		String statusInformation = "";
		// On the first call the panel and label are created and statusInformation stays empty, so
		// the tooltip and a state-3 label are only filled on later calls.
		if (statusPanel == null) {
			statusPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(0, 5, 0, 0);
			statusPanel.setBorder(BorderUtil.createCompoundBorder(
					BorderUtil.createEmptyBorder(3, 0, 0, 0), 
					BorderUtil.createLineBorder(Color.LIGHT_GRAY)
					)
					);
			label = new JLabel();

			statusPanel.add(label, constraints);
		} else {
			// The formatted summary lists method, total, modified, left-only and right-only
			// counts; it is used both as the tooltip and as the state-3 label.
			label = (JLabel) statusPanel.getComponent(0);
			statusInformation = MessageFormat.format(messages.getString("Diff_dirs_status_message"), comparisonMethod,
					totalCount, stats.modifiedCount, stats.leftOnlyCount, stats.rightOnlyCount);
			statusPanel.setToolTipText(statusInformation);
		}
		// State 1 always shows the comparing message, even with zero entries. Otherwise a zero
		// total shows No_differences; for example, state 3 with stats of 0/0/0 never shows the
		// summary.
		if (totalCount == 0 && stateOnEnd != 1) {
			label.setText(messages.getString("No_differences"));
		} else {
			// Put finish status in text.
			switch (stateOnEnd) {
			case 1:
				label.setText(messages.getString("Perform_directories_differencing"));
				break;
			case 2:
				label.setText(messages.getString("Directories_Diff") + " " + messages.getString("ended_by_user"));
				break;
			case 3:
				label.setText(statusInformation);
				break;
			default:
				break;
			}
		}
		// Revalidation relays out the panel after a text change; the visible flag lets callers
		// hide it, as setVisible does with false.
		statusPanel.revalidate();
		statusPanel.setVisible(visible);
		return statusPanel;
	}

	/**
	 * Restore the options saved before a report was loaded.
	 */
	private void flushSavedOptions() {
		// Each option is written back only if it was saved, then its field is nulled, so a second
		// call restores nothing and cannot overwrite newer user changes.
		if (savedDiffInfo != null) {
			Options.getInstance().setObjectProperty("diff.info.v12", savedDiffInfo);
			savedDiffInfo = null;
		}
		if (savedBinaryComparison != null) {
			Options.getInstance().setIntegerProperty("diff.dirs.binary.comparison", savedBinaryComparison);
			savedBinaryComparison = null;
		}
		if (savedLookInsideArchives != null) {
			Options.getInstance().setBooleanProperty("diff.dirs.look.in.archives", savedLookInsideArchives);
			savedLookInsideArchives = null;
		}
		if (savedIncludeFiles != null) {
			Options.getInstance().setStringArrayProperty("diff_dirs_include_files_filter", savedIncludeFiles);
			savedIncludeFiles = null;
		}
		if (savedIncludeFolders != null) {
			Options.getInstance().setStringArrayProperty("diff_dirs_include_folders_filter", savedIncludeFolders);
			savedIncludeFolders = null;
		}
		if (savedExcludeFiles != null) {
			Options.getInstance().setStringArrayProperty("diff_dirs_exclude_files_filter", savedExcludeFiles);
			savedExcludeFiles = null;
		}
		if (savedExcludeFolders != null) {
			Options.getInstance().setStringArrayProperty("diff_dirs_exclude_folders_filter", savedExcludeFolders);
			savedExcludeFolders = null;
		}
	}

	/**
	 * Perform comparison of two selected directories using TrueVFS for reading archive
	 * contents.
	 */
	private void performComparison() {
		// Rejects re-entry while a worker runs; the flag is set below and cleared at the end of
		// the worker's finally block.
		if (comparisonRunning) return;

		// Resets both choosers and queues an empty model on the event thread, so the previous
		// result disappears even when only one side is set.
		rightChooser.reset();
		leftChooser.reset();
		UiUtil.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						diffTreeTable.setModel(new DiffTreeModel(null));
					}
				}
				);
		// The scan starts only with both sides; otherwise only the reset above happens.
		if (leftDir != null && rightDir != null) {
			// Clears any diff settings installed from a loaded report, so the table uses the
			// current options again.
			diffTreeTable.setDiffInfo(null);
			diffTreeTable.clearState();
			// Leaving loaded-report mode restores the user's own options and filters before the
			// new scan reads them.
			if (fromLoadedReport) {
				flushSavedOptions();
				filterPanel.commitFilters();
			}
			fromLoadedReport = false;
			mappedLeftDir = null;
			mappedRightDir = null;
			// Comparison and report actions stay disabled until the worker's finally block
			// re-enables them on the event thread.
			performDirsAction.setEnabled(false);
			saveXmlAction.setEnabled(false);
			saveHtmlAction.setEnabled(false);
			comparisonRunning = true;

			// Worker thread: it scans, compares and publishes the tree, and it always cleans up in
			// finally.
			new TracedThread("Diff Dirs Performer") {
				@Override
				protected void execute() {
					/* Instantiate the directory comparer. */
					final DirectoryComparer comparer = new DirectoryComparer();
					try
					{
						// Keeps archives mounted during the scan; the finally block restores
						// automatic unmounting and unmounts everything.
						ArchiveFileManager.getInstance().setUmountOnFinish(false);
						if (leftDir != null && rightDir != null &&
								leftDir.exists() && rightDir.exists()) {
							File leftTFile = leftDir;
							File rightTFile = rightDir;
							// With look-in-archives on, both roots become TFile instances so
							// archive entries can be browsed as directories. Otherwise, only a
							// root that is itself an archive file is wrapped.
							if (Options.getInstance().getBooleanProperty("diff.dirs.look.in.archives")) {
								leftTFile = new TFile(leftDir);
								rightTFile = new TFile(rightDir);
							} else {
								// Archive files are opened through TrueVFS.
								if (isArchiveFile(leftDir)) {
									leftTFile = new TFile(leftDir);
								}
								if (isArchiveFile(rightDir)) {
									rightTFile = new TFile(rightDir);
								}
							}

							UiUtil.invokeLater(
									new Runnable() {
										@Override
										public void run() {
											setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
										}
									}
									);
							// Init a progress monitor.
							int current = 10;

							// The maximum of 110 gives 10 units to the left scan and 100 to the
							// entry-by-entry comparison.
							ProgressMonitor monitor = ProgressMonitor.getInstance();
							monitor.setMaximum(110);
							// Cancelling stops the comparer and resets the engine; the monitor's
							// canceled flag then skips publishing a result.
							monitor.start(messages.getString("Comparing") + "...", messages.getString("Processing"), false, false, true, new ProgressCallback() {
								@Override
								public void onStart() {}
								@Override
								public void onCancel() {
									comparer.cancel();
									diffEngine.reset();
								}
							}, false);

							// Perform left file(s) scan.
							final int count = comparer.compare(leftDir, filterPanel.getFileFilter());
							// A cancel during the left scan skips the whole comparison; the
							// finally block still cleans up.
							if (!monitor.isCanceled()) {
								monitor.change(new ProgressEvent(current));
								// Short pause after showing the first progress step; an
								// interruption here is only logged.
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									if (logger.isDebugEnabled())
										logger.debug(e, e);
								}

								// One-element array so the anonymous callback can update the
								// counter.
								final int[] processed = new int[1];
								diffEngine.clearResults();
								statusPanel = updateStatusPanel(diffEngine.getStatistics(), true, 1);
								ComparisonCallback cb = new ComparisonCallback() {
									@Override
									public void onEntry() {
										// The count from the left scan is the expected total. With
										// a count of 0 no progress is reported, which also avoids
										// dividing by zero.
										if (count > 0) {
											processed[0]++;
											// Updates progress only on every 50th entry, to limit
											// monitor traffic on large trees.
											if ((processed[0] % 50) == 0){
												String message = MessageFormat.format(
														messages.getString("Comparing_status"), processed[0],
														Math.max(count, processed[0]));
												monitor.changeDetailsMessage(message);
												// Example: count 400 and 200 processed gives 10 +
												// 100*200/400 = 60. The Math.min cap keeps the value
												// at 110 or below when more entries arrive than the
												// left scan counted.
												int progress = 10 + 100 * Math.min(processed[0], count) / count;
												ProgressEvent event = new ProgressEvent(progress);
												monitor.change(event);
											}
										}
									}
								};
								// Read once per run, so changing the option mid-run does not
								// affect this comparison.
								final int binaryComparisonMethod = Options.getInstance().getIntegerProperty("diff.dirs.binary.comparison");
								Instant start = Instant.now();
								final DiffNode result = 
										diffEngine.compareDirectories(leftTFile, rightTFile, filterPanel.getFileFilter(), binaryComparisonMethod, cb);
								// Records start, end and the current OS user; both report writers
								// include this span.
								timeSpan = new TimeSpan(start, Instant.now(), System.getProperty("user.name"));
								// Resets the tracker to the new totals, so copy operations later
								// adjust counts that match this result.
								if (statisticsTracker != null) {
									DiffStatistics stats = diffEngine.getStatistics();
									statisticsTracker.reset(stats.modifiedCount, stats.leftOnlyCount, stats.rightOnlyCount);
								}
								// Publishes synchronously on the event thread, so the model and
								// status are in place before the finally block re-enables the
								// actions.
								UiUtil.invokeAndWait(
										new Runnable() {
											@Override
											public void run() {
												// The show-only-modifications option decides whether
												// the full model is wrapped; the toggle action can
												// switch it later without rescanning.
												if (Options.getInstance().getBooleanProperty("diff.dirs.show.only.modifications")) {
													diffTreeTable.setModel(new ModificationsOnlyTreeModel(new DiffTreeModel(result), result));
												} else {
													diffTreeTable.setModel(new DiffTreeModel(result));
												}
												statusPanel = updateStatusPanel(diffEngine.getStatistics(), true, 3);
											}
										}
										);
							}
						} else if (leftDir != null && !leftDir.exists()) {
							// Only the first missing side is reported; when both exist but one was
							// cleared meanwhile, nothing is shown.
							Application.getInstance().showErrorMessage(
									messages.getString("File_not_found") + ": " + leftDir.getAbsolutePath(),
									messages.getString("File_not_found"));
						} else if (rightDir != null && !rightDir.exists()) {
							Application.getInstance().showErrorMessage(
									messages.getString("File_not_found") + ": " + rightDir.getAbsolutePath(),
									messages.getString("File_not_found"));
						}
					} catch (InterruptedException e) {
						if (logger.isDebugEnabled())
							logger.debug(e, e);
						// An interruption shows the ended-by-user status; the return still passes
						// through the finally cleanup.
						updateStatusPanel(DiffStatistics.EMPTY, true, 2);
						return;
					} finally {
						// Turns automatic unmounting back on and releases every archive mounted
						// during the scan.
						ArchiveFileManager.getInstance().setUmountOnFinish(true);
						ArchiveFileManager.getInstance().umount(null);

						// Runs on the event thread and waits, so the monitor closes and the cursor
						// resets before the actions are re-enabled.
						UiUtil.invokeAndWait(
								new Runnable() {
									@Override
									public void run() {
										comparer.cancel();
										ProgressMonitor.getInstance().finish();
										setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
									}
								}
								);
						// Re-enables the actions even after a failed or cancelled run, so the user
						// can retry.
						UiUtil.invokeLater(
								new Runnable() {
									@Override
									public void run() {
										// Enable comparison and report actions.
										performDirsAction.setEnabled(true);
										saveXmlAction.setEnabled(true);
										saveHtmlAction.setEnabled(true);
									}
								}
								);
						// Cleared only after cleanup, so a chooser change during cleanup does not
						// start a second worker.
						comparisonRunning = false;
						// Clears the filter panel's transient state after each run, whatever the
						// outcome.
						filterPanel.resetFilters();
					}
				}
			}.start();
		}
	}

	/**
	 * Write the html report.
	 * 
	 * @param htmlFile The destination file.
	 * @param pm The progress tracker.
	 */
	protected void writeHtmlReport(final File htmlFile, final ProgressTrackerInterface pm) {
		// In loaded-report mode the root paths come from the directories mapped in the load
		// dialog, because leftDir and rightDir are null then.
		List diffFiles = new ArrayList();
		File left = fromLoadedReport ? mappedLeftDir : leftDir;
		File right = fromLoadedReport ? mappedRightDir : rightDir;
		String[] rootDirs = new String[] { left.getAbsolutePath(), right.getAbsolutePath()};
		// The list is built from the current tree root, with the lengths of the two root paths
		// passed along; for "/data/left" that length is 10. It reads the table model's root, so it
		// assumes a DiffTreeModel is installed.
		CompareDirs.buildDiffFilesList(((DiffNode)((DiffTreeModel)diffTreeTable.getTreeTableModel()).getRoot()),
				new int[] { rootDirs[0].length(), rootDirs[1].length()}, diffFiles);
		// A cancel before writing skips the file entirely.
		if (!pm.isCanceled()) {
			// Writes UTF-8 explicitly, so the report does not depend on the platform encoding.
			try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(htmlFile.toPath()),
					StandardCharsets.UTF_8))) {
				w.write(HtmlReportWriter.buildTwoWayReport(
						diffFiles, rootDirs, null, ((DiffInfo)Options.getInstance().getObjectProperty("diff.info.v12")).getAsDiffOptions(true),
						ReportSettings.create(true), null, false, false, false, timeSpan, null, null));
			} catch (IOException e) {
				// Write failures are reported to the user with the target path, not rethrown to
				// the worker thread.
				ErrorReporter.reportError(e, MessageFormat.format(messages.getString("Cannot_create_document"), htmlFile.getAbsolutePath()),
						new StringBuilder(messages.getString("Error")).append(" - ").append(
								messages.getString("Save_results_as_html_report")).toString());
			} finally {
				// Marks the tracker done only if it was not cancelled meanwhile, so a cancelled
				// dialog is not completed afterwards.
				if (!pm.isCanceled()) {
					pm.done();
				}
			}
		}
	}

	/**
	 * Write the xml report.
	 * 
	 * @param xmlFile The xml file.
	 * @param pm the progress tracker.
	 */
	protected void writeXmlReport(final File xmlFile, final ProgressTrackerInterface pm) {
		// Same flow as writeHtmlReport, but serializes the tree with leftDir and rightDir as
		// roots.
		if (!pm.isCanceled()) {
			try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(xmlFile.toPath()),
					StandardCharsets.UTF_8))) {
				w.write(CompareDirs.getComparisonReportAsXMLFLO(((DiffNode)(((DiffTreeModel)diffTreeTable.getTreeTableModel()).getRoot())),
						leftDir.getAbsolutePath(), rightDir.getAbsolutePath(), 
						((DiffInfo)Options.getInstance().getObjectProperty("diff.info.v12")).getAsDiffOptions(true),
						ReportSettings.create(true), timeSpan));
			} catch (IOException e) {
				ErrorReporter.reportError(e, MessageFormat.format(messages.getString("Cannot_create_document"), xmlFile.getAbsolutePath()),
						new StringBuilder(messages.getString("Error")).append(
								" - ").append(messages.getString("Save_results_as_xml_report")).toString());
			} finally {
				if (!pm.isCanceled()) {
					pm.done();
				}
			}
		}
	}

	/**
	 * Get diff node at current indicated row.
	 * 
	 * @param row The indicated row.
	 * @return The node.
	 */
	private DiffNode getNodeAtRow(int row) {
		// Returns null for -1 or any row past the end, for example a stale mouse row after the
		// model shrank.
		DiffNode result = null;
		// Get the diff node for the selected row.
		int left = diffTreeTable.convertColumnIndexToView(0);
		if (row != -1 && row < diffTreeTable.getRowCount()) {
			result = (DiffNode) diffTreeTable.getValueAt(row, left);
		}
		return result;
	}

	/**
	 * Copy selected file or folder.
	 * 
	 * @param selectedNodes The selected nodes.
	 * @param copyLeftToRight Copy left to right.
	 * @param statisticsTracker Tracks the statistics.
	 * @throws IOException If writing compare results is impossible.
	 */
	private void copySelectedNodes(
			DiffNode[] selectedNodes, 
			boolean copyLeftToRight, 
			final StatisticsTracker statisticsTracker) throws IOException {

		// Clears progress state left from an earlier copy; a listener set through
		// setProgressListener is reused across copies.
		progressListener.reset();
		List updatedNodes = new ArrayList();
		try {
			// DiffCopier fills updatedNodes with every node it changed and reports count changes
			// to the tracker.
			DiffCopier.copyAll(selectedNodes, copyLeftToRight, progressListener, updatedNodes, statisticsTracker);
		} finally {
			// In finally, so nodes copied before a failure are still refreshed; the IOException
			// then propagates to the action.
			if (updatedNodes.size() > 0) {
				for (int i = 0; i < updatedNodes.size(); i++) {
					DiffNode node = (DiffNode) updatedNodes.get(i);
					((DiffTreeModel) diffTreeTable.getTreeTableModel()).updateNode(node);
				}
			}
			// Repaints after the node updates, so status and colours match the new file state.
			diffTreeTable.refresh();
		}
	}

	/**
	 * Get the instance for this class.
	 * 
	 * @param edOpener The editor opener among the API.
	 * @return Return the instance.
	 */
	public static DiffDirectoriesMainFrame getInstance(final EditorOpener edOpener) {
		// The first call creates the frame with edOpener; later calls return that instance and
		// ignore their argument.
		if (instance == null) {
			instance = new DiffDirectoriesMainFrame(edOpener);
		}
		return instance;
	}

	/**
	 * Create the menu bar.
	 * 
	 * @return The menu bar.
	 */
	private JMenuBar createMenuBar() {
		final JMenuBar menuBar = new JMenuBar();

		// Create the "File" menu item.
		final SortMenu fileMenu = new SortMenu(messages.getString("File"), null);

		// Label and mnemonic depend on mode: Exit in standalone mode, Close when embedded; both
		// run handleQuit.
		ApplicationAction fileExit = new ApplicationAction(messages,
				descriptor.isStandalone() ? "File_Exit" : "File_Close", "File") {

			@Override
			protected void execute(ActionEvent e) {
				DiffDirectoriesMainFrame.this.handleQuit();
			}
		};

		loadReportAction.addToMenu(fileMenu, KeyEvent.VK_L);
		saveXmlAction.addToMenu(fileMenu, KeyEvent.VK_S);
		saveHtmlAction.addToMenu(fileMenu, KeyEvent.VK_H);
		
		// In standalone mode on macOS no exit item is added to the File menu.
		if (!PlatformDetector.isMacOS() || !descriptor.isStandalone()) {
			fileExit.addToMenu(fileMenu, descriptor.isStandalone() ? KeyEvent.VK_X : KeyEvent.VK_C);
		}
		// Mnemonics: F for File, C for Compare, O for Options.
		UiUtil.setMnemonic(fileMenu, KeyEvent.VK_F);
		menuBar.add(fileMenu);

		final SortMenu compareMenu = new SortMenu(messages.getString("Compare"), null);
		UiUtil.setMnemonic(compareMenu, KeyEvent.VK_C);
		performDirsAction.addToMenu(compareMenu, KeyEvent.VK_D);
		performFilesAction.addToMenu(compareMenu, KeyEvent.VK_F);
		copyRightToLeftAction.addToMenu(compareMenu, KeyEvent.VK_R);
		copyLeftToRightAction.addToMenu(compareMenu, KeyEvent.VK_L);
		menuBar.add(compareMenu);

		addOptionsMenu(menuBar);

		final SortMenu helpMenu = new SortMenu(messages.getString("Help"), null);
		addHelpMenuItems(helpController, helpMenu);

		menuBar.add(helpMenu);

		return menuBar;
	}

	/**
	 * Add options menu to menu bar.
	 * 
	 * @param menuBar The menu bar.
	 */
	private void addOptionsMenu(final JMenuBar menuBar) {
		final SortMenu optionsMenu = new SortMenu(messages.getString("Options"), null);
		UiUtil.setMnemonic(optionsMenu, KeyEvent.VK_O);
		/* Prefs action. */
		optionsController.getPreferencesAction().addToMenu(optionsMenu, KeyEvent.VK_P);
		/* Shortcuts option action */
		optionsController.getKeyboardAction().addToMenu(optionsMenu, KeyEvent.VK_S);
		/* Register action. */
		optionsMenu.addSeparator();
		// The license action exists only in standalone mode; the other option actions are always
		// added.
		if (descriptor.isStandalone()) {
			optionsController.getLicenseAction().addToMenu(optionsMenu, KeyEvent.VK_R);
		}
		optionsController.getToolbarAction().addToMenu(optionsMenu, KeyEvent.VK_M);
		optionsController.getResetAction().addToMenu(optionsMenu, KeyEvent.VK_X);

		/* Add the options menu to the menu bar. */
		menuBar.add(optionsMenu);
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrame#handleQuit()
	 */
	@Override
	public boolean handleQuit() {
		// The superclass runs first; the rest runs even if the option saving below fails.
		super.handleQuit();
		try {
			// Store last directory.
			Options.getInstance().setFileProperty("last.directory", FileChooserSingleton.getFileChooserInstance().getCurrentDirectory());
			// Only in standalone mode are options saved here. Report-overridden options are
			// restored first, so a loaded report's settings are never persisted.
			if (descriptor.isStandalone()) {
				if (fromLoadedReport) {
					diffTreeTable.setDiffInfo(null);
					flushSavedOptions();
					if (filterPanel != null) filterPanel.commitFilters();
					fromLoadedReport = false;
					mappedLeftDir = null;
					mappedRightDir = null;
				}
				if (filterPanel != null) filterPanel.resetFilters();
				OptionsStore.getInstance().save();
				// Save all the options now
				Options.getInstance().dumpConfigurationNow();
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		
		// Always hides and calls the exit handler, and always reports the quit as handled.
		setVisible(false);
		exitHandler.handleExit();
		return true;
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrame#handleAbout()
	 */
	@Override
	public void handleAbout() {
		// Runs the about action directly, with no event object.
		helpController.getAboutAction().actionPerformed(null);
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrame#handleOpen(java.net.URL)
	 */
	@Override
	public void handleOpen(URL url) {
		// Nothing to do.
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrame#handlePrefs()
	 */
	@Override
	public void handlePrefs() {
		// Preferences open the diff option panes rather than a general preferences dialog.
		diffOptionsAction.actionPerformed(null);
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent listselectionevent) {
		// Ignores the stream of events during a drag selection; states update once the selection
		// settles.
		if (listselectionevent.getValueIsAdjusting()) {
			return;
		}
		updateActionStates();
	}

	/**
	 * Create the internal actions.
	 */
	private void createActions() {

		// Seeds the tracker from the engine's current statistics; performComparison resets it
		// after every scan.
		final DiffStatistics stats = diffEngine.getStatistics();
		statisticsTracker = new StatisticsTracker(stats.modifiedCount, stats.leftOnlyCount, stats.rightOnlyCount);

		performFilesAction = new ApplicationAction(
				messages, 
				"Perform_files_differencing", 
				Icons.getIcon("/images/DiffFilesPerform24.png"),
				Icons.getIcon("/images/DiffFiles16.png"), 
				"Files_Diff"
				) {
			@Override
			protected void execute(ActionEvent e) {
				diffTreeTable.compareSelectedFiles();
			}
		};

		performDirsAction = new ApplicationAction(
				messages, 
				"Perform_directories_differencing", 
				Icons.getIcon("/images/DiffPerform24.png"),
				Icons.getIcon("/images/DiffPerform16.png"), 
				"Directories_Diff"
				) {
			@Override
			protected void execute(ActionEvent e) {
				performComparison();
			}
		};

		loadReportAction = new ApplicationAction(
				messages, 
				"Load_xml_comparison_report", 
				null,
				null, 
				"Directories_Diff"
				) {
			@Override
			protected void execute(ActionEvent e) {
				// getResult is read right after setVisible returns, so the load continues only
				// when the dialog was confirmed.
				final LoadReportDialog dlg = LoadReportDialog.getInstance();
				dlg.setVisible(true);
				if (dlg.getResult() == LoadReportDialog.RESULT_OK) {
					// A visible glass pane with a wait cursor blocks mouse input on the frame
					// while the report loads.
					final Component gp = getGlassPane();
					gp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					gp.setVisible(true);

					// Parses the report off the event thread; done() runs on the event thread,
					// hides the glass pane and then applies the result.
					SwingWorker<DiffReportReader.ReportData, Void> sw = new SwingWorker<DiffReportReader.ReportData, Void>() {
						@Override
						protected DiffReportReader.ReportData doInBackground() {
							return DiffReportReader.loadReport(dlg.getReportFile(), dlg.getLeftDirectory(),
									dlg.getRightDirectory(), dlg.isUpdateMappings());
						}

						@Override
						protected void done() {
							gp.setVisible(false);
							gp.setCursor(Cursor.getDefaultCursor());
							try {
								DiffReportReader.ReportData rData = get();
								// A null result leaves the table and options untouched.
								if (rData == null) return;
								final DiffNode rootNode = rData.rootNode;
								final DiffInfo diffInfo = rData.diffInfo;
								// The snapshot is taken only on the first load; a second load
								// keeps the user's original values, so flushSavedOptions returns
								// to the settings used before any report.
								if (!fromLoadedReport) {
									savedDiffInfo = (DiffInfo)Options.getInstance().getObjectProperty("diff.info.v12");
									savedBinaryComparison = Options.getInstance().getIntegerProperty("diff.dirs.binary.comparison");
									savedLookInsideArchives = Options.getInstance().getBooleanProperty("diff.dirs.look.in.archives");
									savedIncludeFiles = Options.getInstance().getStringArrayProperty("diff_dirs_include_files_filter");
									savedIncludeFolders = Options.getInstance().getStringArrayProperty("diff_dirs_include_folders_filter");
									savedExcludeFiles = Options.getInstance().getStringArrayProperty("diff_dirs_exclude_files_filter");
									savedExcludeFolders = Options.getInstance().getStringArrayProperty("diff_dirs_exclude_folders_filter");
									
								}
								// Installs the report's mode, archive setting, algorithm info and
								// filters as current options, so the status panel and reports
								// describe the loaded comparison.
								Options.getInstance().setIntegerProperty("diff.dirs.binary.comparison", rData.comparisonMode);
								Options.getInstance().setBooleanProperty("diff.dirs.look.in.archives", rData.lookInsideArchives);
								Options.getInstance().setObjectProperty("diff.info.v12", diffInfo);
								// Each filter array has exactly one element taken from the report,
								// in the order include files, include folders, exclude files,
								// exclude folders.
								Options.getInstance().setStringArrayProperty("diff_dirs_include_files_filter", new String[] { rData.filters[0]});
								Options.getInstance().setStringArrayProperty("diff_dirs_include_folders_filter", new String[] { rData.filters[1]});
								Options.getInstance().setStringArrayProperty("diff_dirs_exclude_files_filter", new String[] { rData.filters[2]});
								Options.getInstance().setStringArrayProperty("diff_dirs_exclude_folders_filter", new String[] { rData.filters[3]});

								diffTreeTable.setDiffInfo(diffInfo);
								filterPanel.setFilterTexts(rData.filters[0], rData.filters[1], rData.filters[2], rData.filters[3]);
								Instant[] ts = rData.timestamps;
								// Without stored timestamps, start and end both become the current
								// time, giving a zero-length span.
								timeSpan = new TimeSpan( ts != null ? ts[0] : Instant.now(),
										ts != null ? ts[1] : Instant.now(), System.getProperty("user.name"));

								fromLoadedReport = true;
								mappedLeftDir = dlg.getLeftDirectory();
								mappedRightDir = dlg.getRightDirectory();
								// Clears both choosers with events suppressed, so the chooser
								// callbacks do not start a comparison that would wipe the loaded
								// tree.
								suppressDirectoryEvents = true;
								leftChooser.setDirectory(null);
								rightChooser.setDirectory(null);
								leftDir = null;
								rightDir = null;
								performDirsAction.setEnabled(false);
								saveXmlAction.setEnabled(false);
								// Only the HTML report is enabled, since it is the only writer
								// that uses the mapped directories.
								saveHtmlAction.setEnabled(true);
								suppressDirectoryEvents = false;

								// Follows the same display rule as a live comparison.
								if (Options.getInstance()
										.getBooleanProperty("diff.dirs.show.only.modifications")) {
									diffTreeTable.setModel(new ModificationsOnlyTreeModel(new DiffTreeModel(rootNode), rootNode));
								} else {
									diffTreeTable.setModel(new DiffTreeModel(rootNode));
								}
								// Shows the summary from the report's own statistics, not the
								// engine's.
								statusPanel = updateStatusPanel(rData.statistics, true, 3);
							} catch (Exception e) {
								// Any load or apply error, including one thrown by get(), is
								// reported with default texts.
								ErrorReporter.reportError(e, null, null);
							}
						}
					};
					sw.execute();
				}
			}
		};

		saveHtmlAction = new ApplicationAction(
				messages, 
				"Save_results_as_html_report", 
				Icons.getIcon("/images/SaveAsURL24.png"),
				Icons.getIcon("/images/SaveAsURL16.png"), 
				"Directories_Diff"
				) {

			@Override
			protected void execute(ActionEvent e) {
				// Uses the shared chooser instance, which keeps the last directory; the HTML
				// filter is added on every invocation.
				FileChooser chooser = FileChooserSingleton.getFileChooserInstance();
				chooser.setDialogTitle(resources.getString("Save_results_as_html_report"));
				chooser.setMultiSelectionEnabled(false);
				chooser.addChoosableFileFilter(new SimpleFileFilter(new HtmlExtensions().getExtensions(), resources.getString("HTML_file")));
				// 0 is the approve result of a Swing file dialog; cancelling writes nothing.
				if (chooser.showSaveDialog() == 0) {
					new TracedThread("Save_results_as_html_report") {
						@Override
						protected void execute() {
							// While running, display a monitor dialog
							ProgressMonitor monitor = ProgressMonitor.getInstance();
							// The report is written on its own thread, with a progress dialog that
							// also serves as the cancel-aware tracker passed to the writer.
							monitor.setMaximum(-2);
							ProgressDialog pd = new ProgressDialog(monitor, 
									resources.getString("Save_results_as_html_report"), 
									resources.getString("Save_results_as_html_report"), 
									false, true, false, null, 1000L, true, null
									);
							pd.start();
							// The chosen file is read from the shared chooser after the dialog
							// closed.
							writeHtmlReport(chooser.getSelectedFile(), pd);
						}
					}.start();
				}
			}
		};

		saveXmlAction = new ApplicationAction(
				messages, 
				"Save_results_as_xml_report", 
				Icons.getIcon("/images/Save24.png"),
				Icons.getIcon("/images/Save16.png"), 
				"Directories_Diff"
				) {
			@Override
			protected void execute(ActionEvent e) {
				// Same flow as the HTML save; the XML filter has an empty description.
				FileChooser chooser = FileChooserSingleton.getFileChooserInstance();
				chooser.setDialogTitle(resources.getString("Save_results_as_xml_report"));
				chooser.setMultiSelectionEnabled(false);
				chooser.addChoosableFileFilter(new SimpleFileFilter(new String[] { "xml"}, ""));

				// Only an approved dialog starts the writer thread.
				if (chooser.showSaveDialog() == 0) {
					// Write to file.
					new TracedThread("Save_results_as_xml_report") {
						@Override
						protected void execute() {
							// While running, display a monitor dialog
							ProgressMonitor monitor = ProgressMonitor.getInstance();
							monitor.setMaximum(-2);
							ProgressDialog pd = new ProgressDialog(monitor, resources.getString("Save_results_as_xml_report"), 
									resources.getString("Save_results_as_xml_report"), false, true, false, null, 
									1000L, true, null);
							pd.start();
							writeXmlReport(chooser.getSelectedFile(), pd);
						}
					}.start();
				}
			}
		};

		copyLeftToRightAction = new ApplicationAction(
				messages, 
				"Copy_change_from_left_to_right", 
				Icons.getIcon("/images/DiffCopyLeftToRight24.png"),
				Icons.getIcon("/images/DiffCopyLeftToRight16.gif"), 
				"Directories_Diff"
				) {
			@Override
			protected void execute(ActionEvent e) {
				// Get selected rows.
				int[] selectedRows = diffTreeTable.getSelectedRows();

				// An empty selection does nothing.
				if (selectedRows == null || selectedRows.length <= 0) {
					return;
				}

				// Get diff nodes.
				List selecteddiffNotesList = new ArrayList(selectedRows.length);
				// Collects nodes in selection order; DiffCopier receives them as one batch.
				for (int i = 0; i < selectedRows.length; i++) {
					DiffNode node = getNodeAtRow(selectedRows[i]);
					selecteddiffNotesList.add(node);
				}

				try {
					// Copy each diff node (both files and folders);
					DiffNode[] diffNodes = (DiffNode[])selecteddiffNotesList.toArray(new DiffNode[0]);
					// Copies from left to right, with the shared tracker updating the status
					// counts.
					copySelectedNodes(diffNodes, true, statisticsTracker);
				} catch (IOException e1) {
					if (logger.isDebugEnabled())
						logger.debug(e1, e1);
					// Shows the copy failure's message; nodes copied before the failure were
					// already refreshed by copySelectedNodes.
					MessageOptionPane.showSimpleMessage(resources.getString("Failed") + " : " + e1.getMessage(), JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		copyRightToLeftAction = new ApplicationAction(
				messages, 
				"Copy_change_from_right_to_left",
				Icons.getIcon("/images/DiffCopyRightToLeft24.png"), 
				Icons.getIcon("/images/DiffCopyRightToLeft16.gif"),
				"Directories_Diff"
				) {
			@Override
			protected void execute(ActionEvent e) {
				// Get selected rows.
				int[] selectedRows = diffTreeTable.getSelectedRows();

				// Mirror of the left-to-right action, with the copy direction set to false.
				if (selectedRows == null || selectedRows.length <= 0) {
					return;
				}

				// Get diff nodes.
				List selectedNotesList = new ArrayList(selectedRows.length);
				for (int i = 0; i < selectedRows.length; i++) {
					DiffNode node = getNodeAtRow(selectedRows[i]);
					selectedNotesList.add(node);
				}

				try {
					// Copy each diff node (both files and folders);
					DiffNode[] selectedDiffNodes = (DiffNode[])selectedNotesList.toArray(new DiffNode[0]);
					// Copies from right to left.
					copySelectedNodes(selectedDiffNodes, false, statisticsTracker);
				} catch (IOException e1) {
					if (logger.isDebugEnabled())
						logger.debug(e1, e1);
					MessageOptionPane.showSimpleMessage(resources.getString("Failed") + " : " + e1.getMessage(), JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		binaryCompareAction = new ApplicationAction(
				messages, 
				"Binary_compare",  
				Icons.getIcon("/images/BinaryCompare24.png"),
				Icons.getIcon("/images/BinaryCompare16.gif"), 
				"Files_Diff"
				) {
			@Override
			protected void execute(ActionEvent e) {
				// The table compares the selected pair byte for byte; updateActionStates enables
				// this only when both sides are files.
				diffTreeTable.binaryCompareSelected();
			}
		};

		diffOptionsAction = new ActionItem2(
				messages.getString("Diff_Options"), 
				Icons.getIcon("/images/DiffOptionsShortcut24.png"), 
				"Diff_Options"
				) {
			@Override
			protected void execute(ActionEvent e) {
				// Opens all four diff option panes, with the directory-comparison pane selected.
				ResourceNavigator.openPanes(
						new String[] { 
								"key.diff.option.pane", 
								"key.diff.colors.option.pane",
								"key.diff.dirs.option.pane",
								"key.diff.dirs.colors.option.pane"
						}, 
						"key.diff.dirs.option.pane");
			}
		};

		TextIconAction showModificationsAction = new TextIconAction(
				messages.getString("Show_modifications"), 
				Icons.getIcon("/images/DiffShowOnlyModifications24.png")
				) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Flips the persisted option first; with an empty table only the option changes,
				// and the next comparison or report load applies it.
				boolean showOnlyUpdates = !Options.getInstance().getBooleanProperty("diff.dirs.show.only.modifications");
				Options.getInstance().setBooleanProperty("diff.dirs.show.only.modifications", showOnlyUpdates);
				TreeTableModel model = diffTreeTable.getTreeTableModel();
				// A filtered model unwraps to its full model, and a full model is wrapped; the
				// tree is not rescanned.
				if (model.getRoot() != null) {
					if (model instanceof ModificationsOnlyTreeModel) {
						// Show all.
						diffTreeTable.setModel(((ModificationsOnlyTreeModel) model).getFullModel());
					} else if (model instanceof DiffTreeModel) {
						// Show modifications only.
						ModificationsOnlyTreeModel onlyModificationsModel = new ModificationsOnlyTreeModel((DiffTreeModel)model, (DiffNode)model.getRoot());
						diffTreeTable.setModel(onlyModificationsModel);
					}
				}
			}
		};

		openSystemAppAction = new ApplicationAction( 
				messages, 
				descriptor.isStandalone() ? "Open" : "Open_in_system_app",
				null, 
				null, 
				"Directories_Diff"
				) {

			@Override
			protected void execute(ActionEvent e) {
				// Uses the file under the last mouse event, so the action acts on the side that
				// was clicked.
				File selectedFile = DiffDirectoriesMainFrame.this.getSelectedFile();
				if (selectedFile != null) {
					URL url = null;
					boolean errorOccurred = false;
					TFile item = new TFile(selectedFile);
					TFile topArchive = item.getTopLevelArchive();
					try {
						if (topArchive != null) {
							// The archive root opens as a normal file URL. A file inside an
							// archive gets an archive URL. A directory inside an archive leaves
							// url null, so nothing opens.
							if (item.equals(topArchive)) {
								// Opened archive
								url = URLUtil.correct(selectedFile);
							} else if (item.isFile()) {
								// Child file into an archive.
								url = ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(item);
							}
						} else {
							// Other file
							url = URLUtil.correct(selectedFile);
							// Outside archives, anything that is not a regular file, such as a
							// directory, goes to the system launcher instead of the document
							// opener.
							errorOccurred = !selectedFile.isFile();
						}

						if (url != null) {
							if (errorOccurred) {
								// Open with system/navigator editor.
								try {
									SystemAppLauncher.openUrl(url, true);
								} catch (MalformedURLException e1) {
									showOpenError(e1);
								}
							} else {
								// Try to open in the editor.
								try {
									// Files open in the document opener; any exception it throws
									// is shown to the user.
									boolean success = DocumentOpener.open(url, true);
									if (logger.isDebugEnabled())
										logger.debug("Succces : " + success);
								} catch (Exception e2) {
									showOpenError(e2);
								}
							}
						}
					} catch (IOException e1) {
						showOpenError(e1);
					}
				}
			}

			/**
			 * Inform the user about th eproblem that cannot open a file.
			 * @param e The thrown exception. 
			 */
			protected void showOpenError(Exception e) {
				// Logs at debug level and shows an error dialog.
				if (logger.isDebugEnabled()) {
					logger.debug(e.getMessage());
				}
				MessageOptionPane.showSimpleMessage(resources 
						.getString("Cant_open_the_specified_file") + " : " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
			}
		};

		// The label uses Finder wording on macOS and Explorer wording elsewhere.
		showInExplorerAction = new ApplicationAction( 
				messages, 
				PlatformDetector.isMacOS() ? "Show_in_finder" : "Show_in_explorer",
				null, 
				null, 
				"Directories_Diff"
				) {

			@Override
			protected void execute(ActionEvent e) {
				File selectedFile = DiffDirectoriesMainFrame.this.getSelectedFile();
				if (selectedFile != null) {
					try {
						// A URL that cannot be built is only logged; no dialog appears.
						SystemAppLauncher.showInFileManager(URLUtil.correct(selectedFile));
					} catch (MalformedURLException exc) {
						if (logger.isDebugEnabled()) logger.debug("Unable to show file/directory in Explorer: " + exc, exc);
					}
				}
			}
		};

		// Same URL resolution as the system-app action, but regular files go to editorOpener.
		openAction = new ApplicationAction(
				messages, 
				"Open", 
				null, 
				null, 
				"Directories_Diff"
				) {

			@Override
			protected void execute(ActionEvent e) {
				File selectedFile = DiffDirectoriesMainFrame.this.getSelectedFile();
				if (selectedFile != null) {
					URL url = null;
					boolean errorOccurred = false;
					TFile item = new TFile(selectedFile);
					TFile topArchive = item.getTopLevelArchive();
					try {
						if (topArchive != null) {
							if (item.equals(topArchive)) {
								// Opened archive
								url = URLUtil.correct(selectedFile);
							} else if (item.isFile()) {
								// Child file into an archive.
								url = ArchiveUtilHolder.getArchiveUtil().archiveFileToURL(item);
							}
						} else {
							// Other file
							url = URLUtil.correct(selectedFile);
							errorOccurred = !selectedFile.isFile();
						}

						if (url != null) {
							if (errorOccurred) {
								// Open with system/navigator editor.
								try {
									SystemAppLauncher.openUrl(url, true);
								} catch (MalformedURLException e1) {
									showOpenError(e1);
								}
							} else {
								// Try to open in the editor.
								editorOpener.open(url);
							}
						}
					} catch (IOException e1) {
						showOpenError(e1);
					}
				}
			}

			/**
			 * Log the problem.
			 * @param e The thrown exception. 
			 */
			protected void showOpenError(Exception e) {
				// Unlike the system-app variant, this only logs and shows no dialog.
				if (logger.isDebugEnabled()) {
					logger.debug("Unable to open file/directory: " + e, e);
				}
			}
		};

		// Create the toggle action button.
		showModificationsButton = new ToggleActionButton(showModificationsAction);
		// The toggle shows only its icon; the text lives in the tooltip.
		showModificationsButton.setToolTipText(messages.getString("Show_only_modifications"));
		showModificationsButton.setText("");
		// Set default property value.
		showModificationsButton.setSelected(Options.getInstance().getBooleanProperty("diff.dirs.show.only.modifications"));

		// Update actions.
		updateActionStates();
	}

	/**
	 * Update actions states.
	 */
	private void updateActionStates() {
		// Update the state of the copy actions.
		copyLeftToRightAction.setEnabled(false);
		// Every selection-dependent action starts disabled and is re-enabled below only when the
		// current selection supports it.
		copyRightToLeftAction.setEnabled(false);
		performFilesAction.setEnabled(false);
		binaryCompareAction.setEnabled(false);
		openSystemAppAction.setEnabled(false);
		showInExplorerAction.setEnabled(false);
		if (!descriptor.isStandalone()) {
			openAction.setEnabled(false);
		}

		int[] selectedRows = diffTreeTable.getSelectedRows();
		if (selectedRows != null && selectedRows.length > 0) {
			// Compare, binary compare and the open actions need exactly one row; copying works for
			// any non-empty selection.
			if (selectedRows.length == 1) {
				// Some actions can only be applied to a single selected row.
				// Get the diff node.
				DiffNode node = getNodeAtRow(selectedRows[0]);
				if (node != null) {
					// If compare files action is enabled.
					File left = node.getFile(true);
					File right = node.getFile(false);
					// File comparison needs a regular file on at least one side; binary comparison
					// needs regular files on both sides.
					boolean isFile = (left != null && left.isFile()) || (right != null && right.isFile());
					performFilesAction.setEnabled(isFile);
					// Binary compare action.
					isFile = left != null && right != null && left.isFile() && right.isFile();
					binaryCompareAction.setEnabled(isFile);
				}

				// Depends on the row and column recorded by the mouse listener; after
				// keyboard-only navigation these may be -1, which yields null and disables the
				// open actions.
				final File selectedFile = getSelectedFile();

				if (!descriptor.isStandalone()) {
					openAction.setEnabled(canOpenInEditor(selectedFile));
				}
				openSystemAppAction.setEnabled(canOpenInSystemApp(selectedFile));
				showInExplorerAction.setEnabled(canShowInExplorer(selectedFile));
			}
			// Both copy directions are enabled for any selection; DiffCopier decides what each
			// node needs.
			copyLeftToRightAction.setEnabled(true);
			copyRightToLeftAction.setEnabled(true);
		}
	}

	/**
	 * @param selectedFile The selecetd file
	 * @return <code>true</code> if the Open in editor can be enabled.
	 */
	private boolean canOpenInEditor(final File selectedFile) {
		boolean enabled = false;
		if (selectedFile != null) {
			TFile item = new TFile(selectedFile);
			TFile topArchive = item.getTopLevelArchive();
			// True for any regular file, for an archive root, and outside archives for a
			// directory, or for anything when not standalone. A directory inside an archive gives
			// false.
			enabled = (topArchive == null && 
					(!descriptor.isStandalone() || !selectedFile.isFile()) 
					||
					item.equals(topArchive) || item.isFile());
		}
		return enabled;
	}

	/**
	 * 
	 * @param selectedFile The selected file.
	 * @return <code>true</code> if the Open option can be enabled.
	 */
	private boolean canOpenInSystemApp(final File selectedFile) {
		boolean enabled = false;
		final File sel = getSelectedFile();
		if (sel != null) {
			TFile item = new TFile(sel);
			TFile topArchive = item.getTopLevelArchive();
			// Outside archives: always true in standalone mode, otherwise true unless the file is
			// a directory. Inside archives: true for the archive root or a file. It reads the
			// current selection through getSelectedFile.
			enabled = (topArchive == null && 
					(descriptor.isStandalone() || !selectedFile.isDirectory())) 
					||
					(topArchive != null) && 
					(item.equals(topArchive) || item.isFile());
		}
		return enabled;
	}

	/**
	 * Checks whether the file is outside an archive, is the top level archive, or lies directly inside it.
	 * @param selectedFile The selected file.
	 * @return <code>true</code> if the file can be shon in explorer directly from file system.
	 */
	private boolean canShowInExplorer(final File selectedFile) {
		boolean enabled = false;
		if (selectedFile != null) {
			TFile item = new TFile(selectedFile);
			TFile topArchive = item.getTopLevelArchive();
			TFile enclArchive = item.getEnclArchive();
			// True outside archives, for the top-level archive itself, or when the enclosing
			// archive is the top-level one, that is, a direct member of an outermost archive.
			enabled = (topArchive == null) || 
					item.equals(topArchive) || 
					topArchive.equals(enclArchive);
		}
		return enabled;
	}

	/**
	 * Get the file indicated by the last mouse event in the table.
	 * @return The indicated file. Can return <code>null</code>.
	 */
	private File getSelectedFile() {
		File file = null;
		// Needs exactly one selected row and a recorded mouse cell; the node comes from the mouse
		// row, not from the table's selection.
		if (diffTreeTable.getSelectedRows().length == 1 && selectedRow != -1 && selectedColumn != -1) {
			// Get the diff node for the selected row.
			DiffNode node = getNodeAtRow(selectedRow);
			if (node != null) {
				int nrColumns = diffTreeTable.getColumnCount();
				// Splits columns into halves. With 6 columns, columns 0 to 3 prefer the left file
				// and 4 to 5 the right. Each side falls back to the other when its file is
				// missing.
				if (selectedColumn <= nrColumns / 2) {
					file = node.getFile(true);
					if (file == null) {
						file = node.getFile(false);
					}
				} else if (selectedColumn > nrColumns / 2 && selectedColumn < nrColumns) {
					file = node.getFile(false);
					if (file == null) {
						file = node.getFile(true);
					}
				}
			}
		}
		return file;
	}

	/**
	 * Set left and right files/directories to diff.
	 * 
	 * @param left Left file or directory.
	 * @param right Right file or directory.
	 */
	public void setDirectories(File left, File right) {
		// Clears both fields, so the chooser callbacks see only the new values.
		leftDir = null;
		rightDir = null;
		// Calls the superclass directly to bypass this class's setVisible, which would call
		// setDirectories again.
		super.setVisible(true);

		File dir = leftChooser.getDirectory();
		// When the chooser already holds the same directory, it is cleared first, so the callback
		// runs again and recompares.
		if (left != null && dir != null && left.equals(dir)) {
			leftChooser.setDirectory(null);
		}
		leftChooser.setDirectory(left);

		dir = rightChooser.getDirectory();
		if (right != null && dir != null && right.equals(dir)) {
			rightChooser.setDirectory(null);
		}
		rightChooser.setDirectory(right);

		// With nothing to compare, focus goes to the left chooser's input so the user can type a
		// path.
		if (left == null && right == null) {
			leftChooser.getInputComponent().requestFocus();
		}

	}

	/**
	 * Get notified that the main frame becomes visible/invisible.
	 * @param visible <code>true</code> to make it visible.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Showing consumes up to two URLs queued by open; any other case shows the frame with
		// empty choosers.
		if(visible) {
			int nrUrls = pendingUrls.size();
			if (!pendingUrls.isEmpty()&& nrUrls <= 2 && nrUrls >= 0) {
					File left = null, right = null;
					try {
						// Each URL must name an existing directory or an archive-named file;
						// otherwise that side stays null and a warning is logged.
						left = URLUtil.getCanonicalFileFromFileUrl((URL) pendingUrls.get(0));
						if (!left.exists() || (!left.isDirectory() && !ArchiveUtilHolder.getArchiveUtil().hasArchiveExtension(left))) {
							logger.warn("'" + left.toString() + "' does not exist or is not a directory or an archive");
							left = null;
						}
						if (nrUrls == 2) {
							right = URLUtil.getCanonicalFileFromFileUrl((URL)pendingUrls.get(1));
							if (!right.exists() || 
									(!right.isDirectory() && !ArchiveUtilHolder.getArchiveUtil().hasArchiveExtension(right))) {
								logger.warn("'" + right.toString() + "' does not exist or is not a directory or an archive");
								right = null;
							}
						}
					} catch (Exception e) {
						logger.error(e, e);
					}
					// Applies the sides and clears the queue, so the next showing starts with
					// empty choosers.
					setDirectories(left, right);
					pendingUrls.clear();
			}
			else {
				setDirectories(null, null);
			}
		} else {

			// Restore any transient data (original diff info/options, filters).
			if (fromLoadedReport) {
				diffTreeTable.setDiffInfo(null);
				flushSavedOptions();
				if (filterPanel != null) filterPanel.commitFilters();
				fromLoadedReport = false;
				mappedLeftDir = null;
				mappedRightDir = null;
			}
			// Filters are reset on hide only when embedded; standalone mode resets them in
			// handleQuit.
			if (filterPanel != null && descriptor != null && !descriptor.isStandalone()) filterPanel.resetFilters();

			// Unmount the archives that may have been opened.
			boolean lookInArchives = false;
			// Archives may be mounted when look-in-archives is on or either root is an archive
			// file; only then is everything unmounted.
			if (Options.getInstance().getBooleanProperty("diff.dirs.look.in.archives")) {
				lookInArchives = true;
			} else if (isArchiveFile(leftDir) || isArchiveFile(rightDir)) {
				lookInArchives = true;
			}
			if (lookInArchives) {
				ArchiveFileManager.getInstance().umount(null);
			}

			super.setVisible(visible);
		}
		// Runs on every call and hides the status panel, showing or hiding alike.
		updateStatusPanel(DiffStatistics.EMPTY, false, 2);
	}

	/**
	 * @param leftOrRight The folder to test.
	 * @return <code>true</code> if the folder is an achive.
	 */
	protected boolean isArchiveFile(File leftOrRight) {
		// True only for an existing regular file with an archive extension; null and directories
		// give false.
		return leftOrRight != null && leftOrRight.exists() && leftOrRight.isFile() 
				&& ArchiveUtilHolder.getArchiveUtil().hasArchiveExtension(leftOrRight);
	}

	/**
	 * Queues a URL to be compared when the frame becomes visible.
	 */
	@Override
	public Object open(URL url) throws IOException {
		// Only queues the URL and returns null; setVisible(true) turns the first one or two queued
		// URLs into the left and right sides.
		pendingUrls.add(url);
		return null;
	}

	/**
	 * Return the help page ID.
	 */
	@Override
	public String getHelpPageID() {
		String helpID = super.getHelpPageID();
		// Falls back to a fixed page ID when the superclass provides none.
		return helpID != null ? helpID : "comparing-and-merging-documents";
	}

	/**
	 * @see ro.dalvetec.exml.ContextMenuProvider#showContextMenu()
	 */
	@Override
	public void showContextMenu() {
		// Keyboard path for the context menu: it uses the table's selected cell instead of a mouse
		// point, and does nothing unless the table has focus.
		if (diffTreeTable.hasFocus()) {
			int selectedRow = diffTreeTable.getSelectedRow();
			int selectedColumn = diffTreeTable.getSelectedColumn();
			if (selectedRow != -1 && selectedColumn != -1) {
				Rectangle cellRect = diffTreeTable.getCellRect(selectedRow, selectedColumn, false);
				// Opens 5 pixels in from the cell's left edge, just below the cell.
				popupMenu.show(diffTreeTable, cellRect.x + 5, cellRect.y + cellRect.height);
			}
		}
	}

	/**
	 * @see ro.dalvetec.ui.application.ApplicationMainFrame#applyFont(java.awt.Font)
	 */
	@Override
	protected void applyFont(Font newFont) {
		/*
		 * Nothing.
		 */
	}

	/**
	 * Set progress listener.
	 * @param listener progress listener for reporting, displaying and tracking progress.
	 */
	public void setProgressListener(ProgressListener listener) {
		// The listener is used by copySelectedNodes and reset before each copy.
		progressListener = listener;
	}

	@Override
	public void handleCloseAllAndHide() {
		super.handleCloseAllAndHide();
	}

	/**
	 * @see ro.dalvetec.diff.ui.DiffStateListener#refreshIncludeFilesHistory()
	 */
	@Override
	public void refreshIncludeFilesHistory() {
		// Each refresh method re-reads the history of the matching filter field.
		filterPanel.getIncludeFilesField().refreshState();
	}

	/**
	 * @see ro.dalvetec.diff.ui.DiffStateListener#refreshIncludeFoldersHistory()
	 */
	@Override
	public void refreshIncludeFoldersHistory() {
		filterPanel.getIncludeFoldersField().refreshState();
	}

	/**
	 * @see ro.dalvetec.diff.ui.DiffStateListener#refreshExcludeFilesHistory()
	 */
	@Override
	public void refreshExcludeFilesHistory() {
		filterPanel.getExcludeFilesField().refreshState();
	}

	/**
	 * @see ro.dalvetec.diff.ui.DiffStateListener#refreshExcludeFoldersHistory()
	 */
	@Override
	public void refreshExcludeFoldersHistory() {
		filterPanel.getExcludeFoldersField().refreshState();
	}

	/**
	 * @see ro.dalvetec.diff.ui.DiffFrameHost#getLeftChooser()
	 */
	@Override
	public DirectoryFileChooser getLeftChooser() {
		return leftChooser;
	}

	/**
	 * @see ro.dalvetec.diff.ui.DiffFrameHost#getRightChooser()
	 */
	@Override
	public DirectoryFileChooser getRightChooser() {
		return rightChooser;
	}

	/**
	 * @see ro.dalvetec.diff.ui.DiffFrameHost#getTreeTable()
	 */
	@Override
	public DiffTreeTable getTreeTable() {
		return diffTreeTable;
	}

	/**
	 * Adds the drop target to the scroll panel.
	 * @param scrollPane The scroll panel.
	 */
	public void setupDropTarget(ScrollPanel scrollPane) {
		// Installs the transfer handler and a drop target accepting move, copy and link drops;
		// DiffFileDropListener handles dropped files.
		scrollPane.setTransferHandler(new TreeTableTransferHandler());
		scrollPane.setDropTarget(
				new DropTarget(this, 
						DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK, 
						new DiffFileDropListener(this), 
						true
						, null)
				);

		// Sets the table's resize mode and makes drops insert rows rather than replace cells.
		diffTreeTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		diffTreeTable.setDropMode(DropMode.INSERT_ROWS);
	}

	/**
	 * @return the scroll panel in diff frame.
	 */
	public ScrollPanel getScrollPane() {
		return scrollPane;
	}

	/**
	 * 
	 * <p>
	 * Tracks frame statistics for ongoing diff.
	 * </p>
	 *      
	 */
	public class StatisticsTracker implements DiffCountsListener {
		/**
		 * Number of files/dirs with differences.
		 */
		private int modifiedCount;
		/**
		 * Number of files/dirs on left only.
		 */
		private int leftOnlyCount;
		/**
		 * Number of files/dirs on right only.
		 */
		private int rightOnlyCount;

		/**
		 * Construct a StatisticsTracker.
		 * 
		 * @param first Number of diff files/dirs.
		 * @param second Number of files/folders on left side.
		 * @param third Number of files/dirs on right side.
		 */
		public StatisticsTracker(final int first, final int second, final int third) {
			// Parameters map in order to modified, left-only and right-only counts.
			this.modifiedCount = first;
			this.leftOnlyCount = second;
			this.rightOnlyCount = third;
		}

		/**
		 * Decrements the number of modified entries.
		 */
		@Override
		public void removeFirst() {
			// One modified entry fewer; the status panel is refreshed with the summary state. For
			// example, 5/2/1 becomes 4/2/1.
			modifiedCount--;
			statusPanel = updateStatusPanel(
					new DiffStatistics(modifiedCount, leftOnlyCount, rightOnlyCount), 
					true, 
					3
					);
		}

		/**
		 * Increments or decrements the number of left only entries.
		 * @param increment <code>true</code> to increment.
		 */
		@Override
		public void updateSecond(final boolean increment) {
			// Left-only entries can rise or fall; the direction comes from the caller.
			if (increment) {
				leftOnlyCount++;
			} else {
				leftOnlyCount--;
			}
			// Every count change refreshes the summary, so the status line follows copy
			// operations.
			statusPanel = updateStatusPanel(
					new DiffStatistics(modifiedCount, leftOnlyCount, rightOnlyCount), 
					true, 
					3
					);
		}

		/**
		 * Increments or decrements the number of right only entries.
		 * @param increment <code>true</code> to increment.
		 */
		@Override
		public void updateThird(final boolean increment) {
			// Same as updateSecond, for the right-only count.
			if (increment) {
				rightOnlyCount++;
			} else {
				rightOnlyCount--;
			}
			statusPanel = updateStatusPanel(
					new DiffStatistics(modifiedCount, leftOnlyCount, rightOnlyCount), 
					true, 
					3
					);
		}

		/**
		 * Reinitialize first, second and third.
		 * @param first New number of modified files/folders.
		 * @param second New number of files/folders on left side.
		 * @param third New number of files/folders on right side.
		 */
		@Override
		public void reset(final int first, final int second, final int third) {
			// Replaces all three counts without refreshing the panel; performComparison calls this
			// before publishing its own summary.
			this.modifiedCount = first;
			this.leftOnlyCount = second;
			this.rightOnlyCount = third;
		}
	}
}
