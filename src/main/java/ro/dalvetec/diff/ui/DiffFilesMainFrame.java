package ro.dalvetec.diff.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.diff.DiffType;
import ro.dalvetec.diff.cmdline.CommandLineParser;
import ro.dalvetec.diff.cmdline.DiffOption;
import ro.dalvetec.diff.cmdline.ParsedOption;
import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.diff.ui.files.ComparisonFilesView;
import ro.dalvetec.diff.ui.files.ComparisonPanel;
import ro.dalvetec.exml.ExitHandler;
import ro.dalvetec.exml.InstanceDescriptor;
import ro.dalvetec.exml.controllers.FindController;
import ro.dalvetec.exml.controllers.HelpController;
import ro.dalvetec.exml.controllers.OptionsController;
import ro.dalvetec.exml.editor.EditorSaveListener;
import ro.dalvetec.exml.editor.state.EditorStateManager;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.PreferencesStore;
import ro.dalvetec.options.OptionFontLoader;
import ro.dalvetec.options.ResourceNavigator;
import ro.dalvetec.ui.FileChooserSingleton;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.ApplicationMainFrameDescriptor;
import ro.dalvetec.ui.application.FrameDescriptorHolder;
import ro.dalvetec.ui.application.MainWindow;
import ro.dalvetec.ui.application.StatusListener;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.application.menu.SortMenu;

/**
 * Main frame of the file comparison application.
 */
@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.NOT_SPECIFIED)
public class DiffFilesMainFrame extends MainWindow implements DiffFilePresenter, FocusableView {

	private static final Logger logger = LoggerFactory.getLogger(DiffFilesMainFrame.class.getName());
	/**
	 * The Singleton instance.
	 */
	private static DiffFilesMainFrame instance = null;
	
	/**
	 * The first call builds a frame with a no-op exit handler and no arguments. Frames built with
	 * the public constructor are never stored here.
	 */
	public static DiffFilesMainFrame getInstance() {
		if (instance == null) {
			instance = new DiffFilesMainFrame();
		}
		return instance;
	}
	/**
	 * The comparison panel.
	 */
	private final ComparisonPanel comparePanel;
	/**
	 * List of URLs from the command line.
	 */
	private final List<URL> pendingUrls = new ArrayList<>(4);
	/**
	 * The temporary editor options created from the command line.
	 */
	private HashMap<DiffOption, Object> editorOptions;
	/**
	 * The information about the compared and merged files used to initialize
	 * the left, right and result panels. 
	 */
	private DiffInfo diffInfo = null;
	/**
	 * Keeps the saved DiffInfo.
	 */
	private DiffInfo savedDiffInfo = null;
	/**
	 * The controller used to manage help actions.
	 */
	private final HelpController helpController;
	/**
	 * The controller used to manage find actions.
	 */
	private final FindController findController;
	/**
	 * The controller used to manage options actions.
	 */
	private final OptionsController optionsController;
	/**
	 * A list of pending <code>EditorSaveListener</code>s.
	 * If a listener is registered before the main frame is built then it will be registered later to the one.
	 */
	private static List<EditorSaveListener> pendingListeners = new ArrayList<EditorSaveListener>();

	private DiffFilesMainFrame() {
		this(
				new DiffFilesFrameDescriptor(),
				new ExitHandler() {
					/**
					 * @see
					 * ro.dalvetec.exml.ExitHandler#handleExit()
					 */
					@Override
					public void handleExit() {
					}
				},
				null,
				null,
				false,
				false,
				null);
	}
	
