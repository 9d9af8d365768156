package ro.dalvetec.ui;

import com.jidesoft.swing.JideSplitButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

import ro.dalvetec.basic.util.accessibility.AccessibilityUtil;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.AccessibleContextDelegate;
import ro.dalvetec.ui.application.menu.MenuItemSupport;
import ro.dalvetec.ui.application.menu.ThemedMenuItem;
import ro.dalvetec.ui.tooltip.ToolTipFactory;
import ro.dalvetec.ui.theme.AppearanceDetector;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ColorScheme;

/**
 * The button used for the Author actions.
 */
public class ActionSplitButton extends JideSplitButton {
  /**
   * The I18N manager.
   */
  protected static final Translator messages = I18nManager.getTranslator();
	
	
	/**
	 * The default action used when no action is set.
	 */
	private final ro.dalvetec.ui.application.action.BasicAction defaultAction;
  
  
	/**
	 * Text shown on the button.
	 */
	private final boolean textLocked;
  
  
	/**
	 * Icon shown on the button.
	 */
  private final boolean iconLocked;

  
  /**
   * If <code>true</code>, executing a menu item makes its action the default one.
   */
  private final boolean markerEnabled;
  
  
  /**
   * Called after the user selects an action. This listener then updates the 
   * default action for the split button.
   */
  private final SourceActionListener markerListener;
  
  
  /**
   * If drop-down state is fixed.
   */
  private final boolean dropdownFixed;


  /**
   * Create a split button without any labels.
   * @param lockText Do not allow to change text if it is <code>true</code>.
   * @param lockIcon Do not allow to change icon if it is <code>true</code>.
   * @param alwaysDropdown The drop down state of the button.
	 * @param markerVisible If it is <code>true</code> the default action is updated
	 * when a drop down item is executed.
   */
  public ActionSplitButton(boolean lockText, boolean lockIcon, boolean alwaysDropdown, boolean markerVisible) {
    this(null, null, lockText, lockIcon, alwaysDropdown, markerVisible);
  }
  

  /**
   * Create the action button.
   * @param name The button label.
   * @param icon The button icon.
   * @param lockText Do not allow to change text if it is <code>true</code>.
   * @param lockIcon Do not allow to change icon if it is <code>true</code>.
   * @param alwaysDropdown The drop down state of the button.
	 * @param markerVisible If it is <code>true</code> the default action is updated
	 * when a drop down item is executed.
   */
  public ActionSplitButton(
      String name, 
      Icon icon, 
      boolean lockText, 
      boolean lockIcon, 
      boolean alwaysDropdown,
      boolean markerVisible) {
  	// dropdownFixed is still false here, because a final field reads as its default before
  	// assignment. This first call therefore reaches the superclass; once the next line runs, later
  	// calls are ignored.
  	setAlwaysDropdown(alwaysDropdown);
  	dropdownFixed = true;
    markerEnabled = markerVisible;
    markerListener = markerVisible
        ? new SourceActionListener()
        : null;

    // A no-op placeholder that carries the name and icon, so the button always has an action.
    // setAction(null) falls back to it.
    defaultAction = new ro.dalvetec.ui.application.action.BasicAction(name, icon) {
      @Override
      public void actionPerformed(ActionEvent e) {
      }
    };
    // textLocked and iconLocked are still false during this call, so setText or setIcon reached
    // from it are not blocked even when locking is requested.
    setAction(defaultAction);

    textLocked = lockText;
    iconLocked = lockIcon;
    
    //Prevent color change 
    Color color = getForeground();
    if(color != null) {
      // The copy is a plain Color, not a UIResource. A look-and-feel update therefore keeps it
      // instead of replacing it.
      setForeground(new Color(color.getRGB()));
    }
    ColorScheme cs = AppearanceDetector.getColorScheme();
    if(cs != null) {
      // The scheme colour overrides the copy above, but only for non-native or custom appearances.
      // A null scheme colour leaves the copy in place.
      if(!AppearanceDetector.isNativeAppearance() || AppearanceDetector.isCustomAppearance()){
        Color awtColor;
        ro.dalvetec.exml.view.graphics.Color schemeColor = cs.getForegroundColor();
        if(schemeColor != null){
          awtColor = ColorConverter.toAwtColor(schemeColor);
          setForeground(awtColor);
        }
      }
    }
    addMenuKeyListener(
      new MenuKeyListener() {
        
        @Override
        public void menuKeyTyped(MenuKeyEvent e) {}
        
        @Override
        public void menuKeyReleased(MenuKeyEvent e) {}
        
        @Override
        public void menuKeyPressed(MenuKeyEvent e) {
          // If escape key in menu hide the popup menu.
          if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
            // Consumed so Escape does not reach other key handlers once the menu reacts to it.
            e.consume();
            doClickOnMenu();
          }
        }
      }
    );
    
