/*
 * Adapts the TrueVFS library to the application's archive utility contract: it builds the archive
 * detector from the configured archive descriptors, converts archive files between TFile, zip: URL
 * and zip URI forms, reports properties of archives and their entries, condenses file selections
 * and asks the user to register unknown extensions. initTrueVFSLibrary unmounts all archives and
 * then chains one detector per descriptor onto the current TConfig detector. askIfUnknownArchive
 * calls it again after adding a descriptor, so a newly registered extension takes effect at once.
 * The charsetError field keeps the last UnsupportedCharsetException raised during that setup and
 * is exposed through getUnsupportedCharsetException. Extension checks read the descriptor list on
 * every call, so they always see its current contents.
 */
package ro.dalvetec.exml.zip;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.java.truevfs.access.TArchiveDetector;
import net.java.truevfs.access.TConfig;
import net.java.truevfs.access.TFile;
import net.java.truevfs.access.TVFS;
import net.java.truevfs.comp.zip.ZipEntry;
import net.java.truevfs.comp.zip.ZipFile;
import net.java.truevfs.comp.zipdriver.JarDriver;
import net.java.truevfs.driver.odf.OdfDriver;
import net.java.truevfs.kernel.spec.FsArchiveDriver;
import net.java.truevfs.kernel.spec.FsArchiveEntry;
import net.java.truevfs.kernel.spec.FsDriver;
import net.java.truevfs.kernel.spec.FsSyncException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.archive.ArchiveUtil;
import ro.dalvetec.basic.archive.BasicArchiveUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.zip.odf.OdfZipDriver;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Implements {@link ro.dalvetec.basic.archive.ArchiveUtil}.
 * This must be used when "truevfs" archive library is involved.  
 */
public class TrueVfsArchiveUtil implements ArchiveUtil {
	// Log the execution
	private Logger log = LoggerFactory.getLogger(TrueVfsArchiveUtil.class.getName());
	/** XPR translator object */
    protected static final Translator messages = I18nManager.getTranslator();
	/**
	 * Unsupported charset exception for the JAR/ZIP files.
	 */
	private UnsupportedCharsetException charsetError = null;
	
		
	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#hasArchiveExtension(java.net.URL)
	 */
	public boolean hasArchiveExtension(URL bigURL) {
		boolean hasArchExt = false;
		// Only file-protocol URLs are resolved to a local file; a null URL or any other protocol
		// gives false without looking at the extension.
		if(bigURL != null && "file".equals(bigURL.getProtocol())){
			File f = URLUtil.getCanonicalFileFromFileUrl(bigURL);
			hasArchExt = hasArchiveExtension(f);
		}
		return hasArchExt;
	}

	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#hasArchiveExtension(java.io.File)
	 */
	public boolean hasArchiveExtension(File bigFile) {
		boolean hasArchiveExtension = false;
		if(bigFile != null){
			// The comparison ignores case, so "Data.ZIP" matches a registered "zip" extension, and
			// the loop stops at the first match.
			String ext = URLUtil.getExtension(bigFile.getName());
			for (Iterator iterator = getAllSupportedArchiveExtensions().iterator(); iterator.hasNext();) {
				String archiveExtension = (String) iterator.next();
				if(archiveExtension.equalsIgnoreCase(ext)){
					hasArchiveExtension = true;
					break;
				}
			}
		}
		return hasArchiveExtension;
	}
	
	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#initTrueVFSLibrary()
	 */
	public void initTrueVFSLibrary(){
		List descriptors = ArchiveDescriptors.getInstance().getDescriptors();
		// Clearing the field first keeps a charset error from an earlier setup from being reported
		// after a later setup that raised none.
		charsetError = null;
		try {
			// Archives are unmounted before the detector is replaced; a sync failure is only
			// logged, so the setup still goes on.
			TVFS.umount();
		} catch (FsSyncException e) {
			log.warn(e, e);
		}
		
		TConfig config = TConfig.current();
		TArchiveDetector currentArch = config.getArchiveDetector();
		for (Iterator iterator = descriptors.iterator(); iterator.hasNext();) {
			ArchiveDescriptor descriptor = (ArchiveDescriptor) iterator.next();
			try{
				// Each descriptor wraps the detector built so far, so earlier extension mappings
				// are kept and later descriptors add theirs on top. If creating this detector
				// throws UnsupportedCharsetException, the descriptor is skipped, currentArch stays
				// the previous detector and the exception is remembered.
				TArchiveDetector detectorTrueVFS = new TArchiveDetector(currentArch, 
						joinExtensions(descriptor.getExtensions()), createDriver(descriptor.getType()));  
				currentArch = detectorTrueVFS;
			} catch(UnsupportedCharsetException e){
				charsetError = e;
			}
		}
		// The combined detector is installed only after every descriptor has been processed.
		config.setArchiveDetector(currentArch);
	}
	
