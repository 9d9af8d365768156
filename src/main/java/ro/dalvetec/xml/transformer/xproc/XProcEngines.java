/*
 * Keeps one shared list of XProc engine names behind synchronized methods: addEngine appends a
 * name and getNames returns a copy, so callers can iterate over it while engines are still being
 * added.
 */
package ro.dalvetec.xml.transformer.xproc;

import java.util.ArrayList;
import java.util.List;

/**
 * The XProc engines installed. No XProc engine is part of this distribution (see
 * XProcScanner), so the list is empty unless an engine is added.
 */
public class XProcEngines {

  /**
   * The instance.
   */
  private static final XProcEngines INSTANCE = new XProcEngines();

  /**
   * The engine names.
   */
  private final List<String> names = new ArrayList<String>();

  /**
   * @return The instance.
   */
  public static XProcEngines getInstance() {
    return INSTANCE;
  }

  /**
   * @param name The name of an installed engine.
   */
  public synchronized void addEngine(String name) {
    // Duplicates are kept, so adding the same name twice lists it twice.
    names.add(name);
  }

  /**
   * @return The names of the installed engines.
   */
  public synchronized List<String> getNames() {
    return new ArrayList<String>(names);
  }
}