	/**
	 * Creates the frame.
	 *
	 * @param args the command line arguments
	 */
	public DiffFilesMainFrame(final ApplicationMainFrameDescriptor fd,
			final ExitHandler xh,
			final InstanceDescriptor isd,
			final StatusListener status,
			final boolean closeAllOnStartup,
			final boolean invisible,
			final String[] args ) {
		super(fd, xh, isd, status, closeAllOnStartup, invisible, args);
		
		// The global descriptor is replaced only by a standalone descriptor that differs from the
		// current one.
		if(FrameDescriptorHolder.getDescriptor() != fd 
				&& fd.isStandalone()) {
			// Set the global frame descriptor for static access.
			FrameDescriptorHolder.setDescriptor(fd);
		}

        if (status != null) {
            status.reportStatus(messages.getString("Creating_layout"), 20);
        }
		  
        if (status != null) {
            status.reportStatus(messages.getString("Creating_layout"), 45);
        }

        setTitle(fd.getApplicationName());
        
        CommandLineParser cliP = new CommandLineParser();
        cliP.parse(args);
        // Only an explicit Boolean true selects COMPARE_EXTERNAL. An absent or non-Boolean value
        // means false.
        ParsedOption isForAnnotation = cliP.getOption(DiffOption.EXTERNAL_APP);
        // Check if the frame is opened by an external application
        boolean isForAnnotationDiff = isForAnnotation != null && isForAnnotation.getValue() instanceof Boolean ?
        		((Boolean) isForAnnotation.getValue()).booleanValue() :
        		false;
        // In this mode the panel is built with its last flag false.
        boolean isZipDiff = DiffOptionsApplier.isFileComparisonInAuthorMode();
        comparePanel = new ComparisonFilesView(
        		this,
        		isForAnnotationDiff? 
                        DiffType.COMPARE_EXTERNAL:
                            DiffType.COMPARE,
        		!isZipDiff);
        
        comparePanel.setPreferredSize(new Dimension(800, 500));
        //Load the default editor font
        Options options = Options.getInstance();
        OptionFontLoader fontLoader = new OptionFontLoader(options);
        Font font = fontLoader.getFont("editor.font");
        // Needs comparePanel, because setEditorFont forwards to it.
        setEditorFont(font);
        
        // Must run before createOptionsMenu, which reads optionsController.
        optionsController = new OptionsController(new DiffFileForwarder(comparePanel), fd);
		
        if (status != null) {
            status.reportStatus(messages.getString("Creating_layout"), 60);
        }

        // Add the editor components
        getContentPane().add(comparePanel, BorderLayout.CENTER);
        
        if (status != null) {
            status.reportStatus(messages.getString("Creating_menu_actions"), 70);
        }
        
        // Final menu order: createEditMenu gives Edit(0), Compare(1). File inserted at 0 gives
        // File, Edit, Compare. Find at 2 gives File, Edit, Find, Compare. Options and Help are
        // then appended.
        JMenuBar jmb = createEditMenu();
        
        SortMenu fileMenu = new SortMenu(messages.getString("File"), null);
        final int fileMenuPos = 0;
        UiUtil.setMnemonic(fileMenu, KeyEvent.VK_F);
        jmb.add(fileMenu, fileMenuPos);
        comparePanel.populateFileMenu(fileMenu);
        
		final boolean isStandalone = fd.isStandalone();
		// The Exit/Close item is skipped only for a standalone frame on macOS.
		if (!isStandalone || ! PlatformDetector.isMacOS()) {
			fileMenu.addSeparator();

			// Add the Exit/Quit action
			new ApplicationAction(messages, isStandalone? "File_Exit" : "File_Close", null, null, "File") {
				@Override
				protected void exe(ActionEvent e) {
					handleQuit();
				}
			}.addToMenu(fileMenu, isStandalone? KeyEvent.VK_X:KeyEvent.VK_C);
		}
		 
        if (status != null) {
        	status.reportStatus(messages.getString("Creating_menu_actions"), 80);
        }
       
		findController = new FindController(null);
		SortMenu findMenu = new SortMenu(
				messages.getString("Find"), null);

		UiUtil.setMnemonic(findMenu, KeyEvent.VK_N);
		findController.getFindReplaceAction().addToMenu(findMenu, KeyEvent.VK_F);
		findMenu.addSeparator();
		findController.getFindNextAction().addToMenu(findMenu, KeyEvent.VK_N);
		findController.getFindPreviousAction().addToMenu(findMenu, KeyEvent.VK_P);
		jmb.add(findMenu, 2);
		
        createOptionsMenu(jmb);
        
       
        helpController = new HelpController(this, null, fd);
        SortMenu helpMenu = new SortMenu(messages.getString("Help"), null);
		populateHelpMenu(helpController, helpMenu);
        jmb.add(helpMenu);
        
        if (status != null) {
            status.reportStatus(messages.getString("Creating_menu_actions"), 95);
        }
        
        setJMenuBar(jmb);
        // Initialize the options page manager
        optionsController.getOptionsPageManager().initialize();
        
        //Register the Options helper
        if (fd.isStandalone()) {
        	ResourceNavigator.register();
        }
      refreshComparePanel();
      
      // Register the pending save listeners.
      for (Iterator<EditorSaveListener> it = pendingListeners.iterator(); it.hasNext();) {
    	  EditorSaveListener l = it.next();
    	  setResultListener(l);
      }
      setPreferredSize(new Dimension(1000, 700));
      pack();
      setLocationRelativeTo(null);
	}