    //Hide menu on action
    addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        hideMenu();
      }
    });
  }


  /**
   * @see com.jidesoft.swing.JideSplitButton#setAlwaysDropdown(boolean)
   */
  public void setAlwaysDropdown(boolean alwaysDropdown) {
  	// After construction this is a no-op, so the dropdown state set in the constructor is
  	// permanent.
  	if (!dropdownFixed) {
  		super.setAlwaysDropdown(alwaysDropdown);
  	}
  }

  /**
   * @see javax.swing.AbstractButton#setText(java.lang.String)
   */
  public void setText(String text) {
    if(!textLocked){
      super.setText(text);
    }
  }
  
  
  /**
   * @see javax.swing.AbstractButton#setIcon(javax.swing.Icon)
   */
  public void setIcon(Icon defaultIcon) {
    if(!iconLocked){
      super.setIcon(defaultIcon);
    }
    // Runs even when the icon is locked.
    revalidateParent();
  }
  
  
  /**
   * Revalidate the button parent.
   */
  private void revalidateParent() {
    // The button's size may change the layout of its container. Before the button is added to a
    // parent, only the button itself is revalidated.
    Container focusableBtn = getParent();
    if(focusableBtn == null) {
      focusableBtn = this;
    }
    
    focusableBtn.invalidate();
    focusableBtn.validate();
    focusableBtn.repaint();
  }
  
  
  /**
   * @see javax.swing.AbstractButton#getDisabledIcon()
   */
  public Icon getDisabledIcon() {
    // Always derived from the current icon, so any disabled icon set explicitly is not returned.
    return IconDisabler.getDisabledIcon(super.getIcon());
  }


  /**
   * @see javax.swing.AbstractButton#getDisabledSelectedIcon()
   */
  public Icon getDisabledSelectedIcon() {
    return IconDisabler.getDisabledIcon(super.getSelectedIcon());
  }


  /**
   * @see com.jidesoft.swing.JideSplitButton#doClick()
   */
  public void doClick() {
    hideMenu();
    super.doClick();
  }


  /**
   * @see com.jidesoft.swing.JideSplitButton#doClick(int)
   */
  public void doClick(int pressTime) {
    hideMenu();
    super.doClick(pressTime);
  }


  /**
   * @see com.jidesoft.swing.JideSplitButton#setAction(javax.swing.Action)
   */
  public void setAction(Action action) {
    if (action == null) {
      // null never reaches the superclass; the placeholder is used instead.
      action = defaultAction;
    }
    
    // Every action is wrapped, so getAction() returns the wrapper, never the object passed in. The
    // wrapper closes an open popup before running the action.
    super.setAction(new ActionDelegate(action) {
      @Override
      public void actionPerformed(ActionEvent e) {
        if(ActionSplitButton.this.isPopupMenuVisible()) {
          ActionSplitButton.this.hideMenu();
        }
        super.actionPerformed(e);
      }
    });
    
    // Copies text, icon and related properties from the wrapper onto the button.
    UiUtil.updateFromAction(this, getAction());
    validate();
    repaint();
  }
  
  
  /**
   * Add the actions to the button.
   * @param actions The actions to be added.
   * @param setAsDefault Set default action.
   */
  protected final void addActions(List actions, boolean setAsDefault) {
  	addActions(actions, false, setAsDefault);
  }
  
  
  /**
   * Add the actions to the button.
   * @param actions The actions to be added.
   * @param small If it is <code>true</code> small icons are used.
   * @param setAsDefault Set default action.
   */
  public final void addActions(List actions, boolean small, boolean setAsDefault) {
    Action lastAction = null;
    if (actions != null) {
      // Raw list: each element is cast to Action, and any other type throws ClassCastException.
      // null elements become separators. When setAsDefault is true, the last non-null action
      // becomes the default.
      for (Iterator iter = actions.iterator(); iter.hasNext();)
      {
        Action action = (Action) iter.next();
        addAction(action, small);
        if(setAsDefault && action != null) {
          lastAction = action;
        }
      }
    }
    if(lastAction != null) {
      setAction(lastAction);
    }
  }
  
  
  /**
   * Add an action to the menu. If it is <code>null</code> a separator
   * will be added to the menu.
   * @param action The action to be added.
   * @param small If it is <code>true</code> small icons are used.
   */
  public void addAction(Action action, boolean small) {
    addAction(action, small, true);
  }
  
  /**
   * Add an action to the menu. If it is <code>null</code> a separator
   * will be added to the menu.
   * @param action Action.
   * @param small If it is <code>true</code> small icons are used.
   * @param showName If it is <code>true</code> and the marker is enabled, executing
   * the item updates the default action.
   */
  public void addAction(Action action, boolean small, boolean showName) {
    if (action != null)
    {
      // Create the menu.
      JMenuItem mi = 
          MenuItemFactory.createMenuItem(
              action,
              small, 
              showName && markerEnabled ? markerListener : null);
      add(mi);
    } else {
      // The null presentation actions marks the presentation group
      addSeparator();
    }
    
  }
  
  
  /**
   * Set the actions of the button.
   * 
   * @param actions The actions list.
   */
  public final void setActions(List actions) {
  	setActions(actions, true);
  }
  
  
  /**
   * Set the actions of the button.
   * 
   * @param actions The actions list.
   * @param showName If it is <code>true</code> the action name will be shown.
   */
  public final void setActions(List actions, boolean showName) {
  	setActions(actions, false, showName);
  }
  
  
  /**
   * Set the actions of the button.
   * 
   * @param actions The actions list.
   * @param setDefaultAction If <code>true</code> the action is the last not-null
   * action in the list.
   * @param showName If it is <code>true</code> the action name will be shown. 
   */
  public final void setActions(List actions, boolean setDefaultAction, boolean showName) {
    setActions(actions, false, setDefaultAction, showName);
  }
  
  /**
   * Set the actions of the button.
   * 
   * @param actions The actions list.
   * @param small If it is <code>true</code> small icons are used.
   * @param setDefaultAction If <code>true</code> the action is the last not-null
   * action in the list.
   * @param showName If it is <code>true</code> the action name will be shown. 
   */
  public void setActions(List actions, boolean small, boolean setDefaultAction, boolean showName) {
    // Existing items are discarded before the menu is rebuilt. markerListener is null when the
    // marker is disabled.
    removeAll();
    MenuItemFactory.addMenuItems(
        this,
        actions, 
        20,
        false, 
        markerListener, 
        getMarker(), 
        small,
        showName);
    if(setDefaultAction) {
      Action action = null;
      if(actions != null) {
        // Scans from the end for the last non-null action. A null list, an empty list or an
        // all-null list leads to setAction(null), which restores the placeholder.
        for (int i = actions.size() - 1; i >= 0; i--) {
          if(actions.get(i) != null) {
            //Not null. Search for a non null action for the default one.
            action = (Action) actions.get(i);
            break;
          }
        }
      }
      setAction(action);
    }
  }
  
  
  /**
   * Subclasses can override this method to add the role on the buttons depending 
   * on the file type, etc.
   * @return The role tag or <code>null</code>.
   */
  protected String getMarker() {
    return null;
  }


   /**
   * @see java.awt.Component#getFont()
   */
  public Font getFont() {
    Font res = super.getFont();
    if(res == null) {
      // Fall back to the default split button font
      res = UIManager.getFont("JideSplitButton.font");//$NON-NLS-1$
    }
    return res;
  }



  /**
   * @see javax.swing.JComponent#createToolTip()
   */
  public JToolTip createToolTip() {
    return ToolTipFactory.createToolTip(this);
  }
  

  /**
   * @see com.jidesoft.swing.JideSplitButton#hideMenu()
   */
  public void hideMenu() {
    super.hideMenu();
  }
  
  
  /* (non-Javadoc)
   * @see javax.swing.JComponent#getAccessibleContext()
   */
  public AccessibleContext getAccessibleContext() {
    // Created once, wrapping the superclass context, and reused afterwards.
    if ( this.accessibleContext == null ) {
        AccessibleContext aJC = super.getAccessibleContext();
        this.accessibleContext = new AccessibleJIDESplitButton(aJC);
    }
    return this.accessibleContext;
  }
  
  /**
   * Customize the Accessible Context specifying the Role and getting the Name and Description from the Action.
   */
  protected class AccessibleJIDESplitButton extends AccessibleContextDelegate {
    /**
     * @param aJC The wrapped accessible context.
     */
    protected AccessibleJIDESplitButton(AccessibleContext aJC) {
      super(aJC);
    }

    /**
     * @see javax.accessibility.AccessibleRole#LABEL
     */
    public AccessibleRole getAccessibleRole() {
      // Reported as a label, not a button.
      return AccessibleRole.LABEL;
    }
    
    /**
     * @see javax.accessibility.AccessibleContext#getAccessibleName()
     */
    public String getAccessibleName() {
      String accessibleLabel = null;
      
      // Get the Action
      Action action = ActionSplitButton.this.getAction();
      
      // Set the Accessible Name from the Action
      if(action != null) {
        // Set the name as the user-friendly name plus the Split Button word
        accessibleLabel = (String) action.getValue(Action.NAME) + " " + messages.getString("Split_button");
      } else {
        accessibleLabel = super.getAccessibleName();
      } 

      return accessibleLabel;
    }
    
    /**
     * @see javax.accessibility.AccessibleContext#getAccessibleDescription()
     */
    public String getAccessibleDescription() {
      String accessibleDescription = null;
      
      // Get the Action
      Action action = ActionSplitButton.this.getAction();
      
      // Set the Accessible Description from the Action
      if(action != null) {
        accessibleDescription = (String) action.getValue(Action.SHORT_DESCRIPTION);
      } else {
        accessibleDescription = super.getAccessibleDescription();
      } 
      
      return accessibleDescription;
    }
  }
  
  
  /**
   * Updates the default action for the button.
   */
  private class SourceActionListener implements ActionListener {
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
      if(e.getSource() instanceof JMenuItem) {
        // Makes the chosen item's action the button's default. setAction wraps it again.
        setAction(((JMenuItem) e.getSource()).getAction());
      }
    }
  } 
  
  /**
   * Get the tag for this action button or <code>null</code>.
   * @return An unique tag or <code>null</code>.
   */
  public String getTag() {
    return null;
  }

  /**
   * Get the number of components in this split button container.
   * This method is deprecated. The super class add methods to the button cell of the split button.
   * This button should be empty.
   * @return the number of components.
   * @deprecated The super class add methods to the button cell of the split button.
   */
  @Deprecated
  public final int getComponentCount() {
    // Final, so subclasses cannot change what this reports.
    return super.getComponentCount();
  }

  /**
   * Get all the components of this split button container.
   * This method is deprecated. The super class add methods to the button cell of the split button.
   * This button should be empty.
   * 
   * @deprecated The super class add methods to the button cell of the split button.
   * @return the components of this split button container.
   */
  @Deprecated
  public final Component[] getComponents() {
    return super.getComponents();
  }

  /**
   * Calls the super class add method (which adds components to the actual split button).
   * 
   * @param action The split button menu action.
   * 
   * @return The added menu item
   */
  public JMenuItem add(Action action) {
    // Built through MenuItemSupport, then routed through add(JMenuItem).
    JMenuItem item = MenuItemSupport.createMenuItem(this, action);
    return this.add(item);
  }
  
  /**
   * Adds a *menu item* with the specified label.
   * @param label The menu item label.
   * @return The menu item added.
   */
  @Override
  public JMenuItem add(String label) {
    ThemedMenuItem menuItem = new ThemedMenuItem(label);
    return add(menuItem);
  }

  /**
   * Insert a menu item for the action at the specified position.
   * @param action The action to be inserted.
   * @param pos The index of the action.
   * @return The menu item.
   */
  public JMenuItem insert(Action action, int pos) {
    return MenuItemSupport.insertMenuItem(this, action, pos);
  }
  
  /**
   * Insert a *menu item* with the specified label at the given position.
   * @param label The menu item label.
   * @param pos The index in the menu at which the item will be added. 
   */
  @Override
  public void insert(String label, int pos) {
    ThemedMenuItem menuItem = new ThemedMenuItem(label);
    super.insert(menuItem, pos);
  }

  @Override
  public boolean isFocusable() {
    // When JAB is running the button should be focusable, otherwise it will be skipped by the screen-reader
    return super.isFocusable() || AccessibilityUtil.isJavaAccessBridgeEnabled();
  }

  @Override
  public boolean isFocusPainted() {
    // When JAB is running the button should be focusable, otherwise it will be skipped by the screen-reader
    return super.isFocusPainted() || AccessibilityUtil.isJavaAccessBridgeEnabled();
  }
}
