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
	 * @param fileName The format name.
	 * 
	 * @return <code>TRUE</code> if it is the Markdown or the MDITA format.
	 */
	public static boolean isMarkdownOrMdita(String fileName) {
		// The comparison is exact and case-sensitive, so "Markdown" or "MDITA" gives false; null
		// also gives false.
		boolean isMarkdown = false;

		if (fileName != null) {
			if (MARKDOWN.equals(fileName)) {
				isMarkdown = true;
			}
			if (MDITA.equals(fileName)) {
				isMarkdown = true;
			}
		}

		return isMarkdown;

	}
	
	/**
	 * Checks if the format is MDITA.
	 * 
	 * @param fileName The format name.
	 * 
	 * @return <code>TRUE</code> if it is the MDITA format.
	 */
	public static boolean isMdita(String fileName) {
		boolean isMarkdown = false;

		if (fileName != null) {
		
			if (MDITA.equals(fileName)) {
				isMarkdown = true;
			}
		}

		return isMarkdown;

	}
	
	
	/**
	 * Checks if the file extension is md or markdown.
	 * 
	 * @param fileName The file extension.
	 * 
	 * @return <code>TRUE</code> if it is a Markdown extension.
	 */
	public static boolean isMarkdownExtension(String fileName) {
		// Ignores case, so "MD" and "Markdown" match, but ".md" with a leading dot does not.
		return fileName != null && 
				(fileName.toLowerCase().equals("md") || fileName.toLowerCase().equals("markdown"));
	}
	
	
}