	/**
	 * Constructs the menubar with the "Edit" and "Compare" menus.
	 * @return the menubar just created
	 */
	private JMenuBar createEditMenu() {

		JMenuBar jmb = new JMenuBar();

		SortMenu editMenu = new SortMenu(
				messages.getString("Edit"), null);
		UiUtil.setMnemonic(editMenu, KeyEvent.VK_E);
		comparePanel.populateEditMenu(editMenu);
		
		
        SortMenu compareMenu = new SortMenu(
                messages.getString("Compare"), null);
        UiUtil.setMnemonic(compareMenu, KeyEvent.VK_C);
        comparePanel.populateCompareMenu(compareMenu, false);

		jmb.add(editMenu);
        jmb.add(compareMenu);
		return jmb;
	}
	
		

	/**
	 * Overridden to use own close
	 *
	 * @see
	 * ro.dalvetec.ui.application.MainWindow#handleQuit()
	 */
	@Override
	public boolean handleQuit() {
		// The superclass quit runs first, whatever the outcome. The result is true only if closing
		// was confirmed and the exit handler ran.
		super.handleQuit();
                
		boolean wasHandled = false;
		if (confirmClose()) {
			exitHandler.handleExit();
			wasHandled = true;
		}
		return wasHandled;
	}

     boolean confirmClose() {
		boolean doClose = false;
		// Close only if the comparison panel allows it
            if (comparePanel == null || comparePanel.canClose()){
                // An exception in any save step skips the remaining steps and is only logged. The
                // window is still hidden and the close reported.
                try {
                	// Save the last selected directory
                	Options.getInstance().setFileProperty(
                			"last.directory",
                			FileChooserSingleton.getFileChooserInstance().getCurrentDirectory());
                	// Save the editor state
                	EditorStateManager.getInstance().save();
                	
                	// Preferences and options are saved only for a standalone frame.
                	if(frameDescriptor.isStandalone()) {
                		// Save the preferences
                		PreferencesStore.getInstance().save();
                		// Save the options
                		Options.getInstance().dumpConfigurationNow();
                	}
                } catch (Exception e) {
                	logger.error(String.valueOf(e), e);
                }
                // Goes through the override, which clears all four panels before hiding.
                setVisible(false);
                doClose = true;
            }

            
		return doClose;
	}

    /*
     * Overridden to use own about dialog
     */
	/* 
	 * @see ro.dalvetec.ui.application.MainWindow#handleAbout()
	 */
	@Override
    public void handleAbout() {
        helpController.getAboutAction().actionPerformed(null);
    }
            
	/**
	 * Does nothing.
	 *
	 * @see
	 * ro.dalvetec.ui.application.MainWindow#handleOpen(java.net.URL)
	 */
	@Override
	public void handleOpen(URL url) {
		// Do nothing here

	}

	@Override
    public void handleCloseAllAndHide() {
    	// confirmClose has already hidden the window when this proceeds.
    	if (confirmClose()) {
    		super.handleCloseAllAndHide();
    	}
    }

	/**
	 * Invokes the options action of the comparison panel.
	 *
	 * @see
	 * ro.dalvetec.ui.application.MainWindow#handlePrefs()
	 */
	@Override
	public void handlePrefs() {
		comparePanel.getOptionsAction().actionPerformed(null);
	}

