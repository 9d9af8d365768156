/*
 * Stands in for JIDE's commercial DefaultDockingManager with plain Swing: the content container
 * gets a BorderLayout with the workspace in the centre and, on each side, the tabbed groups
 * (FrameContainer, one per init index) of the frames docked there. Frames can be shown, hidden,
 * floated in their own dialog, autohidden to a button strip on their side (the button shows the
 * frame for the moment) and activated (also when focus enters them). The state of every frame
 * (mode, side, index) is saved and loaded as properties.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.EventListenerList;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

/**
 * Plain Swing docking manager.
 */
public class DefaultDockingManager implements DockingManager {

  /** The sides, in BorderLayout terms. */
  private static final int[] SIDES = {
      DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH, DockContext.DOCK_SIDE_EAST, DockContext.DOCK_SIDE_WEST};

  private final RootPaneContainer rootContainer;
  private final Container contentContainer;
  private final JPanel workspace = new JPanel(new BorderLayout());
  private final Map<String, DockableFrame> frames = new LinkedHashMap<>();
  private final Set<String> unavailable = new HashSet<>();
  /** Per side: the groups by index. */
  private final Map<Integer, TreeMap<Integer, FrameContainer>> groups = new HashMap<>();
  /** Per side: the panel holding its groups. */
  private final Map<Integer, JPanel> sidePanels = new HashMap<>();
  /** Per side: the strip of autohidden frames. */
  private final Map<Integer, JPanel> autohideStrips = new HashMap<>();
  /** Dialogs of the floating frames. */
  private final Map<String, JDialog> floatingDialogs = new HashMap<>();
  private final EventListenerList listeners = new EventListenerList();
  private TabbedPaneCustomizer tabbedPaneCustomizer;
  private DockableFrame activeFrame;
  private boolean loading;
  private boolean loadDataSuccessful;
  private boolean showInitial = true;
  /**
   * Only stored: no shown code reads it, so the main window's bounds are never saved or restored
   * with the layout in this stub, unlike JIDE, where this flag decides whether the bounds kept in
   * the layout data are applied.
   */
  private boolean useFrameBounds;
  /**
   * Only stored and never read, so the main window's state, such as being maximized, is not part
   * of the layout here, unlike JIDE, where this flag turns restoring it on.
   */
  private boolean useFrameState;