	/**
	 * Create the driver depending on the given type
	 * @param type the driver type
	 * 
	 * @return FsArchiveDriver for the given type.
	 */
	private FsArchiveDriver<? extends FsArchiveEntry> createDriver(int type) {
		FsDriver driver = null;
		// The descriptor type selects one of four driver classes; any other value leaves the
		// driver null.
		if (type == 0) {
			driver = new EncodingExceptions();
		}else if (type == 1) {
			driver = new JarDriver();
		}else if (type == 2) {
			driver = new OdfDriver();
		}else if (type == 3) {
			driver = new OdfZipDriver();
		}
		return (FsArchiveDriver)driver;
	}
	
	/**
	 * Joins extensions into a single String.
	 * @param extensions the extensions to be joined
	 * 
	 * @return the list of extensions as a String separated by '|' 
	 */
	private String joinExtensions(String extensions[]) {
		// For example {"zip", "jar"} becomes "zip|jar" and an empty array becomes an empty string;
		// this string is the extension list handed to TArchiveDetector.
		StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < extensions.length; i++) {
	      if (i > 0) {
	        sb.append("|");
	      }
	      sb.append(extensions[i]);
	    }
	    return sb.toString();
	}
	
	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#archiveFileToURL(java.io.File) 
	 */
	public URL archiveFileToURL(File archiveFile) throws MalformedURLException{
		URL file = null;
		// Non-TFile inputs, and TFiles with no enclosing top-level archive, give null.
		if (archiveFile instanceof TFile) {
			TFile archive = ((TFile) archiveFile).getTopLevelArchive();
			if (archive != null) {
				URL topZipFile = archive.getFile().toURL();
				URL childFile = ((TFile) archiveFile).getFile().toURL();
				// '#' is escaped before the entry URL is built so it is not read as a fragment,
				// then restored in the relative path. The result has the form "zip:" + archive URL
				// + "!/" + entry path, passed through URLUtil.correct.
				String path = childFile.toString().replace("#", "%23");
				URL entry = new URL(path);
				String relativeLocation = URLUtil.getRelativeLocation(topZipFile, entry).replace("%23", "#");
				String urlSpec = "zip:" + URLUtil.correct(topZipFile.toString() + "!/" + relativeLocation, true);
				file = new URL(urlSpec);
			}
		}
		return file;
	}

	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#archiveFileToURI(java.io.File)
	 */
	public URI archiveFileToURI(File archiveFile) throws URISyntaxException, MalformedURLException{
		URI builtURI = null;
		if (archiveFile instanceof TFile) {
			TFile archive = ((TFile) archiveFile).getTopLevelArchive();
			if (archive != null) {
				File topZipFile = archive.getFile();
				String entry = null;
				// An identity check: when the file is the archive itself, the entry is empty and
				// the URI path is just "/".
				if (archive == archiveFile) {
					entry = "";
				} else {
					String pathToArchive = topZipFile.toURL().toString();
					String pathToFile = ((TFile) archiveFile).getFile().toURL().toString();
					entry = URLUtil.getRelativeLocation(pathToArchive, 
							pathToFile);
				}
				// The URI uses scheme "zip", carries the entry as its path and the archive
				// location as its query; archiveURIToURL reads these two parts back in the same
				// roles.
				builtURI = new URI("zip", null, "/" + entry, URLUtil.correct(topZipFile).toString(), null);
			}
		}
		return builtURI;
	}

	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#archiveURIToURL(java.net.URI)
	 */
	public URL archiveURIToURL(URI archiveURI) throws MalformedURLException {
		URL file = null;
		// A non-empty query (archive location) and a non-empty path (entry) are both required,
		// otherwise the result is null.
		if (archiveURI.getQuery() != null && archiveURI.getQuery().length() > 0 &&
				archiveURI.getPath() != null && archiveURI.getPath().length() > 0) {
			String urlSpec = "zip:" + URLUtil.correct(archiveURI.getQuery(), false) + "!" + 
					URLUtil.correct(archiveURI.getPath(), true);
			file = new URL(urlSpec);
		}
		return file;
	}
	
	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#archiveURLToFile(java.net.URL)
	 */
	public File archiveURLToFile(URL archiveURL) throws IOException{
		return BasicArchiveUtil.archiveURLToFile(archiveURL);
	}

	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#getAllSupportedArchiveExtensions()
	 */
	public List<String> getAllSupportedArchiveExtensions() {
		// Extensions are gathered in descriptor order, and duplicates across descriptors are kept.
		List<String> extensions = new ArrayList<String>();
		List descriptors = ArchiveDescriptors.getInstance().getDescriptors();
		for (Iterator iterator = descriptors.iterator(); iterator.hasNext();) {
			ArchiveDescriptor archiveDescriptor = (ArchiveDescriptor) iterator.next();
			extensions.addAll(Arrays.asList(archiveDescriptor.getExtensions()));
		}
		return extensions;
	}
	
	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#populatePropertiesMap(java.io.File)
	 */
	public Map<String, String> populatePropertiesMap(File archiveFile) throws IOException {
		// Stays null when the given file is not a TFile.
		Map<String, String> properties = null;
		ZipFile zipFile = null;
		try{
			NumberFormat numberFormat = NumberFormat.getIntegerInstance();
			numberFormat.setGroupingUsed(true);
			if (archiveFile instanceof TFile) {
				TFile archive = ((TFile) archiveFile).getTopLevelArchive();
				// Only the top-level archive itself and entries directly inside it are read
				// through ZipFile. Anything inside a nested archive falls to the else branch,
				// which reports just name and length.
				if (archive == archiveFile || archive == ((TFile) archiveFile).getEnclArchive()) {
					zipFile = new ZipFile(archive.getFile().toPath());
					properties = new LinkedHashMap<String, String>(); 
					if (archiveFile == archive) {
						properties.put(messages.getString("Path"), archiveFile.getAbsolutePath());
						// zipFile.size() is the number of entries in the archive.
						properties.put(messages.getString("Files"), String.valueOf(zipFile.size()));
						Enumeration en = zipFile.entries();
						long totalSize = 0;
						long compressedSize = 0;
						if (en != null) {
							while (en.hasMoreElements()) {
								ZipEntry ze = (ZipEntry) en.nextElement();
								compressedSize += ze.getCompressedSize();
								totalSize += ze.getSize();
							}
						}
						properties.put(messages.getString("Compressed_size"), numberFormat.format(compressedSize) + " bytes");
						properties.put(messages.getString("Size"), numberFormat.format(totalSize) + " bytes");
						
						int deflated = 0;
						if (totalSize != 0) {
							// The percentage saved uses integer division. For example, a total of
							// 1000 and a compressed size of 250 give (750*100)/1000 = 75. A zero
							// total leaves it at 0, which avoids a division by zero.
							deflated = (int)(((totalSize - compressedSize) * 100)/totalSize);
						}
						properties.put(messages.getString("Deflated"), String.valueOf(deflated) + "%");
						if (zipFile.getComment() != null) {
							properties.put(messages.getString("Comment"), zipFile.getComment());
						}
					} else if (archiveFile.isFile() || ((TFile)archiveFile).isArchive()) {
						ZipEntry zipEntry = zipFile.entry(((TFile)archiveFile).getEnclEntryName());
						if (zipEntry != null) {
							properties.put(messages.getString("File_name"), zipEntry.getName());
							properties.put(messages.getString("Compressed_size"), numberFormat.format(zipEntry.getCompressedSize()) + " bytes");
							properties.put(messages.getString("Size"), numberFormat.format(zipEntry.getSize()) + " bytes");
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
							properties.put(messages.getString("Last_change_date"),dateFormat.format(new Date(zipEntry.getTime())));
							properties.put("CRC32", Long.toHexString(zipEntry.getCrc()));
							properties.put(messages.getString("Comment"), zipEntry.getComment());
						} else {
							throw new IOException("Could not obtain entry for: " + archiveFile);
						}
					} else {
						// The remaining case is a folder inside the archive, reported only by its
						// entry name.
						properties.put(messages.getString("Folder_name"), ((TFile)archiveFile).getEnclEntryName());
					}
				} else {
					properties = new LinkedHashMap<String, String>();
					properties.put(messages.getString("File_name"), archiveFile.getName());
					properties.put(messages.getString("Size"), numberFormat.format(archiveFile.length()) + " bytes");
				}
			}
		} finally{
			// The ZipFile is closed whether the map was built or an exception is propagating; a
			// failure while closing is logged, not rethrown.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					log.error(e, e);
				}
			}
		}
		return properties;
	}
	
	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#condenseFiles(java.io.File[])
	 */
	public File[] condenseFiles(File[] files) {
		// Each pair is checked in both directions, so order does not matter. For example,
		// [a/b.xml, a] loses a/b.xml because a is its parent according to isParentOf. Only TFile
		// pairs are compared, so plain File instances are always kept.
		List<File> condensedList = new ArrayList<File>(Arrays.asList(files));
		// Condense list of files: drop the files whose parent is also in the list
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			for (int j = i + 1; j < files.length; j++) {
				File file2 = files[j];
				if (file instanceof TFile && file2 instanceof TFile) {
					if (((TFile) file).isParentOf(file2)) {
						condensedList.remove(file2);
					} else if (((TFile) file2).isParentOf(file)) {
						condensedList.remove(file);
					}
				}
			}
		}
		return condensedList.toArray(new File[0]);
	}

	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#getUnsupportedCharsetException()
	 */
	public UnsupportedCharsetException getUnsupportedCharsetException() {
		return charsetError;
	}

	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#askIfUnknownArchive(java.io.File)
	 */
	public boolean askIfUnknownArchive(File file) {
	    boolean hasArchiveExtension = false;
		// Only existing regular files are examined; anything else returns false without any
		// dialog.
		if (file != null && file.exists() && file.isFile()) {
			if (hasArchiveExtension(file)) {
				hasArchiveExtension = true;
			} else {
				String fileExtension = URLUtil.getExtension(file.getName());
				// A missing or blank extension shows an error instead of asking the user.
				if (fileExtension != null && !"".equals(fileExtension.trim())) {
					// An extension already known as an editor file type is not offered as an
					// archive; an error is shown instead.
					if (EditorFileTypes.lookupFileType(file.getPath()) == null) {
						String question = MessageFormat.format(messages.getString("Unknown_archive_extension_warning"), "'" + fileExtension + "'");
						if (Application.getInstance().showConfirmDialog(question) == JOptionPane.YES_OPTION) {
							// On a yes answer, a descriptor of type 0 is registered, the list is
							// saved and the preferences page is refreshed. The extension is then
							// checked again and the library re-initialized so that detection picks
							// it up.
							ArchiveDescriptor archiveDesc = new ArchiveDescriptor(fileExtension + " archive", new String[] {fileExtension}, 0);
							ArchiveDescriptors.getInstance().addDescriptor(archiveDesc);
							ArchiveDescriptors.getInstance().save();
							Application.getInstance().getPreferencePagePresenter().refresh();
							
							if (this.hasArchiveExtension(file)) {
								this.initTrueVFSLibrary();
								hasArchiveExtension = true;
							}
						}
					} else {
						Application.getInstance().showErrorMessage(messages.getString("The_archive_has_an_unknown_format"));
					}
				} else {
					Application.getInstance().showErrorMessage(messages.getString("Invalid_archive_extension"));
				}
			}
		}
		return hasArchiveExtension;
	}
	
	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#isArchiveEntry(java.io.File)
	 */
	public boolean isArchiveEntry(File file) {
		return BasicArchiveUtil.isArchiveEntry(file);
	}

	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#isTopLevelArchive(java.io.File)
	 */
	public boolean isTopLevelArchive(File f) {
		// Beyond being an existing archive, the plain backing file must be a regular file on the
		// native file system, which excludes archives nested inside other archives.
		return f instanceof TFile && f.exists() && ((TFile) f).isArchive() && ((TFile) f).getFile().isFile();
	}

	/**
	 * Checks if the given file is an existing archive.
	 * 
	 * @param f the file to check
	 * @return <code>true</code> if the file is an existing archive
	 */
	public boolean isArchive(File f) {
		return f instanceof TFile && f.exists() && ((TFile) f).isArchive();
	}

	/**
	 * Unmounts the given file.
	 * 
	 * @param f the file to unmount
	 */
	public void umount(File f) {
		ArchiveFileManager.getInstance().umount(f);
	}

	/**
	 * @see ro.dalvetec.basic.archive.ArchiveUtil#updateLastModified(java.io.File)
	 */
	public void updateLastModified(File file) {
		// Marks the outermost archive that contains the entry as modified now; if no such archive
		// is found, only a warning is logged.
		File topArchive = URLUtil.getTopArchive(file.getAbsolutePath());
		if (topArchive != null) {
			topArchive.setLastModified(System.currentTimeMillis());
		} else {
			log.warn("Could not update archive modification time for archive entry: " + file);
		}
	}
}
