package ro.dalvetec.ecss.dita.mapeditor.actions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.CharClassifier;
import ro.dalvetec.template.TemplateContentInfo;
import ro.dalvetec.template.TemplateTextUtil;

/**
 * Utility methods for fiddling with markup text,
 * where the task is to locate a place to insert
 * non-renderable content: top heading or document title.
 */
public final class MarkupTextUtil {
	
	private static final class TextRegion {
		private int start;
		private int end;
		private int titleStart = -1;
		private int titleEnd = -1;
	}

	private static final String EMPTY = "";
	
	private static final Pattern blockStartPattern = Pattern.compile("");
	private static final Pattern fencePattern = Pattern.compile("");
	private static final Pattern closingFencePattern = Pattern.compile("");
	private static final Pattern attributesPattern = Pattern.compile("");
	private static final Pattern attributePattern = Pattern.compile("");
	private static final Pattern nameEndPattern = Pattern.compile("");
	private static final Pattern endPattern = Pattern.compile("");
	private static final Pattern escapePattern = Pattern.compile("");
	private static final Pattern entityPattern = Pattern.compile("");

	private MarkupTextUtil() {
	}

	public static boolean isEmptyContent(String content) {
		return content != null && !content.isEmpty() && EMPTY.equals(EditorFileTypes.detectContentType(null, content));
	}

	public static boolean hasTitleMarkup(String content) {
		return content != null && findTitleRegion(content) != null;
	}

	public static String applyTitle(final String title, final String content) {
		return applyTemplateTitle(title, null, content);
	}

	public static String applyTemplateTitle(final String fileTitle, final String docTitle, final String content) {
		boolean append = fileTitle != null && !fileTitle.trim().isEmpty();
		boolean replace = docTitle != null && !docTitle.isEmpty();
		if (content != null && (append || replace)) {
			// apply caret marker so positions are adjusted properly
			TemplateContentInfo contentInfo = TemplateTextUtil.splitAtCaret(content, EMPTY);
			String updated = contentInfo.getContent();
			int caretOffset = contentInfo.getImposedCaretOffset();
			TextRegion region = findTitleRegion(updated);
			if (region == null) {
				return content;
			}
			StringBuilder builder = new StringBuilder(updated);
			if (replace && region.titleStart != -1) {
				String docTitleText = EMPTY + docTitle;
				builder.replace(region.titleStart, region.titleEnd, docTitleText);
				caretOffset = TemplateTextUtil.adjustOffset(caretOffset, region.titleStart, region.titleEnd, docTitleText.length());
			}
			if (append) {
				String fileTitleText = escapeMarkup(fileTitle.trim());
				// add a space to avoid not very nice rendering
				if (region.end < updated.length() && updated.charAt(region.end) == '{') {
					fileTitleText += " ";
				}
				builder.replace(region.start, region.end, fileTitleText);
				caretOffset = TemplateTextUtil.adjustOffset(caretOffset, region.start, region.end, fileTitleText.length());
			}
			updated = builder.toString();
			return TemplateTextUtil.insertAt(updated, caretOffset, EMPTY);
		}
		return content;
	}

	public static String insertTitleBlock(String title, String content) {
		String lineBreak = content.contains("\r\n") ? "\r\n" : "\n";
		int contentStart = findContentStart(content);
		StringBuilder builder = new StringBuilder();
		if (contentStart > 0) {
			// not at the very beginning, insert after the leading block
			builder.append(lineBreak);
		}
		builder.append(EMPTY).append(escapeMarkup(title.trim())).append(lineBreak);
		if (contentStart < content.length()) {
			// still in the middle of the content (not at the end)
			builder.append(lineBreak);
		}
		return content.substring(0, contentStart) + builder + content.substring(contentStart);
	}

	private static TextRegion findTitleRegion(String content) {
		String fence = null;
		int contentStart = findContentStart(content);
		int lineEnd;
		for (int lineStart = contentStart; lineStart < content.length(); lineStart = skipLineBreak(content, lineEnd)) {
			lineEnd = findLineEnd(content, lineStart);
			String line = content.substring(lineStart, lineEnd);
			if (fence != null) {
				// looking for code fence end, so bail out unless at it
				if (!isSameFence(line, fence)) {
					continue;
				}
				fence = null;
			} else {
				Matcher blockStartMatcher = blockStartPattern.matcher(line);
				if (blockStartMatcher.matches()) {
					return findRegion(content, lineStart + blockStartMatcher.start(1), lineStart + blockStartMatcher.end(1));
				}
				// determine fence match before starting to look for it
				Matcher fenceMatcher = fencePattern.matcher(line);
				if (fenceMatcher.find()) {
					fence = fenceMatcher.group(1);
				}
			}
		}
		return null;
	}