	/**
	 * Opens the pending URLs
	 *
	 * @see java.awt.Component#setVisible(boolean)
	 */
	@Override
	@Deprecated
	public void setVisible(boolean visible) {
		// Pending URLs are read by position: 0 left, 1 right, 2 ancestor, 3 result. For example,
		// two entries open left and right with no ancestor or result. The list is cleared
		// afterwards, so a later show starts empty.
		if(visible) {
			URL ancestorUrl = null;
			URL resultUrl = null;
			URL leftUrl = null;
			URL rightUrl = null;
			int size = pendingUrls.size();
			if(size > 0) {
				leftUrl = pendingUrls.get(0);
				if(size > 1) {
					rightUrl = pendingUrls.get(1);
				}
				if(size > 2) {
					ancestorUrl = pendingUrls.get(2);
				}
				if(size > 3) {
					resultUrl = pendingUrls.get(3);
				}

				openFourFiles(leftUrl, rightUrl, ancestorUrl, resultUrl);
				pendingUrls.clear();
			} else {
				openTwoFiles(null, null);
			}
		} else {
			// Hiding empties all four panels first.
			comparePanel.openURLs(null, null, null, null);
			super.setVisible(false);
		}
	}

	/**
	 * Opens two URLs in the two panels.
	 *
	 * @param left left URL
	 * @param right right URL
	 *
	 * @return This window
	 */
	public DiffFilesMainFrame openTwoFiles(final URL left, final URL right) {
		return openThreeFiles(left, right, null);
	}

	/**
	 * Open two editors with specific titles
	 * @param leftTitle - the title of left panel
	 * @param left - the URL of left panel
	 * @param rightTitle - the title of right panel
	 * @param right - the URL of right panel
	 * @return This window
	 */
	public DiffFilesMainFrame openWithTitles(final String leftTitle, final URL left, final String rightTitle, final URL right) {
		return openDiffFiles(leftTitle, left, rightTitle, right, null, null, true);
	}
	
	/**
	 * Opens three URLs in the two panels.
	 *
	 * @param left left URL
	 * @param right right URL
	 * @param ancestor ancestor URL
	 *
	 * @return This window
	 */
	public DiffFilesMainFrame openThreeFiles(final URL left, final URL right, URL ancestor) {
		return openFourFiles(left, right, ancestor, null);
	}

	/**
	 * Opens four URLs in the two panels
	 *
	 * @param left left URL
	 * @param right right URL
	 * @param ancest ancestor URL
	 * @param result result URL
	 *
	 * @return This window
	 */
	public DiffFilesMainFrame openFourFiles(final URL left, final URL right, URL ancest, URL result) {
		return openDiffFiles(null, left, null, right, ancest, result, true);
	}

	/**
	 * Opens three URLs with specific titles in the two panels
	 * @param leftTitle - the title of left panel
	 * @param left - the URL of left panel
	 * @param rightTitle - the title of right panel
	 * @param right - the URL of right panel
	 * @param ancestor - the URL of ancestor panel
	 * @return This window
	 */
	public DiffFilesMainFrame openWithTitlesThree(final String leftTitle, final URL left, final String rightTitle, final URL right, URL ancestor) {
		return openDiffFiles(leftTitle, left, rightTitle, right, ancestor, null, true);
	}
	
	/**
	 * Opens three URLs with specific titles in the two panels and sets if the left panel is editable
	 * @param leftTitle - the title of left panel
	 * @param left - the URL of left panel
	 * @param rightTitle - the title of right panel
	 * @param right - the URL of right panel
	 * @param isLeftEditable - true if the left panel is editable false otherwise
	 * @return This window
	 */
	public DiffFilesMainFrame openWithTitlesFlag(final String leftTitle, final URL left, final String rightTitle, final URL right, URL ancestor, boolean isLeftEditable) {
		return openDiffFiles(leftTitle, left, rightTitle, right, ancestor, null, isLeftEditable);
	}
	
