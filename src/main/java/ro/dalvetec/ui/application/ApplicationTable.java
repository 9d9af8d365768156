package ro.dalvetec.ui.application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.util.LFDetector;
import ro.dalvetec.basic.util.NumberParserUtil;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.action.ActionItem;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ColorScheme;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * It is a {@link javax.swing.JTable JTable} with a set of fixes related to the
 * distributed consoles layout.
 */
@SkipObfuscate(classes = SkipLevel.PUBLIC, fields = SkipLevel.PUBLIC, methods = SkipLevel.PUBLIC)
public class ApplicationTable extends JTable {
	
	/**
	 * Message translator.
	 */
	protected static final Translator messages = I18nManager.getTranslator();
	
	/**
	 * Property change listener checking for columns width changes.
	 */
	final PropertyChangeListener widthChangeListener = new PropertyChangeListener() {
		/**
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent pce) {
			// TableColumn reports width changes under this property name.
			if ("width".equals(pce.getPropertyName())) {
				// Repaint the parent viewport to update the vertical lines.
				 final Container parent = ApplicationTable.this.getParent();
				 // The viewport is repainted, not only the table, so grid lines drawn beyond the
				 // table's own rows follow the change.
				 if (parent instanceof JViewport) {
					 parent.repaint();
		         }
			}
		}
	};

	/**
	 * Column model listener.
	 */
	private TableColumnModelListener columnModelListener = new TableColumnModelListener() {
		
		/**
		 * @see javax.swing.event.TableColumnModelListener#columnRemoved(javax.swing.event.TableColumnModelEvent)
		 */
		@Override
		public void columnRemoved(TableColumnModelEvent e) {
			// Repaint the parent viewport to update the vertical lines.
			final Container parent = ApplicationTable.this.getParent();
			if (parent instanceof JViewport) {
				parent.repaint();
			}
		}
		
		/**
		 * @see javax.swing.event.TableColumnModelListener#columnAdded(javax.swing.event.TableColumnModelEvent)
		 */
		@Override
		public void columnAdded(TableColumnModelEvent e) {
			// Repaint the parent viewport to update the vertical lines.
			final Container parent = ApplicationTable.this.getParent();
			if (parent instanceof JViewport) {
				parent.repaint();
			}
		}
		
		/**
		 * @see javax.swing.event.TableColumnModelListener#columnSelectionChanged(javax.swing.event.ListSelectionEvent)
		 */
		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {
			// Do nothing.
		}
		
		/**
		 * @see javax.swing.event.TableColumnModelListener#columnMoved(javax.swing.event.TableColumnModelEvent)
		 */
		@Override
		public void columnMoved(TableColumnModelEvent e) {
			// Repaint the parent viewport to update the vertical lines.
			final Container parent = ApplicationTable.this.getParent();
			if (parent instanceof JViewport) {
				parent.repaint();
			}
		}
		
		/**
		 * @see javax.swing.event.TableColumnModelListener#columnMarginChanged(javax.swing.event.ChangeEvent)
		 */
		@Override
		public void columnMarginChanged(ChangeEvent e) {
			// Repaint the parent viewport to update the vertical lines.
			final Container parent = ApplicationTable.this.getParent();
			if (parent instanceof JViewport) {
				parent.repaint();
			}
		}
	};
	
    /**
     * A lighter grid color.
     */
    private static final Color LIGHT_GRID_COLOR = new Color(237, 237, 237);
    
    /**
     * A darker grid color.
     */
    private static final Color darkGridColor = new Color(217, 217, 217);
        
    /**
     * A key for the custom entry on the action map and input map. If used the enter key 
     * will behave like the double click.
     */
    private static final String ENTER_ACTION_KEY = "ENTER_DEFAULT_ACTION";
    
    /**
     * A key for the custom action that deletes selected rows.
     */
    private static final String DELETE_ACTION_KEY = "DELETE_DEFAULT_ACTION";
    
    /**
     * The stripe color for each row.
     */
    private Color[] stripeColors = null;
    
    /**
     * Stores the value of the <code>drawStripes</code> property.
     */
    private boolean drawingStripes = false;

    /**
     * Updates the row height when the default editors or renderers change.
     */
    private TableRowHeightUpdater rowHeightUpdater;
    
    /**
     * The action that is executed when double click is produced or enter key is pressed.
     */
	private Action defaultAction = null;
    
    /**
     * The action that is executed when a remove key is pressed.
     */
    private Action deleteAction = null;
      
    
    /**
     * A mouse listener that will execute some actions on double click.
     */
    private final MouseListener doubleClickListener = new MouseAdapter() {
    	/**
    	 * Execute an action on double click.
    	 * 
    	 * @param me The mouse event.
    	 * 
    	 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
    	 */
    	@Override
    	public void mouseClicked(MouseEvent me) {
    		if (isEnabled()) {
	    		// A double click fires only outside popup triggers, while some column is selected,
	    		// inside a real cell, and on a cell that is not editable. Double clicks on
	    		// editable cells are left for editing. The action receives a null event.
	    		if (me.getClickCount() == 2 && !me.isPopupTrigger() && 
	    				defaultAction != null && getSelectedColumn() != -1) {
	    			int column = columnAtPoint(me.getPoint());
	    			int row = rowAtPoint(me.getPoint());
	    			if (column >= 0 && row >= 0) {
	    				TableModel model = getModel();
	    				if (model != null) {
	    					int modelRow = convertRowIndexToModel(row);
	    					int modelColumn = convertColumnIndexToModel(column);
	    					if (modelRow >= 0 && modelColumn >= 0 &&  
	    							! model.isCellEditable(modelRow, modelColumn)) {
	    						defaultAction.actionPerformed(null);
	    					}
	    				}
	    			}
	    		}
    		}
    	}
    };

    /**
     * The table logger.
     */
    private static final Logger log = LoggerFactory.getLogger(ApplicationTable.class.getName());
    
    /**
     * <code>true</code> if in change selection.
     */
    boolean inChangeSelection = false;

    /**
     * <code>true</code> if the header sort properties are updated by a row sorter listener.
     */
    private static final boolean useSorterListener = 
    		LFDetector.isMacLFAndOverMacOSX10_5_0() 
    		&& AppearanceDetector.isGraphiteAppearance()
    		&& ! AppearanceDetector.isAppearanceDisabled();

    /**
     * Row sorter
     */
    private RowSorter rowSorter;
	
	/**
	 * A sorter listener that checks for updates to components at a sort order change. 
	 */
	private final RowSorterListener sorterListener = new RowSorterListener() {
		@Override
		public void sorterChanged(RowSorterEvent e) {
			updateSortHeaderProperties();
		}
	};	
    
	/**
	 * @return <code>true</code> if drawing stripes.
	 */
	public boolean isDrawingStripes() {
		return drawingStripes;
	}
	
	/**
	 * Get the stripe color for the given row.
	 * 
	 * @param row Row index.
	 * 
	 * @return The stripe color for the given row.
	 */
	public Color getStripeColorForRow(int row) {
		// Precondition: isDrawingStripes() is true. Otherwise stripeColors is null. Rows alternate
		// between index 0 and 1, for example row 5 uses color 1.
		return stripeColors[row % 2];
	}
    
	/**
	 * Constructs a table. 
	 */
	public ApplicationTable() {
		this(true);
	}


	/**
	 * Initializes the table.
	 * 
	 * @param selectGridColor Select grid color.
	 * @param forceStripes Force to draw the stripes on all platforms.
	 */
    private void initializeTable(boolean selectGridColor, boolean forceStripes) {
    	boolean useMacLF = LFDetector.isMacLF();
    	// Stripes are used only when selectGridColor is true and either stripes are forced or the
    	// Mac look and feel is active.
    	if ((forceStripes || useMacLF) && selectGridColor) {
	    	drawingStripes = true;
	    	stripeColors = new Color[2];
	        stripeColors[0] = UIManager.getColor("Table.background");
	    	if(useMacLF) {
	    		// This branch is taken when an Aqua or Graphite appearance is active and
	    		// appearance is not disabled.
	    		if((AppearanceDetector.isAquaAppearance() && (!AppearanceDetector.isAquaAppearance() || !AppearanceDetector.isAppearanceDisabled()))
	    				|| (AppearanceDetector.isGraphiteAppearance() && (!AppearanceDetector.isGraphiteAppearance() || !AppearanceDetector.isAppearanceDisabled()))) {
	    			if(LFDetector.isBlueAppearanceMacLF()) {
	    				stripeColors[1] = new ColorUIResource(0xedf3fe);
	    			} else {
	    				stripeColors[1] = new ColorUIResource(0xf0f0f0);
	    			}
	    		} else {
	    			stripeColors[1] = ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextBackgroundColor());   			
	    		}	
    		} else if((!AppearanceDetector.isGraphiteAppearance() && !AppearanceDetector.isAquaAppearance())
    				|| ((AppearanceDetector.isGraphiteAppearance() || AppearanceDetector.isAquaAppearance()) && AppearanceDetector.isAppearanceDisabled())) {
   			stripeColors[1] = ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextBackgroundColor());
    		} else if (ThemeManager.getInstance().isHighContrastTheme() && !ThemeManager.getInstance().isHighContrastWhiteTheme()) {
   			stripeColors[1] = ColorConverter.fromRgbArray(ThemeManager.getInstance().getTextBackgroundColor()).brighter();
    		} else {
	    		stripeColors[1] = new ColorUIResource(0xedf3fe);
	    	}
	    	
	    	// Turning horizontal lines off also affects the grid line condition used further down
	    	// in this method.
	    	if (useMacLF) {
	    		setShowHorizontalLines(false);
	    		setShowVerticalLines(true);
	    	} 
    	}
    	
