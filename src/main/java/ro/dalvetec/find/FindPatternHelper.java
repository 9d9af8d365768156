/*
 * Runs a find on a SearchableText. When extra whitespace should be ignored in a plain search, the
 * search text is first turned into a whitespace-tolerant regex.
 */
package ro.dalvetec.find;

import ro.dalvetec.basic.util.BasicTextUtil;
import ro.dalvetec.find.util.RegexUtil;

public class FindPatternHelper {

	public static boolean search(SearchableText text, int startPos,
			String searchFor, String replaceWith, String direction,
			FindOptions options, SearchContext context) {
		if (options.isIgnoreExtraWhitespace() && !options.isRegexp()) {
			if (searchFor != null) {
				searchFor = RegexUtil.toWhitespaceRegex(searchFor);
				// The regexp flag is set on the clone rather than on the options passed in.
				FindOptions clone = (FindOptions) options.clone();
				clone.setRegexp(true);
				options = clone;
			}
			if (replaceWith != null) {
				// The replacement is escaped because the search now runs in regex mode.
				replaceWith = BasicTextUtil.escapeForRegExPattern(replaceWith);
			}
		}
		return text.find(startPos, searchFor, replaceWith, direction, options,
				context);
	}


	
}
