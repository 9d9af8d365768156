/*
 * Builds the main window's docked views, toolbars and menu bar on top of the JIDE docking and
 * action frameworks, and saves and restores their arrangement for each perspective.
 * applyPerspective is the hub: it saves the outgoing perspective, then loadPerspectiveFiles
 * extracts the layout archive into per-perspective files, removes every frame and bar, and
 * rebuilds them through frameFactory and barFactory (addPerspectiveFrames, createToolbars) before
 * loading the saved layout or falling back to defaults. Saving runs the other way: saveLayoutState
 * writes the current perspective's layout and toolbar files, and saveLayoutArchive zips every
 * perspective's files into layoutFile. The shared state is currentPerspective (-1 until the first
 * switch), layoutFile, projectLayoutUrl and layoutData, which must be set before any switch or
 * save. Maximized state and menu-bar mode are kept in Options keys that belong to each
 * perspective.
 */
package ro.dalvetec.exml.layout;

import com.jidesoft.action.CommandBar;
import com.jidesoft.action.DockableBar;
import com.jidesoft.action.DockableBarContainer;
import com.jidesoft.action.DockableBarFactory;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.action.DockableBarPopupMenuCustomizer;
import com.jidesoft.action.event.DockableBarAdapter;
import com.jidesoft.action.event.DockableBarEvent;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableFrameFactory;
import com.jidesoft.docking.FrameContainer;
import com.jidesoft.swing.LayoutPersistenceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;
import ro.dalvetec.ecss.dita.mapeditor.MapEditorView;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.ComponentsValidator;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.LayoutListener;
import ro.dalvetec.exml.ProjectGuard;
import ro.dalvetec.exml.EditorUpdateGuard;
import ro.dalvetec.exml.ViewRegistry;
import ro.dalvetec.exml.docking.DockingContainer;
import ro.dalvetec.exml.docking.ViewDockableFrame;
import ro.dalvetec.exml.docking.ViewFrameContainer;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorPageManager;
import ro.dalvetec.exml.editor.projecteditingstate.ProjectEditingStateManager;
import ro.dalvetec.exml.layout.toolbars.ToolbarCustomizer;
import ro.dalvetec.exml.layout.toolbars.ToolbarRegistry;
import ro.dalvetec.exml.layout.toolbars.configure.ConfigureToolbarsDialog;
import ro.dalvetec.exml.layoutbase.ExtraToolbarKeys;
import ro.dalvetec.exml.layoutbase.LayoutManagerBase;
import ro.dalvetec.exml.layoutbase.DockableBarHolder;
import ro.dalvetec.exml.layoutbase.LayoutData;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.PerspectivesLayoutInfo;
import ro.dalvetec.exml.perspective.Perspective;
import ro.dalvetec.exml.perspective.Perspectives;
import ro.dalvetec.exml.plugin.PluginContributedToolbar;
import ro.dalvetec.exml.project.ProjectController;
import ro.dalvetec.exml.help.DockableHelpPanel;
import ro.dalvetec.exml.help.HelpFrameListener;
import ro.dalvetec.exml.help.HelpPageSource;
import ro.dalvetec.exml.help.PageChangeListener;
import ro.dalvetec.exml.workspace.api.standalone.ToolbarInfo;
import ro.dalvetec.exml.workspace.api.standalone.ViewInfo;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.statistics.UsageTracker;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.ApplicationDockableBarManager;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.MessageOptionPane;
import ro.dalvetec.ui.application.action.ActionItem;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.application.menu.SortMenu;
import ro.dalvetec.ui.toolbar.ToolBarBuilder;
import ro.dalvetec.ui.toolbar.ToolbarSeparatorFactory;
import ro.dalvetec.util.UserDirectories;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * The layout manager operations builds on top of JIDE API.
 */
public class DockingLayoutManager extends LayoutManagerBase {
	
	/**
	 * Layout file extension.
	 */
	private static final String LAYOUT_EXTENSION = ".layout";

	/**
	 * Special known built-in views of the main window.
	 */
	public static final String[] VIEW_KEYS = {
		"Project",
		"Open_find_resource",
		"DITA_Maps_Manager",
		"Dita_reusable_components",
		"Similar_Content",
		"Outline",
		"Model",
		"Attributes",
		"Review",
		"Xsd_palette",
		"Elements",
		"Facets",
		"Entities",
		"XSLT_XQuery_Input",
		"Properties",
		"Transformation_scenarios",
		"Information",
		"Image_preview",
		"Markdown_Preview",
		"Archive_Browser",
		"Sharepoint_browser",
		"XPath_Builder",
		"Resource_hierarchy_dependencies",
		"Component_dependencies",
		"Scratch_Buffer",
		"Dynamic_Help",
		"Datasource_explorer",
		"Table_explorer",
		"WSDL_SOAP_analyser",
		"CSS_Inspector",
		"Custom_view"
	};
	
	/**
	 * Special known built-in views of the main window specific only for the debugger
	 * perspective.
	 */
	private static final String[] DEBUGGER_VIEW_KEYS = {
		"Breakpoints",
		"XWatch",
		"Context",
		"Variables",
		"Messages",
		"Invocation_tree",
		"Stack",
		"Back_mapping_instruction_stack",
		"Trace",
		"Templates",
		"Nodes_values_set",
		"Hotspots",
		"Output"
	};

	/**
	 * All known view keys.
	 */
	private static Set<String> knownViewKeys = new HashSet<>(Arrays.asList(VIEW_KEYS));

	static {
		// Fill in the set of all known views
		knownViewKeys.addAll(Arrays.asList(DEBUGGER_VIEW_KEYS));
	}

