/*
 * Finds a plain or regular expression in text and returns the hits as Occurrence offset/length
 * sets. search reads a whole reader and splits it into lines, or keeps it whole for multi-line
 * regular expressions. Each piece goes through findInIntervals, which narrows it to the requested
 * intervals, and then to findOccurrences, which does the matching. report turns each absolute
 * offset into line and column numbers for the callback. The fromStartOfFile and toEndOfFile flags
 * tell findOccurrences whether ^ and $ may match at the edges of the text it was given, and a
 * pattern compiled once in search is passed down so that lines do not recompile it.
 */
package ro.dalvetec.find;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.charsequence.CharSequenceUtil;
import ro.dalvetec.basic.charsequence.LowercaseCharSequence;
import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.find.regex.PatternCompiler;
import ro.dalvetec.find.support.WholeWordChecker;
import ro.dalvetec.find.support.interval.LineIntervals;
import ro.dalvetec.find.support.interval.TextInterval;

/**
 * The actual text searcher to search inside a string or an char array, and inside the content of a
 * reader, line by line.
 * 
 */
public class TextSearcher {
	/**
	 * Shared by all instances and static methods; warnings for Errors thrown by matching or
	 * compiling go here regardless of debugEnabled.
	 */
	private static final Logger logger = LoggerFactory.getLogger(TextSearcher.class.getName());
	
	/**
	 * Read once when the class loads, so changing the log level later does not switch these debug
	 * messages on or off.
	 */
	private static final boolean debugEnabled = logger.isDebugEnabled();
	/**
	 * Find the exression in the line.
	 * 
	 * @param line The line.
	 * @param fromStartOfFile From start of file. This is used only when there is an anchor '^' in the expression.
	 * @param toEndOfFile From end of file. This is used only when there is an anchor '$' in the expression.
	 * @param options Options.
	 * @param expression Regular expression.
	 * @param onlyOneOccurance <code>true</code> if only one occurance needs to be found.
	 * @param intervals Intervals representing portions of the line where the search needs to take place.
	 * 
	 * @return occurences.
	 * @throws FindException 
	 * @throws CallbackException 
	 */
	public static Set<Occurrence> find(
		CharSequence line, boolean fromStartOfFile, boolean toEndOfFile,
		FindOptions options, String expression, boolean onlyOneOccurance,
		LineIntervals intervals) throws FindException, CallbackException {
		// No precompiled pattern is passed, so it is compiled when first needed.
		return findInIntervals(line, fromStartOfFile, toEndOfFile, options, expression, null, onlyOneOccurance, intervals);
	}
	
