/*
 * Adapts a ViewHelpProvider into a help panel by passing its component and the provider itself to
 * BaseHelpPanel. Activation and tab visibility both set the provider's visibility, and isReady
 * reports that visibility.
 */
package ro.dalvetec.exml.help;

import javax.swing.Icon;

/**
 * A DockableHelpPanel backed by a ViewHelpProvider.
 * 
 */
public class ProviderHelpPanel extends BaseHelpPanel {
	
	protected final ViewHelpProvider provider;

	public ProviderHelpPanel(ViewHelpProvider provider, Icon icon) {
		super(provider.getComponent(), icon, provider);
		this.provider = provider;
	}
	
	@Override
	public void setActive(boolean active) {
		provider.setVisible(active);
	}

	@Override
	public void setTabShown(boolean b) {
	  provider.setVisible(b);
	}
	
	@Override
	public void deactivate() {
		setActive(false);
	}

	@Override
	public void activate() {
		setActive(true);
	}
	
	@Override
	public boolean isReady() {
		return provider.isVisible();
	}
}
