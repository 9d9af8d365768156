package ro.dalvetec.exml.lowmemory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.GCUtil;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManagerBase;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.WorkspaceAccess;
import ro.dalvetec.ui.NotificationPanel;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;
import ro.dalvetec.ui.EdtRunner;

/**
 * Unloads the non-active documents to their placeholders when the JVM heap usage
 * gets high.
 * <p>
 * When the heap usage crosses a configured threshold of the maximum heap size
 * ({@link #USAGE_THRESHOLD_RATIO}), the listener unloads the unmodified documents
 * other than the one currently selected, then runs a garbage collection.
 */
public final class LowMemoryDocumentsCloser {

  private static final Logger logger =
      LoggerFactory.getLogger(LowMemoryDocumentsCloser.class.getName());

  /** Translator used to localize the notification messages. */
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * Fraction of the maximum heap size that triggers a memory notification.
   * 0.8 = 80%.
   */
  private static final double USAGE_THRESHOLD_RATIO = 0.8;

  /**
   * Duration (ms) to show the low-memory notification banner.
   * After that time it will be automatically dismissed.
   */
  private static final int NOTIFICATION_DURATION_MS = 10000;



  /** The editor manager backing the main editor tabs. */
  private final EditorManager editorManager;
  /** The DITA maps editor manager. */
  private final EditorManager ditaMapsEditorManager;

  /**
   * Guards against re-entrant / concurrent recovery passes so that a burst of
   * notifications does not trigger a storm of unloads.
   */
  private final AtomicBoolean recoveryInProgress = new AtomicBoolean(false);

  /** Runs a manual garbage collection. */
  private final Runnable gcRunner;
  /** Schedules work on the Swing EDT. */
  private final Consumer<Runnable> edtExecutor;

  /**
   * Constructor that receives the document managers together with the GC runner
   * and the EDT scheduler used by the recovery logic.
   */
  LowMemoryDocumentsCloser(EditorManager editorManager,
                           EditorManager ditaMapsEditorManager,
                           Runnable gcRunner,
                           Consumer<Runnable> edtExecutor) {
    this.editorManager = editorManager;
    this.ditaMapsEditorManager = ditaMapsEditorManager;
    this.gcRunner = gcRunner;
    this.edtExecutor = edtExecutor;
    logger.debug("LowMemoryDocumentsCloser created (editorManager={}, ditaMapsEditorManager={})",
        editorManager != null ? editorManager.getClass().getSimpleName() : "null",
        ditaMapsEditorManager != null ? ditaMapsEditorManager.getClass().getSimpleName() : "null");
  }

  /** Production constructor: wires the real GC and the real EDT scheduler. */
  private LowMemoryDocumentsCloser(EditorManager editorManager,
                                   EditorManager ditaMapsEditorManager) {
    // GCUtil::runGC and EdtRunner::runOnEdt are fixed here. The package-private constructor
    // accepts other runners.
    this(editorManager, ditaMapsEditorManager,
        GCUtil::runGC, EdtRunner::runOnEdt);
  }

  /**
   * Installs the low-memory notification listener.
   * <p>
   * It starts monitoring the old-generation pool if available, otherwise the
   * largest available heap pool.
   *
   * @param editorManager          the editor manager backing the main editor tabs
   * @param ditaMapsEditorManager  the DITA maps editor manager
   */
  public static void install(EditorManager editorManager, EditorManager ditaMapsEditorManager) {
    logger.debug("Installing LowMemoryDocumentsCloser");
    new LowMemoryDocumentsCloser(editorManager, ditaMapsEditorManager).start();
  }

  /**
   * Registers the memory usage threshold handler on the monitored heap pool.
   */
  private void start() {
    MemoryPoolMXBean pool = findMonitoredPool();
    if (pool != null) {
      registerListener(pool);
      logger.debug("Low memory monitoring enabled on pool: {}", pool.getName());
    } else {
      logger.warn("Low memory monitoring could not be enabled: no suitable heap "
          + "memory pool with usage threshold support");
    }
  }

