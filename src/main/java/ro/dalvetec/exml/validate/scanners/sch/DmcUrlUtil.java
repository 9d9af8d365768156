package ro.dalvetec.exml.validate.scanners.sch;

import java.net.URL;

import ro.dalvetec.basic.util.URLUtil;

/**
 * Utility methods for recognising S1000D Data Module Code (DMC) file names.
 */
public final class DmcUrlUtil {

	/** Prefix of every DMC file name. */
	private static final String DMC_PREFIX = "DMC-";
	/** Prefix the token at {@link #ISSUE_CODE_INDEX} must start with. */
	private static final String ISSUE_CODE_PREFIX = "022";
	/**
	 * Index of the dash-separated token checked against {@link #ISSUE_CODE_PREFIX}.
	 */
	private static final int ISSUE_CODE_INDEX = 7;
	/** Minimum number of dash-separated tokens of a matching file name. */
	private static final int MIN_PART_COUNT = ISSUE_CODE_INDEX + 2;

	private DmcUrlUtil() {
	}

	/**
	 * @param url The location of a file to inspect (e.g. the document URL).
	 * @return true when the file name of the location matches
	 *         {@link #isDmcFileName(String)}, false otherwise (including when no
	 *         location is given).
	 */
	public static boolean isDmcUrl(final URL url) {
		return url != null && isDmcFileName(URLUtil.extractFileName(url));
	}

	/**
	 * @param fileName The file name of a file to inspect (e.g. "DMC-XX-A-00-0-0-1WI-041A-022A-A_004-00_EN-US.XML").
	 * @return true when the file name starts with "DMC-" (ignoring case), has
	 *         enough dash-separated tokens and the token at
	 *         {@link #ISSUE_CODE_INDEX} starts with "022", false otherwise
	 *         (including when no file name is given).
	 */
	static boolean isDmcFileName(final String fileName) {
		boolean dmc = false;
		// The prefix match ignores case. Names shorter than "DMC-" fail without an exception.
		if (fileName != null && fileName.regionMatches(true, 0, DMC_PREFIX, 0, DMC_PREFIX.length())) {
			// E.g. "DMC-AA-BB-CC-DD-EE-FF-022A-X" splits into nine tokens with "022A" at index 7,
			// so it matches. Nine tokens are required, so at least one token follows the checked
			// one.
			final String[] parts = fileName.split("-");
			dmc = parts.length >= MIN_PART_COUNT && parts[ISSUE_CODE_INDEX].startsWith(ISSUE_CODE_PREFIX);
		}
		return dmc;
	}

}