    	if(shouldInstallRowHeightUpdater()) {
    		// The updater must exist before the Boolean editor is installed at the end of this
    		// method, so that this setDefaultEditor call also recomputes the row height.
    		this.rowHeightUpdater = new TableRowHeightUpdater(this);
    	}
    	
    	// Grid color precedence: the current color scheme, then the light color outside Mac, then
    	// the darker Mac color.
    	ColorScheme currentScheme = AppearanceDetector.getCurrentColorScheme();
    	if (currentScheme != null) {
			setGridColor(ColorConverter.toAwtColor(currentScheme.getGridColor()));   				
    	} else if (!useMacLF) {
			setGridColor(LIGHT_GRID_COLOR);
		} else {
			// The Mac look and feel uses a darker grid color.
			setGridColor(darkGridColor);
		}

    	// These bindings use the ancestor map. The keys set by setDefaultAction and
    	// setDeleteAction go into the WHEN_FOCUSED map, which is consulted first while the table
    	// has focus.
    	InputMap inputMap = getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    	ActionMap actionMap = getActionMap();
    	// Tab moves focus out of the table instead of between cells. This is skipped when the Java
    	// Access Bridge is enabled, so the standard cell traversal is kept.
    	if (!AccessibilityUtil.isJavaAccessBridgeEnabled()) {
    		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
    				"focus.next.component");
    		actionMap.put("focus.next.component",
    				new ActionItem() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
    			}
    		});
    		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK),
    				"focus.prev.component");
    		actionMap.put("focus.prev.component",
    				new ActionItem() {
    			@Override
    			public void actionPerformed(ActionEvent e) {
    				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
    			}
    		});
    	}
    	// Enter is bound to a no-op in the ancestor map. A focused-map binding from
    	// setDefaultAction still takes precedence.
    	inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
    	actionMap.put("none", new ActionItem("none") {
    		@Override
    		public void actionPerformed(ActionEvent e) {
    		}
    	});
    	
    	// Add vertical lines painter on each column.
        if (isDrawingStripes() || getShowHorizontalLines() || getShowVerticalLines()) {
			// The JTable constructor calls setColumnModel and createDefaultColumnsFromModel before
			// this class's field initializers run. At that point both listeners are still null, so
			// this call is what actually attaches them for the initial columns.
			updateColumnModelListeners(getColumnModel());
		}
        
        JTableHeader header = getTableHeader();
        TableCellRenderer defaultRenderer = header.getDefaultRenderer();
	    // setHeaderHorizontalAlignment relies on this wrapper. A header installed later through
	    // setTableHeader keeps whatever renderer it has.
	    header.setDefaultRenderer(new SortIndicatorRenderer(defaultRenderer));
		setDefaultEditor(Boolean.class, new CheckBoxCellEditor());
    }
    
  	/**
  	 * Override this, to tell if the row height updater should be installed.
  	 * 
  	 * @return <code>true</code> to install the row height updater, <code>false</code> otherwise.
  	 */
    protected boolean shouldInstallRowHeightUpdater() {
		// This is called from the constructors. An override runs before the subclass's own fields
		// are initialized, so it must not depend on them.
		return true;
	}
    
	/**
	 * Constructs a table with the given model.
	 * 
	 * @param dm The data model.
	 */
	public ApplicationTable(TableModel dm) {
		super(dm);
		initializeTable(true, false);
	}

    /**
     * Construct a new instance of class.
     * 
     * @param selectGridColor - true for selecting grid color.
     */
    public ApplicationTable(boolean selectGridColor) {
    	super();
        initializeTable(selectGridColor, false);
    }
    
    /**
     * Construct a new instance of class.
     * 
     * @param selectGridColor Select grid color. 
     * @param forceStripes Force drawing the stripes(zebra lines) on all platforms.
     */
    public ApplicationTable(boolean selectGridColor, boolean forceStripes) {
    	super();
    	initializeTable(selectGridColor, forceStripes);
    }
    
    /**
     * Construct a new instance of class.
     * 
     * @param data the data of the table
     * @param columnNames names of columns
     */
    public ApplicationTable(Vector data, Vector columnNames) {
        super(data, columnNames);
        initializeTable(true, false);
    }

    /**
     * Create a table with the given model. 
     * 
     * @param dataModel The data model.
     * @param selectGridColor Select grid color.
     */
    public ApplicationTable(TableModel dataModel, boolean selectGridColor) {
    	super(dataModel);
        initializeTable(selectGridColor, false);
	}
    
    /**
     * Prepare a cell renderer.
     */
    @Override
    public Component prepareRenderer(
    		TableCellRenderer renderer,
    		int rowIndex, 
    		int vColIndex) {
	    Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
	    // Only colors that are UIResource instances are replaced, so explicit colors set by a
	    // renderer survive. Subclasses can disable this through shouldChangeRendererColors.
	    if(c != null && shouldChangeRendererColors()) {
		    if (isCellSelected(rowIndex, vColIndex)) {
		    	// On Mac with a dark theme and no focus, the inactive selection color is used and
		    	// the foreground is left untouched.
		    	if(PlatformDetector.isMacOS() && ThemeManager.getInstance().isDarkTheme() && !isFocusOwner()) {
		    		Color selectedColor = UIManager.getColor("Table.selectionBackground.inactive");
		    		if(selectedColor != null) {
		    			c.setBackground(selectedColor);
		    		}
		    	} else {
		    		if(c.getBackground() instanceof UIResource) {
		    			c.setBackground(getSelectionBackground());
		    		}
		    		if(c.getForeground() instanceof UIResource) {
		    			c.setForeground(getSelectionForeground());
		    		}
		    	}
		    } else {
		    	// Outside an active Graphite appearance, the stripe color overrides even an
		    	// explicit renderer background.
		    	if(c.getBackground() instanceof UIResource || !AppearanceDetector.isGraphiteAppearance() 
		    			|| (AppearanceDetector.isGraphiteAppearance() && AppearanceDetector.isAppearanceDisabled())) {
		    		if (isDrawingStripes()) {
		    			// rowIndex is the view row, so stripes alternate by visual position even
		    			// when the rows are sorted.
		    			c.setBackground(stripeColors[rowIndex % 2]);
		    		} else {
			    		if(c.getBackground() instanceof UIResource) {
			    			c.setBackground(getBackground());
			    		}
		    		}
		    	}
		    	if(c.getForeground() instanceof UIResource) {
		    		c.setForeground(getForeground());
		    	}
		    }
	    }
	    
	    // This Aqua client property asks for the small control size. Renderers are shared, so the
	    // property stays on them.
	    if (c instanceof JComponent && LFDetector.isMacLFAndOverMacOSX10_5_0()) {
	    	((JComponent) c).putClientProperty("JComponent.sizeVariant", "small");
	    }
	    
	    return c;
    }
        
	/**
	 * Check if we should change the colors of the renderers. 
	 * Subclasses can override this to control this feature.
	 * 
	 * @return <code>true</code> if table should change the renderers colors.
	 */
	protected boolean shouldChangeRendererColors() {
		return true;
	}
    
    /**
     * If we're running Mac Look and Feel over OSX 10.5 (aka Leopard), 
     * render the editors with small size. 
     */
    @Override
    public Component prepareEditor(
    		TableCellEditor editor, int row, int column) {
		Component comp = super.prepareEditor(editor, row, column);
		if (comp instanceof JComponent
				 && LFDetector.isMacLFAndOverMacOSX10_5_0()) {
			JComponent component = (JComponent) comp;
			component.putClientProperty("JComponent.sizeVariant", "small");
		}
		if (comp instanceof JComboBox
				 && LFDetector.isMacLFAndOverMacOSX10_5_0()) {
			JComboBox combo = (JComboBox) comp;
			ListCellRenderer renderer = combo.getRenderer();
			if (! (renderer instanceof ComboBoxPopupRenderer)) {
				// Wrap only once. Without the instanceof check, every new edit would nest another
				// wrapper around the renderer.
				combo.setRenderer(new ComboBoxPopupRenderer(renderer, combo));
			}
		}
		return comp;
	}
    
	@Override
	public void setTableHeader(JTableHeader header) {
		super.setTableHeader(header);
		// A foreign header is still installed. Only a warning with a stack trace is logged.
		if (header != null && !(header instanceof ApplicationTableHeader)) {
			log.warn("Table header super class should be ApplicationTableHeader. Header is: " + header, new Exception());
		}
	}
    
    /**
	 * Subclasses can override this if they require creation of specialized headers.
	 * <b><u>Warning:</u></b> These headers should <b>always</b> extend {@link ApplicationTableHeader}.
	 * 
	 * @return An instance of the table header. By default it returns an {@link ApplicationTableHeader}
	 */
	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new ApplicationTableHeader(columnModel);
	}

	@Override
    public void setDefaultEditor(Class<?> c, TableCellEditor e) {
		super.setDefaultEditor(c, e);
		// This is null while the JTable constructor runs and when shouldInstallRowHeightUpdater
		// returned false.
		if(rowHeightUpdater != null) {
			rowHeightUpdater.updateRowHeight();
		}
    }
    
    @Override
	public void setDefaultRenderer(Class<?> c, TableCellRenderer e) {
		super.setDefaultRenderer(c, e);
		if(rowHeightUpdater != null) {
			rowHeightUpdater.updateRowHeight();
		}
	}
    
	/**
	 * Set table header sort icon horizontal alignment.
	 * @param alignment The horizontal alignment.
	 */

    public void setHeaderHorizontalAlignment(int alignment) {
    	TableCellRenderer defaultRenderer = this.getTableHeader().getDefaultRenderer();
    	if (defaultRenderer instanceof SortIndicatorRenderer) {
        	((SortIndicatorRenderer) defaultRenderer).setHeaderAlignment(alignment);
    	} else if (defaultRenderer instanceof JLabel) {
    		((JLabel) defaultRenderer).setHorizontalAlignment(alignment);
    	}
    }
    
    /**
     * Set the default action that is executed when you double click a table
     * item or when the enter key is pressed.
     * 
     * @param defaultAction The action to execute.
     * @param mouse sets the action for mouse.
     * @param keyboard sets the action for keyboard.
     */
    public void setDefaultAction(Action defaultAction, boolean mouse, boolean keyboard) {
    	// Only the WHEN_FOCUSED Enter binding is changed here. A keyboard-only call does not
    	// update the field returned by getDefaultAction.
    	if (keyboard) {
	    	getActionMap().put(ENTER_ACTION_KEY, defaultAction);
	        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION_KEY);
    	}
        
    	// A null action only removes the double click listener.
    	if (mouse) {
	        // The listener is removed first, so repeated calls never register it twice. A null
	        // action leaves the previous action in the field.
	        removeMouseListener(doubleClickListener);
	        if (defaultAction != null) {
	        	this.defaultAction = defaultAction;
	            addMouseListener(doubleClickListener);
	        }
    	}
    }
    
    /**
     * @see javax.swing.JTable#changeSelection(int, int, boolean, boolean)
     */
    @Override
    public void changeSelection(int row, int column,
    		boolean toggle,
			boolean extend) {
    	// scrollRectToVisible is reached from inside super.changeSelection and reads this flag.
    	// The finally block clears it even if selection throws.
    	inChangeSelection = true;
    	try {
    		super.changeSelection(row, column, toggle, extend);
    	} finally {
    		inChangeSelection = false;
    	}
    }
    
    /**
     * @see javax.swing.JTable#scrollRectToVisible(java.awt.Rectangle)
     */
    @Override
    public void scrollRectToVisible(Rectangle aRect) {
		// The flag is set only by changeSelection. If the target is already partly visible, only
		// vertical scrolling is allowed, so selecting a cell does not jump horizontally. Note that
		// the caller's rectangle is modified in place.
		if (inChangeSelection) {
			Rectangle visibleRect = getVisibleRect();
			if (!visibleRect.intersects(aRect)) {
				super.scrollRectToVisible(aRect);
			} else {
				// Keep the horizontal position, scroll only vertically.
				aRect.x = visibleRect.x;
				super.scrollRectToVisible(aRect);
			}
		} else {
			super.scrollRectToVisible(aRect);
		}
	}
    
    /**
     * @see javax.swing.JTable#setUI(javax.swing.plaf.TableUI)
     */
    @Override
	public void setUI(TableUI newUI) {
		// A null UI passes through unchanged. An ApplicationTableUI is not wrapped again.
		if (newUI != null && !(newUI instanceof ApplicationTableUI)) {
			newUI = new ApplicationTableUI(newUI);
		}
		super.setUI(newUI);
	}
    
	/**
	 * @see javax.swing.JTable#setColumnModel(javax.swing.table.TableColumnModel)
	 */
	@Override
	public void setColumnModel(TableColumnModel columnModel) {
		// Listeners must be moved before super.setColumnModel, because updateColumnModelListeners
		// reads getColumnModel() to find the old model. In the reverse order, the listener would
		// be removed from the new model and left on the old one.
		updateColumnModelListeners(columnModel);
		super.setColumnModel(columnModel);
	}
	
	/**
	 * Moves the column model listener from the current column model to the new one
	 * and adds the width change listener to each column of the new model.
	 *
	 * @param columnModel
	 * The argument to the {@link JTable#setColumnModel(TableColumnModel)} method
	 * call which will be the new column model for the table. 
	 */
	private void updateColumnModelListeners(TableColumnModel columnModel) {
		TableColumnModel prevColumnModel = getColumnModel();
		if (prevColumnModel != null) {
			prevColumnModel.removeColumnModelListener(columnModelListener);
		}
		if (columnModel != null) {
			columnModel.addColumnModelListener(columnModelListener);
			
		    int nbColumns = columnModel.getColumnCount();
	    	for (int i = 0; i < nbColumns; i++) {
	    	    TableColumn column = columnModel.getColumn(i);
	    	    column.addPropertyChangeListener(widthChangeListener);
	    	}
		}
	}
	
	/**
	 * By default returns the value of the method {@link JTable#getShowVerticalLines()}.
	 * <p>
	 * <strong>Note: </strong> Subclasses can override this method to always show/hide
	 * lines outside table's bounds, depending on the desired look for the platform.
	 * <p> 
	 *
	 * @return {@code true} dictates that the vertical lines are drawn as from the 
	 * first column until the last column <strong>regardless of the number of columns</strong>
	 *
	 * @see #showVerticalLinesOutsideTableBounds()
	 */
	public boolean showVerticalLinesOutsideTableBounds() {
		return getShowVerticalLines();
	}
	
	/**
	 * By default returns the value of the method {@link JTable#getShowHorizontalLines()}.
	 * <p>
	 * <strong>Note: </strong> Subclasses can override this method to always show/hide
	 * lines outside table's bounds, depending on the desired look for the platform.
	 * <p>
	 *
	 * @return {@code true} dictates that the horizontal lines are drawn as from the 
	 * top row until the last row <strong>regardless of the number of rows</strong>
	 *
	 * @see #showVerticalLinesOutsideTableBounds()
	 */
	public boolean showHorizontalLinesOutsideTableBounds() {
		return getShowHorizontalLines();
	}
	
	
	 /**
     * Creates default columns for the table from
     * the data model using the <code>getColumnCount</code> method
     * defined in the <code>TableModel</code> interface.
     * <p>
     * Clears any existing columns before creating the
     * new columns based on information from the model.
     * <p>
     * Also adds a {@link PropertyChangeListener property change listener} which
     * will be responsible for repainting the parent viewport in case the
     * width of any column has changed.
     * <p>
     */
	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		// Install the property change listener in order to detect columns width changes.
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn column = columnModel.getColumn(i);
			column.addPropertyChangeListener(widthChangeListener);
		}
	}
	
	/**
	 * Override of the default selection background color.
	 * <p>
	 * A color given as a UI resource is replaced with the value from the {@link UIManager}
	 * for the {@code Table.selectionBackground} key, except on Mac OS with a dark theme.
	 */
	@Override
	public void setSelectionBackground(Color newBg) {
		// UI resource colors, such as those installed by the look and feel, are replaced with the
		// UIManager value. On Mac with a dark theme they are kept as given.
		if (newBg instanceof UIResource && (!PlatformDetector.isMacOS() || !ThemeManager.getInstance().isDarkTheme())) {
			newBg = UIManager.getColor("Table.selectionBackground");
		}
		super.setSelectionBackground(newBg);
	}
	
	/**
	 * Override of the default selection foreground color.
	 * <p>
	 * <b>Note: </b>Similar to {@link #setSelectionBackground(Color)}, using the
	 * {@code Table.selectionForeground} key.
	 */
	@Override
	public void setSelectionForeground(Color newFg) {
		if (newFg instanceof UIResource && (!PlatformDetector.isMacOS() || !ThemeManager.getInstance().isDarkTheme())) {
			newFg = UIManager.getColor("Table.selectionForeground");
		}
		super.setSelectionForeground(newFg);
	}
	
	/**
	 * Get the default action that is executed when you double click a table
     * item or when enter key is pressed.
	 * 
	 * @return The default action.
	 */
	public Action getDefaultAction() {
		return defaultAction;
	}
	
	/**
	 * Sets the action that is executed when the delete key is pressed.
	 * 
	 * @param deleteAction The delete action. 
	 */
	public void setDeleteAction(Action deleteAction) {
		this.deleteAction = deleteAction;
		getActionMap().put(DELETE_ACTION_KEY, deleteAction);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DELETE_ACTION_KEY);
	}
	
	/**
	 * Get the action that is executed when the delete key is pressed.
	 * 
	 * @return The delete action.
	 */
	public Action getDeleteAction() {
		return deleteAction;
	}
	
	/**
	 * @param sorter the row sorter.
	 */
	@SuppressWarnings("unchecked")
	@Override
  public void setRowSorter(RowSorter<? extends TableModel> sorter) {
		// useSorterListener is computed once, when the class loads. The listener is removed from
		// the previous sorter before a new one is installed, so an old sorter no longer updates
		// this header.
		if (useSorterListener && rowSorter != null) {
			rowSorter.removeRowSorterListener(sorterListener);
		}
		super.setRowSorter(sorter);

		rowSorter = sorter;
		if (useSorterListener && rowSorter != null) {
			rowSorter.addRowSorterListener(sorterListener);
		}
	}
	
	
	/**
	 * Puts the primary sort column and direction as client properties on the table header.
	 */
	private void updateSortHeaderProperties() {
		JTableHeader header = getTableHeader();
		if (header != null) {
			RowSorter.SortKey firstSortKey = null;
			RowSorter sorter = getRowSorter();
		    if (sorter != null) {
		    	List<RowSorter.SortKey> sortKeys = sorter.getSortKeys();
			    if (sortKeys != null && sortKeys.size() > 0) {
			    	firstSortKey = sortKeys.get(0);
			    }
		    }
		    if (firstSortKey != null) {
		    	// Sort keys use model indexes. The header property needs the view index.
		    	header.putClientProperty(
						"JTableHeader.selectedColumn",		
						NumberParserUtil.valueOfInteger(convertColumnIndexToView(firstSortKey.getColumn())));

			    // Any order other than ascending or descending clears the direction property but
			    // keeps the selected column.
			    switch (firstSortKey.getSortOrder()) {
				case ASCENDING:
					header.putClientProperty("JTableHeader.sortDirection",
							"ascending");
					break;
				case DESCENDING:
					header.putClientProperty("JTableHeader.sortDirection",
							"decending");
					break;
				default:
					header.putClientProperty("JTableHeader.sortDirection",
							null);
				}
			}
		}
	}
	
	@Override
	public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
		// The shared default renderer and editor are marked small on every lookup, on all
		// platforms.
		TableCellRenderer d = super.getDefaultRenderer(columnClass);
		if (d instanceof JComponent) {
			((JComponent) d).putClientProperty("JComponent.sizeVariant", "small");
		}
		return d;
	}
	
	@Override
	public TableCellEditor getDefaultEditor(Class<?> columnClass) {
		TableCellEditor e = super.getDefaultEditor(columnClass);
		if (e instanceof JComponent) {
			((JComponent) e).putClientProperty("JComponent.sizeVariant", "small");
		}
		return e;
	}
	
	/**
	 * The checkbox cell editor
	 */
	public static class CheckBoxCellEditor extends DefaultCellEditor {

		/**
		 * Constructs a new instance
		 */
		public CheckBoxCellEditor() {
			this(SwingConstants.CENTER);
		}

		/**
		 * Creates a checkbox editor aligned according to given value
		 * 
		 * @param horizontalAlignement - the horizontal alignment of the checkbox
		 */
		public CheckBoxCellEditor(int horizontalAlignement) {
			super(new JCheckBox());
			((JCheckBox) getComponent()).setHorizontalAlignment(horizontalAlignement);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The editor component is always prepared as selected, whatever the real selection
			// state of the cell.
			return super.getTableCellEditorComponent(table, value, true, row, column);
		}

	}
	
	/**
	 * Renders a blank component when the editable combo box button is painted
	 * by the Aqua look and feel, otherwise delegates to the original renderer.
	 */
	private static final class ComboBoxPopupRenderer extends DefaultListCellRenderer {
		
		private final ListCellRenderer delegate;
		
		private final JComponent blankComponent = new JComponent() {};
		
		private final JComboBox comboBox;
		
		private final boolean disabled = false;
		
		private ComboBoxPopupRenderer (ListCellRenderer delegate, JComboBox comboBox) {
			this.delegate = delegate;
			this.comboBox = comboBox;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			boolean paintingOnButton = false;
			// The exception is never thrown. It is created only to capture the stack, so every
			// render call of an editable combo box pays for a stack walk.
			Exception exc = new Exception();
			StackTraceElement[] stack = exc.getStackTrace();
			// The stack is inspected only for editable combo boxes. Non-editable ones always
			// delegate to the wrapped renderer.
			if (comboBox.isEditable()) {
				for (int i = 0; i < stack.length; i++) {
					// The renderer detects that it is painting inside the editable combo box
					// button of the Aqua look and feel by searching the current call stack for
					// that class and method. In that case a blank component is returned, so the
					// button shows nothing.
					if ("apple.laf.CUIAquaComboBoxButton".equals(stack[i].getClassName())
							&& "doRendererPaint".equals(stack[i].getMethodName())) {
						paintingOnButton = true;
					}
				}
			}
			
			Component c = null;
			
			if (paintingOnButton) {
				c = blankComponent;
			} else {				
				c = delegate.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
			}
			return c;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
		}
	}
	
	/**
	 * Sort icon renderer which delegates to the default table cell renderer. 
	 */
	private class SortIndicatorRenderer implements TableCellRenderer {

		private final TableCellRenderer delegate;

		/**
		 * Renderer with sort icon.
		 * @param renderer Table cell delegate renderer.
		 */
		SortIndicatorRenderer(TableCellRenderer renderer) {
			this.delegate = renderer;
		}

		/**
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			Component component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (component instanceof JLabel) {
				JLabel label = (JLabel) component;
				// The delegate is shared by all columns, so the icon is set on every call. A null
				// icon clears it from unsorted columns. The icon goes to the right of the text,
				// with a 6 pixel gap.
				label.setIcon(sortIcon(column));
				label.setHorizontalTextPosition(SwingConstants.LEFT);
				label.setIconTextGap(6);
			}
			return component;
		}

		/**
		 * Computes sort icon for the given column.
		 * @param column View column -- the one whose renderer is active, that is.
		 * @return Either an ascending or descending sort icon, or null.
		 */
		private ImageIcon sortIcon(int column) {
			SortOrder order = sortOrder(column);
			if (SortOrder.UNSORTED == order) {
				return null;
			} else {
				return SortOrder.ASCENDING == order
					? Icons.getIcon("/images/Collapse16.png")
					: Icons.getIcon("/images/Expand16.png");
			}
		}

		private SortOrder sortOrder(int column) {
			RowSorter rowSorter = getRowSorter();
			SortOrder order = SortOrder.UNSORTED; // default
			if (rowSorter != null) {
				List<? extends RowSorter.SortKey> sortKeys = rowSorter.getSortKeys();
				// Only the primary sort key is shown. It holds a model index, so the view column
				// is converted before comparing.
				int modelColumn = convertColumnIndexToModel(column);
				if (!sortKeys.isEmpty()) {
					RowSorter.SortKey sortKey = sortKeys.get(0); // primary
					if (sortKey.getColumn() == modelColumn) {
						order = sortKey.getSortOrder();
					}
				}
			}

			return order;
		}
		
		 void setHeaderAlignment(int horizontalAlignment) {
			// The alignment reaches the header only if the wrapped renderer is a JLabel.
			if (delegate instanceof JLabel) {
	    		((JLabel) delegate).setHorizontalAlignment(horizontalAlignment);
	    	}
		}

	}
}
