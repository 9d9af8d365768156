/*
 * Maps page IDs to help panels in a HashMap. Registering an ID that already exists replaces the
 * earlier panel, and a lookup of an unregistered ID returns null.
 */
package ro.dalvetec.exml.help;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic map of panels indexed by their page IDs
 */
public class HelpPanelRegistry {

  private Map<String, DockableHelpPanel> panels = new HashMap<String, DockableHelpPanel>(20);

  public HelpPanelRegistry() {
  }

  public void register(String pageID, DockableHelpPanel panel) {
	  panels.put(pageID, panel);
  }

  public DockableHelpPanel getPanel(String pageID) {
	  return panels.get(pageID);
  }

  public Collection<DockableHelpPanel> getAllPanels() {
	// Returns the map's live values view, so later registrations show up in it.
	return panels.values();
  }

}
