/*
 * Holds a fixed target title together with a mutable enabled flag, whose starting value is the
 * constructor's control argument.
 */
package ro.dalvetec.ecss.dita;

public class TargetTitleInfo {

	public final String title;
	
	private boolean enabled = true;

	public TargetTitleInfo(String newTitle, boolean control) {
		title = newTitle;
		this.enabled = control;
	}
	
	public boolean isEnabled() {
	  return enabled;
	}
	public void setEnabled(boolean enabled) {
	  this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "Target title Info: " + title;
	}
}