	/**
	 * Find the exression in the intervals. The system assumes that the intervals are ordered.
	 * 
	 * @param line The line.
	 * @param fromStartOfFile From start of file. This is used only when there is an anchor '^' in the expression.
	 * @param toEndOfFile From end of file. This is used only when there is an anchor '$' in the expression.
	 * @param options Options.
	 * @param expression Regular expression.
	 * @param pattern The pattern, if available.
	 * @param onlyOneOccurance <code>true</code> if only one occurance needs to be found.
	 * @param ti Intervals representing portions of the line where the search needs to take place.
	 * 
	 * @return occurences.
	 * @throws FindException 
	 * @throws CallbackException 
	 */
	public static Set<Occurrence> findInIntervals(
			CharSequence line, boolean fromStartOfFile, boolean toEndOfFile,
			FindOptions options, String expression, Pattern pattern, boolean onlyOneOccurance,
			LineIntervals ti) throws FindException,CallbackException {
		Set<Occurrence> resultList;
		// The line is searched whole. A null pattern is compiled inside findOccurrences for
		// regular expressions.
		if (ti == null) {
			// No intervals.
			resultList = findOccurrences(
				line, fromStartOfFile, toEndOfFile,
				options, expression, pattern, onlyOneOccurance);
		} else {
			// Ordered, so hits keep the order of the intervals they came from.
			resultList = new LinkedHashSet<Occurrence>();
			
			// Absolute offsets of the line's start and end, used both to map interval offsets into
			// the line and to tell whether an interval reaches the line's real edges.
			int lineOffset = ti.getLineOffset();
			int endLineOffset = ti.getEndLineOffset();
			
			// Intervals are expected in ascending order, and a null element ends the enumeration.
			for (final TextInterval interval : ti) {
				if (interval == null) {
					// The NULL is marking the end of the enumeration.
					if (debugEnabled) {
						logger.debug("NULL interval");
					}
					break;
				}
				
				final int intervalStart = interval.getStart();
				final int intervalEnd = interval.getEnd();
				if (debugEnabled) {
					logger.debug("Interval Start: " + intervalStart + " end: " + intervalEnd + 
							" lineOffset: " + lineOffset + " endLineOffset: " + endLineOffset);
				}
				
				// An interval with -1 at either end is skipped without ending the loop.
				if (intervalStart == -1 || intervalEnd == -1) {
					// Invalid interval.
					continue;
				}
				// Per-interval copies, so narrowing the text or disabling an anchor for one
				// interval does not affect the next.
				CharSequence line2Process = line;
				boolean fromStartOfFile2 = fromStartOfFile;
				boolean toEndOfFile2 = toEndOfFile;
				
				// Interval offsets are absolute, while line indexes start at 0. For lineOffset 100
				// and interval 105..110, the searched text is line.subSequence(5, 10).
				if (intervalStart != lineOffset || intervalEnd != endLineOffset) {
					// Adjust offsets.
					line2Process = line.subSequence(intervalStart - lineOffset, intervalEnd - lineOffset);
				}
				
				// Anchors may only match at the real line boundaries, so ^ and $ are disabled for
				// an interval that does not touch them.
				if (intervalStart != lineOffset) {
					// The real start of the line was not processed.
					fromStartOfFile2 = false;
				}
				
				if (intervalEnd != endLineOffset) {
					// The real end of the line was not processed.
					toEndOfFile2 = false;
				}
				
				// Compiled once and reused for the following intervals. For plain text it stays
				// null and is not used.
				if (pattern == null) {
					pattern = compilePattern(expression, options);
				}
				
				Set<Occurrence> occurrances = findOccurrences(
					line2Process, fromStartOfFile2, toEndOfFile2,
					options, expression, pattern, onlyOneOccurance);
				
				// Empty results are skipped, so an interval without hits never clears the hit kept
				// from an earlier interval in a backward search.
				if (occurrances.size() > 0) {
					if (onlyOneOccurance && !options.isForwardDirection()) {
						// A later interval replaces the hit of an earlier one.
						resultList.clear();
					}
					// Adjust the occurances to match the real text positions.
					for (Occurrence occurance : occurrances) {
						// Shift back to line-relative offsets: a hit at 2 inside interval 105..110
						// with lineOffset 100 becomes offset 7.
						occurance = new Occurrence(occurance.getOffset() + intervalStart - lineOffset, occurance.getLength());
						// With a backward single search, each interval contributes its own one
						// hit, so after the loop only the hit of the last interval that matched is
						// left.
						resultList.add(occurance);
					}
					
					// Intervals are visited in ascending order, so a forward search keeps the hits
					// of the first interval that has any, and a backward search those of the last.
					if (onlyOneOccurance && options.isForwardDirection()) {
						// Only one is required.
						break;
					}
				}
			}
		}
		
		// May be empty but is never null.
		return resultList;
	}
	
	/**
	 * Find the exression in the line.
	 * 
	 * @param line The line.
	 * @param fromStartOfFile From start of file. This is used only when there is an anchor '^' in the expression.
	 * @param toEndOfFile From end of file. This is used only when there is an anchor '$' in the expression.
	 * @param options Options.
	 * @param expression Regular expression.
	 * @param onlyOneOccurance <code>true</code> if only one occurance needs to be found.
	 * 
	 * @return occurences.
	 * @throws CallbackException 
	 * @throws FindException 
	 */
	public static Set<Occurrence> findInLine(
			CharSequence line, boolean fromStartOfFile, boolean toEndOfFile,
			FindOptions options, String expression, boolean onlyOneOccurance) throws FindException,CallbackException {
			
		// No pattern is passed, so a regular expression is compiled again on every call.
		return findOccurrences(line, fromStartOfFile, toEndOfFile, options, expression, null, onlyOneOccurance);
	}