  /**
   *  Registers the 'threshold exceeded' notification listener.
   *
   * @param pool the memory pool to monitor.
   */
  private void registerListener(MemoryPoolMXBean pool) {
    // The threshold is set before the listener is added, so the pool can raise
    // MEMORY_THRESHOLD_EXCEEDED from the start.
    rearmUsageThreshold(pool);
    NotificationEmitter emitter = (NotificationEmitter) ManagementFactory.getMemoryMXBean();
    emitter.addNotificationListener(new NotificationListener() {
      @Override
      public void handleNotification(Notification notification, Object handback) {
        if (!MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED.equals(
            notification.getType())) {
          return;
        }
        MemoryNotificationInfo info =
            MemoryNotificationInfo.from((CompositeData) notification.getUserData());
        logger.debug("Memory notification received: type={}, pool={}, usage={}",
            notification.getType(), info.getPoolName(), info.getUsage());
        // The MemoryMXBean sends notifications for every pool, so only those for the monitored
        // pool start a recovery.
        if (info.getPoolName().equals(pool.getName())) {
          onLowMemory("threshold exceeded on " + pool.getName(), pool);
        }
      }
    }, null, null);
    logger.debug("Registered MEMORY_THRESHOLD_EXCEEDED listener on MemoryMXBean for pool {}",
        pool.getName());
  }

  /**
   * Reacts to a low-memory notification by scheduling the non-active document unload
   * on the Swing EDT. Always re-arms the usage threshold before returning.
   *
   * <h3>Pipeline step</h3>
   * {@code LowMemoryDocumentsCloser.onLowMemory()} -> 1. Schedule placeholder recovery on EDT
   * -> 2. Unload non-active documents to placeholders -> 3. Force GC
   *
   * @param reason the reason of the notification, used for logging
   * @param pool The pool that usage is monitored.
   */
  void onLowMemory(String reason, MemoryPoolMXBean pool) {
    try {
      logger.debug("Low memory notification ({})", reason);
      logHeapState("Heap state on low-memory notification");
      // This is only an early, non-atomic check. A burst can still schedule several recover()
      // tasks. Only the compareAndSet in recover() lets exactly one of them run.
      if (!canRecover(reason)) {
        return;
      }
      logger.debug("Scheduling document unload on EDT ({}).", reason);
      // The notification arrives on a JMX thread. Unloading tabs and showing the banner touch
      // Swing, so that work runs on the EDT.
      edtExecutor.accept(() -> recover(pool));
    } finally {
      // This runs in a finally block, so the threshold is re-armed even when recovery is skipped
      // or scheduling throws.
      rearmUsageThreshold(pool);
      logger.debug("Re-armed usage threshold after low-memory notification ({})", reason);
    }
  }

  /**
   * Determines whether a recovery pass should start for the given reason.
   *
   * @param reason reason, used for logging.
   * @return {@code true} if no recovery is already in progress
   */
  private boolean canRecover(String reason) {
    if (recoveryInProgress.get()) {
      logger.debug("Skipping recovery ({}): another recovery is already in progress.",
          reason);
      return false;
    }
    logger.debug("Recovery allowed ({})", reason);
    return true;
  }

  /**
   * The low-memory recovery action: unloads non-active documents to placeholders,
   * then runs a single manual GC pass.
   *
   * @param pool the pool to re-monitor.
   */
  private void recover(MemoryPoolMXBean pool) {
    logger.debug("START RECOVERY...");
    // The flag is claimed atomically, so a second concurrent pass exits before
    // touching the UI.
    if (!recoveryInProgress.compareAndSet(false, true)) {
      logger.debug("recoverFromLowMemory: recovery already in progress, exiting.");
      return;
    }
    try {
      logger.debug("recoverFromLowMemory: started on thread {}",
          Thread.currentThread().getName());
      logger.debug("recoverFromLowMemory: showing status message and unloading documents to placeholders.");
      // The banner appears before the unload, so the user sees why tabs turn into placeholders.
      showLowMemoryNotification();
      unloadOtherDocuments(editorManager, "main editor manager");
      // ditaMapsEditorManager may be null. A null editorManager needs no check, because
      // unloadOtherDocuments() skips any manager that is not an EditorManagerBase, including null.
      if (ditaMapsEditorManager != null) {
        unloadOtherDocuments(ditaMapsEditorManager, "DITA maps editor manager");
      } else {
        logger.debug("recoverFromLowMemory: no DITA maps editor manager, skipping.");
      }

      logger.debug("recoverFromLowMemory: running GC after unloading documents.");
      // One GC runs after both managers have unloaded, so the freed documents can be reclaimed
      // together.
      gcRunner.run();
      logHeapState("recoverFromLowMemory: completed");
    } catch (Throwable e) {
      logger.warn("Failed to recover from low memory by closing unused documents.", e);
    } finally {
      // The flag is released on every path. Otherwise one failed pass would block all later
      // recoveries.
      recoveryInProgress.set(false);
      rearmUsageThreshold(pool);
      logger.debug("recoverFromLowMemory: re-armed usage threshold on pool {}", pool.getName());
      logger.debug("recoverFromLowMemory: finished.");
    }
  }

