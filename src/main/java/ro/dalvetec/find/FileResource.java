/*
 * Adapts a java.io.File to the SearchResource model, answering type, name, existence, size and
 * permission queries straight from the file. Archive handling goes through ArchiveSupport. It
 * decides whether the file has an archive extension or is an entry inside an archive, and it
 * builds the URL for such an entry. Directory listing wraps each child in a FileResource so that
 * the caller's ResourceFilter can judge it.
 */
package ro.dalvetec.find;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.zip.ArchiveEntryCache;
import ro.dalvetec.exml.zip.ArchiveSupport;

/**
 * A resource representing a file.
 * 
 */
public class FileResource extends SearchResource {
	private static final Logger logger = LoggerFactory.getLogger(FileResource.class.getName());

	/**
	 * The file.
	 */
	private final File file;
	
	/**
	 * Constructor.
	 * @param file The file.
	 */
	public FileResource(File file) {
		this.file = file;
	}
	
	/**
	 * @see ro.dalvetec.find.SearchSource#isHidden()
	 */
	@Override
	public boolean isHidden() {
		return file.isHidden();
	}
	
	/**
	 * @see ro.dalvetec.find.SearchSource#isDirectory()
	 */
	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}
	
	/**
	 * @see ro.dalvetec.find.SearchSource#isArchive()
	 */
	@Override
	public boolean isArchive() {
		return ArchiveSupport.getInstance().hasArchiveExtension(file);
	}

	/**
	 * @see ro.dalvetec.find.SearchSource#isFile()
	 */
	@Override
	public boolean isFile() {
		return file.isFile();
	}
	
	/**
	 * @see ro.dalvetec.find.SearchSource#getName()
	 */
	@Override
	public String getName() {
		return file.getName();
	}
	
	/**
	 * @return The file.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * @see ro.dalvetec.find.SearchSource#listItems(ResourceFilter)
	 */
	@Override
	public SearchSource[] listItems(final ResourceFilter filter) {
		SearchSource[] result = null;
		// The filter sees each child as a new FileResource. listFiles returns null when the file
		// is not a directory or cannot be read, and this method then returns null rather than an
		// empty array.
		File[] files = file.listFiles(new FileFilter(){
			@Override
			public boolean accept(File fileResource) {
				return filter.accept(new FileResource(fileResource));
			}
		});
		if (files != null) {
			result = SearchSources.fromFiles(files);
		}
		return result;
	}
	
	/**
	 * @see ro.dalvetec.find.SearchSource#toURL()
	 */
	@Override
	public URL toURL() {
		URL result = null;
		try {
			// Archive entries get their URL from ArchiveSupport, and other files get theirs from
			// URLUtil. A MalformedURLException is logged and the method returns null.
			if (ArchiveSupport.getInstance().isArchiveEntry(file)) {
				result = ArchiveSupport.getInstance().archiveFileToURL(file);
			} else {
				result = URLUtil.correct(file);
			}
		} catch (MalformedURLException e) {
			logger.warn(e, e);
		}
		return result;
	}

	/**
	 * @see ro.dalvetec.find.SearchSource#canWrite()
	 */
	@Override
	public boolean canWrite() {
		return file.canWrite();
	}
	
	@Override
	public boolean exists(){
		return file.exists();
	}
	
	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(SearchSource o) {
		// Two FileResources compare by the ordering of their File paths. Any other source falls
		// back to the superclass ordering.
		if (o instanceof FileResource) {
			return file.compareTo(((FileResource)o).getFile());
		}
		return super.compareTo(o);
	}

	/**
	 * @see ro.dalvetec.find.SearchResource#isArchiveEntry2()
	 */
	@Override
	public boolean isArchiveEntry2() {
		return ArchiveSupport.getInstance().isArchiveEntry(file);
	}

	/**
	 * @see ro.dalvetec.find.SearchResource#fromURL(java.net.URL)
	 */
	@Override
	protected SearchSource fromURL(URL url) {
		// The URL is turned into a canonical File before it is wrapped, so the new resource holds
		// a normalized path.
		return new FileResource(URLUtil.getCanonicalFileFromFileUrl(url));
	}

	/**
	 * @see ro.dalvetec.find.SearchSource#getLength()
	 */
	@Override
	public long getLength() {
		// The length is read first. For an archive entry, its ArchiveEntryCache entry is then
		// released before the value is returned.
		long result = file.length();
		if(isArchiveEntry2()){
			ArchiveEntryCache.getInstance().release(file);
		}
		return result;
	}
}
