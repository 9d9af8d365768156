package ro.dalvetec.ui.application;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.IntByReference;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.ui.theme.AppearanceDetector;

/**
 * Sets the dark title bar attribute of the native windows on Windows,
 * according to the current theme.
 * <p>
 * Newly opened windows are handled automatically through a global
 * AWT listener. The JNA binding is created lazily on first use; if that fails
 * the failure is logged once and the title bar is left unchanged.
 */
public final class DarkTitleBar {

  private static final Logger LOGGER = LoggerFactory.getLogger(DarkTitleBar.class.getName());

  /** The immersive dark mode attribute. */
  private static final int ATTR_USE_IMMERSIVE_DARK_MODE = 20;
  /** The older attribute value; tried as a fallback. */
  private static final int ATTR_USE_IMMERSIVE_DARK_MODE_OLD = 19;

  private static final int ATTR_SIZE = 4;
  private static final int ATTR_FLAG = 1;
  private static final int ATTR_MESSAGE_EVENT = 256;
  private static final int DWM_FLAG_MASK = 1024;

  /** The JNA binding to {@code dwmapi.dll}; created on first use on Windows only. */
  private static volatile DwmApi dwmApi;
  /** Set once the {@code dwmapi.dll} load fails, so the editor doesn't keep retrying. */
  private static volatile boolean loadFailed;

  /** Whether the global window listener has been installed. */
  private static boolean hookInstalled;

  /** Suppress the default public constructor. */
  private DarkTitleBar() {
  }

  /**
   * Darkens (or lightens) the title bar of every currently-open window
   * according to the current theme, and installs the listener for newly opened windows.
   */
  public static void updateAllWindows() {
    if (!PlatformDetector.isWin()) {
      return;
    }
    installWindowListener();
    boolean dark = AppearanceDetector.isDarkTheme();
    // getWindows also returns hidden windows. The non-displayable ones are skipped below and
    // handled when they are opened.
    for (Window w : Window.getWindows()) {
      applyDarkTitleBar(w, dark);
    }
  }

  /**
   * Applies the dark title bar to one window. Silently ignored off Windows or
   * if the DWM binding cannot be loaded.
   *
   * @param darkEnabled {@code true} to render the title bar dark
   */
  public static void applyDarkTitleBar(Window window, boolean darkEnabled) {
    // A native window handle exists only for displayable windows.
    if (!PlatformDetector.isWin() || window == null || !window.isDisplayable()) {
      return;
    }
    DwmApi dwm = getDwmApi();
    if (dwm == null) {
      return;
    }
    try {
      WinDef.HWND hwnd = new WinDef.HWND(Native.getWindowPointer(window));
      IntByReference value = new IntByReference(darkEnabled ? 1 : 0);
      // A zero result means success. Only on failure is the older attribute tried, and that result
      // is not checked.
      int hr = dwm.DwmSetWindowAttribute(hwnd, ATTR_USE_IMMERSIVE_DARK_MODE, value, ATTR_SIZE);
      if (hr != 0) {
        // Fall back to the older attribute value.
        dwm.DwmSetWindowAttribute(hwnd, ATTR_USE_IMMERSIVE_DARK_MODE_OLD, value, ATTR_SIZE);
      }

      // Force the frame to repaint so the change takes effect on an already-visible window.
      User32.INSTANCE.RedrawWindow(hwnd, null, null, new WinDef.DWORD(ATTR_FLAG | ATTR_MESSAGE_EVENT | DWM_FLAG_MASK));
    } catch (Throwable t) {
      LOGGER.warn("Cannot set the dark title bar attribute", t);
    }
  }

  /**
   * Installs a single global AWT listener that applies the title bar to a window
   * as soon as it is opened.
   */
  private static synchronized void installWindowListener() {
    if (hookInstalled) {
      return;
    }
    // The flag is set under the class lock, so the listener is added only once. It is never
    // removed.
    hookInstalled = true;
    AWTEventListener listener = e -> {
      // The theme is read on every open, so windows opened after a theme change get the current
      // setting.
      if (e.getID() == WindowEvent.WINDOW_OPENED && e instanceof WindowEvent) {
        applyDarkTitleBar(((WindowEvent) e).getWindow(), AppearanceDetector.isDarkTheme());
      }
    };
    Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
  }

  /**
   * @return the DWM binding, loading it on first call; {@code null} if
   *         {@code dwmapi.dll} cannot be loaded on this system
   */
  private static DwmApi getDwmApi() {
    // Double-checked on volatile fields. After a failed load it is never retried, and null is
    // returned for the rest of the run.
    if (dwmApi == null && !loadFailed) {
      synchronized (DarkTitleBar.class) {
        if (dwmApi == null && !loadFailed) {
          try {
            dwmApi = Native.loadLibrary("dwmapi", DwmApi.class);
          } catch (Throwable t) {
            loadFailed = true;
            LOGGER.warn("Cannot load dwmapi.dll; the title bar will stay light", t);
          }
        }
      }
    }
    return dwmApi;
  }

  /** JNA binding for the single DWM call needed here. */
  private interface DwmApi extends Library {
    int DwmSetWindowAttribute(WinDef.HWND hwnd, int attribute, IntByReference data, int size);
  }
}
