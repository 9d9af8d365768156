/*
 * Finds matches of a regular expression in a SearchSource and either reports them or replaces
 * them. When the selection is ignored, the source is streamed through the shared TextSearcher with
 * the caller's callback. Otherwise the hits are first collected, then the source is read again and
 * rebuilt with each hit replaced. The new text goes to a temporary file and is loaded back with
 * setContent. When ignoreReadOnly is set, the replacements are only reported through replaceFound.
 */
package ro.dalvetec.find;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.IOStreamUtil;
import ro.dalvetec.basic.io.NullWriter;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.find.pattern.PatternBuilder;
import ro.dalvetec.find.util.RegexUtil;
import ro.dalvetec.io.TemporaryFilesFactory;

/*
 * This class implements FindReplaceExecutor and exposes
 * find & replace functionality.
 */
public class FindReplaceRunner implements FindReplaceExecutor{
 
	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(FindReplaceRunner.class.getName());
	
	/**
	 * The text searcher.
	 */
	private TextSearcher searcher = new TextSearcher();
	
	/**
	 * Returns the searcher's count on the streaming path. On the collecting path it returns the
	 * number of collected hits, or 0 when there are none, in which case the source is left
	 * untouched.
	 */
	@Override
	public int findAndReplace(
			SearchSource source, SearchCallback callback,
			boolean ignoreSelection, boolean ignoreReadOnly, String regExp,
			String replacement,String encoding, FindOptions options, boolean recordUndoEdit,
			String undoEditCaption) throws
			CallbackException, IOException, BadLocationException, FindException {
		int replaced = 0;	
		//if there is whole text matching to be done we'd go with streaming approach
		if(ignoreSelection) {
			// The reader is closed in finally. A failure on close is only logged, so it cannot
			// hide the search result or an earlier exception.
			Reader cb = null;
			try {		
				cb = source.getReader(new ArrayList<>());
				String caption = source.getDocumentLocation().toString();
		
				Set intervals = SearchUtil.getSearchIntervals(source, encoding); 				
				logger.debug("Intervals to serach in: " + intervals);
				
				replaced = searcher.search(cb, caption, options, callback, regExp, intervals);
			} finally {
				if (cb != null) {
					try {
						cb.close();
					} catch (IOException e) {
						logger.warn(e.toString(), e);
					}
				}
			}
			return replaced;			
		}		
		else {
			// The pattern is used again on each hit's own text to expand group references in
			// replacement.
			Pattern pattern = PatternBuilder.createPattern(regExp, options, options.isMultilineSearch());
			//if there is selection only matching to be done we'd go with collection approach
			TextSearcher selectionOnlySearcher = new TextSearcher();
			// Hits are kept in the order the searcher reports them. The rebuild loop below depends
			// on rising offsets.
			final ArrayList<DocumentPositionedInfo> matches = new ArrayList<DocumentPositionedInfo>();
			BufferedReader reader = source.getReader(new ArrayList<>()); 
			try {
				Set intervals = SearchUtil.getSearchIntervals(source, encoding);
				// Only matchFound and positionFound act here: hits are collected, and positions
				// are passed on to the caller's callback.
				SearchCallback cb = new SearchCallback() {
					
					@Override
					public void matchFound(SearchHit hit) {
						matches.add(hit.getPositionInfo());							
					}
					
					@Override
					public void positionFound(DocumentPositionedInfo info)
							throws CallbackException {
						callback.positionFound(info);		
					}
					
					@Override
					public void searchFinished() throws CallbackException {		
					}

					@Override
					public void documentStarted(URL documentURL) {
					}
		
					@Override
					public void replaceFound(ReplaceMatch repl)
						throws CallbackException {
					}

					@Override
					public void documentFinished(URL documentURL) {
					}

				};
				
				selectionOnlySearcher.search(reader, source.getDocumentLocation().toString(), options, cb, regExp, intervals );
			} finally {
				reader.close();
			}
			
			if(!matches.isEmpty()){
				BufferedReader sourceReader = null;
				Writer destinationWriter = null;
				boolean error = false;
				StringWriter stringWriter = null;
				FileOutputStream tempDestination = null;
				List opsList=null;
				String sourceEncoding=null;
				try {
					// This list is given to getReader and later handed, with the source encoding,
					// to writeContent.
					opsList=new ArrayList<>(4);
					sourceReader = source.getReader(opsList);
					sourceEncoding=source.getEncoding(); 
					// If ignoreReadOnly is not set, the rebuilt text goes into a StringWriter.
					// Otherwise nothing is kept, and each replacement is reported instead.
					if (!ignoreReadOnly){		 
						stringWriter = new StringWriter();
						destinationWriter = stringWriter;			
					}
			
					Iterator<DocumentPositionedInfo> iter =
						matches.iterator();
					// Counts the characters already consumed from sourceReader. Example: a hit at
					// offset 10 of length 3 copies 10 characters, reads 3 and sets this to 13.
					int position = 0;
					
					while (iter.hasNext()) {
						DocumentPositionedInfo match = iter
						.next();
						logger.debug("Item is: " + match);				
						int offset = match.getOffset();
						int toCopy = offset - position;
						// Continuing the example, a next hit at offset 12 gives -1. That hit is
						// skipped, so its characters stay inside the previous replacement.
						if (toCopy < 0) {
							/**
							 * Possible on overlapping REGEXP findings ( .+ )
							 */
							logger.debug("Wrong position, match is at an offset before. Possible overlapping REGEXP matches.");
							continue;
						}
						if (!ignoreReadOnly){
							IOStreamUtil.copy(sourceReader, destinationWriter, toCopy);
						}
						else{
							// In reporting mode the text before the hit is still read and
							// discarded, so the reader stays in step with the offsets.
							IOStreamUtil.copy(sourceReader, new NullWriter(), toCopy);
						}
						//read match chars
						char [] matchStr = new char[match.getLength()];
						sourceReader.read(matchStr);
						String replaceStr = replacement; 
						// With no pattern, replacement is inserted literally.
						if(pattern != null){						
							//check if they match
							CharBuffer cb = CharBuffer.wrap(matchStr);
							logger.debug("Examine: " + cb);
							Matcher matcher = null;
							try{								
								matcher = pattern.matcher(cb);
								// The hit text is matched on its own. If it does not match in
								// isolation, replacement stays literal.
								if(matcher.find()){
									logger.debug("Is a match on examined string: " + cb);
									logger.debug("Replace with: " + replacement);
									try {
										replaceStr = RegexUtil.expandReplacement(matcher, pattern,replacement, false);
										logger.debug("New Replace with: " + replaceStr);
									} catch(Exception e) {
										throw new FindException(e.getMessage(), e);
									} catch(Throwable t) {
										logger.warn(t.toString(), t);
										throw new FindException(t.getMessage(), t);
									}
								}								
							}
							catch(java.lang.Error err){
								logger.warn(err.toString(), err);
								throw new FindException(err.getMessage(), err);
							}							
						}
						logger.debug("Replace text is: " + replaceStr);				
						if(!ignoreReadOnly){
							destinationWriter.write(replaceStr);
						}	
						else{
							//now spool off found item а la callback here
							callback.replaceFound(new ReplaceMatch(match, replaceStr));							
						}
						position = match.getOffset() + match.getLength();
					}
					
					// Copies everything after the last hit unchanged.
					if (!ignoreReadOnly) {
						//final "spool off"
						IOStreamUtil.copyAll(sourceReader, destinationWriter);
					}		
							
				} catch (IOException ex) {				
					error  = true;				
					throw ex;
				} finally {				
					if (destinationWriter != null) {
						destinationWriter.close();
					}
					if (sourceReader != null) {					
						sourceReader.close();
					}
				}
		
				// When undo recording is on, the undoable edit is started before the content is
				// replaced. prepare runs just before setContent, and the temporary file is deleted
				// once the stream is closed.
				if(!error && !ignoreReadOnly){
					if (recordUndoEdit) {	
						source.startUndoableEdit(undoEditCaption);
					}
					File tempFile = TemporaryFilesFactory.createTempFile(
							"tempReplaceFile", ".temp");
					TemporaryFilesFactory.deleteOnExitOnDesktopApp(tempFile);
					tempDestination = new FileOutputStream(tempFile);								
					try{		
						SearchUtil.writeContent(stringWriter.toString(),
								opsList,sourceEncoding, source, tempDestination);
					}
					finally{
						tempDestination.close();					
					}
					FileInputStream fis = new FileInputStream(tempFile);
					try{
						//call the stub method, in case something has to be done 
						prepare();	
						source.setContent(fis);
					}
					finally{
						fis.close();
						tempFile.delete();
					}	
				}
				// The count includes any hits skipped above as overlapping.
				replaced = matches.size();		
			}	
		}
		return replaced;
	}


	/**
	 * Hook called right before the new content is set. It does nothing here.
	 */
	@Override
	public void prepare() {
		//do nothing here for now
	}

}
