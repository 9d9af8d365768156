/*
 * Holds the list of master-file locations and tells registered listeners whenever the list is
 * replaced. The list is guarded by this object's monitor and copied on every read and write, so
 * callers never share it. Listeners live in a copy-on-write list, so they can be added or removed
 * while a notification is running.
 */
package ro.dalvetec.exml.masterfiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the main (master) files of the project: the documents from which the others are
 * validated and resolved. Listeners learn when the list changes.
 */
public class MasterFilesSupport {

  private List<String> mainFiles = new ArrayList<>();
  private final List<MasterFilesListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * @return The locations of the main files.
   */
  public synchronized List<String> getMainFiles() {
    return Collections.unmodifiableList(new ArrayList<>(mainFiles));
  }

  /**
   * Sets the main files and notifies the listeners.
   *
   * @param files The locations of the main files.
   */
  public void setMainFiles(List<String> files) {
    synchronized (this) {
      mainFiles = files != null ? new ArrayList<>(files) : new ArrayList<>();
    }
    // Notification runs after the monitor is released, so listeners that call getMainFiles already
    // see the new list.
    for (MasterFilesListener l : listeners) {
      l.masterFilesChanged();
    }
  }

  /**
   * @param listener Notified when the main files change.
   */
  public void addMasterFilesListener(MasterFilesListener listener) {
    listeners.add(listener);
  }

  /**
   * @param listener A listener added before.
   */
  public void removeMasterFilesListener(MasterFilesListener listener) {
    listeners.remove(listener);
  }
}
