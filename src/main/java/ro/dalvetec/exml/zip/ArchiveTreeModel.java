package ro.dalvetec.exml.zip;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.java.truevfs.access.TFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.io.FileComparator;
import ro.dalvetec.ui.ProgressListener;
import ro.dalvetec.ui.tree.state.TreePathUtil;

/**
 * Tree model over a file system that may contain archives.
 * <p>
 * It adds an in-memory cache to avoid repeated directory listings.
 * <p>
 * To invalidate and refresh the cache when the state of the model has possibly
 * changed, use the {@link #refresh(File) refresh(File)} method.
 */
public class ArchiveTreeModel implements TreeModel {
    private static final Logger logger = LoggerFactory.getLogger(ArchiveTreeModel.class.getName());

    /** Translator for GUI messages. */
    protected static final Translator messages = I18nManager.getTranslator();

    /**
     * The internal cache of directory listings.
     */
    private final Map<File, CachedChildren> cache = new HashMap<File, CachedChildren>();

    /** The root node of the tree. */
    private final File root;

    /**
     * The filter used when listing the children of a directory.
     * May be <code>null</code>.
     */
    private final FileFilter filter;

    /** Subtree directory and file order comparator. */
    private final Comparator<File> comparator;

    /** The event listener list. */
    private final EventListenerList listeners = new EventListenerList();

    private final ProgressListener dialogs;

    /** The default subtree order comparator. */
    private static final Comparator<File> DEFAULT_ORDER = new FileComparator();

    /**
     * Constructs a new tree model with the default ordering.
     *
     * @param   root The pathname of the tree root.
     *          Instances of {@link TFile} are supported.
     *          No check is performed as to whether this pathname denotes an
     *          existing file system entry.
     * @param   dialogs The {@code UI} adapter for the progress meter and
     *          user input dialogs.
     *          This must not be {@code null}.
     * @throws  NullPointerException If {@code dialogs} is {@code null}.
     */
    public ArchiveTreeModel(File root, ProgressListener dialogs) {
        this(root, null, DEFAULT_ORDER, dialogs);
    }

    /**
     * Constructs a new tree model.
     *
     * @param   root The pathname of the tree root.
     *          Instances of {@link TFile} are supported.
     *          No check is performed as to whether this pathname denotes an
     *          existing file system entry.
     * @param   filter The filter used when listing children.
     *          This may be {@code null}.
     * @param   comparator The subtree directory and file order comparator.
     *          This must not be {@code null}.
     * @param   dialogs The {@code UI} adapter for the progress meter and
     *          user input dialogs.
     *          This must not be {@code null}.
     * @throws  NullPointerException If {@code comparator} or {@code dialogs}
     *          is {@code null}.
     * @throws  IllegalArgumentException If the comparator does not consider
     *          the {@code root} equal to itself.
     */
    public ArchiveTreeModel(
            File root,
            FileFilter filter,
            Comparator<File> comparator,
            ProgressListener dialogs) {
        if (dialogs == null)
            throw new NullPointerException();
        if (comparator == null)
            throw new NullPointerException();
        // A comparator that does not treat the root as equal to itself is rejected. A null root
        // skips this check, and getTreePath then always returns null.
        if (root != null && comparator.compare(root, root) != 0)
            throw new java.lang.IllegalArgumentException();
        this.root = root;
        this.filter = filter;
        this.comparator = comparator;
        this.dialogs = dialogs;
    }

    //
    // Required implementations of TreeModel interface
    //

    /*
     * @return The root node.
     */
    @Override
	public Object getRoot() {
        return root;
    }

    @Override
	public Object getChild(Object parent, int index) {
        File[] children = listChildren((File) parent);
        return children != null ? children[index] : null;
    }

    @Override
	public int getChildCount(Object parent) {
        File[] children = listChildren((File) parent);
        return children != null ? children.length : 0;
    }

    @Override
	public boolean isLeaf(Object file) {
        // Only a null listing makes a leaf, so an empty directory still shows as an expandable
        // node with zero children.
        return listChildren((File) file) == null;
    }

    @Override
	public void valueForPathChanged(TreePath path, Object newVal) {
    }

    @Override
	public int getIndexOfChild(Object parent, Object child) {
        if (parent == null || child == null)
            return -1;
        File[] children = listChildren((File) parent);
        if (children == null)
            return -1;
        // Paths from getTreePath hold files built by getParentFile, not the cached instances, so
        // an identity test would miss them.
        for (int i = 0, l = children.length; i < l; i++)
            // Must be equals() here!
            if (children[i].equals(child))
                return i;
        return -1;
    }