  /**
   * Shows a low-memory notification banner at the bottom of the main window.
   * The banner is a frameless {@link JWindow} anchored over the application frame.
   */
  private void showLowMemoryNotification() {
    try {
      ThemeManager themeManager = ThemeManager.getInstance();
      Color infoStrongColor = ColorConverter.fromRgbArray(themeManager.getWarningColor());
      NotificationPanel notificationPanel =
          new NotificationPanel(messages.getString("Low_memory_unloading_notification"), true, 500);

      notificationPanel.setPreferredSize(new Dimension(500, 40));
      notificationPanel.setBorder(BorderUtil.createEmptyBorder(2, 10, 2, 14));

      JPanel contentPanel = new JPanel(new BorderLayout());
      int[] lafStyledBorderColor = themeManager.getBorderColor();
      // If the theme gives no border colour, the panel gets no border, and the warning-coloured
      // left stripe is dropped as well.
      if (lafStyledBorderColor != null) {
        Color color = ColorConverter.fromRgbArray(lafStyledBorderColor);
        contentPanel.setBorder(
            BorderUtil.createCompoundBorder(
                BorderUtil.createLineBorder(color, 1),
                BorderUtil.createMatteBorder(0, 5, 0, 0, infoStrongColor)
            )
        );
      }
      contentPanel.add(notificationPanel, BorderLayout.NORTH);

      // Anchor the banner over the application frame, near its bottom edge.
      Frame appFrame = WorkspaceAccess.getInstance().getFrame();
      final JWindow bubble = new JWindow(appFrame);
      bubble.setContentPane(contentPanel);
      bubble.pack();
      bubble.setAlwaysOnTop(true);

      // With no application frame, the banner is placed relative to the default screen.
      Rectangle frameBounds = appFrame != null
        ? appFrame.getBounds()
        : GraphicsEnvironment
              .getLocalGraphicsEnvironment()
              .getDefaultScreenDevice()
              .getDefaultConfiguration()
              .getBounds();

      // The banner is centred horizontally. For a frame at x=100, 1200 wide, and a 500-wide
      // banner: x = 100 + 350 = 450.
      int x = frameBounds.x + (frameBounds.width - bubble.getWidth()) / 2;
      // The banner's bottom edge sits 80 px above the frame's bottom edge.
      int y = frameBounds.y + frameBounds.height - bubble.getHeight() - 80;
      bubble.setLocation(x, y);
      bubble.setVisible(true);

      // Dismiss the banner automatically after the configured duration.
      Timer dismissTimer = new Timer(NOTIFICATION_DURATION_MS, e -> {
        bubble.setVisible(false);
        bubble.dispose();
      });
      dismissTimer.setRepeats(false);
      dismissTimer.start();

      logger.debug("showLowMemoryNotification: notification shown, will auto-hide in {} ms.",
          NOTIFICATION_DURATION_MS);
    } catch (HeadlessException e) {
      // No display available: skip the banner, recovery still runs.
      logger.debug("showLowMemoryNotification: no display available, skipping notification: {}",
          e.getMessage());
    }
  }

  /**
   * Unloads the unmodified editors other than the selected one to placeholders, using
   * the editor manager's own
   * {@link EditorManagerBase#closeOtherUnmodifiedEditors(BaseEditor)}.
   *
   * @param manager the editor manager to unload documents from
   * @param label   the editor manager label, only used for logging
   */
  static void unloadOtherDocuments(EditorManager manager, String label) {
    // A null manager also fails instanceof and is skipped here.
    if (!(manager instanceof EditorManagerBase)) {
      logger.debug("unloadOtherDocumentsKeepingCurrent ({}): manager is not EditorManagerBase, skipping.",
          label);
      return;
    }
    EditorManagerBase base = (EditorManagerBase) manager;
    BaseEditor current = base.getSelectedEditor();
    // With no selected editor there is nothing to keep loaded, so nothing is unloaded.
    if (current == null) {
      logger.debug("unloadOtherDocumentsKeepingCurrent ({}): no selected editor, skipping.",
          label);
      return;
    }
    int totalTabs = base.getAllEditors().length;
    logger.debug("unloadOtherDocumentsKeepingCurrent ({}): open tabs={}, keeping loaded {}",
        label, totalTabs, current.getEditorLocation());
    // With zero or one tab, no other editor exists to unload.
    if (totalTabs <= 1) {
      logger.debug("unloadOtherDocumentsKeepingCurrent ({}): only one tab open, nothing to unload.",
          label);
      return;
    }
    // Only unmodified editors are unloaded. Modified ones stay loaded, so unsaved changes are not
    // touched.
    boolean closed = base.closeOtherUnmodifiedEditors(current);
    logger.debug("unloadOtherDocumentsKeepingCurrent ({}): closeOtherUnmodifiedEditors (placeholders) "
            + "returned {}, tabs={}",
        label, closed, base.getAllEditors().length);
  }