	/**
	 * Find the exression in the text.
	 * 
	 * @param text The text.
	 * @param fromStartOfFile From start of file. This is used only when there is an anchor '^' in the expression.
	 * @param toEndOfFile From end of file. This is used only when there is an anchor '$' in the expression.
	 * @param options Options.
	 * @param expression Regular expression.
	 * @param pattern The pattern, if available.
	 * @param onlyOneOccurance <code>true</code> if only one occurance needs to be found.
	 * 
	 * @return occurences.
	 * @throws FindException 
	 * @throws CallbackException 
	 */
	public static Set<Occurrence> findOccurrences(
			CharSequence text, boolean fromStartOfFile, boolean toEndOfFile,
			FindOptions options, String expression, 
			Pattern pattern,
			boolean onlyOneOccurance) throws FindException,CallbackException{
		
		// Insertion order is kept, so callers see hits in the order they were found.
		Set<Occurrence> resultList = new LinkedHashSet<Occurrence>();
		// The try covers all matching, so a StopSearchException raised anywhere during it becomes
		// a CallbackException for the caller.
		try {
			//nothing to be searched. The empty string was found already
			if("".equals(expression)){
				return resultList;
			}
			if (debugEnabled) {
				logger.debug("The line is: '" + text + "'");
				logger.debug("From start: " + fromStartOfFile + " To end: " + toEndOfFile);
				logger.debug("The regExp is: " + expression);
			}
			
			if(options.isRegexp()){
				// Matching runs on this wrapper, and its reset is called before each loop and
				// after each match.
				TrackedSequence trackedSequence = new TrackedSequence(text);
				
				if (pattern == null) {
					pattern = compilePattern(expression, options);
				}
				
				// Anchors are detected only as the first or last character of the expression text.
				boolean isStartAnchorPattern = expression.startsWith("^");
				boolean isEndAnchorPattern = expression.endsWith("$");
				//if there is the start pattern and we are not at the start of the file no search will be performed
				if (!options.isMultilineSearch()  && isStartAnchorPattern && !fromStartOfFile) {
					return resultList;
				}
				// The pattern carries the options it was compiled with, including the multiline
				// flag passed in compilePattern.
				Matcher matcher = pattern.matcher(trackedSequence);
				
				// The region boundaries must not match the ^ and $ anchors.
				matcher.useAnchoringBounds(false);
				
				if (options.isForwardDirection()) {
					int end = 0;//keeps the value again in case the caret at the start of the line does not match
					// len is the text length; a $ hit ending there is dropped when the text is not
					// the end of the file.
					int len = trackedSequence.length();
					trackedSequence.reset();//start at the initial output position
					// The loop runs until find() reports no further match.
					while (matcher.find()) {
						int min = matcher.start();
						end = matcher.end();
						int nchars = end - min;
						// Empty matches are kept only for anchored expressions, so a lone ^ or $
						// can still report a zero-length hit.
						if(nchars> 0 || isStartAnchorPattern || isEndAnchorPattern){
							// Here options.isRegexp() is true, so isValidMatch always returns
							// true.
							if(isValidMatch(min, nchars, trackedSequence, expression, options)){
								
								// In multiline mode, a ^ hit at offset 0 of a fragment that does
								// not start the file is rejected and the search resumes from
								// offset 1. region() resets the matcher, and the length check
								// skips this only for empty text.
								if(isStartAnchorPattern && !fromStartOfFile && min == 0){
									// Outside multiline mode this point is not reached, because
									// the early return above already handled ^ without the start
									// of the file.
									if(options.isMultilineSearch()){
										if((min + 1 <= len)){
											matcher = matcher.region(min + 1, len);
										}
									}
								}else if (isEndAnchorPattern && !toEndOfFile && end == len){
									//do nothing. This looks like a good match but it is not. It is ignored.
								}else{
									// Reached when neither anchor rule rejected the hit. For
									// example, with the expression b$ on a line ab that is not the
									// last line, the match 1..2 ends at len 2 and was dropped
									// above.
									Occurrence occur =  new Occurrence(min, nchars);
									if (debugEnabled) {
										logger.debug("OCC: " + occur);
									}
									resultList.add(occur);
									
									// The first accepted hit is the earliest one, which is what a
									// forward single search needs.
									if (onlyOneOccurance) {//if we display just one occurance no need tu continue
										break;
									}
								}
							}
							
						}//else it is an empty match.. what to do in this case? ignore it for the moment
						
						// Without multiline mode, ^ can only match at offset 0, so one attempt is
						// enough.
						if(isStartAnchorPattern &&  !options.isMultilineSearch()){
							break;//we are at the start now
						}else{
							//restart the output
							trackedSequence.reset();
						}
					}
						
				}else{
					int end = 0;//keeps the value again in case the caret does not match
					int len = trackedSequence.length();
					trackedSequence.reset();//start at the initial output position
					// Holds the length of the current match.
					int nchars;
					// The backward search still runs the matcher forward over the whole text and
					// collects every hit. The single occurrence is picked afterwards.
					while (matcher.find()) {
						int min = matcher.start();
						end = matcher.end();
						nchars = end - min;
						if(nchars> 0 || isStartAnchorPattern || isEndAnchorPattern){
							if(isValidMatch(min, nchars, trackedSequence, expression, options)){
								
								// Unlike the forward branch, a ^ hit at offset 0 is simply
								// dropped; the matcher goes on from where find left it.
								if(isStartAnchorPattern && !fromStartOfFile && min == 0){
									//do nothing we are not in the first line
								}else if(isEndAnchorPattern && !toEndOfFile && end == len){
									//do nothing // we are not in the last line
								}else{
									Occurrence occur = new Occurrence(min, nchars);
									if (debugEnabled) {
										logger.debug("OCC: " + occur);
									}
									resultList.add(occur);
								}
							}
							
						}//else it is an empty match.. what to do in this case? ignore it for the moment
						
						// Without multiline mode, $ can only match at the end, so the first
						// attempt is enough.
						if(isEndAnchorPattern && !options.isMultilineSearch()){
							break;// we are at the end now
						}else{
							//restart the output
							trackedSequence.reset();
						}
					}
					
					//select only one occurance
					if(onlyOneOccurance && resultList.size() > 0){
						//select the one that ends last, the longest one if they end at the same offset
						Iterator<Occurrence> iterator = resultList.iterator();
						// Example: hits (0,3), (2,4) and (4,2) end at 3, 6 and 6. (2,4) is kept
						// because it is longer than (4,2).
						Occurrence occur = iterator.next();
						while(iterator.hasNext()){
							Occurrence occur2 = iterator.next();
							int end1 = occur2.getOffset() + occur2.getLength();
							int end2 = occur.getOffset() + occur.getLength();
							
							if(end1 > end2 || (end1 == end2 && occur2.getLength() > occur.getLength() )){
								occur = occur2;
							}
						}
						
						// A fresh set replaces the collected hits so that only the chosen one is
						// returned.
						resultList = new LinkedHashSet<Occurrence>();
						resultList.add(occur);
					}
				}
			}else{// not regexp
				// Both the expression and the text are lowercased, so every later comparison and
				// whole-word check works on the lowercased text.
				if(! options.isCaseSensitive()){
					// lowercase it
					expression = new LowercaseCharSequence(expression).toString();
					text = new TrackedSequence(new LowercaseCharSequence(text));
				}
				
				if(options.isForwardDirection()){
					// Starting at -1 makes the first search begin at offset 0.
					int pos = -1;
					// Every plain-text hit has the expression's length.
					int len = expression.length();
					while(true){
						// Searching from pos + 1 finds overlapping hits: "aa" in "aaa" gives
						// offsets 0 and 1.
						pos = CharSequenceUtil.indexOf(text, expression, pos + 1);
						if(pos == -1){
							// No more occurrences
							break;
						}
						// A hit rejected by the whole-word check is skipped, and the search
						// resumes one character further on.
						if(isValidMatch(pos, len, text, expression, options)){
							resultList.add(new Occurrence(pos, len));
							if (onlyOneOccurance) {
								// Only first occurence needed
								break;
							}
						}
					}
				}else{
					// By default we search from end of text
					int pos = text.length();
					// Starting from the text length, the first lastIndexOf begins at the last
					// possible position.
					int len = expression.length();
					while(true){
						// Stepping back from pos - 1 also finds overlapping hits, reported from
						// the end of the text towards its start.
						pos = CharSequenceUtil.lastIndexOf(text, expression, pos - 1);
						if(pos == -1){
							// No more occurrences
							break;
						}
						if(isValidMatch(pos, len, text, expression, options)){
							resultList.add(new Occurrence(pos, len));
							// Searching from the end, the first accepted hit is the last one in
							// the text.
							if (onlyOneOccurance) {
								// Only first occurence needed
								break;
							}
						}
					}
				}
			}
			
			if (debugEnabled) {
				logger.debug("Occurances in line: " + resultList);
			}
		}catch(StopSearchException sse){
			//the call back stopped the search
			throw new CallbackException();
		}catch(Error err){
			// Errors thrown while matching become a FindException with the Error as cause. Runtime
			// exceptions are not caught here.
			logger.warn(err, err);
			// The Error's message becomes the message of the FindException.
			throw new FindException(err.getMessage(), err);
		}
			
		return resultList;
	 }
	
	
	/**
	 * Searches the content of a reader and reports each match to the callback (onHit), with its
	 * line, column, absolute offset and length. A multi-line regular expression is matched on the
	 * whole content; anything else line by line. The callback is polled (onCheckCancel) before each
	 * line.
	 *
	 * @param reader The content.
	 * @param systemID The system ID given to the matches.
	 * @param options Options.
	 * @param callback Receives the matches.
	 * @param expression The expression.
	 * @param intervals The parts of the content searched (TextInterval items, absolute offsets),
	 * <code>null</code> for all of it.
	 *
	 * @return The number of matches.
	 *
	 * @throws IOException If the content cannot be read.
	 * @throws CallbackException If the callback stopped the search.
	 * @throws FindException If the expression is not valid.
	 */
	public int search(Reader reader, String systemID, FindOptions options, SearchCallback callback,
			String expression, Set intervals) throws IOException, CallbackException, FindException {
		// The whole content is read into memory, so all offsets below are absolute offsets into
		// this string.
		String text = IOUtil.read(reader).toString();
		// Compiled before any callback call, so an invalid expression throws FindException before
		// anything is reported; the result is null for plain text.
		Pattern pattern = compilePattern(expression, options);
		@SuppressWarnings("unchecked")
		Collection<TextInterval> textIntervals = intervals;
		// Always holds at least 0; for "a\nb" the starts are 0 and 2.
		int[] lineStarts = lineStarts(text);
		int count = 0;
		// The whole text is one piece here, so both anchor flags are true and only one cancel poll
		// happens before matching.
		if (options.isRegexp() && options.isMultilineSearch()) {
			callback.onCheckCancel();
			// The intervals are laid over the whole text, from 0 to its length.
			LineIntervals li = textIntervals != null ? new LineIntervals(0, text.length(), textIntervals) : null;
			for (Occurrence occ : findInIntervals(text, true, true, options, expression, pattern, false, li)) {
				// The offsets are already absolute because the whole text was searched.
				report(callback, systemID, text, lineStarts, occ.getOffset(), occ.getLength());
				count++;
			}
		} else {
			// ^ is allowed only on the first line and $ only on the last. For "a\n" the starts are
			// 0 and 2, so the last line is the empty one after the break, and line a is searched
			// with toEndOfFile false.
			for (int l = 0; l < lineStarts.length; l++) {
				callback.onCheckCancel();
				int start = lineStarts[l];
				// The line ends before its line break, so the break is never part of the searched
				// text.
				int end = lineEnd(text, start);
				LineIntervals li = null;
				if (textIntervals != null) {
					li = new LineIntervals(start, end, textIntervals);
					// Lines that none of the intervals touch are skipped after the cancel poll.
					if (li.isEmpty()) {
						continue;
					}
				}
				CharSequence line = text.subSequence(start, end);
				for (Occurrence occ : findInIntervals(line, l == 0, l == lineStarts.length - 1, options,
						expression, pattern, false, li)) {
					// Hits are line-relative, so the line start is added to get absolute offsets.
					report(callback, systemID, text, lineStarts, start + occ.getOffset(), occ.getLength());
					count++;
				}
			}
		}
		// Counts only the hits passed to the callback.
		return count;
	}