	private static TextRegion findRegion(String content, int contentStart, int lineEnd) {
		TextRegion region = new TextRegion();
		int regionStart = contentStart;
		int regionEnd = lineEnd;

		Matcher attributesMatcher = attributesPattern.matcher(content).region(regionStart, regionEnd);
		// determine offsets (if any) of first explicit (doc) title
		if (attributesMatcher.find()) {
			findTitleBounds(content, attributesMatcher.start(1) + 1, attributesMatcher.end(1) - 1, region);
			// cut off the attributes part (if any) to not search there
			regionEnd = attributesMatcher.start();
		}

		// skip the leading part (if any)
		Matcher nameEndMatcher = nameEndPattern.matcher(content).region(regionStart, regionEnd);
		if (nameEndMatcher.find()) {
			regionStart = nameEndMatcher.end();
		}

		// cut off the trailing part (if any)
		Matcher endMatcher = endPattern.matcher(content).region(regionStart, regionEnd);
		if (endMatcher.find()) {
			regionEnd = endMatcher.start();
		}

		// strip out insignificant whitespace (if any)
		while (regionStart < regionEnd && CharClassifier.isWhitespace(content.charAt(regionStart))) {
			regionStart++;
		}
		while (regionEnd > regionStart && CharClassifier.isWhitespace(content.charAt(regionEnd - 1))) {
			regionEnd--;
		}

		// update region
		region.start = regionStart;
		region.end = regionEnd;
		return region;
	}

	private static void findTitleBounds(String content, int start, int end, TextRegion region) {
		Matcher attributeMatcher = attributePattern.matcher(content).region(start, end);
		while (attributeMatcher.find()) {
			String attribute = attributeMatcher.group();
			if (region.titleStart == -1) {
				if (attribute.startsWith("")) {
					region.titleStart = attributeMatcher.start();
					region.titleEnd = attributeMatcher.end();
				}
			} else {
				// not to mix up different titles as a single one
				if (attribute.startsWith("") || attribute.startsWith("") || attribute.contains("")) {
					break;
				}
				region.titleEnd = attributeMatcher.end();
			}
		}
	}

	private static int findContentStart(String content) {
		// find spot after the leading block, if any
		int lineEnd = findLineEnd(content, 0);
		String line = content.substring(0, lineEnd);
		if (EMPTY.equals(line.trim())) {
			for (int lineStart = skipLineBreak(content, lineEnd); lineStart < content.length(); lineStart = skipLineBreak(content, lineEnd)) {
				lineEnd = findLineEnd(content, lineStart);
				String lineContent = content.substring(lineStart, lineEnd).trim();
				if (EMPTY.equals(lineContent) || EMPTY.equals(lineContent)) {
					return skipLineBreak(content, lineEnd);
				}
			}
		}
		return 0;
	}

	private static boolean isSameFence(String line, String fence) {
		Matcher fenceMatcher = closingFencePattern.matcher(line);
		if (!fenceMatcher.matches()) {
			return false;
		}
		String closingFence = fenceMatcher.group(1);
		return closingFence.charAt(0) == fence.charAt(0) && closingFence.length() >= fence.length();
	}

	private static int findLineEnd(String content, int lineStart) {
		int lineEnd = lineStart;
		while (lineEnd < content.length() && content.charAt(lineEnd) != '\n' && content.charAt(lineEnd) != '\r') {
			lineEnd++;
		}
		return lineEnd;
	}

	private static int skipLineBreak(String content, int startLineEnd) {
		int next = startLineEnd;
		if (next < content.length() && content.charAt(next) == '\r') {
			next++;
		}
		if (next < content.length() && content.charAt(next) == '\n') {
			next++;
		}
		return next;
	}

	/**
	 * Escape possible markup in given string.
	 *
	 * @param content to escape
	 * @return escaped string
	 */
	static String escapeMarkup(String content) {
		StringBuilder builder = new StringBuilder(content.length());
		for (int index = 0; index < content.length(); index ++) {
			char ch = content.charAt(index);
			switch (ch) {
				// escaped style extents
				case '~':
				case '_':
				case '*':
				case '{':
				case '}':
				// escaped code extent
				case '`':
				// escaped code extent or list block
				case '[':
				case ']':
				// escaped escape or pass block or (unresolved) xref
				case '<':
				case '\\':
					// an underscore inside a word is left as it is
					if (ch != '_' || !(index > 0 && index < content.length() - 1 &&
									Character.isLetterOrDigit(content.charAt(index - 1)) &&
									Character.isLetterOrDigit(content.charAt(index + 1)))) {
						builder.append('\\');
					}
					break;
				case '&':
					if (entityPattern.matcher(content).region(index, content.length()).lookingAt()) {
						builder.append('\\');
					}
					break;
			}
			builder.append(ch);
		}
		Matcher escapeMatcher = escapePattern.matcher(builder);
		if (escapeMatcher.find()) {
			builder.insert(escapeMatcher.start(1), '\\');
		}
		return builder.toString();
	}
}