  /** Finds the most suitable heap pool to monitor. */
  private static MemoryPoolMXBean findMonitoredPool() {
    MemoryPoolMXBean oldGenPool = null;
    MemoryPoolMXBean largestHeapPool = null;
    // Starting below zero lets the first bounded candidate become the largest.
    long largestHeapMax = -1L;
    for (MemoryPoolMXBean pool : java.lang.management.ManagementFactory.getMemoryPoolMXBeans()) {
      if (pool.getType() != MemoryType.HEAP || !pool.isUsageThresholdSupported()) {
        logger.debug("Skipping pool {} (type={}, usageThresholdSupported={})",
            pool.getName(), pool.getType(), pool.isUsageThresholdSupported());
        continue;
      }
      MemoryUsage usage = pool.getUsage();
      // A max of -1 means no defined limit. No percentage threshold can be derived from it, so the
      // pool is skipped.
      if (usage == null || usage.getMax() <= 0) {
        logger.debug("Skipping pool {} (usage null or unbounded max)", pool.getName());
        continue;
      }
      String name = pool.getName();
      logger.debug("Candidate heap pool {}: used={} max={} committed={}",
          name, usage.getUsed(), usage.getMax(), usage.getCommitted());
      // The first pool whose name marks it as old or tenured wins and ends the search. The largest
      // bounded pool is used only when no name matches.
      if (name.contains("Old") || name.contains("Tenured") || name.contains("tenured")) {
        oldGenPool = pool;
        logger.debug("Selected old-generation pool: {}", name);
        break;
      }
      if (usage.getMax() > largestHeapMax) {
        largestHeapMax = usage.getMax();
        largestHeapPool = pool;
      }
    }
    // This is null when no heap pool supports a usage threshold with a bounded max. start() then
    // only logs a warning.
    MemoryPoolMXBean result = oldGenPool != null ? oldGenPool : largestHeapPool;
    if (result != null) {
      logger.debug("Monitored heap pool: {}", result.getName());
    } else {
      logger.debug("No heap pool found for threshold monitoring");
    }
    return result;
  }

  /** Sets the usage threshold to {@link #USAGE_THRESHOLD_RATIO} of the pool max. */
  private static void rearmUsageThreshold(MemoryPoolMXBean pool) {
    MemoryUsage usage = pool.getUsage();
    if (usage == null) {
      logger.debug("rearmUsageThreshold ({}): usage is null", pool.getName());
      return;
    }
    // The max is read again on each re-arm, so the threshold follows the pool's current max.
    long max = usage.getMax();
    if (max <= 0) {
      logger.debug("rearmUsageThreshold ({}): max is not positive ({})", pool.getName(), max);
      return;
    }
    // The value is truncated toward zero. For a max of 1,000,000,000 bytes the threshold is
    // 800,000,000.
    long threshold = (long) (max * USAGE_THRESHOLD_RATIO);
    pool.setUsageThreshold(threshold);
    logger.debug("rearmUsageThreshold ({}): set threshold to {} bytes ({}% of max {}), current used={}",
        pool.getName(), threshold, (long) (USAGE_THRESHOLD_RATIO * 100), max, usage.getUsed());
  }

  /** Logs the current heap usage (used, max, total, free). */
  private static void logHeapState(String label) {
    Runtime rt = Runtime.getRuntime();
    // These numbers cover the whole heap, not only the monitored pool.
    long used = rt.totalMemory() - rt.freeMemory();
    long max = rt.maxMemory();
    long total = rt.totalMemory();
    long free = rt.freeMemory();
    logger.debug("{}: heap used={} max={} total={} free={}",
        label, used, max, total, free);
  }
}