	/**
	 * Opens four URLs in the two panels
	 * @param leftTitle - the title of left panel
	 * @param left - the URL of left panel
	 * @param rightTitle - the title of right panel
	 * @param right - the URL of right panel
	 * @param ancestor - the URL of ancestor panel
	 * @param result - the URL of result panel
	 * @param isLeftEditable - true if the left panel is editable false otherwise
	 *
	 * @return This window
	 */
	public DiffFilesMainFrame openDiffFiles(
			final String leftTitle, 
			final URL left, 
			final String rightTitle, 
			final URL right, 
			URL ancestor, 
			URL result, boolean isLeftEditable) {
		// When the panel refuses to close, nothing changes and the frame is not shown. This window
		// is returned either way.
		if(comparePanel.canClose()) {
			comparePanel.setTitles(leftTitle, rightTitle);
			comparePanel.initLeftEditable(isLeftEditable);
			
			super.setVisible(true);
			// Rewrites the diffInfo kept by setDiffInfo into the options before the panel is
			// cleared and the diff options are reapplied.
			if(diffInfo != null) {
				Options.getInstance().setObjectProperty(
						comparePanel.getDiffInfoOptionKey(),
						diffInfo);
				
			}
			
			comparePanel.openURLs(null, null, null, null);
			refreshComparePanel();
			
			// Load the files and apply the read-only options later.
	  		UiUtil.invokeLater(new Runnable() {
	  			@Override
	  			public void run() {
	  				comparePanel.openURLs(left, right, ancestor, result);
	  				if(editorOptions != null) {
		  				// The nested invokeLater makes the editable flags apply only after the
		  				// task that loads the files has finished. The flags are read from
		  				// editorOptions when this task runs, not when it is queued.
		  				UiUtil.invokeLater(new Runnable() {
		  	  	  			@Override
		  	  	  			public void run() {
		  	  	  				if (editorOptions.get(DiffOption.LEFT_EDITOR_READ_ONLY) instanceof Boolean) {
		  	  	  					// A stored true means read-only, so it is negated to get the
		  	  	  					// editable state.
		  	  	  					comparePanel.setLeftEditorEditable(!((Boolean)editorOptions.get(DiffOption.LEFT_EDITOR_READ_ONLY)).booleanValue());
		  	  	  				}
		  	  	  				if (editorOptions.get(DiffOption.RIGHT_EDITOR_READ_ONLY) instanceof Boolean) {
		  	  	  					comparePanel.setRightEditorEditable(!((Boolean)editorOptions.get(DiffOption.RIGHT_EDITOR_READ_ONLY)).booleanValue());
		  	  	  				}
		  	  	  			}
		  				});
	  				}
	  			}
	  		});
		}
        
		return this;
	}

    private void refreshComparePanel() {
        DiffOptionsApplier.applyDiffOptions(comparePanel);
    }

	/**
	 * @see
	 * ro.dalvetec.diff.ui.FocusableView#focusFrame()
	 */
	@Override
	public void focusFrame() {
		this.requestFocus();
	}

	/**
	 * The first non-null call remembers the value already in the options. Later non-null calls
	 * keep that first saved value. Passing null restores it, if any, and forgets both values.
	 */
	public void setDiffInfo(final DiffInfo diffInfo) {
		if(diffInfo != null) {
			// override options
			if(savedDiffInfo == null) {
				savedDiffInfo = (DiffInfo)Options.getInstance().getObjectProperty(comparePanel.getDiffInfoOptionKey());
			}
			Options.getInstance().setObjectProperty(
					comparePanel.getDiffInfoOptionKey(),
					diffInfo);
			// Save diff info here
			this.diffInfo = diffInfo;
		} else {
			if(savedDiffInfo != null) {
				Options.getInstance().setObjectProperty(
						comparePanel.getDiffInfoOptionKey(),
						savedDiffInfo);
			}
			this.diffInfo = null;
			// Reset the saved info
			this.savedDiffInfo = null;
		}
	}

	
	/**
	 * Adds the URL to the pending URLs.
	 */
	@Override
	public Object open(URL url) throws IOException {
		// Only queues the URL. It is opened when the frame is next made visible, and null is
		// always returned.
		pendingUrls.add(url);
		return null;
	}