    /**
     * Returns an array of the child files of the given parent file.
     * 
     * @param parent The parent file.
     * @return An array of the child files of the given parent file or
     *         {@code null} if the parent file is not a directory.
     */
    private File[] listChildren(final File parent) {
        File[] children = null;
        CachedChildren c = cache.get(parent);
        if (c == null) {
            if (parent != null) {
                // listFiles returns null for a non-directory or an unreadable one. That null is
                // cached too, so the node stays a leaf until refreshed.
                children = parent.listFiles(filter);
                boolean archive = false;
                File underlyingFile = parent;
                if (parent instanceof TFile) {
                    archive = ((TFile) parent).isArchive();
                    underlyingFile = ((TFile) parent).getFile();
                }
                // The cache holds the same array object that is sorted next, so cached listings
                // are always in comparator order. A null parent is never cached.
                cache.put(parent, new CachedChildren(children, archive, underlyingFile));
                if (children != null)
                    Arrays.sort(children, comparator);
            }
        } else {
            // The cached array is shared by every caller and must not be modified.
            children = c.files;
        }
        return children;
    }

    /**
     * Returns the tree path to the given file.
     * 
     * @param child The file for which the tree path is going to be determined.
     * @return The tree path to the given file.
     */
    public TreePath getTreePath(final File child) {
        // Null when the root is null or the file does not lie under the root.
        File[] p = buildPathFromRoot(child);
        return p != null ? new TreePath(p) : null;
    }

    /**
     * Builds the file path to the given child.
     * 
     * @param child The file for which the path is going to be determined.
     * @return The file path to the given file starting with the root.
     */
    private File[] buildPathFromRoot(final File child) {
        if (root == null)
            return null;
        return buildPath(child, 1);
    }

    /**
     * Builds the file path to the given child.
     * 
     * @param parent The given child file.
     * @param depth The current depth from the root.
     * @return The file path to the root.
     */
    private File[] buildPath(final File parent, final int depth) {
        File[] path;
        // The recursion climbs by getParentFile until it meets the root, then allocates the array
        // once with the exact size. For root /a and child /a/b/c, the size is 3, b goes to index
        // 3-2=1 and c to 3-1=2.
        if (root.equals(parent)) {
            path = new File[depth];
            path[0] = root;
        } else if (parent != null) {
            path = buildPath(parent.getParentFile(), depth + 1);
            if (path != null)
                path[path.length - depth] = parent;
        } else {
            // The top of the file system was reached without meeting the root, so the file is
            // outside the tree.
            path = null;
        }
        return path;
    }

    /**
     * Applies the archive file operation to the specified {@code file} and,
     * on success, refreshes its parent.
     *
     * @throws IOException if the operation fails.
     */
    public boolean createNewFile(final File file) throws IOException {
        // Plain File instances are not handled and yield false with no operation.
        if (file instanceof TFile) {
            boolean created = ArchiveFileManager.getInstance().createNewFile((TFile) file);
            if (!created) {
                return false;
            }
            refresh(file.getParentFile());
            return true;
        }
        return false;
    }

    /**
     * Creates the {@code folder} and refreshes its parent.
     *
     * @return {@code true} if the operation succeeded.
     */
    public boolean mkdirs(File folder){
        boolean created = false;
        if (folder instanceof TFile) {
            // ArchiveException is only logged at debug level, while ArchiveException2 is shown to
            // the user. Both leave the result false and skip the refresh.
            try {
                ArchiveFileManager.getInstance().mkdirs((TFile) folder);
                refresh(folder.getParentFile());
                created = true;
            } catch (ArchiveException ex) {
                if (logger.isDebugEnabled()) {
                    logger.debug(ex, ex);
                }
            } catch (ArchiveException2 ex) {
                Application.getInstance().showErrorMessage(ex.getMessage(), messages.getString("Error"));
            }
        }
        return created;
    }
    /**
     * Moves the source file to the destination file and refreshes the
     * affected file system.
     * <p>
     * @param   source The source file.
     * @param   destination The destination file.
     * @return  {@code true} if and only if the renaming succeeded;
     *          {@code false} otherwise.
     * @throws  ArchiveException on any problem regarding
     *          the file operations.
     */
    public boolean moveFile(File source, File destination) throws ArchiveException {
        boolean moved = false;
        if (source instanceof TFile && destination instanceof TFile) {
            boolean rename = ArchiveFileManager.getInstance().moveFile((TFile) source, (TFile) destination);
            if (!rename) {
                return moved;
            }
            // Only the source parent is refreshed, not the destination parent.
            refresh(source.getParentFile());
            moved = true;
        }
        return moved;
    }