	/**
	 * Special known built-in bars of the main window.
	 */
	public static final String[] TOOLBAR_KEYS = {
		"File",
		"Edit",
		"Spelling",
		"Bookmarks",
		"Search",
		"Navigation",
		"Perspective",
		"Schema_tools",
		"XPath",
		"Validation",
		"Transformation",
		"Document",
		"References",
		"Refactoring",
		"Documentation",
		"SOAP",
		"Tools",
		"Folding",
		"Source",
		"Symbols",
		"toolbar.editor",
		"Quick_Find",
		"Markup",
		"Markdown",
		"Grid",
		"Author",
		"toolbar.review",
		"Author_styles",
		"Custom",
		"My_toolbar"
	};
	
	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DockingLayoutManager.class.getName());

	/**
	 * Not <code>null</code>.
	 */
	private final ViewRegistry viewRegistry;
	
	/**
	 * Docking container.
	 */
	private final DockingContainer dockingContainer;
	
	/**
	 * Toolbar registry.
	 */
	private final ToolbarRegistry toolbarRegistry;

  /**
	 * The dockable bar manager.
	 */
	private final DockableBarManager dockableBarManager;
	
	/**
	 * Highlights the toolbar whose popup menu is shown.
	 */
	private static final Border highlightBorder = BorderUtil.createLineBorder(Color.LIGHT_GRAY, 1);
	/**
	 * The constructor gives it the right-click tooltip, and revalidateRoot invalidates it and
	 * validates its parent after a perspective is rebuilt or reset.
	 */
	private final JComponent rootComponent;
	
	/**
	 * Applied to any dockable frame created.
	 */
  private final DockableFrameFactory frameFactory;
  
  /**
   * Toolbar factory.
   */
  private DockableBarFactory barFactory;
  
  /**
   * View catalog.
   */
  private final ViewCatalog viewCatalog;
    
  /**
   * Layout file.
   */
  private File layoutFile;
	
	/**
   * Frame availability data.
   */
  private LayoutData layoutData;
	
	/**
   * Contributions to views, toolbars and menus.
   */
  private WorkspaceContributions menuManager = new WorkspaceContributions();
  
  /**
   * Frame to which the menu bar is appended.
   */
  private final JFrame frame;
  
  /**
   * <code>true</code> if the menu bar is hosted by a dockable bar.
   */
  private boolean nativeMenuBar = false;
  
  /**
   * Toolbar customizer.
   */
  private ToolbarCustomizer toolbarCustomizer;
  
  /**
   * Persists the layout of frames and bars.
   */
  final LayoutPersistenceManager layoutPersistence;
  
  /**
   * Stores the current selected perspective index.
   */
  private int currentPerspective = -1;
  
  /**
   * Records view activations.
   */
  private final ChangeListener viewActivationListener = new ChangeListener() {
    
    // Reports each frame activation to usage tracking. applyPerspective removes this listener
    // before it rebuilds frames and adds it back on both of its exit paths, so activations caused
    // by the rebuild itself are not recorded.
    @Override
    public void stateChanged(ChangeEvent e) {
      // The key is null when no frame is active, and the null check below then skips tracking.
      String myKey = getDockingContainer().getActiveFrame() != null 
          ? getDockingContainer().getActiveFrame().getKey() : null;

      // Nothing is tracked until markLayoutReady has been called, even if tracking is enabled, so
      // activations during startup layout loading are ignored.
      if (layoutReady && myKey != null && UsageTracker.isEnabled()) {
    	// Only keys in VIEW_KEYS or DEBUGGER_VIEW_KEYS are reported by name. Every other key, such
    	// as a view contributed through menuManager.addCustomViews, is reported under the single
    	// "Custom_view" event.
    	if (knownViewKeys.contains(myKey)) {
    	  UsageTracker.getInstance().track("VIEW_ACTIVATED/" + myKey);
    	} else {
      	  UsageTracker.getInstance().track("VIEW_ACTIVATED/Custom_view");    		
    	}
      }
    }
  };

  /**
   * i18n
   */
  protected static final Translator messages = I18nManager.getTranslator();
  
  /**
   * True if the layout configuration is fully loaded.
   */
  private boolean layoutReady = false;

  /**
   * The layout prefix
   */
  private final String layoutPrefix;
  
  /**
   * Project layout URL
   */
  private URL projectLayoutUrl;

  /**
   * The listeners for the layout change.
   */
  private List<LayoutListener> layoutListeners = new ArrayList<LayoutListener>();
  
	/**
	 * Creates a new layout manager.
	 * 
	 * @param viewRegistry Not <code>null</code>.
	 * @param  frame The main frame.
	 * @param  rootComponent The component to use for automatic updates.
	 * @param dockableBarManager The dockable bar manager.
	 * @param toolbarRegistry Toolbar registry. Not <code>null</code>.
	 * @param  toolbarCustomizer Toolbar customizer.
	 * @param layoutPrefix The layout prefix
	 */
	public DockingLayoutManager(
	    ViewRegistry viewRegistry, 
	    JFrame frame,
	    JComponent rootComponent, 
	    DockableBarManager dockableBarManager,
	    ToolbarRegistry toolbarRegistry,
	    ToolbarCustomizer toolbarCustomizer,
	    String layoutPrefix) {
	  // The order of these first steps matters: getDefaultLayoutFile calls buildLayoutName, which
	  // reads layoutPrefix, so the prefix must already be assigned. projectLayoutUrl is still null
	  // here, so the per-project directory (if enabled) is resolved from
	  // ProjectEditingStateManager.
	  this.toolbarCustomizer = toolbarCustomizer;
	  this.layoutPrefix = layoutPrefix;
	  this.layoutFile = getDefaultLayoutFile();
	  
	  this.rootComponent = rootComponent;
	  // The accessible description is set to an empty string just after, which keeps the tooltip
	  // text from also being reported as the root's description.
	  rootComponent.setToolTipText(messages.getString("Right_click_for_options"));
    rootComponent.getAccessibleContext().setAccessibleDescription("");
    
    // When this is true, the menu lives in a "Menu_bar" dockable bar added by addNativeMenuBar.
    // Otherwise installMenuBar puts a Swing JMenuBar on the frame during the first
    // applyPerspective call.
    nativeMenuBar = PlatformDetector.isWin() && !AccessibilityUtil.isJavaAccessBridgeEnabled();
    
		this.viewRegistry = viewRegistry;
		this.frame = frame;
	  this.toolbarRegistry = toolbarRegistry;
		this.dockableBarManager = dockableBarManager;
		// Initial showing is turned off here for bars and below for the docking container, and
		// frame bounds and state use is turned off on both managers and on layoutPersistence. A
		// loaded layout therefore arranges views and bars without changing the window's screen
		// bounds.
		this.dockableBarManager.setShowInitial(false);
		// Gives the main container a BorderLayout before the DockingContainer is built on top of
		// it.
		dockableBarManager.getMainContainer().setLayout(new BorderLayout());
				
		// Avoid double clicking to float
		dockableBarManager.setDoubleClickAction(-1);

		// Creates every toolbar, and the menu bar, by key. "Menu_bar" gets a CommandLayoutMenuBar
		// and every other key a plain CommandBar. configureToolbar then fills the bar, and the
		// factory returns null when the view registry has no panel for the key, so every caller
		// has to check for null.
		barFactory = new DockableBarFactory() {
		  private Stack<Color> colors = new Stack<Color>();
		  
		  {
	      int[] rgbVals = {13745151, 16774333, 13418394, 10726860, 
	          8488601, 14874879, 16772580, 13420228, 10734776, 8493453, 
	          15007714, 16639231, 12626124};
	      int tileSize = rgbVals.length;
	      for (int i = 0; i < 100; i++) {
  	      for (int j = 0; j < tileSize; j++) {
  	        colors.push(new Color(rgbVals[j]));
  	      }
	      }
		  }
		  
			@SuppressWarnings("serial")
			@Override
			public DockableBar create(String key) {
				// The bar is created before configureToolbar runs because configureToolbar sets
				// the key, title and content on the instance it is given.
				CommandBar newDBar = null;
				if ("Menu_bar".equals(key)) {
				  newDBar = new CommandLayoutMenuBar();
				} else {
		      newDBar = new CommandBar() {
		        @Override
	          public Dimension getPreferredSize() {
	            return super.getPreferredSize();
	          }
	        };
				}

        // Setup toolbar properties
  			if (!configureToolbar(key, newDBar)) {
  			  // Can only create toolbars with a view component
  				return null;
  			}
  			
  			return newDBar;
			}
		};

		// Routes activation of a ViewDockableFrame to activateView, so the view inside the frame
		// learns it became active. Every frame container it creates is a ViewFrameContainer passed
		// through customizeFrameContainer.
		dockingContainer = new DockingContainer(frame, dockableBarManager.getMainContainer()) {
		  @Override
      protected void frameActivated(String key) {
        // Frames that are not ViewDockableFrame instances are activated without any extra call.
        DockableFrame df = getFrame(key);
        if (df instanceof ViewDockableFrame) {
          ((ViewDockableFrame) df).activateView();
        }
      }

      // Every frame container for this docking container goes through this method, so
      // customizeFrameContainer applies to all of them.
      public FrameContainer createFrameContainer() {
        ViewFrameContainer fc = new ViewFrameContainer(this);
        customizeFrameContainer(fc);
        return fc;
      }

    };
    
    // Turns a view key into a dockable frame built around the panel registered in viewRegistry. It
    // returns null when the registry has no panel for the key, and createValidFrame and
    // createFrame pass that null on to their callers.
    frameFactory = new DockableFrameFactory() {
      @SuppressWarnings("serial")
      @Override
      public DockableFrame create(final String key) {
        final DockableHelpPanel hpanel = viewRegistry.getViewPanel(key);

        // A one-element array lets the anonymous page listener and close action reach the frame
        // that is assigned after they are declared.
        final DockableFrame[] holder = new DockableFrame[1];
        if (hpanel != null) {        
          Icon icon = hpanel.getIcon(); 
          String name = viewRegistry.getViewTitle(key);
          
          // The frame delegates to the panel. Its help page id comes from the panel, hiding is
          // vetoed while the panel reports it is not ready, and when the frame has no default
          // focus component the search falls back to the panel's first component rather than the
          // frame's toolbar.
          holder[0] = new ViewDockableFrame(key) {
            @Override
            public String getHelpPageID() {
              return hpanel.getHelpPageID();
            }
            
            @Override
            public boolean shouldVetoHiding() {
              return !hpanel.isReady();
            }
            
            @Override
            public Component getDefaultFocusComponent() {
              Component focused = super.getDefaultFocusComponent();
              if (focused == null) {
                // We want the inner panel to appear focused and not the toolbar.
                JComponent[] comps = hpanel.getComponents();
                // A null or empty component array leaves focused as null, so the framework picks
                // its own focus target.
                if (comps != null && comps.length > 0) {
                  focused = findFocusComponent(comps[0]);
                }
              }
              return focused;
            }
          };
          // Only the first panel component becomes the frame content. It is wrapped in a ViewInfo
          // and passed to menuManager.customizeView, which may replace the component, title or
          // icon, so all three are read back from the info afterwards.
          JComponent[] comps = hpanel.getComponents();
          if (comps != null && comps.length != 0) {
            JComponent comp = comps[0];
            UiUtil.prepareComponent(comp);
            ViewInfo info = new ViewInfo(key, comp, name, icon);
            menuManager.customizeView(VIEW_KEYS, info);
            comp = info.getComponent();
            name = info.getTitle();
            icon = info.getIcon();
            // A customization that sets the component to null leaves the frame with an empty
            // content pane while it keeps its title and icon.
            if (comp != null) {
              holder[0].getContentPane().add(comp);  
            }
            // A content component that is a HelpPageSource sets the title: it starts as the
            // current page id and changes to each new page id through the listener, replacing the
            // registry title.
            if (comp instanceof HelpPageSource) {
              HelpPageSource hpSourceComp = (HelpPageSource) comp;
              name = hpSourceComp.getCurrentPageId();
              hpSourceComp.addPageListener(new PageChangeListener() {
                @Override
                public void pageChanged(String pageId) {
                  holder[0].setTitle(pageId);
                }
              });
            }
          } else {
            // The frame is still returned in this case, with an empty content pane and the
            // registry title and icon.
            logger.error("Cannot find the component for the key: " + key);
          }
          if (icon != null) {
            holder[0].setFrameIcon(icon);
          }
          
          // Title and tab title are set together so the docked tab and the title bar show the same
          // text.
          holder[0].setTitle(name);
          holder[0].setTabTitle(name);
         
          // Both the frame listener and the close action are tied to this frame instance.
          holder[0].addDockableFrameListener(new HelpFrameListener(holder[0], hpanel));
          holder[0].setCloseAction(new FrameCloseAction(holder[0], dockingContainer));
        }
        
        // This is null when the registry has no panel for the key, because holder[0] is assigned
        // only inside the panel branch.
        return holder[0];
      }
    };

		// These settings match the flags turned off on dockableBarManager and layoutPersistence,
		// so no part of the layout restores screen bounds or frame state.
		dockingContainer.setShowInitial(false);
		dockingContainer.setUseFrameBounds(false);    
		dockingContainer.setUseFrameState(false);

		dockableBarManager.setUseFrameBounds(false);    
	  dockableBarManager.setUseFrameState(false);  

	  // Toolbar popup menu
		dockableBarManager.setDockableBarPopupMenuCustomizer(new DockableBarPopupMenuCustomizer() {
      // Edits the toolbar right-click menu. For most bars it keeps only framework items, then
      // inserts its own items at index 0 in reverse order. Traced for a hidable bar: Hide goes to
      // [Hide, …], the separator to [Sep, Hide, …], Reset to [Reset, Sep, Hide, …] and Configure
      // to [Configure, Reset, Sep, Hide, …]. It also highlights the target bar while the popup is
      // open.
      public void customizePopupMenu(JPopupMenu popup, DockableBarManager manager, final Component target) {
        if (target instanceof CommandBar) {
          CommandBar commandBar = (CommandBar) target;
          final String key = commandBar.getKey();
          // For these four bars the popup is emptied, so the component-count check below skips
          // every addition and no menu appears.
          if ("Menu_bar".equals(key) || "XPath".equals(key) || "Quick_Find".equals(key)
              || "Debugger_input_selector".equals(key)
              ) {
            // Remove all stuff in popup for this case.
            popup.removeAll();
          }
        }
        // Empty for menu bar
        if (popup.getComponentCount() > 0) {
          // Keep only the docking framework actions
          MenuElement[] elems = popup.getSubElements();
          // Items with names not starting with "DockableBar." are removed. Unnamed items and
          // non-JMenuItem elements stay.
          for (int i = 0; i < elems.length; i++) {
            Component comp = elems[i].getComponent();
            if (comp instanceof JMenuItem) {
              String name = ((JMenuItem) comp).getName();
              if (name != null && !name.startsWith("DockableBar.")) {
                popup.remove(comp);
              }
            }
          }

          // A Hide item is offered only when hiding is allowed both by the manager (the
          // "toolbars.hidable" option) and by this particular bar. The bar title is formatted into
          // its label.
          if (target instanceof DockableBar
              && dockableBarManager.isHidable()
              && ((DockableBar) target).isHidable()) {
            String key = MessageFormat.format(messages.getString("Hide_toolbar"), ((DockableBar) target).getTitle());
            popup.insert(new ActionItem(key) {
              @Override
              public void actionPerformed(ActionEvent e) {
                dockableBarManager.hideDockableBar(((DockableBar) target).getKey());
              }
            },0);
            popup.add(new JPopupMenu.Separator(), 0);
          }

          // Reset asks for confirmation inside resetToolbars, so nothing changes if the user
          // declines.
          popup.insert(new ApplicationAction(messages, "Reset_toolbars", "Perspective") {
            
            @Override
            protected void exe(ActionEvent ae) {
              resetToolbars();
            }
            
          }, 0);

          // The key is passed to the configure dialog to preselect this bar. It is null when the
          // popup target is not a DockableBar.
          final String key = target instanceof DockableBar ? ((DockableBar) target).getKey() : null;
          final Border defaultBorder;
          // The bar's own border is recorded so the popup listener can restore it when the popup
          // closes.
          if (target instanceof DockableBar) {
            defaultBorder = ((DockableBar) target).getBorder();
            ((DockableBar) target).setBorder(highlightBorder);
          } else {
            defaultBorder = null;
          }
          popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
              // Restoring is skipped when the recorded border is the highlight itself. That
              // happens when a second popup opened before the first one closed, and restoring it
              // would leave the bar highlighted for good. The listener then removes itself, so
              // each popup display restores only once.
              if (target instanceof DockableBar && defaultBorder != highlightBorder) {
                ((DockableBar) target).setBorder(defaultBorder);
              }
              // Not needed anymore
              popup.removePopupMenuListener(this);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent ev) {
            }
          });
          
          // The dialog gets the managers, this layout manager and the current perspective's title
          // and index, so it edits the toolbars of the perspective now shown.
          popup.insert(new ApplicationAction(messages, "Configure_toolbars", "Perspective", true) {

            @Override
            protected void exe(ActionEvent ae) {
              ConfigureToolbarsDialog.getInstance().show(
                  getDockableBarManager(),
                  getToolbarRegistry(),
                  DockingLayoutManager.this,
                  getPerspectiveTitle(),
                  getPerspectiveIndex(),
                  key);
            }
          }, 0);
        }
      }
    });
	  
	  // Registering both managers with one LayoutPersistenceManager means a single save or load
	  // call covers bar positions and frame positions together, using one file for each
	  // perspective.
	  viewCatalog = new ViewCatalog(this, viewRegistry, dockingContainer);
	  layoutPersistence = new LayoutPersistenceManager();
	  layoutPersistence.addLayoutPersistence(dockableBarManager);
    layoutPersistence.addLayoutPersistence(dockingContainer);

    // Don't keep screen bounds on loading... 
    layoutPersistence.setUseFrameBounds(false);
    layoutPersistence.setUseFrameState(false);

    // Load toolbar settings from options
    boolean rearrangeable = Options.getInstance().
      getBooleanProperty("toolbars.rearrangeable"); 
    boolean hidable = Options.getInstance().
          getBooleanProperty("toolbars.hidable");
	      boolean floatable = Options.getInstance().
	          getBooleanProperty("toolbars.floatable");
	      
    // Results panel is always hidden by default
    dockingContainer.hideFrame("Results");
    
    // These flags come from the options read above. saveToolbarOptions writes them back, and
    // resetPerspectives forces all three to true.
    dockableBarManager.setRearrangable(rearrangeable);
    dockableBarManager.setHidable(hidable);
    dockableBarManager.setFloatable(floatable);	      
	}
	
	/**
	 * Sets the frame availability data.
	 */
	public void setLayoutData(LayoutData layoutData) {
	  // applyPerspective, saveLayoutState and loadPerspectiveFiles all read and replace the
	  // frame-availability map on this object, so it must be set before the first perspective
	  // switch.
	  this.layoutData = layoutData;
	}

	/**
	 * Returns the frame availability data.
	 * @return
	 */
	public LayoutData getLayoutData() {
	  return this.layoutData;
	}

	/**
	 * Returns the component associated with this manager.
	 * @return
	 */
  public JComponent getRootComponent() {
    return rootComponent;
  }

  /**
   * Sets the perspective.
   * 
   * @param perspectiveIndex The perspective index.
   */
	public void setPerspective(int perspectiveIndex) {
	  // Uses saveState true and create false: switching to another perspective first saves the
	  // current layout into the perspective files and the archive, and selecting the current index
	  // only refreshes toolbars and menus.
	  applyPerspective(perspectiveIndex, true, false);
	}
	
	/**
	 * Changes to a perspective.
	 * 
	 * @param perspectiveIndex The perspective index
	 * @param saveState If <code>true</code> the current layout is also saved
	 * to the layout archive, otherwise only the perspective files are saved.
	 * @param create If <code>true</code> the perspective is rebuilt even
	 * if it is the current one.
	 */
	private void applyPerspective(
	    int perspectiveIndex, 
	    boolean saveState,
	    boolean create) {
	  // Removed at the start and added back on both return paths, so frame activations caused by
	  // rebuilding are not tracked.
	  dockingContainer.removeFrameActivationListener(viewActivationListener);
	  
	  // The -1 check limits this to the first switch, or to one right after resetPerspectives,
	  // which sets the index back to -1. With a native menu bar the menu is a dockable bar
	  // instead.
	  if (currentPerspective == -1 && !nativeMenuBar) {
      installMenuBar();
	  }

	  // Example: calling setPerspective(2) while perspective 2 is current only refreshes toolbar
	  // actions and the menu mode, with no save and no rebuild.
	  if (!create && currentPerspective == perspectiveIndex) {
      refreshToolbars();
      refreshMenuState();
      dockingContainer.addFrameActivationListener(viewActivationListener);
	    return;
	  } else if (currentPerspective != -1) {
	    if (saveState) {
	    	saveCurrentLayout();
	    } else {
	      saveLayoutState();
	    }
	  }
	  
	  // Must be assigned before loadPerspectiveFiles, which rebuilds frames and bars for
	  // currentPerspective and loads that perspective's files.
	  currentPerspective = perspectiveIndex;
	  // Loads all perspective specific layout data from disk.
	  loadPerspectiveFiles();
	  
	  viewCatalog.setDebuggerVisible(
	      !Perspectives.isDebugger(currentPerspective));
    // In the debugger perspective the Output frame is shown only when its content component is
    // visible.
    if (Perspectives.isDebugger(currentPerspective)) {
      syncFrameVisibility(dockingContainer.getFrame("Output"));
	  }

	  layoutPersistence.setUseFrameBounds(false);    
	  layoutPersistence.setUseFrameState(false);

    // Force workspace not to use any docking/tabbed logic
    dockingContainer.getWorkspace().setLayout(new BorderLayout());
	  // The workspace is cleared and given the Editor panel's first component directly. The
	  // registry must therefore provide an "Editor" panel with at least one component.
	  dockingContainer.getWorkspace().removeAll();
    DockableHelpPanel hpanel = viewRegistry.getViewPanel("Editor");
    dockingContainer.getWorkspace().add(hpanel.getComponents()[0]);

	  // Results is hidden in the constructor, and here it is shown again only when its content is
	  // visible.
	  DockableFrame results = dockingContainer.getFrame("Results");
    if (results != null) {
      syncFrameVisibility(results);
    }
    
    // Toolbars
		refreshToolbars();
		// Menus
    refreshMenuState();
    
    // Listeners
    dockingContainer.addFrameActivationListener(viewActivationListener);
	}
	
  /**
   * Installs the Swing menu bar on the frame.
   */
  private void installMenuBar() {
    // Expects the "Menu_bar" panel's component array to be a SortMenu[]. Icons are cleared on
    // non-null menus so top-level items show text only, and menuManager can then add contributed
    // menus to the finished bar.
    LayoutMenuBar menuBar = new LayoutMenuBar();
    
    DockableHelpPanel menuBarPanel = viewRegistry.getViewPanel("Menu_bar");
    SortMenu[] sortMenus = (SortMenu[]) menuBarPanel.getComponents();
    for (int i = 0; i < sortMenus.length; i++) {
      if (sortMenus[i] != null) {
        sortMenus[i].setIcon(null);
      }
      menuBar.add(sortMenus[i]);
    }
    frame.setJMenuBar(menuBar);
    
    menuManager.customizeMenuBar(menuBar);
  }
	
	/**
	 * Shows the frame if its content is visible, hides it otherwise.
	 * 
	 * @param frame Source frame.
	 */
	private void syncFrameVisibility(DockableFrame frame) {
	  // A frame whose content pane is empty, or whose first component is not visible, is hidden.
	  // Otherwise it is shown.
	  Container contentPane = frame.getContentPane();
    Component comp = null; 
    if (contentPane.getComponentCount() > 0) {
      comp = contentPane.getComponent(0);
    }
    if (comp != null && comp.isVisible()) {
      dockingContainer.showFrame(frame.getKey(), false);
    } else {
      dockingContainer.hideFrame(frame.getKey());
    }
	}
	
	/**
	 * Performs some extra checks on the frames and saves the layout to file.
	 */
	public void saveLayoutState() {
	  // Every frame key in the availability map is set to TRUE while the layout is saved, and the
	  // original map is put back afterwards. Bars returned by getDockableBarKeys are also shown
	  // during the save and hidden again after it.
	  final Map<String, Boolean> allAvailableFrames = layoutData.getAvailableFrames();
    Map<String, Boolean> unavailableFrames = new HashMap<String, Boolean>(allAvailableFrames.size());
    // Set all frames as available
    Set<String> all = allAvailableFrames.keySet();
    for (String key : all) {
      unavailableFrames.put(key, Boolean.TRUE);
    }
    layoutData.setAvailableFrames(unavailableFrames);
    
    Set<String> barKeys = getDockableBarKeys();
    for (String key : barKeys) {
      dockableBarManager.showDockableBar(key);
    }
    
    // The save runs on the UI thread and this call waits for it. A runtime exception is logged
    // inside the runnable, so the availability map and hidden bars are still restored afterwards.
    UiUtil.invokeSynchronously(new Runnable() {
      @Override
      public void run() {
        // A built-in frame whose current dock side is still Integer.MIN_VALUE is given its initial
        // side first, so the saved layout records a real side for it.
        for (String key : VIEW_KEYS) {
          DockableFrame df = dockingContainer.getFrame(key);
          if (df != null) {
            // Initial side also important when saving.
            if (df.getContext().getCurrentDockSide() == Integer.MIN_VALUE) {
              df.getContext().setCurrentDockSide(df.getInitSide());
            }
          }
        }

        try {
            Perspective perspective = Perspectives.get(currentPerspective);
            // Nothing is written for the NONE perspective. Otherwise the frame and bar layout and
            // the toolbar registry go to that perspective's two files.
            if (perspective != Perspectives.NONE) {
              File layoutFile = Perspectives.getLayoutFile(perspective);
              layoutPersistence.saveLayoutDataToFile(layoutFile.getAbsolutePath());
              
              File toolbarFile = Perspectives.getToolbarsFile(perspective);
              toolbarRegistry.saveToFile(toolbarFile.getAbsolutePath());
            }
        } catch (RuntimeException e) {
          logger.error(e.getMessage(), e);
        }                
      }
    });

    
    // The original availability map goes back in place, and the bars shown for the save are hidden
    // again.
    layoutData.setAvailableFrames(allAvailableFrames);
    for (String key : barKeys) {
      dockableBarManager.hideDockableBar(key);
    }
	}
	
	/**
	 * Restores perspectives (including options and discarding layout data).
	 */
	private void resetPerspectives() {
    // Deletes every perspective's layout and toolbar files and resets that perspective's maximized
    // state, autohidden list and native menu and toolbar flags in Options, then deletes the
    // archive in layoutFile.
    List<Perspective> perspectives = Perspectives.getAll();
    
    // Delete all perspective layout files
    for (Perspective perspective : perspectives) {    
      File layoutFile = Perspectives.getLayoutFile(perspective);
      layoutFile.delete();
      File toolbarFile = Perspectives.getToolbarsFile(perspective);
      toolbarFile.delete();

			Options.getInstance().setIntegerProperty(
          perspective.getMaximizedStateKey(), 0);

      Options.getInstance().setStringArrayProperty(
          perspective.getAutohiddenFramesKey(), null);

			Options.getInstance().setBooleanProperty(
          perspective.getNativeMenuKey(), true);

      // Reset native toolbars
			Options.getInstance().setBooleanProperty(
          perspective.getNativeToolbarsKey(), true);
    }
    
    PerspectivesLayoutInfo layoutInfo = (PerspectivesLayoutInfo)Options.getInstance().getObjectProperty(
        "perspectives.layout.info");

    // Delete layout file 
    layoutFile.delete();
    
    // Revert to a dummy perspective.
    int tmpPerspective = currentPerspective;
    // Setting the index to -1 before calling setPerspective with the same index makes
    // applyPerspective skip both the "same perspective" shortcut and the save of the outgoing
    // layout. The perspective is rebuilt from defaults, because the files were just deleted, and a
    // Swing menu bar is installed again when not native.
    currentPerspective = -1;
    setPerspective(tmpPerspective);
    revalidateRoot();
    
    // After a reset all three toolbar permissions are on, whatever the options held before.
    dockableBarManager.setRearrangable(true);
    dockableBarManager.setHidable(true);
    dockableBarManager.setFloatable(true);

    // With a fixed layout the fresh defaults are not written back, so the fixed layout file stays
    // as it is.
    if (!layoutInfo.useFixedLayout) {
      // Save current layout
      saveCurrentLayout();
    }
	}
	
	/**
	 * Toolbar components are created here.
	 * 
	 * @param dockingHint The view ID.
	 * @param commandBar The toolbar to configure.
	 * @return <code>true</code> if a panel exists for the key, <code>false</code> otherwise.
	 */
	private boolean configureToolbar(String dockingHint, CommandBar commandBar) {
	  // Sets the key, title and tooltip from the registry even when no panel exists, but only a
	  // registered panel makes the bar valid. The panel's components pass through
	  // menuManager.customizeToolbar. JToolBar.Separator entries are replaced by separators from
	  // ToolbarSeparatorFactory, and null entries are dropped.
	  boolean created = false;
    
	  commandBar.setKey(dockingHint);
	  commandBar.setTitle(viewRegistry.getViewTitle(dockingHint));
	  commandBar.setToolTipText(viewRegistry.getViewTitle(dockingHint));
	  
    final DockableHelpPanel hpanel = viewRegistry.getViewPanel(dockingHint);
    if (hpanel != null) {
      created = true;
      JComponent[] comps = hpanel.getComponents();
      
      ToolbarInfo info = new ToolbarInfo(dockingHint, comps, commandBar.getTitle());
      menuManager.customizeToolbar(info, TOOLBAR_KEYS, false);
      comps = info.getComponents();
      // The customized title also becomes the tooltip, replacing the registry title set above.
      commandBar.setTitle(info.getTitle());
      commandBar.setToolTipText(info.getTitle());
      if (comps != null) {
        for (int i = 0; i < comps.length; i++) {
          if (comps[i] instanceof JToolBar.Separator) {
            commandBar.add(ToolbarSeparatorFactory.createSeparator());
          } else if (comps[i] != null) {
            commandBar.add(comps[i]);
          }
        }
      }
      
      // Listen for show/hide events.
      commandBar.addDockableBarListener(new DockableBarAdapter() {
        public void dockableBarShown(DockableBarEvent e) {
          if (e.getDockableBar() == commandBar) {
            hpanel.setActive(true);
          }
        }

        public void dockableBarHidden(DockableBarEvent e) {
          if (e.getDockableBar() == commandBar) {
            hpanel.setActive(false);
          }
        }
      });
    }
    
    return created;
	}
	
	@Override
	public DockableBarHolder getDockableBarHolder(String name) {
	  // Returns null when the manager has no bar with that name. Otherwise the bar is wrapped for
	  // LayoutManagerBase callers.
	  @SuppressWarnings("unchecked")
    DockableBar commandBar = dockableBarManager.getDockableBar(name);
		DockableBarHolder r = null;
		if (commandBar != null) {
      r = new DockableBarHolder(commandBar);
		}
		return r;
	}
	
	@Override
	public boolean isDockableBarAvailable(String frameID) {
		// An unknown bar counts as unavailable rather than raising an error.
		boolean available = false;
    @SuppressWarnings("unchecked")
    DockableBar dbar = dockableBarManager.getDockableBar(frameID);
		if (dbar != null) {
			available = dbar.isAvailable();
		}
		return available;
	}
	
	/**
	 * @return Returns the dockingContainer.
	 */
	public DockingContainer getDockingContainer() {
		return dockingContainer;
	}
	
	/**
	 * @return Returns the dockableBarManager.
	 */
	public DockableBarManager getDockableBarManager() {
		return dockableBarManager;
	}
	
	/**
	 * @return Returns the toolbarRegistry.
	 */
	public ToolbarRegistry getToolbarRegistry() {
	  return toolbarRegistry;
	}
	
	/**
	 * Creates the frame only if the validator accepts the view key.
   * 
	 * @param fctr Factory.
	 * @param cval The validator.
	 * @param viewKey The view key given to factory.
	 * @return The dockable frame. <code>null</code> if the component is no recognized.
	 */
	private DockableFrame createValidFrame(
	    DockableFrameFactory fctr, 
	    ComponentsValidator cval,
	    String viewKey) {    	    
  	// The validator is asked first, and the factory is called only for accepted keys. The result
  	// is null both for a rejected key and for a key without a registered panel.
  	DockableFrame df = null;
		if (cval.validateComponent(viewKey)) {
		  df = fctr.create(viewKey);
		}
		
		return df;
	}
	
  /**
   * Adds all perspective frames.
   * 
   * @param perspectiveIndex The perspective index
   */
	private void addPerspectiveFrames(int perspectiveIndex) {
	  // Begins layout loading on the docking container before any frame is added. Bar loading
	  // begins only after all frames, just before toolbars are created. loadPerspectiveFiles then
	  // either loads the saved layout data or resets to the initial sides, indices and modes set
	  // here.
	  dockingContainer.beginLoadLayoutData();
    
    Perspective perspective = Perspectives.get(perspectiveIndex);

		ComponentsValidator cval = ComponentsValidatorProvider.getValidator();

	  // Each built-in frame follows the same pattern: create it if the validator allows, give it
	  // an initial side, an index within that side and optional sizes, let the perspective adjust
	  // it against its panel, then add it. Frames that skip configureFrame keep these settings in
	  // every perspective.
	  DockableFrame frame = createValidFrame(frameFactory, cval, "Project");
		if ( frame != null) {  
      frame.setInitIndex(0);
      frame.setInitSide(DockContext.DOCK_SIDE_WEST);
      frame.setPreferredSize(new Dimension(250, 160));
			perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Project"));
			dockingContainer.addFrame(frame);
		}

    frame = createValidFrame(frameFactory, cval, "DITA_Maps_Manager");
    if ( frame != null) {  
      frame.setInitIndex(0);
      frame.setInitSide(DockContext.DOCK_SIDE_WEST);
      frame.setPreferredSize(new Dimension(250, 160));
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("DITA_Maps_Manager"));
      dockingContainer.addFrame(frame);
    }
		
		frame = createValidFrame(frameFactory, cval, "Outline");
		if (frame != null) {  
      frame.setInitIndex(1);
      frame.setInitSide(DockContext.DOCK_SIDE_WEST);
      perspective.configureFrame(frame,
					viewRegistry.getViewPanel("Outline"));
			dockingContainer.addFrame(frame);
		}
		
		frame = createValidFrame(frameFactory, cval, "Archive_Browser");
		if (frame != null) {  
      frame.setInitIndex(0);
      frame.setInitSide(DockContext.DOCK_SIDE_WEST);
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Archive_Browser"));
      dockingContainer.addFrame(frame);
		}

		frame = createValidFrame(frameFactory, cval, "Sharepoint_browser");
		if (frame != null) {
		  frame.setInitIndex(0);
		  frame.setInitSide(DockContext.DOCK_SIDE_SOUTH);
		  frame.setPreferredSize(new Dimension(250, 160));
		  perspective.configureFrame(frame,
		      viewRegistry.getViewPanel("Sharepoint_browser"));
		  dockingContainer.addFrame(frame);
    }
    
    // Starts hidden on the west side and is not passed to perspective.configureFrame, unlike
    // Project and Outline.
    frame = createValidFrame(frameFactory, cval, "Component_dependencies");
    if (frame != null) {
      frame.setInitIndex(0);
      frame.setInitSide(DockContext.DOCK_SIDE_WEST);
      frame.setInitMode(DockContext.STATE_HIDDEN);
      dockingContainer.addFrame(frame);
    }
    
		frame = createValidFrame(frameFactory, cval, "Xsd_palette");
		if (frame != null) {  
      frame.setInitIndex(0);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      perspective.configureFrame(frame,
					viewRegistry.getViewPanel("Xsd_palette"));
			dockingContainer.addFrame(frame);
		}
		
		frame = createValidFrame(frameFactory, cval, "Attributes");
		if (frame != null) {  
      frame.setInitIndex(1);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      perspective.configureFrame(frame,
					viewRegistry.getViewPanel("Attributes"));
			dockingContainer.addFrame(frame);
		}		
		
		frame = createValidFrame(frameFactory, cval, "Model");
		if (frame != null) {  
      frame.setInitIndex(1);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      perspective.configureFrame(frame,
					viewRegistry.getViewPanel("Model"));
			dockingContainer.addFrame(frame);
		}
		
    frame = createValidFrame(frameFactory, cval, "CSS_Inspector");
    if (frame != null) {  
      frame.setInitIndex(1);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setInitMode(DockContext.STATE_HIDDEN);
      frame.setPreferredSize(new Dimension(250, 160));
      dockingContainer.addFrame(frame);
    }

    frame = createValidFrame(frameFactory, cval, "Transformation_scenarios");
    if (frame != null) {  
      frame.setInitIndex(2);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      // Sets how wide the frame is when it slides out from the autohide bar. The frame starts
      // docked on the east side at index 2.
      frame.setAutohideWidth(500);
      perspective.configureFrame(frame,
					viewRegistry.getViewPanel("Transformation_scenarios"));
			dockingContainer.addFrame(frame);
		}		
		
		frame = createValidFrame(frameFactory, cval, "Elements");
		if (frame != null) {  
      frame.setInitIndex(2);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      perspective.configureFrame(frame,
					viewRegistry.getViewPanel("Elements"));
			dockingContainer.addFrame(frame);
		}

		frame = createValidFrame(frameFactory, cval, "Review");
		if (frame != null) {  
      frame.setInitIndex(1);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setInitMode(DockContext.STATE_HIDDEN);
			perspective.configureFrame(frame,
					viewRegistry.getViewPanel("Review"));
			dockingContainer.addFrame(frame);
		}
		
		frame = createValidFrame(frameFactory, cval, "Facets");
		if (frame != null) {  
      frame.setInitIndex(2);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      perspective.configureFrame(frame,
					viewRegistry.getViewPanel("Facets"));
			dockingContainer.addFrame(frame);
		}

    frame = createValidFrame(frameFactory, cval, "Dita_reusable_components");
    if (frame != null) {  
      frame.setInitIndex(2);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setPreferredSize(new Dimension(250, 160));
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Dita_reusable_components"));
      dockingContainer.addFrame(frame);
    }
    
    frame = createValidFrame(frameFactory, cval, "Similar_Content");
    if (frame != null) {  
      frame.setInitIndex(2);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setPreferredSize(new Dimension(250, 160));
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Similar_Content"));
      dockingContainer.addFrame(frame);
    }
    
    frame = createValidFrame(frameFactory, cval, "Resource_hierarchy_dependencies");
    if (frame != null) {  
      frame.setInitIndex(0);
      frame.setInitSide(DockContext.DOCK_SIDE_WEST);
      frame.setInitMode(DockContext.STATE_HIDDEN);
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Resource_hierarchy_dependencies"));
      dockingContainer.addFrame(frame);
    }    
    
		frame = createValidFrame(frameFactory, cval, "Entities");
		if (frame != null) {  
      frame.setInitIndex(2);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      perspective.configureFrame(frame,
					viewRegistry.getViewPanel("Entities"));
			dockingContainer.addFrame(frame);
		}
    
    frame = createValidFrame(frameFactory, cval, "XSLT_XQuery_Input");
    if (frame != null) {  
      frame.setInitIndex(2);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("XSLT_XQuery_Input"));
      dockingContainer.addFrame(frame);
    }
    
    frame = createValidFrame(frameFactory, cval, "Datasource_explorer");
    if (frame != null) {
      frame.setInitIndex(1);
      frame.setInitSide(DockContext.DOCK_SIDE_WEST);
      frame.setPreferredSize(new Dimension(250, 160));
      frame.setMinimumSize(new Dimension(250, 160));
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Datasource_explorer"));
      dockingContainer.addFrame(frame);
    }
    
    frame = createValidFrame(frameFactory, cval, "Table_explorer");
    if (frame != null) {
      frame.setInitIndex(0);
      frame.setInitSide(DockContext.DOCK_SIDE_SOUTH);
      frame.setPreferredSize(new Dimension(200, 250));
      frame.setMinimumSize(new Dimension(200, 250));
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Table_explorer"));
      dockingContainer.addFrame(frame);
    }
    
		frame = createValidFrame(frameFactory, cval, "Information");
		if (frame != null) {  
      frame.setInitIndex(1);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setAutohideWidth(500);
      frame.setInitMode(DockContext.STATE_HIDDEN);
			dockingContainer.addFrame(frame);
		}
    
    frame = createValidFrame(frameFactory, cval, "Open_find_resource");
    if (frame != null) {  
      frame.setInitIndex(0);
      frame.setInitSide(DockContext.DOCK_SIDE_WEST);
      frame.setPreferredSize(new Dimension(250, 160));
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Open_find_resource"));
      dockingContainer.addFrame(frame);
    }

    frame = createValidFrame(frameFactory, cval, "Properties");
    if (frame != null) {  
      frame.setInitIndex(2);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setAutohideWidth(500);
      frame.setInitMode(DockContext.STATE_HIDDEN);
      dockingContainer.addFrame(frame);
    }
    
    frame = createValidFrame(frameFactory, cval, "Image_preview");
    if (frame != null) {  
      frame.setInitIndex(1);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setAutohideWidth(250);
      frame.setInitMode(DockContext.STATE_HIDDEN);
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Image_preview"));
      dockingContainer.addFrame(frame);
    }
    
    frame = createValidFrame(frameFactory, cval, "Markdown_Preview");
    if (frame != null) {  
      frame.setInitIndex(0);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setAutohideWidth(350);
      frame.setPreferredSize(new Dimension(350, 300));
      perspective.configureFrame(frame,
          viewRegistry.getViewPanel("Markdown_Preview"));
      dockingContainer.addFrame(frame);
    }

    frame = createValidFrame(frameFactory, cval, "XPath_Builder");
    if (frame != null) {  
      frame.setInitIndex(3);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setAutohideWidth(250);
      frame.setInitMode(DockContext.STATE_HIDDEN);
      frame.setDefaultEscapeAction(1);
      dockingContainer.addFrame(frame);
    }

    frame = createValidFrame(frameFactory, cval, "WSDL_SOAP_analyser");
    if (frame != null) {  
      frame.setInitIndex(4);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setAutohideWidth(400);
      frame.setPreferredSize(new Dimension(400, 700));
      frame.setInitMode(DockContext.STATE_HIDDEN);
      dockingContainer.addFrame(frame);
    }
    
		frame = createValidFrame(frameFactory, cval, "Scratch_Buffer");
		
		if (frame != null) {
			frame.setInitIndex(5);
			frame.setInitSide(DockContext.DOCK_SIDE_EAST);
			frame.setAutohideWidth(250);
      frame.setInitMode(DockContext.STATE_HIDDEN);
			dockingContainer.addFrame(frame);
		}

    frame = createValidFrame(frameFactory, cval, "Dynamic_Help");

    if (frame != null) {
      frame.setInitIndex(5);
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setAutohideWidth(250);
      frame.setMinimumSize(new Dimension(200, 160));
      frame.setPreferredSize(new Dimension(200, 160));
      frame.setInitMode(DockContext.STATE_HIDDEN);
      dockingContainer.addFrame(frame);
    }

    //  Debugger views are only here
		if (Perspectives.isDebugger(perspectiveIndex)) {
		  addDebuggerFrames();
		}
    
		// Results is the only frame here that is explicitly made hidable, floatable and
		// autohidable with a title bar, and it starts hidden at the south side.
		frame = createValidFrame(frameFactory, cval, "Results");
		if (frame != null) {  
		  frame.setHidable(true);
		  frame.setInitMode(DockContext.STATE_HIDDEN);
			frame.setPreferredSize(new Dimension(200, 160));
			frame.setShowTitleBar(true);
			frame.setFloatable(true);
			frame.setAutohidable(true);

      frame.setInitIndex(Perspectives.isDebugger(perspectiveIndex) ? 1 : 0);
      frame.setInitSide(DockContext.DOCK_SIDE_SOUTH);
			frame.setMinimumSize(new Dimension(200, 160));
			dockingContainer.addFrame(frame);
		}
	  
		// Added only when the JVM system property "enable.builtin.svn.client" is "true", and it
		// starts docked in a frame rather than hidden.
		if (Boolean.getBoolean("enable.builtin.svn.client")) {
      frame = createValidFrame(frameFactory, cval, "SVN_client");
      if (frame != null) {
        frame.setHidable(true);
        frame.setInitMode(DockContext.STATE_FRAMEDOCKED);
        frame.setPreferredSize(new Dimension(200, 160));
        frame.setShowTitleBar(true);
        frame.setInitIndex(2);
        frame.setInitSide(DockContext.DOCK_SIDE_SOUTH);
        dockingContainer.addFrame(frame);
  		}
		}

    // Contributed custom views are added after all built-in frames, using the same frame factory
    // and the current perspective index.
    menuManager.addCustomViews(frameFactory, dockingContainer, perspectiveIndex);
    
    // Starts bar loading once frames are in place. The menu bar and toolbars added below are part
    // of the same load.
    dockableBarManager.beginLoadLayoutData();
    
    addNativeMenuBar();
    createToolbars(perspectiveIndex);
	}
	
	/**
	 * Creates a debugger view frame docked at the bottom.
	 * 
	 * @param key The view key.
	 * @param index The index inside debugger perspective.
	 * @return The frame.
	 */
  private DockableFrame createFrame(String key, int index) {
    // Unlike createValidFrame this skips the components validator, so every debugger view with a
    // registered panel is added. Each starts docked at the south side with a 200x200 preferred
    // size, and callers can change the side.
    DockableFrame frame = frameFactory.create(key);
    if (frame != null) {
      frame.setInitIndex(index);
      frame.setPreferredSize(new Dimension(200, 200));
      frame.setInitSide(DockContext.DOCK_SIDE_SOUTH);
    }
    
    return frame;
  }
	
	/**
	 * Debugger
	 */
	private void addDebuggerFrames(){
	  // Output is moved from the south default to the east side and cannot be autohidden.
	  DockableFrame frame = createFrame("Output", 0);
    if (frame != null) {
      frame.setPreferredSize(new Dimension(200, 200));
      frame.setInitSide(DockContext.DOCK_SIDE_EAST);
      frame.setAutohidable(false);
      frame.setAvailableButtons(frame.getAvailableButtons() & (~1));
      dockingContainer.addFrame(frame);
    }
    
    // Breakpoints through Invocation_tree share south index 0, and Stack through Hotspots share
    // index 1. Invocation_tree and Hotspots start hidden.
    frame = createFrame("Breakpoints", 0);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }

    frame = createFrame("XWatch", 0);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }

    frame = createFrame("Context", 0);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }

    frame = createFrame("Variables", 0);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }

    frame = createFrame("Messages", 0);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }
		
    frame = createFrame("Invocation_tree", 0);
    if (frame != null) {
      frame.setInitMode(DockContext.STATE_HIDDEN);
      dockingContainer.addFrame(frame);
    }

    frame = createFrame("Stack", 1);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }

    frame = createFrame("Back_mapping_instruction_stack", 1);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }
    
    frame = createFrame("Trace", 1);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }

    frame = createFrame("Templates", 1);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }
    
    frame = createFrame("Nodes_values_set", 1);
    if (frame != null) {
      dockingContainer.addFrame(frame);
    }

    frame = createFrame("Hotspots", 1);
    if (frame != null) {
      frame.setInitMode(DockContext.STATE_HIDDEN);
      dockingContainer.addFrame(frame);
    }
	}
	
  /**
   * Adds the menu bar within the dockingContainer.
   */
  private void addNativeMenuBar() {
    // Only used when the menu is hosted by a dockable bar. That bar is the first at its side,
    // cannot be hidden, floated, rearranged or stretched, and is handed to menuManager for
    // contributed menus.
    if (nativeMenuBar) {
      CommandBar menuBar = (CommandBar) barFactory.create("Menu_bar");
      menuBar.setInitSide(1);      
      menuBar.setHidable(false);
      menuBar.setStretch(false);
      
      menuBar.setMenuBar(true);
      menuBar.setInitIndex(0);
      menuBar.setPaintBackground(false);
      menuBar.setAllowedDockSides(1);
      menuBar.setFloatable(false);
      menuBar.setRearrangable(false);
      dockableBarManager.addDockableBar(menuBar);   
      menuManager.customizeMenuBar(menuBar);
    }   
  }
	
	/**
	 * Creates a toolbar.
	 * 
	 * @param key The toolbar key.
	 * @param subindexes The indexes for the toolbar that will be created.
	 * @param perspective The perspective reference.
	 * @return Decorated bar from the factory
	 */
	private CommandBar createToolbar(String key, int[] subindexes, Perspective perspective) {
	  // A position of -1 takes the row from the perspective, and force false lets the perspective
	  // hide the bar by default.
	  return createToolbarAt(key, -1, subindexes, perspective, false);
	}
	
	
  /**
   * See {@link #createToolbar(String, int[], Perspective)}.
   * 
   * @param force <code>true</code> to keep the toolbar visible regardless of the perspective.
   * @param position Position to set. Use -1 for default behavior (perspective-specific).
   */
	private CommandBar createToolbarAt(
	    String key, 
	    int position,
	    int[] subindexes, 
	    Perspective perspective, 
	    boolean force) {
	  
	  // Returns null, and adds nothing, when the factory finds no panel. Example: position -1 with
	  // perspective row 2 gives initIndex 2 and a subindex taken from subindexes[1]. A bar that
	  // the perspective marks as invisible starts hidden unless force is set.
	  CommandBar commandBar = (CommandBar) barFactory.create(key);
		if (commandBar != null) {		 
			commandBar.setPaintBackground(false);

			int pos;
			if (position != -1) {
			  pos = position;
			} else {
			  pos = perspective.getToolbarRow(key);
			}
			commandBar.setInitIndex(pos);
			assignSubindex(pos, subindexes, commandBar);
			
			// Make hidden by default
			if(!force && !perspective.isToolbarVisible(key)) {
			  commandBar.setInitMode(DockableBar.STATE_HIDDEN);
			}
			
			dockableBarManager.addDockableBar(commandBar);
		}

		return commandBar;
	}

	/**
	 * Sets an initial subindex.
	 * 
	 * @param pos Index in toolbar's record in properties file.
	 * @param subindexes The collector.
	 * @param dbar The dockable bar object.
	 */
  private void assignSubindex(int pos, int[] subindexes, CommandBar dbar) {
    // subindexes holds one counter for each row from 1 to its length. Row 0, a null array or a row
    // past the end leaves the subindex untouched. Example with {0,0,0}: a bar on row 2 gets
    // subindex 0 and the array becomes {0,1,0}, so the next bar on row 2 gets 1. The call order
    // therefore sets the left-to-right order.
    if (subindexes != null && pos > 0 && subindexes.length >= pos) { 
      int subindex = subindexes[pos - 1];
      dbar.setInitSubindex(subindex);
      subindex++;
      subindexes[pos - 1] = subindex;
    }
  }

  /**
   * Adds toolbars.
   * 
   * @param perspectiveIndex The perspective index.
   */
  private void createToolbars(int perspectiveIndex) {
    Perspective perspective = Perspectives.get(
        perspectiveIndex);

    boolean debuggerMode = Perspectives.isDebugger(perspectiveIndex);
    // Passing null subindexes keeps the Perspective bar out of the row counters. Its fixed
    // subindex 10000 is also used when loadPerspectiveFiles re-adds it after loading a layout.
    CommandBar commandBar = createToolbar("Perspective", null, perspective);
    if (commandBar != null) {
      commandBar.setFloatable(false);
      commandBar.setRearrangable(false);
      commandBar.setPaintBackground(false);
      
      // Always on the right
      commandBar.setInitSubindex(10000);
    }
    
    // For correct ordering
    int[] subindexes = new int[3];
    
    // Three counters cover rows 1 to 3. Within a row, bars appear in the order of these calls,
    // starting with My_toolbar.
    createToolbar("My_toolbar", subindexes, perspective);

    createToolbar("File", subindexes, perspective);
		createToolbar("Edit", subindexes, perspective);
		createToolbar("Search", subindexes, perspective);
    createToolbar("Navigation", subindexes, perspective);
		createToolbar("Tools", subindexes, perspective);
		
		// The debugger perspective gets no Bookmarks bar, so the bars that follow move one
		// subindex left in that row.
		if (!debuggerMode) {
		  createToolbar("Bookmarks", subindexes, perspective);
		}

    // While docked, the XPath content is widened to 450 pixels whenever the bar is added or docked
    // horizontally. When floating it is taken out, set to 650 pixels and put back inside a
    // setChangingContainer bracket, so the new size is applied.
    commandBar = createToolbar("XPath", subindexes, perspective);
    if (commandBar != null) {
      commandBar.setAllowedDockSides(3);    
      commandBar.addDockableBarListener(new DockableBarAdapter() {
        
        public void dockableBarAdded(DockableBarEvent evt) {
          refreshPreferredWidth();
        }
        
        public void dockableBarHoriDocked(DockableBarEvent evt) {
          refreshPreferredWidth();
        }
        
        private void refreshPreferredWidth() {
          JComponent xpathBarContent = getXPathComponent();
          if (xpathBarContent != null) {
            xpathBarContent.setPreferredSize(
                new Dimension(450, xpathBarContent.getPreferredSize().height));
          }
        }
        
        public void dockableBarFloating(DockableBarEvent evt) {
          JComponent xpathBarContent = getXPathComponent();
          if (xpathBarContent != null) {
            CommandBar xpathBar = (CommandBar) evt.getDockableBar();
            xpathBar.setChangingContainer(true);
            xpathBar.remove(xpathBarContent);
            xpathBarContent.setPreferredSize(
                new Dimension(650, xpathBarContent.getPreferredSize().height));
            xpathBar.add(xpathBarContent);
            xpathBar.setChangingContainer(false);
          }
        }
      });
    }   
	
		createToolbar("Validation", subindexes, perspective);
		createToolbar("Spelling", subindexes, perspective); 
		createToolbar("Transformation", subindexes, perspective);
		createToolbar("Source", subindexes, perspective);
		createToolbar("Document", subindexes, perspective);					
		createToolbar("Documentation", subindexes, perspective);				
		createToolbar("SOAP", subindexes, perspective);		
		createToolbar("Schema_tools", subindexes, perspective);
		createToolbar("Refactoring", subindexes, perspective);
		createToolbar("Markup", subindexes, perspective);
		createToolbar("References", subindexes, perspective);
    createToolbar("Symbols", subindexes, perspective);
    createToolbar("Folding", subindexes, perspective);
    createToolbar("toolbar.editor", subindexes, perspective);
    
    // Quick_Find does not use the counters, so it takes no position in the row ordering.
    commandBar = createToolbar("Quick_Find", null, perspective);
    if (commandBar != null) {
      commandBar.setInitSide(2);    
      commandBar.setHidable(true);
      commandBar.setFloatable(true);
      commandBar.setAllowedDockSides(3);
    }
    

    createToolbar("Grid", subindexes, perspective);
    createToolbar("Markdown", subindexes, perspective);

    commandBar = createToolbar("Author", subindexes, perspective);
    if (commandBar != null) {
      commandBar.setFloatable(true);
      // The minimum size is fixed to the preferred size at creation, so the Author bar does not
      // shrink below its full width.
      commandBar.setMinimumSize(commandBar.getPreferredSize());
    }
    
    commandBar = createToolbar("toolbar.review", subindexes, perspective);
    if (commandBar != null) {
      commandBar.setFloatable(true);
    }
    
    commandBar = createToolbar("Author_styles", subindexes, perspective);
    if (commandBar != null) {
      commandBar.setFloatable(true);
    }
    
    // Sixteen extra bars go on consecutive rows starting at the perspective's extra-toolbar row.
    // Bar i goes on row initIndex + i. Only the first bar keeps a subindex, read from the counter
    // for its row without advancing it, and the rest get 0. Example: with row 3, bar 0 goes on row
    // 3 with subindexes[2], and bar 1 on row 4 with subindex 0. When the first bar exists, the row
    // must be between 1 and 3.
    for (int i = 0; i < 16; i++) {
      String key = ExtraToolbarKeys.getToolbarKey(i);
      int initIndex = perspective.getExtraToolbarsRow();
      commandBar = createToolbarAt(
          key, initIndex + i, null, perspective, false);
      if (commandBar != null) {
        if (i == 0) {
          // Keep in place
          int subindex = subindexes[initIndex - 1];
          commandBar.setInitSubindex(subindex);
        } else {
          commandBar.setInitSubindex(0);
        }
  
        commandBar.setFloatable(true);
      }
    }

    // Debugger bars exist only in the debugger perspective. The input selector and preferences
    // bars cannot be hidden or floated, and the engine and control bars can.
    if (debuggerMode) {
      commandBar = createToolbar("Debugger_input_selector", subindexes, perspective);
      if (commandBar != null) {
        commandBar.setInitSide(1);    
        commandBar.setHidable(false);
        commandBar.setFloatable(false);
        commandBar.setAllowedDockSides(3);
        commandBar.setStretch(false);
      }

      commandBar = createToolbar("Debugger_preferences", subindexes, perspective);
      if (commandBar != null) {
        commandBar.setInitSide(1);
        commandBar.setHidable(false);
        commandBar.setFloatable(false);
        commandBar.setAllowedDockSides(3);
        commandBar.setStretch(false);
      }
      
      commandBar = createToolbar("Debugger_engine", subindexes, perspective);
      if (commandBar != null) {
        commandBar.setInitSide(1);
        commandBar.setHidable(true);
        commandBar.setFloatable(true);
        commandBar.setAllowedDockSides(15);
        commandBar.setStretch(false);
      }

      commandBar = createToolbar("Debugger_control", subindexes, perspective);
      if (commandBar != null) {
        commandBar.setInitSide(1);
        commandBar.setHidable(true);
        commandBar.setFloatable(true);
        commandBar.setAllowedDockSides(15);
        commandBar.setStretch(false);
      }

      commandBar = createToolbar("Debugger_status", subindexes, perspective);
      if (commandBar != null) {
        commandBar.setInitSide(1);
        commandBar.setHidable(true);
        commandBar.setFloatable(false);
        commandBar.setAllowedDockSides(3);
        commandBar.setStretch(false);
      }
      
      commandBar = createToolbar("toolbar.breakpoints", subindexes, perspective);
    }

    // The Custom bar bypasses createToolbarAt. It is added on row 1 only when menuManager reports
    // a custom toolbar, otherwise the created bar is dropped.
    commandBar = (CommandBar) barFactory.create("Custom");
    if (commandBar != null && menuManager.hasCustomToolbar()) {
      commandBar.setPaintBackground(false);
      int pos = 1;
      commandBar.setInitIndex(pos);
      assignSubindex(pos, subindexes, commandBar);

      commandBar.setFloatable(true);
      dockableBarManager.addDockableBar(commandBar);
    }
    
    // Plugin bars use force true, so the perspective never hides them, and they are placed at the
    // plugin's row and side. An initial state of "hidden" or "docked" overrides the mode, and any
    // other value leaves the mode unchanged.
    List<PluginContributedToolbar> list = menuManager.getContributedToolbars();
    for (int i = 0, n = list.size(); i < n; i++) {
      PluginContributedToolbar toolbar = list.get(i);
      commandBar = createToolbarAt(
          toolbar.getComponentID(), 
          toolbar.getInitIndex(), 
          subindexes, 
          perspective, 
          true);

      if (commandBar != null) {
        commandBar.setInitSide(toolbar.getInitSide());
        commandBar.setFloatable(true);
        if ("hidden".equals(toolbar.getInitialState())) {
          commandBar.setInitMode(DockableBar.STATE_HIDDEN);
        } else if ("docked".equals(toolbar.getInitialState())) {
          commandBar.setInitMode(DockableBar.STATE_HORI_DOCKED);
        }
      }
    }
  }

  /**
   * Retrieves the XPath bar components on demand.
   * 
   * @return The component.
   */
  private JComponent getXPathComponent() {
    // Returns null when the XPath panel has no component array, or when the array does not hold
    // exactly one component. The second case is logged as a warning.
    JComponent xpathComponent = null;
    DockableHelpPanel xpathPanel = viewRegistry.getViewPanel("XPath");
    JComponent xPathBarcomps[] = xpathPanel.getComponents();
    if (xPathBarcomps != null) {
      if (xPathBarcomps.length == 1) {
        xpathComponent = xPathBarcomps[0];
      } else {
        logger.warn("XPath Toolbar should have only one component but has: " 
            + xPathBarcomps.length);
      }
    }
    return xpathComponent;
  }

  public ViewCatalog getViewCatalog() {
    return viewCatalog;
  }
  
  /**
   * Reapplies the perspective, always recreating everything.
   */
  public void reapplyPerspective() {
    // Uses saveState false and create true: the current perspective's files are written but the
    // archive in layoutFile is left as it is, then everything is rebuilt from that archive and
    // those files.
    applyPerspective(currentPerspective, false, true);
    revalidateRoot();
  }
  
  /**
   * Revalidates in the UI thread.
   */
  private void revalidateRoot() {
    // Deferred to the UI thread so the rebuilt hierarchy is validated after the calls that changed
    // it.
    UiUtil.invokeLater(new Runnable() {
      @Override
      public void run() {
        rootComponent.invalidate();
        Container parent = rootComponent.getParent();
        if (parent != null) {
          parent.validate();
        }
      }
    });
  }
  
  /**
   * To reset current perspective only.
   */
  public void resetToolbars() {
    // Returns without changes unless the dialog answer is 0. Without a fixed layout file the bars
    // and toolbar registry go back to their defaults. With one, they are reloaded from the fixed
    // archive. reloadPerspective then saves this reset state into the perspective files and
    // archive and rebuilds from them.
    int chosenOption = Application.getInstance().showConfirmDialog(messages.getString("Reset_toolbars"), MessageFormat.format( messages.getString("Reset_toolbars_question"), getPerspectiveTitle()));

    if (chosenOption == 0) {// YES 
      // Returns null unless a fixed layout is configured in the options.
      File layoutFile = findExistingLayoutFile(false);
    	if (layoutFile == null) {
	      dockableBarManager.resetToDefault();
	      toolbarRegistry.load(null);
	  } else {
	    loadLayoutArchive();  
	    // Refresh toolbar list
	    toolbarCustomizer.refresh();
    }
	  reloadPerspective();
	  // Refresh toolbar list
	  toolbarCustomizer.refresh();
    }
  }
  
  /**
   * Load the layout archive of the current perspective.
   */
  private void loadLayoutArchive() {
    // Only acts when a fixed layout is configured: the predefined archive from the layouts
    // directory, or the specified path after editor-variable expansion. Of that archive, only the
    // current perspective's layout and toolbar entries are read. A missing entry resets that part
    // to its defaults. I/O failures are logged and reported to the user.
    Perspective perspective = Perspectives.get(currentPerspective);
    File layoutArchive = null;
    PerspectivesLayoutInfo layoutInfo = (PerspectivesLayoutInfo)Options.getInstance().getObjectProperty(
    "perspectives.layout.info");
    // Checks if fixed layout set
    if (layoutInfo.useFixedLayout) {
      File currentLayoutFile = null;
      if (layoutInfo.predefinedLayout) {
        String filename = layoutInfo.predefinedLayoutName + LAYOUT_EXTENSION;
        currentLayoutFile = new File(getLayoutsDirectory(), filename);
      } else {
        // Support editor variables
        String specifiedFileName = EditorVariables.expandEditorVariablesAsFilePath(layoutInfo.specifiedLayoutPath, null);
        currentLayoutFile = new File(specifiedFileName);
      }
      layoutArchive = currentLayoutFile;
    }
    if (layoutArchive != null) {
      try {
        ZipFile zipFile = new ZipFile(layoutArchive);
        try {
          Enumeration enumeration = zipFile.entries();
          ZipEntry layoutEntry = null, toolbarEntry = null;
          while (enumeration.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) enumeration.nextElement();
            String name = entry.getName();
            // For the NONE perspective no entry matches, so both parts are reset to defaults.
            if (perspective != Perspectives.NONE) {
              if (perspective.getLayoutEntryName().equals(name)) {
                layoutEntry = entry;
              } else if (perspective.getToolbarsEntryName().equals(name)) {
                toolbarEntry = entry;
              } 
            }
          }
          
          if (layoutEntry != null) {   
            InputStream is = zipFile.getInputStream(layoutEntry);
            dockableBarManager.loadLayoutFrom(is);
          } else {
            dockableBarManager.resetToDefault();
          }
          
          if (toolbarEntry != null) {
            InputStream is = zipFile.getInputStream(toolbarEntry);
            toolbarRegistry.load(is);
          } else {
            toolbarRegistry.load(null);
          }
          
        } finally {
          try {
            zipFile.close();
          } catch (IOException e) {
            logger.debug("Could not close ZIP file.", e);
          }
        }
      } catch (IOException e1) {
        logger.error(e1.getMessage(), e1);
        Application.getInstance().showErrorMessage(
	            MessageFormat.format(
	            messages.getString("Could_not_load_layout_file"), 
	            layoutArchive.getAbsolutePath(), e1.getMessage()), 
	            messages.getString("Reset_toolbars")
	        );
      }
    }
  }

  /**
	 * Extracts the layout archive into the perspective files and loads the current perspective.
	 */
  private void loadPerspectiveFiles() {
    // Extracts every archive entry that matches any perspective's layout or toolbar entry name
    // into that perspective's file, so one archive refreshes all perspectives. It then removes
    // every frame and bar and rebuilds the current perspective: it loads the toolbar registry,
    // adds frames and bars, and loads the layout data or falls back to defaults.
    File layoutArchive = null;

    PerspectivesLayoutInfo layoutInfo = (PerspectivesLayoutInfo)Options.getInstance().getObjectProperty(
        "perspectives.layout.info");
    // The user's layout file wins. A fixed layout archive is used only when that file does not
    // exist yet. With neither, extraction is skipped and the existing perspective files are used.
    if (layoutFile.exists()){
      layoutArchive = layoutFile;
    } else if(layoutInfo.useFixedLayout){
      File currentLayoutFile = null;
        if( layoutInfo.predefinedLayout) {
          String filename = layoutInfo.predefinedLayoutName + LAYOUT_EXTENSION;
          currentLayoutFile = new File(getLayoutsDirectory(), filename);
        } else {
          // Support editor variables
          String specifiedFileName = EditorVariables.expandEditorVariablesAsFilePath(layoutInfo.specifiedLayoutPath, null);
          currentLayoutFile = new File(specifiedFileName);
        }
        layoutArchive = currentLayoutFile;
    }

    if (layoutArchive != null) {
      try {
        ZipFile zipFile = new ZipFile(layoutArchive);
        boolean loaded = false;
        try {
          Enumeration enumeration = zipFile.entries();
          while (enumeration.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) enumeration.nextElement();
            String name = entry.getName();
            List<Perspective> perspectives = Perspectives.getAll();
            for (Perspective perspective : perspectives) {
              File destinationFile = null;
              if (perspective.isLayoutEntry(name)) {
                destinationFile = Perspectives.getLayoutFile(perspective);
              } else if (perspective.isToolbarsEntry(name)) {
                destinationFile = Perspectives.getToolbarsFile(perspective);  
              }
              if (destinationFile != null) {
                InputStream is = zipFile.getInputStream(entry);
                loaded = true;
                FileSystemUtil.copyInputStreamToOutputStream(is, new FileOutputStream(destinationFile), true);
              }
            }
          }
        } finally {
          try {
            zipFile.close();
          } catch (IOException e) {
            logger.debug("Could not close ZIP file.", e);
          }
        }
        
        // An archive with no matching entries is reported as an error, and the perspective files
        // already on disk are used unchanged.
        if (!loaded) {
          // Wrong layout file chosen... Inform the user about this.
          MessageOptionPane.showMessage(
              "No layout was found in the file:\n" + layoutArchive.getAbsolutePath(), 
              messages.getString("Application_layout"), JOptionPane.ERROR_MESSAGE);
        }
      } catch (IOException e1) {
        logger.error(e1.getMessage(), e1);
        MessageOptionPane.showMessage(
            MessageFormat.format(
            messages.getString("Could_not_load_layout_file"), 
            layoutArchive.getAbsolutePath(), e1.getMessage()), 
            messages.getString("Application_layout"), 
            JOptionPane.ERROR_MESSAGE);
      }
    }
    
    
    // The availability map is captured before the teardown and assigned back at the end, so
    // rebuilding frames and bars does not change it.
    final Map<String, Boolean> allAvailableFrames = layoutData.getAvailableFrames();
    try {
      // Failures while removing are only logged, so the rebuild below always runs.
      dockingContainer.removeAllFrames();
    } catch (RuntimeException e) {
      logger.error(e.getMessage(), e);
    }

    try {
      dockableBarManager.removeAllDockableBars();
    } catch (RuntimeException e) {
      logger.error(e.getMessage(), e);
    }
    
    Perspective perspective = Perspectives.get(currentPerspective);
    File layoutDataFile = Perspectives.getLayoutFile(perspective);
    File toolbarsFile = Perspectives.getToolbarsFile(perspective);

    // A missing toolbars file gives the registry its default toolbars.
    if (!toolbarsFile.exists()) {
      toolbarRegistry.resetToDefault();
    } else {
      toolbarRegistry.loadFromFile(toolbarsFile.getAbsolutePath());
    }
    
    addPerspectiveFrames(currentPerspective);

    if (logger.isDebugEnabled()) {
      logger.debug("Go to perspective " + currentPerspective);
    }

    // Without a saved layout, resetToDefault uses the initial sides, indices and modes that
    // addPerspectiveFrames and createToolbars set.
    if (!layoutDataFile.exists()) {
      logger.debug("resetToDefault() ...");
      layoutPersistence.resetToDefault();
      logger.debug("resetToDefault() OK");
    } else {
      logger.debug("loadLayoutDataFromFile: " + layoutDataFile.getAbsolutePath() + "...");
      final File[] holder = new File[1]; // Used to pass a local variable in a runnable.
      holder[0] = layoutDataFile;
      // Loading runs on the UI thread and this call waits for it. The file is passed in a
      // one-element array so the anonymous runnable can read it.
      UiUtil.invokeSynchronously(new Runnable() {
        @Override
        public void run() {
          layoutPersistence.loadLayoutDataFromFile(holder[0].getAbsolutePath());
        }
      });
      
      // A layout that fails to load is deleted, so the next switch does not hit it again, and both
      // layout and toolbars go back to defaults.
      if (!layoutPersistence.isLoadDataSuccessful()) {
        layoutDataFile.delete();
        logger.debug("resetToDefault() ...");
        layoutPersistence.resetToDefault();
        
        // Restore toolbars too
        toolbarRegistry.resetToDefault();
        logger.debug("resetToDefault() OK");
      } else {
        // After a successful load the Perspective bar is put back at the first position of
        // container 1 with subindex 10000. If it is hidden, an invisible placeholder bar takes
        // that slot instead.
        CommandBar commandBar = (CommandBar) dockableBarManager.getDockableBar("Perspective");
        if (commandBar != null) {
          DockableBarContainer dbarc = dockableBarManager.getDockableBarContainer(1);
          if (dbarc != null){
            if (commandBar.isHidden()) {
              // Placeholder that keeps the position
              CommandBar fakeBar = new CommandBar("FAKE_PERSPECTIVE");
              fakeBar.setFloatable(false);
              fakeBar.setVisible(false);
              dbarc.addDockableBar(fakeBar, 0, false, 10000);
            } else {
              dbarc.addDockableBar(commandBar, 0, false, 10000);
            }
          }
        }
      }
      
      logger.debug("loadLayoutDataFromFile OK");
    }

    layoutData.setAvailableFrames(allAvailableFrames);
  }
  
  /**
   * Returns the directory where predefined layouts should be stored.
   * This is going to be $APP_HOME/lib/layouts. Not intended for storing
   * user-specific layouts.
   * 
   * @return The layouts directory or <code>null</code> if com.valtevik.editor.home.url is not defined.
   */
  public static File getLayoutsDirectory() {
    // Returns lib/layouts under the directory given by the editor home URL system property. It
    // falls back to the working directory when the URL does not map to a file. The result is null
    // when the property is missing or is not a valid URL, and the bad URL is logged.
    File layoutsDirectory = null;
    String homeDirectoryStr = System.getProperty("com.valtevik.editor.home.url");
    if (homeDirectoryStr != null) {
      try {
        URL homeDirectoryURL = new URL(homeDirectoryStr);
        File homeDirectory = URLUtil.getCanonicalFileFromFileUrl(homeDirectoryURL);
        if (homeDirectory == null) {
          homeDirectory = new File(".");
        }
        layoutsDirectory = new File(homeDirectory, "lib/layouts");
      } catch (MalformedURLException e) {
        logger.error(e.getMessage(), e);
      }
    }
    
    return layoutsDirectory;
  }
  
  /**
   * Creates an archive file containing all perspective layout files + toolbar files.
   * 
   * @param layoutArchive The output archive file.
   */
  public void saveLayoutArchive(File layoutArchive) {
    
    // Check if the files exists
    List<Perspective> perspectives = Perspectives.getAll();
    // The archive is written only when at least one perspective file exists, so an existing
    // archive is not replaced by an empty one. Each existing file becomes an entry named by its
    // perspective, and I/O errors are only logged.
    boolean found = false;
    for (Perspective perspective : perspectives) {
      File layoutFile = Perspectives.getLayoutFile(perspective);
      File toolbarFile = Perspectives.getToolbarsFile(perspective);
      if (layoutFile.exists() || toolbarFile.exists()) {
        found = true;
        break;
      }
    }

    if (found) {
      // New file saved ONLY if necessary
      try (FileOutputStream fos = new FileOutputStream(layoutArchive);
          BufferedOutputStream bos = new BufferedOutputStream(fos);
          ZipOutputStream zos = new ZipOutputStream(bos);
          ) {
        
        for (Perspective perspective : perspectives) {
          File layoutFile = Perspectives.getLayoutFile(perspective);
          writeArchiveEntry(layoutFile, zos, perspective.getLayoutEntryName());
          File toolbarsFile = Perspectives.getToolbarsFile(perspective);
          writeArchiveEntry(toolbarsFile, zos, perspective.getToolbarsEntryName());
        }
      } catch (IOException e) {
        logger.error(e.getMessage(), e);
      }
    }
  }
  


  /**
   * Writes the specified file to the given ZIP output stream
   * with the given ZIP entry name.
   * 
   * @param file The file to write.
   * @param zos The ZIP output stream.
   * @param entryName The name of the ZIP entry.
   * @throws IOException
   */
  private static void writeArchiveEntry(File file,
      ZipOutputStream zos, String entryName) throws IOException {
    // A missing file adds no entry, so the archive lists only the files present when it was
    // written.
    if (file.exists()) {
      ZipEntry zipEntry = new ZipEntry(entryName);
      zos.putNextEntry(zipEntry);
      FileSystemUtil.copyInputStreamToOutputStream(new FileInputStream(file), zos, false);
      zos.closeEntry();
    }
  }

  /**
   * Saves the current perspective layout and the layout archive.
   */
  public void saveCurrentLayout() {
    // Save current window layout
    saveLayoutState();
    // After saving, layoutFile is recomputed from the current options and project. Later saves
    // therefore go to the default file, even if a specific layout had been copied in.
    saveLayoutArchive(layoutFile);
	  layoutFile = getDefaultLayoutFile();
  }
  
  @Override
  public void setDockableBarAvailable(String uniqueViewID,
    boolean available) {
    // Runtime exceptions from the manager are swallowed and logged at debug level only, so callers
    // get no signal on failure.
    try {
      if (available) {
        dockableBarManager.setDockableBarAvailable(uniqueViewID);
      } else {
        dockableBarManager.setDockableBarUnavailable(uniqueViewID);
      }
    } catch (RuntimeException e) {
      if (logger.isDebugEnabled()) {
        logger.debug(e.getMessage(), e);
      }
    }
  }
  
  @Override
  public void setDockableBarComponents(String uniqueViewID, ToolBarBuilder pbuilder) {
    // Only CommandBar instances are updated. The old content is removed inside a
    // setChangingContainer bracket, and a null builder leaves the bar empty. Example: customized
    // title "Tools" with registry title "Editor" gives "Tools (Editor)". Separators and null
    // entries are handled as in configureToolbar.
    @SuppressWarnings("unchecked")
    DockableBar bar = dockableBarManager.getDockableBar(uniqueViewID);
    if (bar instanceof CommandBar) {
      CommandBar commandBar = (CommandBar) bar;
      try {
        commandBar.setChangingContainer(true);
      } catch (RuntimeException e) {
        if (logger.isDebugEnabled()) {
          logger.debug(e.getMessage(), e);
        }
      }
      commandBar.removeAll();
      if (pbuilder != null) {
        ToolbarInfo info = new ToolbarInfo(uniqueViewID, pbuilder.getComponents(), pbuilder.getTitle());
        menuManager.customizeToolbar(info, new String[0], true);
        if (info.getTitle() != null){
          String docKey = viewRegistry.getViewTitle(uniqueViewID);
          commandBar.setTitle(info.getTitle() + " (" + docKey + ")");
        }
        JComponent[] comps = info.getComponents();
        if (comps != null) {
          for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JToolBar.Separator) {
              commandBar.add(ToolbarSeparatorFactory.createSeparator());
            } else if (comps[i] != null) {
              commandBar.add(comps[i]);
            }
          }
        }
      }
      try {
        commandBar.setChangingContainer(false);
      } catch (RuntimeException e) {
        if (logger.isDebugEnabled()) {
          logger.debug(e.getMessage(), e);
        }
      }
      refreshDockableBar(bar, dockableBarManager);
    }     
  }
  
  /**
   * Returns the default layout file.
   * @return
   */
  public File getDefaultLayoutFile() {
    // This is the global or per-project layout file, depending on the
    // "remember.layout.changes.per.project" option, never the forced global one.
    return getLayoutFile(false);
  }

  /**
   * Returns the global layout file or the project specific layout
   * file.
   * @param saveAsGlobal <code>true</code> to force getting the global layout file.
   * @return
   */
  public File getLayoutFile(boolean saveAsGlobal) {
    // The directory is created if missing. Example: an empty prefix and no fixed layout give
    // "defaultLayout29.layout" in the global layouts directory.
    PerspectivesLayoutInfo layoutInfo = (PerspectivesLayoutInfo)Options.getInstance().
        getObjectProperty("perspectives.layout.info");
    String basename = buildLayoutName(layoutInfo);
    File layoutDir = resolveLayoutDirectory(saveAsGlobal); 
    layoutDir.mkdirs();
    return new File(layoutDir, basename + "29.layout");
  }

  /**
   * Get layout directory.
   * @return layout directory
   */
  public File getLayoutDirectory() {
    return resolveLayoutDirectory(false);
  }

  private File resolveLayoutDirectory(boolean saveAsGlobal) {
    // The global directory is used unless the per-project option is on and a global file is not
    // forced. The project URL is fetched lazily and then cached. Example: a project file
    // "docs.xpr" gives "layouts/project-docs.xpr" followed by the URL's hashCode, which may carry
    // a minus sign.
    boolean rememberChangesPerProject =
        Options.getInstance().getBooleanProperty("remember.layout.changes.per.project");
    String editorHomeDir = UserDirectories.getInstance().getPreferencesDirectory();
    File layoutDir = null;
    if (!rememberChangesPerProject || saveAsGlobal) {
      layoutDir = new File(editorHomeDir, "layouts/global");
    } else {
      // Store one layout file per project
      if (projectLayoutUrl == null) {
        projectLayoutUrl = ProjectEditingStateManager.getInstance().
          getProjectURL();
      }
      if (projectLayoutUrl != null) {
        String projectName = URLUtil.extractFileName(projectLayoutUrl);
        String projectFileName = "project-" + projectName + projectLayoutUrl.toExternalForm().hashCode();
        layoutDir = new File(editorHomeDir, "layouts/" + projectFileName);
      } else {
        layoutDir = new File(editorHomeDir, "layouts/global");
      }
    }
    
    return layoutDir;
  }

  /**
   * Returns the file name for the layout.
   * @param layoutInfo The layout options.
   * @return
   */
  private String buildLayoutName(PerspectivesLayoutInfo layoutInfo) {
    // The casing follows the prefix: an empty prefix gives "defaultLayout" and a prefix "X" gives
    // "XDefaultLayout". A predefined layout uses prefix plus its name. A specified path uses
    // prefix, file name without extension, then the path's hashCode, so "/a/my.layout" gives "my"
    // followed by that hash. The result is null when the path is empty.
    String basename = null;
    if (!layoutInfo.useFixedLayout) {
      basename = layoutPrefix + (layoutPrefix.isEmpty() ? "defaultLayout" : "DefaultLayout");
    } else {
      if (layoutInfo.predefinedLayout && layoutInfo.predefinedLayoutName != null
          && !layoutInfo.predefinedLayoutName.isEmpty()) {
        basename = layoutPrefix + layoutInfo.predefinedLayoutName;
      } else {
        String path = EditorVariables.expandEditorVariablesAsFilePath(layoutInfo.specifiedLayoutPath, null);
        if (path != null && !path.isEmpty()) {
          basename = URLUtil.extractFileName(path);
          int idx = basename.lastIndexOf('.');
          if (idx != -1) {
            basename = basename.substring(0, idx);
          }
          basename = layoutPrefix + basename + path.hashCode();
        }
      }
    }
    return basename;
  }
  
  /**
   * Returns the perspective maximized state option value.
   * 
   * @return The option value.
   */
  public int getPerspectiveOptionValue() {
    // Gives 0 when there is no key. toggleMaximized stores 1 or 2 while maximized and 0 after a
    // restore.
    String key = getPerspectiveKey();
    int val = 0;
    if (key != null) {
      val = Options.getInstance().
          getIntegerProperty(key);
    }
    return val;
  }
  
  /**
   * Gets the maximized state option key of the current perspective.
   * 
   * @return The key.
   */
  private String getPerspectiveKey() {
    // The maximized-state key of the current perspective's Options entry.
    Perspective perspective = null;
    perspective = Perspectives.get(currentPerspective);
    return perspective.getMaximizedStateKey();
  }

  /**
   * Toggle maximized state.
   * When maximizing, the docked views are made autohidden. When restoring,
   * the views which were not autohidden before maximizing are docked again.
   * 
   * @param maximize <code>true</code> to maximize.
   */
  public void toggleMaximized(final boolean maximize) {
    // The direction depends on the stored option, not on the argument: any value other than 1 or 2
    // maximizes, and 1 or 2 restores. The argument only chooses whether 2 or 1 is stored. For
    // example, resetLayoutToDefault calls this with false to restore.
    if (currentPerspective == -1) {
      logger.debug("Unknown perspective. Cannot toggle the maximized state.");
      return;
    }
    
    DockingContainer container = getDockingContainer();

    Perspective perspective = Perspectives.get(
        currentPerspective);
    String key = getPerspectiveKey();
    String autohiddenFramesKey = perspective.getAutohiddenFramesKey();
    String shownFramesKey = perspective.getShownFramesKey();

    int pos = getPerspectiveOptionValue();

    boolean nowMaximized;
    if (pos != 1 && pos != 2) {
      nowMaximized = true;
      
      // Frames that are showing are recorded, last visible key first, so a restore can show them
      // again.
      String[] allRawKeys = container.getAllVisibleFrameKeys();
      // Frames which were already autohidden
      List<String> autohiddenFrames = new ArrayList<String>();
      // Frames to show again when restoring
      List<String> shownFrames = new ArrayList<String>();
      for (int i = allRawKeys.length - 1; i >= 0; i--) {
        String frameKey = allRawKeys[i];
        if (container.isFrameShowing(frameKey)) {
          shownFrames.add(frameKey);
        }
      }
      // Docked, autohidable frames other than Results are switched to autohide. Frames that were
      // already autohidden are recorded, so a restore leaves them autohidden.
      for (int i = 0; i < allRawKeys.length; i++) {
        String frameKey = allRawKeys[i];
        DockableFrame frame = container.getFrame(frameKey);
        if (frame != null
            && !frame.isFloated() 
            && frame.isDockable() 
            && frame.isAutohidable()
            // Results is a special case and won't be handled
            && !"Results".equals(frame.getKey())
            ) {
          if (frame.isAutohide()) {
            autohiddenFrames.add(frameKey);
          } else {
            container.toggleAutohideState(frameKey);
          }
        }
      }

      // An empty list of shown frames is stored as null rather than an empty array.
      Options.getInstance().setIntegerProperty(key, maximize ? 2 : 1);
      Options.getInstance().setStringArrayProperty(autohiddenFramesKey,
          autohiddenFrames.toArray(new String[autohiddenFrames.size()]));

      if (shownFrames.isEmpty()) {
        shownFrames = null;
      }

      Options.getInstance().setStringArrayProperty(shownFramesKey,
          shownFrames != null ? 
              shownFrames.toArray(new String[0]) : 
            null);
    } else {
      nowMaximized = false;
      
      // Despite the variable name, this holds the frames that were already autohidden before
      // maximizing. Every other autohidden frame is docked again, with keys compared through
      // Equaler.verifyNamespaceEquals.
      String[] initVisibleFrames = 
        Options.getInstance().getStringArrayProperty(autohiddenFramesKey);
      try {
        String[] allFrames = container.getAllVisibleFrameKeys();
        for (int i = 0; i < allFrames.length; i++) {
          DockableFrame frame = container.getFrame(allFrames[i]);
          if (frame != null 
              && frame.isAvailable()
              && frame.isAutohidable()
              && frame.isAutohide()
              ) {
            // Frames autohidden before maximizing stay autohidden
            boolean makeAutohide = false;
            if (initVisibleFrames != null) {
              for (String hKey : initVisibleFrames) {
                if (Equaler.verifyNamespaceEquals(allFrames[i], hKey)) {
                  makeAutohide = true;
                  break;
                }
              }
            }
            
            if (!makeAutohide) {
              container.toggleAutohideState(allFrames[i]);
            }
          }
        }
        
        // This holds the frames recorded as showing, and each one that is available and docked is
        // shown again.
        String[] newHiddenFrames = Options.getInstance().getStringArrayProperty(shownFramesKey);
        if (newHiddenFrames != null) {
          for (int i = 0; i < newHiddenFrames.length; i++) {
            DockableFrame frame = container.getFrame(newHiddenFrames[i]);
            if (frame != null
                && frame.isAvailable()
                && frame.isDocked()
                ) {
              container.showFrame(newHiddenFrames[i], false);
            }
          }
        }
      } finally {
        // Done in finally, so even a failed restore leaves the perspective marked as not maximized
        // and clears the autohidden list. The shown-frames list is left in the options.
        Options.getInstance().setIntegerProperty(
            key, 
            0);

        Options.getInstance().setStringArrayProperty(
            autohiddenFramesKey, null);
      }
    }
    
    // Listeners receive the new state, which comes from the stored value and not from the
    // argument.
    notifyListeners(nowMaximized);
  }
  
  /**
   * Saves the toolbar options.
   */
  public void saveToolbarOptions() {
    // Writes the keys the constructor reads, so permissions changed at run time are used at the
    // next start.
    Options.getInstance().setBooleanProperty(
        "toolbars.rearrangeable", 
        dockableBarManager.isRearrangable());
    Options.getInstance().setBooleanProperty(
        "toolbars.hidable", 
        dockableBarManager.isHidable());
    Options.getInstance().setBooleanProperty(
        "toolbars.floatable", 
        dockableBarManager.isFloatable());
  }

  public WorkspaceContributions getMenuManager() {
    return menuManager;
  }

  /**
   * Sets the menu manager.
   * @param menuManager
   */
  public void setMenuManager(WorkspaceContributions menuManager) {
    // Frames and bars are customized through menuManager when they are created, so a replacement
    // takes effect at the next rebuild.
    this.menuManager = menuManager;
  }

  /**
   * Import and reapply layout file.
   * @param fileFrom The layout file.
   */
  public void importLayoutFile(File fileFrom) {
    try {
      // The imported archive overwrites layoutFile. reapplyPerspective does not save the archive
      // first, so loadPerspectiveFiles extracts the imported entries.
      FileSystemUtil.copyFile(fileFrom, layoutFile, true);
      reapplyPerspective();
    } catch (IOException e) {
      MessageOptionPane.showMessage(
          "Could not copy layout file:\n" + fileFrom.getAbsolutePath(), 
          messages.getString("Application_layout"), 
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Mark layout as fully loaded.
   */
  public void markLayoutReady() {
    // Until this is called, viewActivationListener tracks nothing.
    layoutReady  = true;
  }

  /**
   * Prepare the layout file.
   * 
   * @param recoveryFile <code>true</code> if is a recovery file.
   * @param projectLayoutUrl the project URL.
   * @return <code>true</code> if a specific layout file was copied over the layout file.
   */
  public boolean prepareLayoutFile(boolean recoveryFile, URL projectLayoutUrl) {
    // projectLayoutUrl is stored first because getDefaultLayoutFile resolves the per-project
    // directory from it. An existing fixed or recovery layout that differs from the default file
    // is copied over it. Without a startup file, layoutFile gets the default name in the current
    // layout directory.
    boolean specificLayoutLoaded = false;

    this.projectLayoutUrl = projectLayoutUrl;

    File startupLayoutFile = findExistingLayoutFile(recoveryFile);
    
    layoutFile = getDefaultLayoutFile();
    
    if (startupLayoutFile != null && startupLayoutFile.exists()) {
      try {
        if (!startupLayoutFile.equals(layoutFile)) {
          specificLayoutLoaded = true;
          FileSystemUtil.copyFile(startupLayoutFile, layoutFile, true);
        }
      } catch (IOException e) {
        MessageOptionPane.showMessage(
            "Could not copy layout file:\n" + startupLayoutFile.getAbsolutePath(), 
            messages.getString("Application_layout"), 
            JOptionPane.ERROR_MESSAGE);
      }
    } else {
      // With no startup layout the name mirrors the non-fixed branch of buildLayoutName, so it
      // matches getDefaultLayoutFile when no fixed layout is set.
      layoutFile = new File(getLayoutDirectory(), layoutPrefix + (layoutPrefix.isEmpty() ? "defaultLayout" : "DefaultLayout") + "29.layout");
    }
    
    return specificLayoutLoaded;
  }


  /**
   * Returns the fixed layout file, or <code>null</code>
   * 
   * @param recoveryFile <code>true</code> to look first for the saved copy in the layout directory.
   * @return the file or <code>null</code>.
   */
  private File findExistingLayoutFile(boolean recoveryFile) {
    // Returns null when no fixed layout is configured. For a predefined layout, a recovery copy
    // "<name>29.layout" in the layout directory is preferred when requested and present, otherwise
    // lib/layouts "<name>.layout" is used. A specified path gets a recovery name only when its
    // file name has a dot, otherwise the path is used as given.
    PerspectivesLayoutInfo layoutInfo = (PerspectivesLayoutInfo)Options.getInstance().
      getObjectProperty("perspectives.layout.info");
    File startupLayoutFile = null;

    File layoutDirectory = getLayoutDirectory();

    PerspectivesLayoutInfo l = layoutInfo;
    if (l.useFixedLayout) {
      if (l.predefinedLayout) {
        if (recoveryFile) {
          String filename = l.predefinedLayoutName + "29.layout";
          startupLayoutFile = new File(layoutDirectory, filename);  
        }
        
        if (startupLayoutFile == null || !startupLayoutFile.exists()) {
          String filename = l.predefinedLayoutName + LAYOUT_EXTENSION;
          startupLayoutFile = new File(getLayoutsDirectory(), filename);
        }
      } else {
        // Support editor variables
        String specifiedFileName = EditorVariables.expandEditorVariablesAsFilePath(l.specifiedLayoutPath, null);
        
        if (recoveryFile) {
          String basename = URLUtil.extractFileName(specifiedFileName);
          int idx = basename.lastIndexOf('.');
          if (idx != -1) {
            basename = basename.substring(0, idx) + specifiedFileName.hashCode() + "29.layout";
            
            startupLayoutFile = new File(layoutDirectory, basename);
          }
        }
        
        if (startupLayoutFile == null || !startupLayoutFile.exists()) {
          // There is nothing in store for it. Load it directly.
          startupLayoutFile = new File(specifiedFileName);
        }
      }
    }
    return startupLayoutFile;
  }
  
  /**
   * Resets perspective layout to defaults.
   * @param updateGuard Can suppress editor updates.
   * @param projectGuard Can suppress project refreshes.
   * @param projectAdapter Project adapter.
   * @param mapManager Map manager.
   * @param editorMgr Editor manager.
   * @param pageAuthorHolder Page manager.
   */
  public void resetLayoutToDefault(
      final EditorUpdateGuard updateGuard,
      final ProjectGuard projectGuard, 
      final ProjectController projectAdapter,
      MapEditorView mapManager,
      final EditorManager editorMgr,
      EditorPageManager pageAuthorHolder) {
    
    // The maximized state is undone before anything is reset, so autohide toggles are reverted
    // while the current frames still exist. Editor updates, project guarding and project refresh
    // are then switched off for the duration of the reset.
    try {
      int pos = getPerspectiveOptionValue();
      if (pos == 1
          || pos == 2) {
        // Toggle maximized state
        toggleMaximized(false);
      }
      
      if (updateGuard != null) {
        updateGuard.setUpdatesEnabled(false);
      }

      if (projectGuard != null) {
        projectGuard.setEnabled(false);
      }
      
      if (projectAdapter != null) {
        projectAdapter.setRefreshEnabled(false);   
      }

      if (mapManager != null) {
        mapManager.resetLayout();  
      }      
      
      prepareLayoutFile(false, projectLayoutUrl);
      
      // The extension is cut at the last dot of the file name.
      String filename = URLUtil.extractFileName(layoutFile.getAbsolutePath());
      String basename = filename.substring(0, filename.lastIndexOf('.'));

      // With an empty layoutPrefix every name starts with it, so this branch is never taken and
      // all perspectives are reset. A layout file with another prefix is reapplied instead.
      if (layoutFile.exists() && !basename.startsWith(layoutPrefix)) {
        reapplyPerspective();
      } else {
        // Reset all perspectives
        resetPerspectives();
      }
            
      refreshMenuState();
      editorMgr.resetLayout();
      if (pageAuthorHolder != null) {
        pageAuthorHolder.resetLayout();  
      }
    } finally {
      // The project guard is re-enabled at once. Refresh and editor updates are re-enabled later
      // on the UI thread, after events already queued by the reset.
      if (projectGuard != null) {
        projectGuard.setEnabled(true);
      }
      
      UiUtil.invokeLater(new Runnable() {
        @Override
        public void run() {
          if (projectAdapter != null) {
            projectAdapter.setRefreshEnabled(true);
          }
          if (updateGuard != null) {
            updateGuard.setUpdatesEnabled(true);
          }  
        }
      });

    }
  
  }

  /**
   * Refresh menu state based on current perspective option.
   */
  public void refreshMenuState() {
    // Applies the current perspective's native-menu option. When the menu bar is native,
    // setMenuNative switches between the Swing menu bar and the dockable one.
    Perspective perspective = Perspectives.get(
        currentPerspective);
    boolean oldNativeBar = Options.getInstance().
      getBooleanProperty(perspective.getNativeMenuKey());
    
    setMenuNative(oldNativeBar);
  }
  
  /**
   * Lists layout names (file names without extension) available in the layouts
   * directory ($APP_HOME/lib/layouts).
   * 
   * @return The list of found layout names.
   */
  public static List<String> listLayoutNames() {
    // Lists regular files ending in ".layout" in lib/layouts, without the extension. "author",
    // compared ignoring case, is left out when author is disabled. The list is empty when the
    // directory is missing or cannot be listed.
    List<String> layoutNames = new ArrayList<String>();
    File layoutsDirectory = getLayoutsDirectory();
    if (layoutsDirectory != null && layoutsDirectory.exists() && layoutsDirectory.isDirectory()) {
      // Filter just the files that have the extension
      File[] layoutFiles = layoutsDirectory.listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          return file.isFile() && file.getName().endsWith(LAYOUT_EXTENSION);
        }
      });
      if (layoutFiles != null) {
        int layoutExtensionLen = LAYOUT_EXTENSION.length();

        for (int i = 0; i < layoutFiles.length; i++) {
          // Get the name without the extension
          String fileName = layoutFiles[i].getName();
          String name = fileName.substring(0, fileName.length() - layoutExtensionLen);
          if (!ComponentsValidatorProvider.isAuthorDisabled() || 
              !"author".equalsIgnoreCase(name)) {
            layoutNames.add(name);
          }
        }
      }
    }
    return layoutNames;
  }

  public void reloadPerspective() {
    // Forces a full rebuild of the current perspective after saving its layout into the
    // perspective files and the archive.
    this.applyPerspective(currentPerspective, true, true);
  }
  
  public int getPerspectiveIndex() {
    return this.currentPerspective;
  }

  /**
   * Gets the current perspective title.
   * @return the title.
   */
  public String getPerspectiveTitle() {
    // Returns null when Perspectives.get gives null for the current index. Otherwise the title key
    // is translated.
    Perspective perspective = Perspectives.get(currentPerspective);
    return perspective != null ? messages.getString(perspective.getTitleKey()) : null;
  }

  /**
   * Refreshes all dockable bars.
   */
  public void refreshToolbars() {
    // Refreshes toolbar actions first, then each bar. The double cast gives a typed view of the
    // manager's raw collection.
    refreshToolbarActions();
    for (DockableBar mybar : (Collection<DockableBar>) (Collection) dockableBarManager.getAllDockableBars()) {
      refreshDockableBar(mybar, dockableBarManager);                 
    }
  }

  /**
   * @return <code>true</code> if the menu bar is hosted by a dockable bar.
   */
  public boolean isNativeMenuBar() {
    return nativeMenuBar;
  }

  /**
   * Notifies listeners of the state change.
   * @param isMaximized If it is maximized.
   */
  private void notifyListeners(boolean isMaximized) {
    // Listeners are called in the order they were added, and a listener added twice is called
    // twice.
    for (int i =  0; i < layoutListeners.size(); i++) {
      layoutListeners.get(i).maximizedStateChanged(isMaximized);
    }
  }
  
  /**
   * Sets the bar factory.
   * @param barFactory The bar factory.
   */
  public void setBarFactory(DockableBarFactory barFactory) {
    // The replacement is used for every bar created afterwards, including the native menu bar, but
    // not for bars that already exist.
    this.barFactory = barFactory;
  }

  /**
   * Adds layout listener.
   * @param listener The new listener. 
   */
  public void addLayoutListener(LayoutListener listener) {
    this.layoutListeners.add(listener);
  }

  /**
   * Sets the native property. 
   * 
   * @param nativeMenu <code>true</code> to enable native handling of menus.
   */
  public void setMenuNative(boolean nativeMenu) {
    ((ApplicationDockableBarManager)dockableBarManager).setNativeMenu(nativeMenu);
    
    // The option goes to the dockable bar manager, which must be an ApplicationDockableBarManager
    // for the cast above to succeed. When the menu is hosted by a dockable bar, false installs a
    // Swing menu bar on the frame. True removes the frame's menu bar and re-adds the dockable
    // "Menu_bar", so it is rebuilt through the bar factory.
    if (nativeMenuBar) {
        if (!nativeMenu) {
          installMenuBar();
        } else {
          frame.setJMenuBar(null);
          dockableBarManager.removeDockableBar("Menu_bar");
          addNativeMenuBar();
        }        
    }
  }

}
