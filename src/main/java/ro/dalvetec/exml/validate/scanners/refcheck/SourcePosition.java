package ro.dalvetec.exml.validate.scanners.refcheck;

import org.xml.sax.Locator;

/**
 * The position of a referencing entity in a file
 */
record SourcePosition(int line, int column) {

	/**
	 * Creates an object representing the current position of the parser if it is available, otherwise
	 * returns {@code null}.
	 */
	static SourcePosition fromLocator(Locator locator) {
		// A line number of zero or less means no position is known. The column is raised to at
		// least 1.
		return (locator != null && locator.getLineNumber() > 0)
				? new SourcePosition(locator.getLineNumber(), Math.max(locator.getColumnNumber(), 1))
				: null;
	}
}