	/**
	 * Reports a match.
	 */
	private static void report(SearchCallback callback, String systemID, String text, int[] lineStarts,
			int offset, int length) throws CallbackException {
		int line = lineOf(lineStarts, offset);
		int endLine = lineOf(lineStarts, offset + length);
		int lineStart = lineStarts[line];
		DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_INFO,
				text.substring(lineStart, lineEnd(text, lineStart)), systemID, line + 1, offset - lineStart + 1);
		dpi.setEndLine(endLine + 1);
		// The end column points one past the last matched character, counted on the end line.
		dpi.setEndColumn(offset + length - lineStarts[endLine] + 1);
		dpi.setOffset(offset);
		dpi.setLength(length);
		// A CallbackException from onHit stops the search and propagates to search's caller.
		callback.onHit(new SearchHit(dpi));
	}

	/**
	 * @return The offsets where the lines of the text start (after \n, \r\n or \r).
	 */
	private static int[] lineStarts(String text) {
		List<Integer> starts = new ArrayList<Integer>();
		starts.add(0);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A \r\n pair starts a new line only once, at the \n; a lone \r also ends a line. For
			// "a\r\nb\rc" the starts are 0, 3 and 5.
			if (c == '\n' || (c == '\r' && (i + 1 >= text.length() || text.charAt(i + 1) != '\n'))) {
				starts.add(i + 1);
			}
		}
		int[] result = new int[starts.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = starts.get(i);
		}
		return result;
	}

	/**
	 * @return The offset where the line starting at the given offset ends, before its line end.
	 */
	private static int lineEnd(String text, int start) {
		int end = start;
		// Stops at the first \r or \n, so a \r\n pair ends the line at the \r.
		while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
			end++;
		}
		return end;
	}

	/**
	 * @return The index of the line holding the offset.
	 */
	private static int lineOf(int[] lineStarts, int offset) {
		int line = 0;
		// A linear scan from the first line. An offset equal to a line start belongs to that line.
		while (line + 1 < lineStarts.length && lineStarts[line + 1] <= offset) {
			line++;
		}
		return line;
	}

	/**
	 * Compile the pattern.
	 * 
	 * @param expression Regular expression.
	 * @param options Options.
	 * 
	 * @return The pattern.
	 * @throws FindException 
	 */
	public static Pattern compilePattern(String expression, FindOptions options) throws FindException {
		Pattern pattern = null;
		// Returns null for plain-text options or an empty expression.
		if (options.isRegexp() && !"".equals(expression)) {
			try {
				// The multiline option is passed separately, beside the options object.
				pattern = PatternCompiler.compile(expression, options, options.isMultilineSearch());
			}catch(Error err){
				// Errors thrown while compiling are logged and turned into a FindException, as in
				// findOccurrences.
				logger.warn(err, err);
				throw new FindException(err.getMessage(), err);
			}
		}
		return pattern;
	}
	
	/**
	 * Check if a match is accepted. For plain text whole words searches the match must be a whole word.
	 * 
	 * @param startPos The match start.
	 * @param nchars The match length.
	 * @param text The searched text.
	 * @param expression The searched expression.
	 * @param options Options.
	 * @return <code>true</code> if the match is accepted.
	 */
	private static boolean isValidMatch(
			final int startPos,
			final int nchars,
			final CharSequence text,
			final String expression, 
			final FindOptions options) {
		
		boolean isMatch = false;
		
		// Regexp hits are always accepted. The whole-word check applies only to plain-text
		// searches with the whole-words option.
		if(options.isRegexp() || ! options.isWholeWords() || WholeWordChecker.isWholeWord(expression, startPos, text) ){
				isMatch = true;
		}
		
		return isMatch;
	}
}