  /**
   * @param rootContainer The main window.
   * @param contentContainer The container to lay the frames and the workspace in.
   */
  public DefaultDockingManager(RootPaneContainer rootContainer, Container contentContainer) {
    this.rootContainer = rootContainer;
    this.contentContainer = contentContainer;
    contentContainer.setLayout(new BorderLayout());
    contentContainer.add(workspace, BorderLayout.CENTER);
    JPanel center = new JPanel(new BorderLayout());
    for (int side : SIDES) {
      JPanel sidePanel = new JPanel(side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_WEST
          ? new GridLayout(0, 1) : new GridLayout(1, 0));
      sidePanels.put(side, sidePanel);
      JPanel strip = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
      autohideStrips.put(side, strip);
      groups.put(side, new TreeMap<>());
    }
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", e -> {
      Component c = (Component) e.getNewValue();
      while (c != null) {
        if (c instanceof DockableFrame && frames.get(((DockableFrame) c).getKey()) == c) {
          if (c != activeFrame) {
            activate((DockableFrame) c, false);
          }
          return;
        }
        c = c.getParent();
      }
    });
  }

  /**
   * @return The main window.
   */
  public RootPaneContainer getRootPaneContainer() {
    return rootContainer;
  }

  @Override
  public JPanel getWorkspace() {
    return workspace;
  }

  @Override
  public FrameContainer createFrameContainer() {
    return new FrameContainer(this);
  }

  /**
   * Applies the tabbed pane customizer to a frame container.
   *
   * @param fc The frame container.
   */
  protected void customizeFrameContainer(FrameContainer fc) {
    if (tabbedPaneCustomizer != null) {
      tabbedPaneCustomizer.customize(fc);
    }
  }

  @Override
  public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer) {
    this.tabbedPaneCustomizer = customizer;
  }

  @Override
  public TabbedPaneCustomizer getTabbedPaneCustomizer() {
    return tabbedPaneCustomizer;
  }

  @Override
  public void setShowInitial(boolean showInitial) {
    this.showInitial = showInitial;
  }

  @Override
  public void setUseFrameBounds(boolean useFrameBounds) {
    this.useFrameBounds = useFrameBounds;
  }

  @Override
  public void setUseFrameState(boolean useFrameState) {
    this.useFrameState = useFrameState;
  }

  @Override
  public void addFrame(DockableFrame frame) {
    if (frame == null) {
      return;
    }
    frames.put(frame.getKey(), frame);
    frame.setDockingManager(this);
    fire(frame, DockableFrameEvent.DOCKABLE_FRAME_ADDED);
    if (!loading) {
      applyInitial(frame);
    }
  }

  @Override
  public void removeFrame(String key) {
    DockableFrame frame = frames.get(key);
    if (frame != null) {
      place(frame, DockContext.STATE_HIDDEN, frame.getContext().getCurrentDockSide(), frame.getInitIndex());
      frames.remove(key);
      if (activeFrame == frame) {
        activeFrame = null;
      }
      fire(frame, DockableFrameEvent.DOCKABLE_FRAME_REMOVED);
      frame.setDockingManager(null);
    }
  }

  @Override
  public void removeAllFrames() {
    for (String key : new ArrayList<>(frames.keySet())) {
      removeFrame(key);
    }
  }

  @Override
  public DockableFrame getFrame(String key) {
    return frames.get(key);
  }

  @Override
  public List<String> getAllFrameNames() {
    return new ArrayList<>(frames.keySet());
  }

  @Override
  public String[] getAllVisibleFrameKeys() {
    List<String> keys = new ArrayList<>();
    for (DockableFrame frame : frames.values()) {
      if (!frame.isHidden()) {
        keys.add(frame.getKey());
      }
    }
    return keys.toArray(new String[0]);
  }

  @Override
  public DockableFrame getActiveFrame() {
    return activeFrame;
  }

  @Override
  public void activateFrame(String key) {
    DockableFrame frame = frames.get(key);
    if (frame != null) {
      activate(frame, true);
    }
  }

  private void activate(DockableFrame frame, boolean focus) {
    if (frame.isHidden()) {
      showFrame(frame.getKey(), false);
    }
    if (frame.getParent() instanceof FrameContainer) {
      ((FrameContainer) frame.getParent()).setSelectedComponent(frame);
    }
    DockableFrame old = activeFrame;
    activeFrame = frame;
    if (old != frame) {
      if (old != null) {
        fire(old, DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED);
      }
      fire(frame, DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED);
    }
    if (focus) {
      Component c = frame.getDefaultFocusComponent();
      (c != null ? c : frame).requestFocusInWindow();
    }
  }

  @Override
  public void showFrame(String key) {
    showFrame(key, true);
  }

  @Override
  public void showFrame(String key, boolean active) {
    DockableFrame frame = frames.get(key);
    if (frame == null || !isFrameAvailable(key)) {
      return;
    }
    if (frame.isHidden()) {
      int side = frame.getContext().getCurrentDockSide();
      place(frame, DockContext.STATE_FRAMEDOCKED, side == Integer.MIN_VALUE ? frame.getInitSide() : side,
          frame.getInitIndex());
    } else if (frame.getContext().getCurrentMode() == DockContext.STATE_AUTOHIDE) {
      place(frame, DockContext.STATE_AUTOHIDE_SHOWING, frame.getContext().getCurrentDockSide(), frame.getInitIndex());
    }
    if (active) {
      activate(frame, true);
    }
  }

  @Override
  public void hideFrame(String key) {
    DockableFrame frame = frames.get(key);
    if (frame != null && !frame.isHidden() && !frame.shouldVetoHiding()) {
      place(frame, DockContext.STATE_HIDDEN, frame.getContext().getCurrentDockSide(), frame.getInitIndex());
      if (activeFrame == frame) {
        activeFrame = null;
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED);
      }
    }
  }

  @Override
  public void floatFrame(String key) {
    DockableFrame frame = frames.get(key);
    if (frame != null && frame.isFloatable()) {
      place(frame, DockContext.STATE_FLOATING, frame.getContext().getCurrentDockSide(), frame.getInitIndex());
    }
  }

  @Override
  public void dockFrame(String key, int side, int index) {
    DockableFrame frame = frames.get(key);
    if (frame != null && frame.isDockable()) {
      place(frame, DockContext.STATE_FRAMEDOCKED, side, index);
    }
  }

  @Override
  public void toggleAutohideState(String key) {
    DockableFrame frame = frames.get(key);
    if (frame == null) {
      return;
    }
    int side = frame.getContext().getCurrentDockSide();
    if (side == Integer.MIN_VALUE) {
      side = frame.getInitSide();
    }
    if (frame.isAutohide()) {
      place(frame, DockContext.STATE_FRAMEDOCKED, side, frame.getInitIndex());
    } else if (frame.isAutohidable()) {
      place(frame, DockContext.STATE_AUTOHIDE, side, frame.getInitIndex());
    }
  }

  @Override
  public boolean isFrameShowing(String key) {
    DockableFrame frame = frames.get(key);
    return frame != null && (frame.isDocked() || frame.isFloated() || frame.isAutohideShowing());
  }

  @Override
  public boolean isFrameAvailable(String key) {
    return !unavailable.contains(key);
  }

  @Override
  public void setFrameAvailable(String key) {
    unavailable.remove(key);
  }

  @Override
  public void setFrameUnavailable(String key) {
    unavailable.add(key);
    hideFrame(key);
  }

  @Override
  public void addDockableFrameListener(DockableFrameListener l) {
    listeners.add(DockableFrameListener.class, l);
  }

  @Override
  public void removeDockableFrameListener(DockableFrameListener l) {
    listeners.remove(DockableFrameListener.class, l);
  }

  private void fire(DockableFrame frame, int id) {
    frame.fireDockableFrameEvent(id);
    DockableFrameEvent e = new DockableFrameEvent(frame, id);
    for (DockableFrameListener l : listeners.getListeners(DockableFrameListener.class)) {
      DockableFrame.dispatch(l, e);
    }
  }

  /**
   * Puts the frame where its initial settings say.
   */
  private void applyInitial(DockableFrame frame) {
    int mode = showInitial || frame.getInitMode() != DockContext.STATE_FRAMEDOCKED ? frame.getInitMode()
        : DockContext.STATE_FRAMEDOCKED;
    place(frame, mode, frame.getInitSide(), frame.getInitIndex());
  }

  /**
   * Moves the frame to the given state and place, and tells the listeners.
   */
  private void place(DockableFrame frame, int mode, int side, int index) {
    DockContext context = frame.getContext();
    int oldMode = context.getCurrentMode();
    detach(frame);
    if (side == Integer.MIN_VALUE) {
      side = frame.getInitSide();
    }
    if (!groups.containsKey(side)) {
      side = DockContext.DOCK_SIDE_WEST;
    }
    context.setCurrentDockSide(side);
    context.setCurrentMode(mode);
    switch (mode) {
      case DockContext.STATE_AUTOHIDE_SHOWING:
        if (frame.getAutohideWidth() > 0) {
          Dimension size = frame.getPreferredSize();
          if (side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_WEST) {
            size.width = frame.getAutohideWidth();
          } else {
            size.height = frame.getAutohideWidth();
          }
          frame.setPreferredSize(size);
        }
        // An autohidden frame that is showing is docked into its side's tab group like a docked
        // frame, next to its strip button, and stays there until the button is pressed again,
        // unlike JIDE, where it slides out over the workspace and slides back when it loses focus.
        dock(frame, side, index);
        break;
      case DockContext.STATE_FRAMEDOCKED:
        dock(frame, side, index);
        break;
      case DockContext.STATE_FLOATING:
        floatInDialog(frame);
        break;
      default:
        break;
    }
    if (mode == DockContext.STATE_AUTOHIDE || mode == DockContext.STATE_AUTOHIDE_SHOWING) {
      addAutohideButton(frame, side);
    }
    relayout();
    if (oldMode == mode) {
      return;
    }
    if (oldMode == DockContext.STATE_HIDDEN) {
      fire(frame, DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
    }
    switch (mode) {
      case DockContext.STATE_HIDDEN:
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_HIDDEN);
        break;
      case DockContext.STATE_FRAMEDOCKED:
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_DOCKED);
        break;
      case DockContext.STATE_FLOATING:
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_FLOATING);
        break;
      case DockContext.STATE_AUTOHIDE:
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN);
        break;
      default:
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDE_SHOWING);
        break;
    }
  }

  private void dock(DockableFrame frame, int side, int index) {
    TreeMap<Integer, FrameContainer> sideGroups = groups.get(side);
    FrameContainer fc = sideGroups.get(index);
    if (fc == null) {
      fc = createFrameContainer();
      if (tabbedPaneCustomizer != null) {
        tabbedPaneCustomizer.customize(fc);
      }
      fc.setCloseAction(new AbstractAction() {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent e) {
          FrameContainer source = (FrameContainer) SwingUtilities.getAncestorOfClass(FrameContainer.class,
              (Component) e.getSource());
          Component c = e.getSource() instanceof DockableFrame ? (Component) e.getSource()
              : source != null ? source.getSelectedComponent() : null;
          if (c instanceof DockableFrame) {
            DockableFrame toClose = (DockableFrame) c;
            Action close = toClose.getCloseAction();
            if (close != null) {
              close.actionPerformed(new ActionEvent(toClose, ActionEvent.ACTION_PERFORMED, "close"));
            } else {
              hideFrame(toClose.getKey());
            }
          }
        }
      });
      sideGroups.put(index, fc);
    }
    fc.addTab(frame.getTabTitle(), frame.getFrameIcon(), frame);
    fc.setSelectedComponent(frame);
  }

  private void floatInDialog(DockableFrame frame) {
    Window owner = rootContainer instanceof Window ? (Window) rootContainer
        : SwingUtilities.getWindowAncestor(contentContainer);
    JDialog dialog = new JDialog(owner, frame.getTitle());
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        hideFrame(frame.getKey());
      }
    });
    dialog.getContentPane().add(frame);
    dialog.pack();
    floatingDialogs.put(frame.getKey(), dialog);
    dialog.setVisible(true);
  }

  private void addAutohideButton(DockableFrame frame, int side) {
    JButton button = new JButton(frame.getTabTitle(), frame.getFrameIcon());
    button.setName("autohide." + frame.getKey());
    button.addActionListener(e -> {
      if (frame.isAutohideShowing()) {
        place(frame, DockContext.STATE_AUTOHIDE, side, frame.getInitIndex());
      } else if (frame.isAutohide()) {
        place(frame, DockContext.STATE_AUTOHIDE_SHOWING, side, frame.getInitIndex());
      }
    });
    autohideStrips.get(side).add(button);
  }

  /**
   * Takes the frame out of its tab, dialog and autohide strip.
   */
  private void detach(DockableFrame frame) {
    Container parent = frame.getParent();
    if (parent instanceof FrameContainer) {
      parent.remove(frame);
    }
    JDialog dialog = floatingDialogs.remove(frame.getKey());
    if (dialog != null) {
      dialog.getContentPane().remove(frame);
      dialog.dispose();
    }
    for (JPanel strip : autohideStrips.values()) {
      for (Component c : strip.getComponents()) {
        if (("autohide." + frame.getKey()).equals(c.getName())) {
          strip.remove(c);
        }
      }
    }
  }

  /**
   * Shows the non-empty groups and strips around the workspace.
   */
  private void relayout() {
    for (int side : SIDES) {
      JPanel sidePanel = sidePanels.get(side);
      sidePanel.removeAll();
      TreeMap<Integer, FrameContainer> sideGroups = groups.get(side);
      sideGroups.values().removeIf(fc -> fc.getTabCount() == 0);
      for (FrameContainer fc : sideGroups.values()) {
        sidePanel.add(fc);
      }
      JPanel strip = autohideStrips.get(side);
      JPanel holder = new JPanel(new BorderLayout());
      if (sidePanel.getComponentCount() > 0) {
        holder.add(sidePanel, BorderLayout.CENTER);
      }
      if (strip.getComponentCount() > 0) {
        holder.add(strip, side == DockContext.DOCK_SIDE_SOUTH ? BorderLayout.SOUTH : BorderLayout.NORTH);
      }
      String constraint = borderConstraint(side);
      Component old = ((BorderLayout) contentContainer.getLayout()).getLayoutComponent(constraint);
      if (old != null) {
        contentContainer.remove(old);
      }
      if (holder.getComponentCount() > 0) {
        contentContainer.add(holder, constraint);
      }
    }
    contentContainer.revalidate();
    contentContainer.repaint();
  }

  private static String borderConstraint(int side) {
    switch (side) {
      case DockContext.DOCK_SIDE_NORTH: return BorderLayout.NORTH;
      case DockContext.DOCK_SIDE_SOUTH: return BorderLayout.SOUTH;
      case DockContext.DOCK_SIDE_EAST: return BorderLayout.EAST;
      default: return BorderLayout.WEST;
    }
  }

  @Override
  public void beginLoadLayoutData() {
    loading = true;
  }

  @Override
  public void resetToDefault() {
    loading = false;
    for (DockableFrame frame : new ArrayList<>(frames.values())) {
      applyInitial(frame);
    }
  }

  @Override
  public void saveLayoutTo(OutputStream out) throws IOException {
    Properties p = new Properties();
    for (DockableFrame frame : frames.values()) {
      DockContext c = frame.getContext();
      int mode = c.getCurrentMode() == DockContext.STATE_AUTOHIDE_SHOWING ? DockContext.STATE_AUTOHIDE : c.getCurrentMode();
      p.setProperty(frame.getKey() + ".mode", String.valueOf(mode));
      p.setProperty(frame.getKey() + ".side", String.valueOf(c.getCurrentDockSide()));
      p.setProperty(frame.getKey() + ".index", String.valueOf(indexOf(frame)));
    }
    p.store(out, "Dockable frames");
  }

  private int indexOf(DockableFrame frame) {
    if (frame.getParent() instanceof FrameContainer) {
      for (TreeMap<Integer, FrameContainer> sideGroups : groups.values()) {
        for (Map.Entry<Integer, FrameContainer> e : sideGroups.entrySet()) {
          if (e.getValue() == frame.getParent()) {
            return e.getKey();
          }
        }
      }
    }
    return frame.getInitIndex();
  }

  @Override
  public void loadLayoutFrom(InputStream in) {
    loading = false;
    Properties p = new Properties();
    try {
      p.load(in);
      for (DockableFrame frame : new ArrayList<>(frames.values())) {
        String mode = p.getProperty(frame.getKey() + ".mode");
        if (mode == null) {
          applyInitial(frame);
        } else {
          place(frame, Integer.parseInt(mode), Integer.parseInt(p.getProperty(frame.getKey() + ".side")),
              Integer.parseInt(p.getProperty(frame.getKey() + ".index")));
        }
      }
      loadDataSuccessful = true;
    } catch (IOException | RuntimeException e) {
      loadDataSuccessful = false;
      resetToDefault();
    }
  }

  @Override
  public boolean isLoadDataSuccessful() {
    return loadDataSuccessful;
  }
}
