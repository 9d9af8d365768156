package ro.dalvetec.exml.options;

public class StyleProfile {

	String code;
	String label;
	
	/**
	 * Creates a new profile.
	 * @param code the profile code. Example: css21
	 * @param label the description. Example: CSS 2.1
	 */
	private StyleProfile(String code, String label) {
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Creates the profile for the given code.
	 * @param profileStr the profile code.
	 * @return the profile, with an empty label if the code is not known.
	 */
	public static StyleProfile fromCode(String profileStr) {
		// Unknown codes keep the code but get an empty label, so toString shows them blank. A null
		// code throws NullPointerException.
		String label = "";
		
		if (profileStr.equals("css3-oxygen")) {
			label = "CSS 3 with Oxygen extensions";
		} else if (profileStr.equals("css1")) {
			label = "CSS 1";
		} else if (profileStr.equals("css2")) {
			label = "CSS 2";
		} else if (profileStr.equals("css21")) {
			label = "CSS 2.1";
		} else if (profileStr.equals("css3")) {
			label = "CSS 3";
		} else if (profileStr.equals("css3svg")) {
			label = "CSS 3 + SVG";
		} else if (profileStr.equals("svg")) {
			label = "SVG";
		} else if (profileStr.equals("svgbasic")) {
			label = "SVG Basic";
		} else if (profileStr.equals("svgtiny")) {
			label = "SVG Tiny";
		} else if (profileStr.equals("mobile")) {
			label = "Mobile";
		} else if (profileStr.equals("tv")) {
			label = "TV Profile";
		} else if (profileStr.equals("atsc-tv")) {
			label = "ATSC TV Profile";
		}
		
		return new StyleProfile(profileStr, label);
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	/**
	 * Only the code takes part in equality; the label is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (obj instanceof StyleProfile) {
			StyleProfile p = (StyleProfile) obj;
			return code.equals(p.code);
		}
		
		return false;
	}

	/**
	 * Based on the code alone, matching equals.
	 */
	@Override
	public int hashCode() {
		return code.hashCode();
	}
	
	/**
	 * The profile code. Example: css21
	 * @return the profile's code.
	 */
	public String getCode() {
		return code;
	}
	
}
