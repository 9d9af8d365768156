/*
 * Stands in for JIDE's commercial LayoutPersistenceManager (not in jide-oss): saves and loads
 * the layouts of several LayoutPersistence parts (the docking manager and the bar manager)
 * together, one block per part, in one file.
 */
package com.jidesoft.swing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves and loads several layouts as one.
 */
public class LayoutPersistenceManager {

  /**
   * The parts.
   */
  private final List<LayoutPersistence> parts = new ArrayList<>();

  /**
   * <code>true</code> if the last load succeeded.
   */
  private boolean loadDataSuccessful;

  /**
   * @param part A part whose layout is saved and loaded with the others.
   */
  public void addLayoutPersistence(LayoutPersistence part) {
    parts.add(part);
  }

  /**
   * @param useFrameBounds <code>true</code> to restore the main window bounds.
   */
  public void setUseFrameBounds(boolean useFrameBounds) {
    for (LayoutPersistence part : parts) {
      part.setUseFrameBounds(useFrameBounds);
    }
  }

  /**
   * @param useFrameState <code>true</code> to restore the main window state.
   */
  public void setUseFrameState(boolean useFrameState) {
    for (LayoutPersistence part : parts) {
      part.setUseFrameState(useFrameState);
    }
  }

  /**
   * Lays every part out as its initial settings say.
   */
  public void resetToDefault() {
    for (LayoutPersistence part : parts) {
      part.resetToDefault();
    }
  }

  /**
   * Writes the layout of every part to the file.
   *
   * @param path The file path.
   */
  public void saveLayoutDataToFile(String path) {
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
      out.writeInt(parts.size());
      for (LayoutPersistence part : parts) {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        part.saveLayoutTo(block);
        out.writeInt(block.size());
        block.writeTo(out);
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot save the layout to " + path, e);
    }
  }

  /**
   * Loads the layout of every part from the file; if the file cannot be read the parts are left
   * as they are and {@link #isLoadDataSuccessful()} gives <code>false</code>.
   *
   * @param path The file path.
   */
  public void loadLayoutDataFromFile(String path) {
    loadDataSuccessful = false;
    List<byte[]> blocks = new ArrayList<>();
    try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
      int count = in.readInt();
      if (count != parts.size()) {
        return;
      }
      for (int i = 0; i < count; i++) {
        byte[] block = new byte[in.readInt()];
        in.readFully(block);
        blocks.add(block);
      }
    } catch (IOException | RuntimeException e) {
      return;
    }
    boolean ok = true;
    for (int i = 0; i < parts.size(); i++) {
      parts.get(i).loadLayoutFrom(new ByteArrayInputStream(blocks.get(i)));
      ok &= parts.get(i).isLoadDataSuccessful();
    }
    loadDataSuccessful = ok;
  }

  /**
   * @return <code>true</code> if the last load succeeded.
   */
  public boolean isLoadDataSuccessful() {
    return loadDataSuccessful;
  }
}
