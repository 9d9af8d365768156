/*
 * Stands in for JIDE's commercial DockableFrame as a plain Swing panel: a titled view with a
 * content pane, its initial place (side, index, state) and what the user may do with it; the
 * DockingManager that holds it puts it in a tab of a side container, in a floating window, or
 * out of sight, and tells its DockableFrameListeners.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

/**
 * A view that can be docked, floated, autohidden and hidden.
 */
public class DockableFrame extends JPanel {

  private static final long serialVersionUID = 1L;

  /** The close button. */
  public static final int BUTTON_CLOSE = 1;
  /** The autohide button. */
  public static final int BUTTON_AUTOHIDE = 2;
  /** The float button. */
  public static final int BUTTON_FLOATING = 4;

  private String key;
  private String title;
  private String tabTitle;
  private Icon frameIcon;
  private final JPanel contentPane = new JPanel(new BorderLayout());
  private final DockContext context = new DockContext();
  private int initSide = DockContext.DOCK_SIDE_WEST;
  private int initIndex;
  private int initMode = DockContext.STATE_FRAMEDOCKED;
  private boolean hidable = true;
  private boolean floatable = true;
  private boolean autohidable = true;
  private boolean dockable = true;
  private boolean showTitleBar = true;
  private int autohideWidth = -1;
  private int availableButtons = BUTTON_CLOSE | BUTTON_AUTOHIDE | BUTTON_FLOATING;
  private Action closeAction;
  private Action defaultEscapeAction;
  private DockingManager dockingManager;

  /**
   * @param key The view key.
   */
  public DockableFrame(String key) {
    super(new BorderLayout());
    this.key = key;
    this.title = key;
    setName(key);
    add(contentPane, BorderLayout.CENTER);
  }

  /**
   * @param key The view key.
   * @param icon The icon.
   */
  public DockableFrame(String key, Icon icon) {
    this(key);
    this.frameIcon = icon;
  }

  /** @return The view key. */
  public String getKey() {
    return key;
  }

  /** @param key The view key. */
  public void setKey(String key) {
    this.key = key;
  }

  /** @return The title. */
  public String getTitle() {
    return title;
  }

  /** @param title The title. */
  public void setTitle(String title) {
    String old = this.title;
    this.title = title;
    firePropertyChange("title", old, title);
  }

  /** @return The tab title, the title if not set. */
  public String getTabTitle() {
    return tabTitle != null ? tabTitle : title;
  }

  /** @param tabTitle The tab title. */
  public void setTabTitle(String tabTitle) {
    String old = this.tabTitle;
    this.tabTitle = tabTitle;
    firePropertyChange("tabTitle", old, tabTitle);
  }

  /** @return The icon. */
  public Icon getFrameIcon() {
    return frameIcon;
  }

  /** @param frameIcon The icon. */
  public void setFrameIcon(Icon frameIcon) {
    Icon old = this.frameIcon;
    this.frameIcon = frameIcon;
    firePropertyChange("frameIcon", old, frameIcon);
  }

  /** @return The panel holding the view. */
  public Container getContentPane() {
    return contentPane;
  }

  /** @return Where the frame is. */
  public DockContext getContext() {
    return context;
  }

  /** @return The initial side, a DockContext.DOCK_SIDE_ constant. */
  public int getInitSide() {
    return initSide;
  }

  /** @param initSide The initial side, a DockContext.DOCK_SIDE_ constant. */
  public void setInitSide(int initSide) {
    this.initSide = initSide;
  }

  /** @return The initial group index on its side. */
  public int getInitIndex() {
    return initIndex;
  }

  /** @param initIndex The initial group index on its side. */
  public void setInitIndex(int initIndex) {
    this.initIndex = initIndex;
  }

  /** @return The initial state, a DockContext.STATE_ constant. */
  public int getInitMode() {
    return initMode;
  }

  /** @param initMode The initial state, a DockContext.STATE_ constant. */
  public void setInitMode(int initMode) {
    this.initMode = initMode;
  }

  /** @return <code>true</code> if the user may hide it. */
  public boolean isHidable() {
    return hidable;
  }

  /** @param hidable <code>true</code> if the user may hide it. */
  public void setHidable(boolean hidable) {
    this.hidable = hidable;
  }

  /** @return <code>true</code> if it may float. */
  public boolean isFloatable() {
    return floatable;
  }

  /** @param floatable <code>true</code> if it may float. */
  public void setFloatable(boolean floatable) {
    this.floatable = floatable;
  }

  /** @return <code>true</code> if it may be autohidden. */
  public boolean isAutohidable() {
    return autohidable;
  }

  /** @param autohidable <code>true</code> if it may be autohidden. */
  public void setAutohidable(boolean autohidable) {
    this.autohidable = autohidable;
  }

  /** @return <code>true</code> if it may be docked. */
  public boolean isDockable() {
    return dockable;
  }

  /** @param dockable <code>true</code> if it may be docked. */
  public void setDockable(boolean dockable) {
    this.dockable = dockable;
  }

  /** @return <code>true</code> if the title bar is shown. */
  public boolean isShowTitleBar() {
    return showTitleBar;
  }

  /** @param showTitleBar <code>true</code> if the title bar is shown. */
  public void setShowTitleBar(boolean showTitleBar) {
    this.showTitleBar = showTitleBar;
  }

