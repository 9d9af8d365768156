package ro.dalvetec.exml.validate.scanners.markdown;

/**
 * Markdown conversion types.
 */
public enum MarkdownType {
	/**
	 * Markdown to HTML 
	 */
  HTML("HTML", "Markdown as HTML", "Markdown as HTML Schematron Validator"),
	/**
	 * Markdown to DITA 
	 */
  DITA("DITA", "Markdown as DITA", "Markdown as DITA Schematron Validator");
	
  /**
   * The code.
   */
  String code;
  /**
   * The display name.
   */
	String displayName;
	/**
	 * The validator name.
	 */
  String validatorName;

	/**
	 * Constructor.
	 * 
   * @param code - The code of the conversion.
	 * @param displayName the displayName to set
	 * @param validatorName the validatorName to set
	 */
	private MarkdownType(String code, String displayName,
      String validatorName) {
		this.code = code;
    this.displayName = displayName;
    this.validatorName = validatorName;
  }

	/**
	 * @return the validatorName
	 */
	public String getValidatorName() {
		return validatorName;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

  /**
   * @return The code
   */
  public String getCode() {
    return code; 
  }
	
	/**
	 * Return the Markdown conversion type that matches the given validatorName. 
	 * 
	 * @param validatorName The validator name to look for. 
	 * @return <code>null</code> If not found.
	 */
	public static MarkdownType fromValidatorName(String validatorName) {
		// Matching is exact and case-sensitive. A null or unknown name gives null.
		MarkdownType result = null;
    if (validatorName != null) {
			MarkdownType[] values = values();
			for (int i = 0; i < values.length; i++) {
				// The first match in declaration order wins.
				if (validatorName.equals(values[i].validatorName)) {
					result = values[i];
					break;
				}
			}
		}
		return result;
	}

	/**
	 * @return Get validator names.
	 */
	public static String[] getValidatorNames() {
		MarkdownType[] values = values();
		// The array is in declaration order, so index i matches values()[i].
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].validatorName;
		}
		return result;
	}
}