	/**
	 * Creates the options menu and adds it to the given menubar.
	 */
	private void createOptionsMenu(JMenuBar menuBar) {
		SortMenu optionsMenu = new SortMenu(
				messages.getString("Options"), null);
		UiUtil.setMnemonic(optionsMenu, KeyEvent.VK_O);


		optionsController.getPreferencesAction().addToMenu(optionsMenu, KeyEvent.VK_P);
		
		optionsController.getSaveOptionsAction().addToMenu(optionsMenu, KeyEvent.VK_S);
		
		optionsMenu.addSeparator();

		// Only available in the standalone application
		if(frameDescriptor.isStandalone()) {
			optionsController.getResetOptionsAction().addToMenu(optionsMenu, KeyEvent.VK_R);
		}
		
		optionsController.getMenuShortcutsAction().addToMenu(optionsMenu, KeyEvent.VK_M);
		
		optionsController.getExportOptionsAction().addToMenu(optionsMenu, KeyEvent.VK_X);
		
		menuBar.add(optionsMenu);
	}

    /* (non-Javadoc)
     * @see ro.dalvetec.ui.application.MainWindow#getHelpPageID()
     */
	@Override
	public String getHelpPageID() {
		// The superclass page id wins, and the fixed id is only a fallback.
		String id = super.getHelpPageID();
		if (id != null) {
			return id;
		}

		return "file-comparison";
	}

	/**
	 * @see
	 * ro.dalvetec.ui.application.MainWindow#setEditorFont(java.awt.Font)
	 */
	@Override
	protected void setEditorFont(Font font) {
		comparePanel.setTextFont(font);
	}


	/**
	 * Gets diff frame wrapped component.
	 * 
	 * @return the comparison panel
	 */
    public ComparisonPanel getComparePanel() {
    	return comparePanel;
    }



	@Override
	protected boolean acceptsArguments(String[] args) {
		return true;
	}


	/**
	 * @see ro.dalvetec.ui.application.MainWindow#processArguments(java.lang.String[])
	 */
	@Override
	protected void processArguments(String[] args) {
		URL left = null;
		URL right = null;
		URL ancestor = null;
		URL result = null;
		Boolean leftIsEditable = null;
		// leftIsEditable holds the LEFT_EDITOR_READ_ONLY value. Both variables are read as
		// read-only flags when they are applied.
		Boolean rightIsReadonly = null;

		// Read left/right/ancestor/result from command line if any. Otherwise
		// start with empty diff panels.
		URL url;
                
		CommandLineParser cliP = new CommandLineParser();
		cliP.parse(args);
		url = null;
		ParsedOption opt;
		// left URL
		opt = cliP.getOption(DiffOption.LEFT);
		if(opt != null) {
			url = (URL)opt.getValue();
			left = url;
		}
		// right URL
		opt = cliP.getOption(DiffOption.RIGHT);
		if(opt != null) {
			url = (URL)opt.getValue();
			right = url;
		}
		// ancestor URL
		opt = cliP.getOption(DiffOption.ANCESTOR);
		if(opt != null) {
			url = (URL)opt.getValue();
			ancestor = url;
		}
		// result URL
		opt = cliP.getOption(DiffOption.MERGE);
		if(opt != null) {
			url = (URL)opt.getValue();
			result = url;
		}
		// left_editor_read_only option
		opt = cliP.getOption(DiffOption.LEFT_EDITOR_READ_ONLY);
		if(opt != null) {
			leftIsEditable = (Boolean)opt.getValue();
		}
		// right_editor_read_only option
		opt = cliP.getOption(DiffOption.RIGHT_EDITOR_READ_ONLY);
		if(opt != null) {
			rightIsReadonly = (Boolean)opt.getValue();
		}
		
		// Free arguments are used only when none of LEFT, RIGHT, ANCESTOR or MERGE was given.
		if(left == null && right == null && ancestor == null && result == null) {
			// If no file was defined with options get the remaining arguments
			List<URL> pendingURLs = new ArrayList<URL>(4);
			Collection<String> noOptionArgs = cliP.getFreeArguments();
			if(noOptionArgs != null) {
				int argCounter = 0;
				// Keeps at most four arguments that convert to a URL. Arguments for which
				// convertToURL returns null are skipped and do not count toward the four.
				for (Iterator<String> it = noOptionArgs.iterator(); it.hasNext();) {
					String value = it.next();
					URL convertToURL = URLUtil.convertToURL(value);
					if(convertToURL != null) {
						pendingURLs.add(convertToURL);
						argCounter++;
						if(argCounter == 4) {
							break;
						}
					}
				}
			}
			// Check the URL size
			switch (pendingURLs.size()) {
			case 3:
				if(leftIsEditable == null) {
					leftIsEditable = false;
				}
				if(rightIsReadonly == null) {
					rightIsReadonly = true;
				}
				break;
			case 4:
				leftIsEditable = false;
				rightIsReadonly = true;
				break;
			default:
				if(leftIsEditable == null) {
					leftIsEditable = false;
				}
				if(rightIsReadonly == null) {
					rightIsReadonly = false;
				}
			}
			pendingUrls.addAll(pendingURLs);
		} else {
			// Validate the options
			if(result != null) {
				leftIsEditable = false;
				rightIsReadonly = true;
			} else if (ancestor != null) {
				if(leftIsEditable == null) {
					leftIsEditable = false;
				}
				if(rightIsReadonly == null) {
					rightIsReadonly = true;
				}
			} else {
				// Defaults
				if(leftIsEditable == null) {
					leftIsEditable = false;
				}
				if(rightIsReadonly == null) {
					rightIsReadonly = false;
				}
			}
			// This branch always adds exactly four entries, nulls included, so setVisible reads
			// them by position: left, right, ancestor, result.
			pendingUrls.add(left);
			pendingUrls.add(right);
			pendingUrls.add(ancestor);
			pendingUrls.add(result);
		}
		// Create the options
		editorOptions = new HashMap<DiffOption, Object>(2);
		editorOptions.put(DiffOption.LEFT_EDITOR_READ_ONLY, leftIsEditable);
		editorOptions.put(DiffOption.RIGHT_EDITOR_READ_ONLY, rightIsReadonly);
		
	}
	