  /** @return The width (or height) taken when shown from autohide, -1 for the preferred one. */
  public int getAutohideWidth() {
    return autohideWidth;
  }

  /** @param autohideWidth The width (or height) taken when shown from autohide. */
  public void setAutohideWidth(int autohideWidth) {
    this.autohideWidth = autohideWidth;
  }

  /** @return The title bar buttons, BUTTON_ constants or-ed. */
  public int getAvailableButtons() {
    return availableButtons;
  }

  /** @param availableButtons The title bar buttons, BUTTON_ constants or-ed. */
  public void setAvailableButtons(int availableButtons) {
    this.availableButtons = availableButtons;
  }

  /** @return The action run to close the frame. */
  public Action getCloseAction() {
    return closeAction;
  }

  /** @param closeAction The action run to close the frame. */
  public void setCloseAction(Action closeAction) {
    this.closeAction = closeAction;
  }

  /** @return The action run on Escape. */
  public Action getDefaultEscapeAction() {
    return defaultEscapeAction;
  }

  /** @param defaultEscapeAction The action run on Escape. */
  public void setDefaultEscapeAction(Action defaultEscapeAction) {
    this.defaultEscapeAction = defaultEscapeAction;
  }

  /**
   * @param escapeAction What Escape does, by kind: 0 nothing, 1 gives the focus back to the
   * workspace (the editor area).
   */
  public void setDefaultEscapeAction(int escapeAction) {
    if (escapeAction == 1) {
      this.defaultEscapeAction = new javax.swing.AbstractAction() {
        private static final long serialVersionUID = 1L;
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          if (getDockingManager() instanceof DefaultDockingManager) {
            ((DefaultDockingManager) getDockingManager()).getWorkspace().requestFocusInWindow();
          }
        }
      };
    } else {
      this.defaultEscapeAction = null;
    }
  }

  /**
   * @return <code>true</code> to refuse hiding for now.
   */
  public boolean shouldVetoHiding() {
    return false;
  }

  /**
   * @return The component to focus when the frame is activated, <code>null</code> for none.
   */
  public Component getDefaultFocusComponent() {
    // This stub always returns null and has no setter, unlike JIDE's DockableFrame, where a
    // component set with setDefaultFocusComponent is returned here.
    return null;
  }

  /** @return The manager holding the frame. */
  public DockingManager getDockingManager() {
    return dockingManager;
  }

  /** @param dockingManager The manager holding the frame. */
  public void setDockingManager(DockingManager dockingManager) {
    this.dockingManager = dockingManager;
  }

  /** @return <code>true</code> if not shown. */
  public boolean isHidden() {
    return context.getCurrentMode() == DockContext.STATE_HIDDEN;
  }

  /** @return <code>true</code> if docked at a side. */
  public boolean isDocked() {
    return context.getCurrentMode() == DockContext.STATE_FRAMEDOCKED;
  }

  /** @return <code>true</code> if in its own window. */
  public boolean isFloated() {
    return context.getCurrentMode() == DockContext.STATE_FLOATING;
  }

  /** @return <code>true</code> if autohidden. */
  public boolean isAutohide() {
    return context.getCurrentMode() == DockContext.STATE_AUTOHIDE
        || context.getCurrentMode() == DockContext.STATE_AUTOHIDE_SHOWING;
  }

  /** @return <code>true</code> if autohidden and shown for the moment. */
  public boolean isAutohideShowing() {
    return context.getCurrentMode() == DockContext.STATE_AUTOHIDE_SHOWING;
  }

  /** @return <code>true</code> if the manager may show it. */
  public boolean isAvailable() {
    return dockingManager == null || dockingManager.isFrameAvailable(key);
  }

  /** @param l Listener to add. */
  public void addDockableFrameListener(DockableFrameListener l) {
    listenerList.add(DockableFrameListener.class, l);
  }

  /** @param l Listener to remove. */
  public void removeDockableFrameListener(DockableFrameListener l) {
    listenerList.remove(DockableFrameListener.class, l);
  }

  /**
   * Tells the listeners of the frame.
   *
   * @param id The DockableFrameEvent id.
   */
  public void fireDockableFrameEvent(int id) {
    DockableFrameEvent e = new DockableFrameEvent(this, id);
    for (DockableFrameListener l : listenerList.getListeners(DockableFrameListener.class)) {
      dispatch(l, e);
    }
  }

  /**
   * Calls the listener method for the event id.
   *
   * @param l The listener.
   * @param e The event.
   */
  static void dispatch(DockableFrameListener l, DockableFrameEvent e) {
    switch (e.getID()) {
      case DockableFrameEvent.DOCKABLE_FRAME_ADDED: l.dockableFrameAdded(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_REMOVED: l.dockableFrameRemoved(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_SHOWN: l.dockableFrameShown(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_HIDDEN: l.dockableFrameHidden(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_DOCKED: l.dockableFrameDocked(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_FLOATING: l.dockableFrameFloating(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN: l.dockableFrameAutohidden(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDE_SHOWING: l.dockableFrameAutohideShowing(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED: l.dockableFrameActivated(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED: l.dockableFrameDeactivated(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_TABSHOWN: l.dockableFrameTabShown(e); break;
      case DockableFrameEvent.DOCKABLE_FRAME_TABHIDDEN: l.dockableFrameTabHidden(e); break;
      default: break;
    }
  }
}