    /**
     * Deletes the specified files and refreshes the affected subtree.
     * <p>
     * @param   deleteFiles The files to delete.
     * @return  A list with the files that were deleted.
     */
    public List<TFile> removeFiles(final TFile[] deleteFiles) {
        // ret is read after the catch blocks, so files reported as deleted before a failure still
        // cause a refresh.
        List<TFile> ret = new ArrayList<TFile>();
        try {
            ArchiveFileManager.getInstance().deleteFiles(deleteFiles, ret);
        } catch (ArchiveException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug(ex, ex);
            }
        } catch (ArchiveException2 ex) {
            Application.getInstance().showErrorMessage(ex.getMessage(), messages.getString("Error"));
        }
        if (!ret.isEmpty()) {
            refreshCommonAncestor(ret.toArray(new File[0]));
        }
        return ret;
    }

    private void refreshCommonAncestor(final File[] affectedFiles) {
        // Files outside the root have no tree path and are dropped before the search. If nothing
        // is left, only an error is logged.
        TreePath commonAncestor = getCommonAncestorPath(affectedFiles);
        if (commonAncestor != null) {
            refresh((File) commonAncestor.getLastPathComponent());
        } else {
            logger.error("No common ancestor was found for: " + Arrays.asList(affectedFiles));
        }
    }

    /**
     * Returns the closest common ancestor path of all given files.
     *
     * @param  files An array of files.
     * @return The closest common ancestor path of all the files.
     */
    public TreePath getCommonAncestorPath(File[] files) {
        List<TreePath> list = new ArrayList<TreePath>(files.length);
        for (int i = 0; i < files.length; i++) {
            final TreePath file = getTreePath(files[i]);
            if (file != null) {
                list.add(file);
            }
        }
        return TreePathUtil.findCommonAncestor(list
                .toArray(new TreePath[list.size()]));
    }

    /**
     * Refreshes the subtree rooted at the given file.
     *
     * @param file The file for which the cache subtree will be refreshed.
     */
    public final void refresh(final File file) {
        scheduleRefresh(file);
    }

    /**
     * Schedules the refresh of the file.
     *
     * @param file The file to refresh.
     */
    private void scheduleRefresh(final File file) {
        // The null check throws on the calling thread. Eviction and the event run later, in the
        // same deferred task, so listeners re-query only after the stale listing is gone.
        if (file == null)
            throw new NullPointerException();
        Application.getInstance().invokeLater(new Runnable() {
            @Override
            public void run() {
                evictCache(file);
                fireTreeStructureChanged(new TreeModelEvent(
                        this, getTreePath(file), null, null));
            }
        });
    }

    /**
     * Evicts the cache for the given file and all its direct or indirect children.
     *
     * @param file The file for which the cache will be erased.
     */
    void evictCache(final File file) {
        // The recursion only descends into children whose listings were cached, so it stops at
        // every directory that was never listed.
        CachedChildren c = cache.remove(file);
        if (c != null) {
            final File[] files = c.files;
            if (files != null) {
                for (int i = 0, l = files.length; i < l; i++)
                    evictCache(files[i]);
            }
        }
    }

    //
    // Event Methods
    //

    /**
     * @param listener The listener to add.
     */
    @Override
	public void addTreeModelListener(TreeModelListener listener) {
        listeners.add (TreeModelListener.class, listener);
    }

    /**
     * @param listener The listener to remove.
     */
    @Override
	public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(TreeModelListener.class, listener);
    }

    /**
     * Notifies this model's TreeModelListeners that a structural change has
     * occured in the tree. This is done by extracting the listeners at the
     * time of the call and then firing the event to them. Thus it is safe
     * for the listeners to remove (or add) themselves inside their methods.
     *
     * @param event The TreeModelEvent.
     */
    protected void fireTreeStructureChanged(final TreeModelEvent event) {
       EventListener[] ll = listeners.getListeners(TreeModelListener.class);
       for (EventListener l : ll)
           ((TreeModelListener) l).treeStructureChanged(event);
    }

    /**
     * Pastes listed files into destination folder.
     * @param files files to be pasted in the archive
     * @param destination a TFile destination folder
     * @return true if paste was successfull 
     */
    public boolean pasteFiles(final File[] files, final TFile destination) {
        List<File> filesToCopy = new ArrayList<File>();
        boolean skipped = false;
        // Resets the dialog state so confirmation answers, a Cancel too, do not carry over from an
        // earlier paste.
        dialogs.reset();
        for (int i = 0; i < files.length; i++) {
            TFile copiedFile = new TFile(destination, files[i].getName());
            if (copiedFile.exists()) {
                TFile copy = uniqueCopyTarget(files[i], destination);
                // When a single file is pasted onto itself, a renamed copy is imported directly
                // and no overwrite question is asked. The break then sends an empty list to
                // copyFilesToArchive.
                if (copy != null && files.length == 1) {
                    try {
                        ArchiveFileManager.getInstance().importFile(files[i], copy);
                        break;
                    } catch (ArchiveException ex) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(ex, ex);
                        }
                        return false;
                    }
                }

                int result = dialogs.showConfirmDialog(messages.getString("Resource_already_exists"),
                        messages.getString("Overwrite") + " " + copiedFile.getName() + "?");
                // Answer 1 skips this file. Answer 2 stops collecting, but files already collected
                // are still copied. Any other answer overwrites. A skipped file makes the result
                // false, so a cut entry is not deleted.
                if (result == 1) {
                    skipped = true;
                    continue;
                }
                if (result == 2) {
                    skipped = true;
                    break;
                }
            }
            filesToCopy.add(files[i]);
        }
        List<File> unCopiedFiles = new ArrayList<File>();
        try {
            ArchiveFileManager.getInstance().copyFilesToArchive(filesToCopy, destination, unCopiedFiles);
        } catch (ArchiveException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug(ex, ex);
            }
            return false;
        }
        // The destination is refreshed after any copy that did not throw, even a partial one.
        // Files that could not be added are listed in one message and make the result false.
        refresh(destination);
        if (!unCopiedFiles.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(messages.getString("Could_not_add_the_following_resources")).append("\n");
            for (File file : unCopiedFiles) {
                sb.append("  ").append(file.getAbsolutePath()).append("\n");
            }
            Application.getInstance().showErrorMessage(sb.toString());
        }
        return !skipped && unCopiedFiles.isEmpty();
    }

    /**
     * Returns a unique copy target if fileToCopy name is the same with the
     * destination
     */
    private TFile uniqueCopyTarget(File fileToCopy, File destination) {
        String fileToCopyName = fileToCopy.getName();
        TFile copiedFile = new TFile(destination, fileToCopyName);
        // Only a file pasted onto itself gets a new name. Otherwise the result is null and the
        // caller asks whether to overwrite.
        if (fileToCopy.equals(copiedFile)) {
            fileToCopyName = copiedFile.getName();
            // The extension starts at the last dot, so "a.tar.gz" becomes "a.tar - Copy.gz". A
            // name without a dot gets no extension.
            int lastDotIndex = fileToCopyName.lastIndexOf('.');
            String extension = "";
            if (lastDotIndex != -1) {
                extension = fileToCopyName.substring(lastDotIndex);
                fileToCopyName = fileToCopyName.substring(0, lastDotIndex);
            }
            // The loop starts because the original exists. It tries "a - Copy.xml", then "a - Copy
            // (2).xml", "a - Copy (3).xml" and so on, since index 1 adds no counter.
            int index = 1;
            while (copiedFile.exists()) {
                String counter = "";
                if (index > 1) {
                    counter = " (" + index + ")";
                }
                copiedFile = new TFile(destination, fileToCopyName + " - Copy"
                        + counter + extension);
                index ++;
            }

            return copiedFile;
        }
        return null;
    }

    /**
     * Returns the closest cached ancestor <code>File</code> for the given <code>TFile</code> .
     * @param archive the given <code>TFile</code> 
     * @return a <code>File</code> or <code>null</code> in case no ancestor is found
     */
    public File findCachedAncestor(TFile archive) {
        File ancestor = archive;
        // Null means no directory on the parent chain has a cached listing.
        while (ancestor != null && !cache.containsKey(ancestor)){
            ancestor = ancestor.getParentFile();
        }
        return ancestor;
    }

    /**
     * Checks if the cached file is an archive.
     * @param file the <code>File</code> to be checked
     * @return <code>true</code> if this is a cached archive file
     */
    public boolean isCachedArchive(File file) {
        boolean archive = false;
        // Uncached files report false even when they are archives.
        CachedChildren cached = cache.get(file);
        if (cached != null) {
            archive = cached.archive;
        }
        return archive;
    }

    /**
     * Returns the underlying <code>File</code>
     * @param file the <code>TFile</code> to return the <code>File</code> for
     * @return the cached underlying <code>File</code>, or the given file if it is not cached
     */
    public File getUnderlyingFile(TFile file) {
        File underlyingFile = file;
        CachedChildren cached = cache.get(file);
        if (cached != null) {
            underlyingFile = cached.underlyingFile;
        }
        return underlyingFile;
    }

    /**
     * Holds a cached children together with the information if the cached 
     * {@link File} is an archive or not.
     */
    private static class CachedChildren {

        private final File[] files;

        private final boolean archive;

        /**
         * Holds TFile.getFile() for TFile directories and the directory itself otherwise.
         */
        private File underlyingFile;

        public CachedChildren(File[] files, boolean archive, File underlyingFile) {
            this.files = files;
            this.archive = archive;
            this.underlyingFile = underlyingFile;
        }
    }
}
