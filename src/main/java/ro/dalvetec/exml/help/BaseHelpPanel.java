/*
 * Gives a default DockableHelpPanel that holds a component array, an icon and an optional help
 * page provider. Its lifecycle methods do nothing and isReady always returns true, so subclasses
 * override only the hooks they need. Every public constructor chains into the private one, which
 * hands the editor manager and plugin extension to BaseController. getHelpPageID delegates to the
 * provider when one is set and otherwise returns a fixed placeholder ID.
 */
package ro.dalvetec.exml.help;

import javax.swing.Icon;
import javax.swing.JComponent;

import ro.dalvetec.exml.controllers.BaseController;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.PluginExtension;
import ro.dalvetec.ui.application.HelpPageProvider;

/**
 * Base class for help panels.
 * 
 */
public class BaseHelpPanel extends BaseController implements DockableHelpPanel {

	/**
	 * Components of this panel.
	 */
	protected JComponent[] components;

	protected Icon icon;
	
  /**
   * Provides help page ID.
   */
  protected HelpPageProvider helpPageProvider;

	@Override
	public Icon getIcon() {
		return icon;
	}

	public JComponent[] getComponents() {
		return components;
	}

	public BaseHelpPanel(final EditorManager editorManager) {
		// Components and icon start as null here; a subclass using this constructor has to assign
		// them itself, as DynamicHelpPanel does.
		this((JComponent[]) null, null, editorManager, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param component JComponent.
	 * @param icon Icon.
	 * @param helpPageProvider HelpPageProvider.
	 */
	public BaseHelpPanel(
	    final JComponent component,
	    final Icon icon,
	    final HelpPageProvider helpPageProvider)  {
	  // The single component is wrapped in a one-element array, and the provider is assigned after
	  // chaining because the private constructor has no provider parameter.
	  this(new JComponent[] {component}, icon, null, null);
	  this.helpPageProvider = helpPageProvider;
	}

	public BaseHelpPanel(final JComponent[] components, final Icon icon) {
		this(components, icon, null, null);
	}

	private BaseHelpPanel(
      final JComponent[] components,
      final Icon icon,
      final EditorManager editorManager,
      final PluginExtension pluginExtension) {
		super(editorManager, pluginExtension);
		this.components = components;
		this.icon = icon;
	}

	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#setActive(boolean)
	 */
	public void setActive(boolean flag) {}

	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#setTabShown(boolean)
	 */
	public void setTabShown(boolean b) {}

	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#deactivate()
	 */
	public void deactivate() {}

	/**
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#activate()
	 */
	public void activate() {}
	
	/**
	 * By default, always ready.
	 * 
	 * @see ro.dalvetec.exml.help.DockableHelpPanel#isReady()
	 */
	public boolean isReady() {
		return true;
	}

  /**
   * @see ro.dalvetec.ui.application.HelpPageProvider#getHelpPageID()
   */
  @Override
  public String getHelpPageID() {
    // Without a provider, the fixed "no_help_page_id" value is returned instead of null.
    if (this.helpPageProvider != null) {
      return this.helpPageProvider.getHelpPageID();
    }
    return "no_help_page_id";
  }

  /**
   * @see ro.dalvetec.exml.help.DockableHelpPanel#isDetachable()
   */
  @Override
  public boolean isDetachable() {
    // Panels are not detachable unless a subclass overrides this.
    return false;
  }
  
  /**
   * @see ro.dalvetec.exml.help.DockableHelpPanel#onActivated()
   */
  @Override
  public void onActivated() {
    // By default do nothing
  }
}
