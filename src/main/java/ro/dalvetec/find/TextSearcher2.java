package ro.dalvetec.find;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.charsequence.CharSequenceUtil;
import ro.dalvetec.basic.charsequence.LowercaseCharSequence;
import ro.dalvetec.find.regex.PatternCompiler;
import ro.dalvetec.find.support.WholeWordChecker;
import ro.dalvetec.find.support.interval.LineIntervals;
import ro.dalvetec.find.support.interval.TextInterval;

/**
 * The actual text searcher to search inside a string or an char array.
 * 
 */
public class TextSearcher2 {
	private static final Logger logger = LoggerFactory.getLogger(TextSearcher2.class.getName());
	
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
		if (ti == null) {
			// No intervals.
			resultList = findOccurrences(
				line, fromStartOfFile, toEndOfFile,
				options, expression, pattern, onlyOneOccurance);
		} else {
			resultList = new LinkedHashSet<Occurrence>();
			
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
				
				if (intervalStart == -1 || intervalEnd == -1) {
					// Invalid interval.
					continue;
				}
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
				
				if (occurrances.size() > 0) {
					// Adjust the occurances to match the real text positions.
					for (Occurrence occurance : occurrances) {
						// Shift back to line-relative offsets: a hit at 2 inside interval 105..110
						// with lineOffset 100 becomes offset 7.
						occurance = new Occurrence(occurance.getOffset() + intervalStart - lineOffset, occurance.getLength());
						resultList.add(occurance);
					}
					
					// Intervals are visited in order whatever the search direction, so this keeps
					// only the hits of the first interval that has any.
					if (onlyOneOccurance) {
						// Only one is required.
						break;
					}
				}
			}
		}
		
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
				Matcher matcher = pattern.matcher(trackedSequence);
				
				// The region boundaries must not match the ^ and $ anchors.
				matcher.useAnchoringBounds(false);
				
				if (options.isForwardDirection()) {
					int end = 0;//keeps the value again in case the caret at the start of the line does not match
					int len = trackedSequence.length();
					trackedSequence.reset();//start at the initial output position
					// hitEnd() ends the loop once an attempt has read to the end of the input, so
					// no find() runs after that.
					while (!matcher.hitEnd() && matcher.find()) {
						int min = matcher.start();
						end = matcher.end();
						int nchars = end - min;
						// Empty matches are kept only for anchored expressions, so a lone ^ or $
						// can still report a zero-length hit.
						if(nchars> 0 || isStartAnchorPattern || isEndAnchorPattern){
							if(isValidMatch(min, nchars, trackedSequence, expression, options)){
								
								// In multiline mode, a ^ hit at offset 0 of a fragment that does
								// not start the file is rejected and the search resumes from
								// offset 1. region() resets the matcher, and the length check
								// skips this only for empty text.
								if(isStartAnchorPattern && !fromStartOfFile && min == 0){
									if(options.isMultilineSearch()){
										if((min + 1 <= len)){
											matcher = matcher.region(min + 1, len);
										}
									}
								}else if (isEndAnchorPattern && !toEndOfFile && end == len){
									//do nothing. This looks like a good match but it is not. It is ignored.
								}else{
									Occurrence occur =  new Occurrence(min, nchars);
									if (debugEnabled) {
										logger.debug("OCC: " + occur);
									}
									resultList.add(occur);
									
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
					int nchars;
					// The backward search still runs the matcher forward over the whole text and
					// collects every hit. The single occurrence is picked afterwards.
					while (!matcher.hitEnd() && matcher.find()) {
						int min = matcher.start();
						end = matcher.end();
						nchars = end - min;
						if(nchars> 0 || isStartAnchorPattern || isEndAnchorPattern){
							if(isValidMatch(min, nchars, trackedSequence, expression, options)){
								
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
						
						resultList = new LinkedHashSet<Occurrence>();
						resultList.add(occur);
					}
				}
			}else{// not regexp
				if(! options.isCaseSensitive()){
					// lowercase it
					expression = new LowercaseCharSequence(expression).toString();
					text = new TrackedSequence(new LowercaseCharSequence(text));
				}
				
				if(options.isForwardDirection()){
					int pos = -1;
					int len = expression.length();
					while(true){
						// Searching from pos + 1 finds overlapping hits: "aa" in "aaa" gives
						// offsets 0 and 1.
						pos = CharSequenceUtil.indexOf(text, expression, pos + 1);
						if(pos == -1){
							// No more occurrences
							break;
						}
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
			throw new FindException(err.getMessage(), err);
		}
			
		return resultList;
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
				pattern = PatternCompiler.compile(expression, options, options.isMultilineSearch());
			}catch(Error err){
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
