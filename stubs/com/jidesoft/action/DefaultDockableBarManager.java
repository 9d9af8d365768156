/*
 * Stands in for JIDE's commercial DefaultDockableBarManager with plain Swing: the content
 * container gets a BorderLayout with the main container in the centre and a DockableBarContainer
 * (rows of bars) on each side. Bars are docked, hidden, made unavailable, floated in their own
 * window (closing it hides the bar; a double click toggles floating when a double-click action is
 * set) and get a context menu (Float, a show/hide check item per bar) that the popup customizer
 * adjusts. The state of every bar (mode, side, row, subindex) is saved and loaded as properties.
 */
package com.jidesoft.action;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.jidesoft.action.event.DockableBarEvent;

/**
 * Plain Swing dockable bar manager.
 */
public class DefaultDockableBarManager implements DockableBarManager {

  private final RootPaneContainer rootContainer;
  private final Container contentContainer;
  private final JPanel mainContainer = new JPanel(new BorderLayout());
  private final Map<Integer, DockableBarContainer> containers = new LinkedHashMap<>();
  private final Map<String, DockableBar> bars = new LinkedHashMap<>();
  private final Map<String, JDialog> floatingDialogs = new HashMap<>();
  /** Where each bar was docked last: side, row, subindex. */
  private final Map<String, int[]> dockPlaces = new HashMap<>();
  private DockableBarPopupMenuCustomizer popupMenuCustomizer;
  private int doubleClickAction = -1;
  private boolean hidable = true;
  private boolean floatable = true;
  private boolean rearrangable = true;
  private boolean loading;
  private boolean loadDataSuccessful;
  private boolean showInitial = true;
  /**
   * Only stored: no shown code reads it, so a saved or loaded layout never covers the main
   * window's bounds in this stub, unlike JIDE, where this flag decides whether the window bounds
   * kept in the layout data are restored.
   */
  private boolean useFrameBounds;
  /**
   * Only stored and never read, so the main window's state, such as being maximized, is neither
   * saved nor restored with the layout here, unlike JIDE, where this flag turns that on.
   */
  private boolean useFrameState;