	/**
	 * Method used to set/register a {@link EditorSaveListener} to the compare frame. 
	 * 
	 * @param l	The listener to register.
	 */
	@Override
	public void setResultListener(EditorSaveListener l) {
		comparePanel.addEditorSaveListener(l);
	}
	
	/**
	 * Method to register a new shared <code>EditorSaveListener</code>.
	 * The listener will be registered to the first created {@link DiffFilesMainFrame}
	 * frame. If the main frame is not ready then it will be registered later, when it will
	 * be available.
	 * 
	 * @param listener	The save listener.
	 */
	public static void addPendingListener(EditorSaveListener listener) {
		// Registers directly on the stored instance. Otherwise the listener is queued for the
		// constructor of the next frame built.
		if (DiffFilesMainFrame.instance != null) {
			DiffFilesMainFrame.instance.setResultListener(listener);
		} else {
			pendingListeners.add(listener);
		}
	}

	@Override
	public boolean showMerge(String leftTitle, String rightTitle,
			boolean isLeftEditable, String ancestorTitle, URL ancestor,
			boolean ancestorVcs, boolean isAncestorEditable,
			String resultTitle, URL result, boolean existResult,
			boolean isResultEditable, URL presetResultURL) throws IOException {
		return false;
	}

	@Override
	public FocusableView compareThreeWay(URL left, URL right, URL ancestor) {
		return this.openThreeFiles(left, right, ancestor);
	}

	@Override
	public FocusableView compareWithOptions(String leftTitle, URL left,
			String rightTitle, URL right, URL ancestor, boolean isLeftEditable) {
		return this.openWithTitlesFlag(leftTitle, left, rightTitle, right, ancestor, isLeftEditable);
	}

	@Override
	public FocusableView compareWithAncestor(String leftTitle, URL left,
			String rightTitle, URL right, URL ancestor) {
		return this.openWithTitlesThree(leftTitle, left, rightTitle, right, ancestor);
	}

	@Override
	public FocusableView compareWithTitles(String leftTitle, URL left,
			String rightTitle, URL right) {
		return this.openWithTitles(leftTitle, left, rightTitle, right);
	}

	@Override
	public FocusableView compareUrls(URL left, URL right) {
		return this.openTwoFiles(left, right);
	}
}
