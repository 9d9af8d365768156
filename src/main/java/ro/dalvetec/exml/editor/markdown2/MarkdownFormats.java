package ro.dalvetec.exml.editor.markdown2;

/**
 * Markdown formats.
 */
public class MarkdownFormats {

	/**
	 * MarkDown.
	 */
	public static final String MARKDOWN = "markdown";
	
	/**
	 * MDITA.
	 */
	public static final String MDITA = "mdita";
	
	/**
	 * Checks if the format is Markdown or MDITA.
	 * 
	 * @param format The format name.
	 * 
	 * @return <code>TRUE</code> if it is the Markdown or the MDITA format.
	 */
	public static boolean isMarkdownOrMdita(String format) {
		// The comparison is exact and case-sensitive, so "Markdown" or "MDITA" gives false; null
		// also gives false.
		boolean isMarkdown = false;

		if (format != null) {
			if (MARKDOWN.equals(format)) {
				isMarkdown = true;
			}
			if (MDITA.equals(format)) {
				isMarkdown = true;
			}
		}

		return isMarkdown;

	}
	
	/**
	 * Checks if the format is MDITA.
	 * 
	 * @param format The format name.
	 * 
	 * @return <code>TRUE</code> if it is the MDITA format.
	 */
	public static boolean isMdita(String format) {
		boolean isMarkdown = false;

		if (format != null) {
		
			if (MDITA.equals(format)) {
				isMarkdown = true;
			}
		}

		return isMarkdown;

	}
	
	
	/**
	 * Checks if the file extension is md or markdown.
	 * 
	 * @param extension The file extension.
	 * 
	 * @return <code>TRUE</code> if it is a Markdown extension.
	 */
	public static boolean isMarkdownExtension(String extension) {
		// Ignores case, so "MD" and "Markdown" match, but ".md" with a leading dot does not.
		return extension != null && 
				(extension.toLowerCase().equals("md") || extension.toLowerCase().equals("markdown"));
	}
	
	
}