  /**
   * Opens the context menu of a bar, or floats it on a double click.
   */
  private final MouseAdapter barMouseListener = new MouseAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      popup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      popup(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && doubleClickAction != -1) {
        DockableBar bar = (DockableBar) e.getComponent();
        if (bar.isFloating()) {
          int[] place = placeOf(bar);
          place(bar, horizontal(place[0]) ? DockableBar.STATE_HORI_DOCKED : DockableBar.STATE_VERT_DOCKED,
              place[0], place[1], place[2]);
        } else {
          floatDockableBar(bar.getKey());
        }
      }
    }

    private void popup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        DockableBar bar = (DockableBar) e.getComponent();
        JPopupMenu menu = new JPopupMenu();
        if (floatable && bar.floatable && !bar.isFloating()) {
          JMenuItem floatItem = new JMenuItem("Float");
          floatItem.setName("DockableBar.float");
          floatItem.addActionListener(a -> floatDockableBar(bar.getKey()));
          menu.add(floatItem);
        }
        if (hidable) {
          // One check item per available bar that may be hidden: shows or hides it.
          for (DockableBar other : bars.values()) {
            if (other.isHidable() && other.isAvailable()) {
              JCheckBoxMenuItem item = new JCheckBoxMenuItem(other.getTitle(), !other.isHidden());
              item.setName("DockableBar." + other.getKey());
              item.addActionListener(a -> {
                if (other.isHidden()) {
                  showDockableBar(other.getKey());
                } else {
                  hideDockableBar(other.getKey());
                }
              });
              menu.add(item);
            }
          }
        }
        if (popupMenuCustomizer != null) {
          popupMenuCustomizer.customizePopupMenu(menu, DefaultDockableBarManager.this, bar);
        }
        if (menu.getComponentCount() > 0) {
          menu.show(bar, e.getX(), e.getY());
        }
      }
    }
  };

  /**
   * @param rootContainer The main window.
   * @param contentContainer The container to lay the bars and the main container in.
   */
  public DefaultDockableBarManager(RootPaneContainer rootContainer, Container contentContainer) {
    this.rootContainer = rootContainer;
    this.contentContainer = contentContainer;
    contentContainer.setLayout(new BorderLayout());
    contentContainer.add(mainContainer, BorderLayout.CENTER);
    int[] sides = {1, 2, 4, 8};
    String[] constraints = {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST};
    for (int i = 0; i < sides.length; i++) {
      DockableBarContainer c = new DockableBarContainer(sides[i]);
      containers.put(sides[i], c);
      contentContainer.add(c, constraints[i]);
    }
  }

  /**
   * @return The main window.
   */
  public RootPaneContainer getRootPaneContainer() {
    return rootContainer;
  }

  @Override
  public Container getMainContainer() {
    return mainContainer;
  }

  @Override
  public DockableBarContainer getDockableBarContainer(int side) {
    return containers.get(side);
  }

  @Override
  public void addDockableBar(DockableBar bar) {
    DockableBar old = bars.get(bar.getKey());
    if (old != null && old != bar) {
      removeDockableBar(bar.getKey());
    }
    bars.put(bar.getKey(), bar);
    bar.setDockableBarManager(this);
    bar.removeMouseListener(barMouseListener);
    bar.addMouseListener(barMouseListener);
    bar.fireDockableBarEvent(DockableBarEvent.DOCKABLE_BAR_ADDED);
    if (!loading) {
      applyInitial(bar);
    }
  }

  @Override
  public void removeDockableBar(String key) {
    DockableBar bar = bars.remove(key);
    if (bar != null) {
      detach(bar);
      bar.state = DockableBar.STATE_HIDDEN;
      bar.removeMouseListener(barMouseListener);
      dockPlaces.remove(key);
      bar.fireDockableBarEvent(DockableBarEvent.DOCKABLE_BAR_REMOVED);
      bar.setDockableBarManager(null);
      refresh();
    }
  }

  @Override
  public void removeAllDockableBars() {
    for (String key : new ArrayList<>(bars.keySet())) {
      removeDockableBar(key);
    }
  }

  @Override
  public DockableBar getDockableBar(String key) {
    return bars.get(key);
  }

  @Override
  public List<DockableBar> getAllDockableBars() {
    return new ArrayList<>(bars.values());
  }

  @Override
  public void showDockableBar(String key) {
    DockableBar bar = bars.get(key);
    if (bar != null && bar.isHidden()) {
      int[] place = placeOf(bar);
      place(bar, horizontal(place[0]) ? DockableBar.STATE_HORI_DOCKED : DockableBar.STATE_VERT_DOCKED,
          place[0], place[1], place[2]);
    }
  }

  @Override
  public void hideDockableBar(String key) {
    DockableBar bar = bars.get(key);
    if (bar != null && !bar.isHidden()) {
      int[] place = placeOf(bar);
      place(bar, DockableBar.STATE_HIDDEN, place[0], place[1], place[2]);
    }
  }

  @Override
  public void floatDockableBar(String key) {
    DockableBar bar = bars.get(key);
    if (bar != null && bar.floatable) {
      int[] place = placeOf(bar);
      place(bar, DockableBar.STATE_FLOATING, place[0], place[1], place[2]);
    }
  }

  @Override
  public void setDockableBarAvailable(String key) {
    DockableBar bar = bars.get(key);
    if (bar != null && !bar.available) {
      bar.available = true;
      int[] place = placeOf(bar);
      int state = bar.state;
      bar.state = DockableBar.STATE_HIDDEN;
      place(bar, state, place[0], place[1], place[2]);
    }
  }

  @Override
  public void setDockableBarUnavailable(String key) {
    DockableBar bar = bars.get(key);
    if (bar != null && bar.available) {
      remember(bar);
      detach(bar);
      bar.available = false;
      refresh();
    }
  }

  @Override
  public void setDockableBarPopupMenuCustomizer(DockableBarPopupMenuCustomizer customizer) {
    this.popupMenuCustomizer = customizer;
  }

  @Override
  public void setDoubleClickAction(int action) {
    this.doubleClickAction = action;
  }

  @Override
  public void setShowInitial(boolean showInitial) {
    this.showInitial = showInitial;
  }

  @Override
  public boolean isHidable() {
    return hidable;
  }

  @Override
  public void setHidable(boolean hidable) {
    this.hidable = hidable;
  }

  @Override
  public boolean isFloatable() {
    return floatable;
  }

  @Override
  public void setFloatable(boolean floatable) {
    this.floatable = floatable;
  }

  @Override
  public boolean isRearrangable() {
    return rearrangable;
  }

  @Override
  public void setRearrangable(boolean rearrangable) {
    // The flag is kept but nothing reads it, and this stub offers no dragging of bars at all,
    // unlike JIDE, where it decides whether the user may drag bars to other rows and sides.
    this.rearrangable = rearrangable;
  }

  @Override
  public void setUseFrameBounds(boolean useFrameBounds) {
    this.useFrameBounds = useFrameBounds;
  }

  @Override
  public void setUseFrameState(boolean useFrameState) {
    this.useFrameState = useFrameState;
  }

  private static boolean horizontal(int side) {
    return side == 1 || side == 2;
  }

  /**
   * @return The last docked place of the bar: side, row, subindex.
   */
  private int[] placeOf(DockableBar bar) {
    remember(bar);
    int[] place = dockPlaces.get(bar.getKey());
    return place != null ? place : new int[] {bar.getInitSide(), bar.getInitIndex(), bar.getInitSubindex()};
  }

  /**
   * Records where the bar is docked, if it is.
   */
  private void remember(DockableBar bar) {
    for (DockableBarContainer c : containers.values()) {
      int row = c.getRowOf(bar);
      if (row != -1) {
        dockPlaces.put(bar.getKey(), new int[] {c.getSide(), row, c.getSubindexOf(bar)});
      }
    }
  }

  private void applyInitial(DockableBar bar) {
    int side = containers.containsKey(bar.getInitSide()) ? bar.getInitSide() : 1;
    int mode = bar.getInitMode();
    if (mode == DockableBar.STATE_HORI_DOCKED || mode == DockableBar.STATE_VERT_DOCKED) {
      mode = horizontal(side) ? DockableBar.STATE_HORI_DOCKED : DockableBar.STATE_VERT_DOCKED;
    }
    dockPlaces.remove(bar.getKey());
    place(bar, mode, side, bar.getInitIndex(), bar.getInitSubindex());
  }

  /**
   * Moves the bar to the given state and place and tells its listeners.
   */
  private void place(DockableBar bar, int mode, int side, int row, int subindex) {
    int oldMode = bar.state;
    detach(bar);
    if (!containers.containsKey(side)) {
      side = 1;
    }
    dockPlaces.put(bar.getKey(), new int[] {side, row, subindex});
    bar.state = mode;
    if (bar.available) {
      if (mode == DockableBar.STATE_FLOATING) {
        floatInDialog(bar);
      } else if (mode != DockableBar.STATE_HIDDEN) {
        containers.get(side).addDockableBar(bar, row, false, subindex);
      }
    }
    refresh();
    if (oldMode == mode) {
      return;
    }
    if (oldMode == DockableBar.STATE_HIDDEN) {
      bar.fireDockableBarEvent(DockableBarEvent.DOCKABLE_BAR_SHOWN);
    }
    switch (mode) {
      case DockableBar.STATE_HIDDEN:
        bar.fireDockableBarEvent(DockableBarEvent.DOCKABLE_BAR_HIDDEN);
        break;
      case DockableBar.STATE_FLOATING:
        bar.fireDockableBarEvent(DockableBarEvent.DOCKABLE_BAR_FLOATING);
        break;
      case DockableBar.STATE_HORI_DOCKED:
        bar.fireDockableBarEvent(DockableBarEvent.DOCKABLE_BAR_HORI_DOCKED);
        break;
      default:
        bar.fireDockableBarEvent(DockableBarEvent.DOCKABLE_BAR_VERT_DOCKED);
        break;
    }
  }

  private void floatInDialog(DockableBar bar) {
    Window owner = rootContainer instanceof Window ? (Window) rootContainer
        : SwingUtilities.getWindowAncestor(contentContainer);
    JDialog dialog = new JDialog(owner, bar.getTitle());
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        hideDockableBar(bar.getKey());
      }
    });
    dialog.getContentPane().add(bar);
    dialog.pack();
    floatingDialogs.put(bar.getKey(), dialog);
    dialog.setVisible(true);
  }

  private void detach(DockableBar bar) {
    for (DockableBarContainer c : containers.values()) {
      c.removeDockableBar(bar);
    }
    JDialog dialog = floatingDialogs.remove(bar.getKey());
    if (dialog != null) {
      dialog.getContentPane().remove(bar);
      dialog.dispose();
    }
  }

  private void refresh() {
    contentContainer.revalidate();
    contentContainer.repaint();
  }

  @Override
  public void beginLoadLayoutData() {
    loading = true;
  }

  @Override
  public void resetToDefault() {
    loading = false;
    for (DockableBar bar : new ArrayList<>(bars.values())) {
      applyInitial(bar);
    }
  }

  @Override
  public void saveLayoutTo(OutputStream out) throws IOException {
    Properties p = new Properties();
    for (DockableBar bar : bars.values()) {
      int[] place = placeOf(bar);
      p.setProperty(bar.getKey() + ".mode", String.valueOf(bar.state));
      p.setProperty(bar.getKey() + ".side", String.valueOf(place[0]));
      p.setProperty(bar.getKey() + ".row", String.valueOf(place[1]));
      p.setProperty(bar.getKey() + ".subindex", String.valueOf(place[2]));
    }
    p.store(out, "Dockable bars");
  }

  @Override
  public void loadLayoutFrom(InputStream in) {
    loading = false;
    Properties p = new Properties();
    try {
      p.load(in);
      for (DockableBar bar : new ArrayList<>(bars.values())) {
        String mode = p.getProperty(bar.getKey() + ".mode");
        if (mode == null) {
          applyInitial(bar);
        } else {
          place(bar, Integer.parseInt(mode), Integer.parseInt(p.getProperty(bar.getKey() + ".side")),
              Integer.parseInt(p.getProperty(bar.getKey() + ".row")),
              Integer.parseInt(p.getProperty(bar.getKey() + ".subindex")));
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
