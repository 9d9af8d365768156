package ro.dalvetec.diff.ui.copy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.java.truevfs.access.TFile;

import ro.dalvetec.basic.io.FileSystemUtil;
import ro.dalvetec.diff.ui.DiffTransferListener;
import ro.dalvetec.exml.zip.ArchiveException;
import ro.dalvetec.exml.zip.ArchiveException2;
import ro.dalvetec.exml.zip.ArchiveFileManager;
import ro.dalvetec.exml.zip.ArchiveUtilHolder;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.ProgressListener;

/**
 * Utility class for copying files from one side of the comparison to the other.
 * 
 */
public class DiffCopier {
    /**
     * Translator.
     */
    protected static final Translator TRANSLATOR = I18nManager.getTranslator();

    /**
     * Flag indicating whether listeners were notified about a file presence change.
     */
    private static boolean notified = false;
    
    /**
     * Copies all nodes from one side to the other. If a node does not exist on "from" side,
     * delete it on the "to" side. If a node exists in "from" side, copy it to the "to" side
     * (which involves creating new nodes in some cases).
     * @param nodes The array of nodes to be copied.
     * @param fromLeft Indicates if the copy is from left (default) or from right.
     * @param progressListener Progress listener notified about the copy progress.
     * @param states Collection of nodes whose files were deleted during copy.  
     * @param listener Used to move the files in the left and right directory models.
     * @throws IOException IOException when thrown when an error occurs when transfering file.
     */
    public static void copyAll( DiffNode[] nodes, 
                                boolean fromLeft,
                                ProgressListener progressListener,
                                List states, 
                                DiffTransferListener listener) throws IOException {
        // Nodes are copied in array order. The boolean result of each copyNode is ignored, and an
        // IOException stops the remaining nodes.
        for( int i = 0; i < nodes.length; i++) {
            copyNode(nodes[i], fromLeft, progressListener, states, listener);
        }
    }

    /**
     * Copies a node from one side to the other. If the node does not exist on the source side,
     * the destination file is deleted. A file or a top-level archive overwrites the destination.
     * An empty directory is created on the destination side, otherwise its children are copied.
     * The user is asked to confirm deletions and overwrites.
     * 
     * @param node The node to be copied.
     * @param fromLeft Indicates if the copy is from left (default) or from right.
     * @param progressListener Progress listener notified about the copy progress.
     * @param states Collection of nodes whose files were deleted during copy.
     * @param listener Used to move the files in the left and right directory models.
     * @throws IOException When the file coudn't be written.
     * @return true/false, depending upon whether the copy was successfull or not.
     */
    public static boolean copyNode( DiffNode node, 
                                    boolean fromLeft,
                                    ProgressListener progressListener,
                                    List states, 
                                    DiffTransferListener listener) throws IOException {
        // Turns false when the user skips a step or a child copy fails. An early return of false
        // means the dialog answered cancel or the progress was cancelled.
        boolean result = true;
        File fromFile = node.getFile(fromLeft);
        File toFile = node.getFile( ! fromLeft);
        
        // With no source file, the destination is deleted after confirmation. A missing or already
        // absent destination leaves the result true.
        if( fromFile == null) {
            // the node_from doesn't exist so delete node_to
            if (progressListener.isCancelled()) {
                return false;
            }
            if( toFile != null && toFile.exists()) {
                // 0 confirms the operation, 2 cancels it
                int ret = progressListener.showConfirmDialog(TRANSLATOR.getString("Delete"), 
                        TRANSLATOR.getString("Delete") + " " + 
                        toFile.getAbsolutePath() + "?");
                // Dialog result 0 deletes, 2 cancels the whole copy, and any other value skips
                // only this node and makes the result false.
                if (ret == 2) {
                    return false;
                }
                if( ret == 0) {
                    // do the deletion
                    if (toFile instanceof TFile) {
                        // The file is inside of an archive
                        ArchiveFileManager.getInstance().delete((TFile)toFile);
                    } else {
                        FileSystemUtil.deleteRecursivelly( toFile);
                    }
                    // Neither delete call is relied on to report failure; the file still being
                    // present afterwards is what raises the error.
                    if( toFile.exists()) {
                        throw new IOException( "Could not delete file:" + toFile.getAbsolutePath());
                    }
                    // remember the node whose file was deleted
                    if( node.getParent() != null) {
                        // A root node is neither recorded in states nor reported to the listener.
                        states.add(node);
                        if (listener != null) {
                            if (fromLeft) {
                                listener.updateLeftModel(false);
                            } else {
                                listener.updateRightModel(false);
                            }
                        }
                    }
                } else {
                    result = false;
                }
            }
        } else {
            // 2 is the "no event" state
            boolean isFile = fromFile.isFile() && node.getState() != 2;
            boolean isArchiveTopFile = false;
            if (!isFile) {
                isArchiveTopFile = ArchiveUtilHolder.getArchiveUtil().isTopLevelArchive(fromFile);
                File destFile = node.getFile(! fromLeft);
                // A top-level archive is normally copied whole as a single file. It is not copied
                // that way onto an existing destination directory.
                if (isArchiveTopFile && destFile != null && destFile.exists() && destFile.isDirectory()) {
                    // Both files ends with .jar
                    // Both files are existing
                    // Destination is a folder 
                    // In this case we don't want to merge the archive
                    isArchiveTopFile = false;
                }
            }
            if (isFile || isArchiveTopFile) {
                // fromFile is a file
                // copy it to toFile
                int ret = 0;
                if (toFile != null) {
                    ret = progressListener.showConfirmDialog(TRANSLATOR.getString("Overwrite"), 
                            TRANSLATOR.getString("Overwrite") + " " + 
                            toFile.getAbsolutePath() + "?");
                }
                if (ret == 2) {
                    return false;
                }
                if( ret == 0) {
                    if (listener != null) {
                        // We have to ensure that the destination
                        // is visible in destination tree
                        if (toFile != null) {
                            listener.updateModels();
                        } else {
                            // We have to add a new node
                            if (fromLeft) {
                                listener.updateRightModel(false);
                                // The flag makes the next prepareDestination call on an existing
                                // node send one refresh with true.
                                DiffCopier.notified = true;
                            } else {
                                listener.updateLeftModel(false);
                                DiffCopier.notified = true;
                            }
                        }
                    }
                    // overwrite the file; the previous node states are restored
                    // if the copy fails.
                    List fileStates = new ArrayList();
                    // May give this node and its parents files on the destination side, which is
                    // why toFile is read again afterwards.
                    prepareDestination( node, !fromLeft, fileStates, listener);
                    toFile = node.getFile(!fromLeft);
                    fromFile = node.getFile(fromLeft);
                    boolean successfull = false;
                    // On failure, every node touched by prepareDestination gets its old state back
                    // and loses the destination file set for it. The exception still propagates.
                    try {
                        copyFileOrArchive( fromFile, toFile);
                        successfull = true;
                    } finally {
                        if( !successfull) {
                            for( int i = 0; i < fileStates.size(); i++) {
                                NodeState fileState = (NodeState) fileStates.get(i);
                                fileState.restore();
                            }
                        }
                    }
                    // After an archive is copied whole, its descendant nodes only get destination
                    // files and state 2; nothing more is copied.
                    if (isArchiveTopFile) {
                        DiffCopier.copyChildren(node, !fromLeft, listener);
                    }
                } else {
                    result = false;
                }
            } else if( fromFile.isDirectory()) {
                // Static flag shared by every call and recursion level; it is cleared before each
                // directory is handled.
                DiffCopier.notified = false;
                List children = node.getChildren();
                if( children.isEmpty()) {
                    // ensure the directory exists in toFile
                    // it might exist even if there is no such node in the tracker
                    // so always ensure the directory exists in toFile
                    prepareDestination( node, !fromLeft, null, listener);
                    toFile = node.getFile(!fromLeft);
                    // Inside an archive, or when the source is a top-level archive, the directory
                    // is made through the archive manager. Otherwise the path is rebuilt as a
                    // plain File, so mkdirs acts on the regular file system.
                    if (ArchiveUtilHolder.getArchiveUtil().isArchiveEntry(toFile)
                            || ArchiveUtilHolder.getArchiveUtil().isTopLevelArchive(fromFile)) {
                        ArchiveFileManager.getInstance().mkdirs(new TFile(toFile));
                    } else {
                        toFile = new File(toFile.getAbsolutePath());
                        toFile.mkdirs();
                    }
                } else {
                    for( Iterator it = children.iterator(); it.hasNext(); ) {
                        DiffNode child = (DiffNode) it.next();
                        // Children missing on the source side are skipped, so copying a directory
                        // never deletes children that exist only on the destination side.
                        if( child.getFile(fromLeft) != null) {
                            boolean childSucceeded = copyNode( child, fromLeft, progressListener, states, listener);
                            // A failed child makes the result false, but the loop goes on; only
                            // cancellation stops it.
                            result = result && childSucceeded;
                            if (progressListener.isCancelled()) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Prepares the destination of all the descendants of the node on the given side.
     * This is useful when an archive is copied.
     * @param node The node whose descendants are prepared.
     * @param fromLeft The side on which the destination is prepared.
     * @param listener Used to move the files in the left and right directory models.
     */
    private static void copyChildren(DiffNode node, boolean fromLeft,
            DiffTransferListener listener) {
        // Works depth-first. No states list is passed, so these nodes are not restored if a later
        // step fails.
        List children = node.getChildren();
        for( Iterator it = children.iterator(); it.hasNext(); ) {
            DiffNode child = (DiffNode) it.next();
            // ensure the destination node exists
            prepareDestination( child, fromLeft, null, listener);

            // prepare all children under child
            copyChildren(child, fromLeft, listener);
        }
    }
    
    /**
     * Copies a file to other side. The following rules are applied:
     * <ul>
     * <li>If source and destination are archive entries then the source entry is copied
     * into the destination archive.</li>
     * <li>If the source is an archive entry and the destination is a regular file the source
     * is exported to the destination.</li>
     * <li>If the source is a regular file and destination is an archive entry then the
     * source is imported to destination.</li>
     * <li>If source and destination are regular files then a regular copy is done.</li>
     * </ul>
     * @param source The source file.
     * @param destination The destination file.
     * 
     * @throws IOException When the file coudn't be written.
     * @throws ArchiveException2 Some wrapped exception happened in the API. 
     */
    private static void copyFileOrArchive(File source, File destination) throws ArchiveException2, ArchiveException, IOException {
        // fromFile is a file, not a directory
        // copy it to toFile
        
        if (ArchiveUtilHolder.getArchiveUtil().isArchiveEntry(source) && !ArchiveUtilHolder.getArchiveUtil().isTopLevelArchive(source)) {
            // The file is a virtual file
            if (ArchiveUtilHolder.getArchiveUtil().isArchiveEntry(destination)) {
                // The source is inside an archive
                // and the destination is too
                // Create a new path
                ArchiveFileManager.getInstance().mkdirs(new TFile(destination.getParentFile()));
                // We have to copy the entry
                ArchiveFileManager.getInstance().copyFile(new TFile(source), new TFile(destination));
            } else {
                // We want to copy from archive to external
                // We have to export the file
                File newDestination = new File(destination.getAbsolutePath());
                // Walks up the source and destination parents in step to find the destination path
                // at the depth of the source's top-level archive. Example: source
                // a/lib.jar/x/y.txt and destination b/out/x/y.txt pair lib.jar with b/out. Stays
                // null if the destination runs out of parents first.
                File parentOfTopLevelInRight = null;
                TFile topLevelArchive = ((TFile)source).getTopLevelArchive();
                if (topLevelArchive != null) {
                    File tmpRight = destination;
                    for (File tmpLeft = source; tmpLeft != null && tmpRight != null; tmpLeft = tmpLeft.getParentFile(), tmpRight = tmpRight.getParentFile()) {
                        if (tmpLeft.equals(topLevelArchive)) {
                            parentOfTopLevelInRight = tmpRight;
                            break;
                        }
                    }
                }
                // If that counterpart is missing, the destination becomes a TFile and its parents
                // are made through the archive manager. Otherwise plain mkdirs creates them.
                if (parentOfTopLevelInRight != null && !parentOfTopLevelInRight.exists()) {
                    // We have to create the path
                    newDestination = new TFile(newDestination);
                    ArchiveFileManager.getInstance().mkdirs((TFile)newDestination.getParentFile());
                } else {
                    // We have to create the path
                    newDestination.getParentFile().mkdirs();
                }
                ArchiveFileManager.getInstance().copyFile(new TFile(source), newDestination);
            }
        } else {
            // Source is a system file
            if (ArchiveUtilHolder.getArchiveUtil().isArchiveEntry(destination)) {
                // The destination is a virtual file
                // We have to import it
                ArchiveFileManager.getInstance().mkdirs(new TFile(destination.getParentFile()));
                // The source is passed as a plain File built from its absolute path.
                ArchiveFileManager.getInstance().importFile(new File(source.getAbsolutePath()), (TFile)destination);
            } else {
                // The destination is a system file
                // We have to create all parent directories
                File newDestination = new File(destination.getParentFile().getAbsolutePath());
                // Parents are created first so the copy has a directory to write into.
                newDestination.mkdirs();
                FileSystemUtil.copyFile(source, destination, false);
            }
        }
    }
    
    /**
     * If the node has no file on the given side, the missing files of the node and of its
     * parents are set, relative to the parent files on that side.
     * @param node The node from source.

     * @param fromLeft The side on which the destination is prepared.
     * @param states Accumulate the states of all modified nodes in order to be restored in case
     * of problems.
     * @param listener Used to move the files in the left and right directory models.
     */
    private static void prepareDestination( DiffNode node, 
                                            boolean fromLeft,
                                            List states,
                                            DiffTransferListener listener) {
        
        // test for complete parental path starting from roots
        // if one of the files is missing, it is set

        // notify the models about the changed exclusion state
        boolean uncheckedFrom = false;
        // These record which side's file this call sets, so NodeState.restore clears exactly that
        // side. Example: fromLeft false gives clearLeft false and clearRight true.
        boolean uncheckedTo = false;
        if (node.getFile(fromLeft) == null) {
            uncheckedFrom = fromLeft;
            uncheckedTo = !fromLeft;
            // Parents are prepared first so this node's file can be built from its parent's file
            // on that side. A root with no file on that side is left without one.
            if (node.getParent() != null) {
                // this is not a root
                prepareDestination(node.getParent(), fromLeft, states, listener);
                if (listener != null) {
                    if (fromLeft) {
                        listener.updateLeftModel(false);
                    } else {
                        listener.updateRightModel(false);
                    }
                    DiffCopier.notified = true;
                }
                // The parent path is not necessary to be a directory,
                // it might be an archive
                File parentPath = node.getParent().getFile(fromLeft);
                if (parentPath instanceof TFile) {
                    // The name comes from the node's file on the other side, which must exist
                    // here. A TFile parent keeps the child a TFile, so it stays addressed inside
                    // the archive.
                    node.setFile(new TFile(parentPath, node.getFile(!fromLeft).getName()), fromLeft);
                } else {
                    node.setFile(new File(parentPath, node.getFile(!fromLeft).getName()), fromLeft);
                }
            }
        } else {
            // node exists in from 
            if (DiffCopier.notified && listener != null) {
                if (fromLeft) {
                    listener.updateLeftModel(true);
                } else {
                    listener.updateRightModel(true);
                }
                DiffCopier.notified = false;
            }
        }
    
        // remember the previous state and switch to the "no event" state (2)
        int state = node.getState();
        // Every prepared node ends in state 2, including parents that already had a file. When a
        // states list is given, it keeps the old state for restore.
        node.setState(2);
        if( states != null) {
            states.add(new NodeState(node, state, uncheckedFrom, uncheckedTo));
        }
    }
    
    /**
     * Searches from a given node along its siblings until the first enabled candidate
     * is found. If the candidate is a directory an attempt to enter 
     * it's first enabled child is made. Otherwise the candidate is returned.
     * If no enabled candidate is found, the same search is performed on the siblings
     * of its parent and so on. If none is found returns null.
     * 
     * @param node The current node.
     * @param forward <code>true</code> = the request is for candidates ahead.
     * 
     * @return The closest sibling.
     */
    public static DiffNode findNextSibling(DiffNode node, boolean forward) {
        // Siblings are scanned away from the node in the given direction. Directories are entered
        // whatever their own state; files in state 2 are skipped. If nothing matches, the parent's
        // siblings are searched, so the parent itself is never returned, and a root gives null.
        DiffNode sibling = null;

        // search siblings of the node           
        DiffNode parent = node.getParent();
        if( parent != null) {
            // parent is notnull
            List siblings = parent.getChildren();
            int i = siblings.indexOf( node);
            // Going backward, sh runs from 0 to i-1 and the index sEnd-1-sh runs from i-1 down to
            // 0; for example, i = 3 visits 2, 1, 0. If the node is not in the list (i = -1), a
            // forward search scans all siblings and a backward search scans none.
            int sStart = forward ? (i + 1) : 0;
            int sEnd = forward ? siblings.size() : i;
            for( int sh = sStart; sh < sEnd; sh++) {
                DiffNode candidate = (DiffNode) siblings.get(
                        forward ? sh : (sEnd - 1 - sh)); // imitates a back iterator
                if( candidate.isDirectory()) { 
                    // a directory
                    // enter 
                    sibling = findFirstInDirection( candidate, forward);
                } else if( candidate.getState() != 2) {
                    // a file
                    // candidate is valid
                    sibling = candidate;
                }
                if( sibling != null) {
                    // a mathing sibling is found
                    break;
                }
            }
            
            if( sibling == null) {
                // search if the parent has sibling in the direction searched
                sibling = findNextSibling( parent, forward);
            }
        }
        return sibling;
    }

    /**
     * Starting with a node which must be a directory it searches for a further node
     * belonging to this directory until a matching node is found.
     * 
     * @param parent The current node.
     * @param forward <code>true</code> = the request is for candidates ahead.
     * 
     * @return The found leaf node.
     */
    public static DiffNode findFirstInDirection(DiffNode parent, boolean forward) {
        // search for first enabled and exisiting child
        List children = parent.getChildren();
        // Returns null for an empty directory, or one holding only state-2 files and such
        // directories.
        DiffNode sibling = null;
        int nsh = children.size();
        for( int sh = 0; sh < nsh; sh++) {
            // Going backward, the index runs from nsh-1 down to 0.
            DiffNode candidate = (DiffNode) children.get(
                    forward ? sh : (nsh - sh - 1)); // imitates a back iterator
            if( candidate.isDirectory()) {
                // a directory
                // enter 
                sibling = findFirstInDirection( candidate, forward);
            } else if( candidate.getState() != 2) {
                // a file
                // candidate is valid
                sibling = candidate;
            }
            if( sibling != null) {
                // a mathing sibling is found
                break;
            }
        }
        return sibling;
    }

    /**
     * Saved state of a node, restored when a copy fails.
     */
    private static class NodeState {
        /** The node whose state was modified. */    
        DiffNode node;

        /** The previous state of the node. */
        int state;

        /** Indicate if the left file of the node must be cleared. */
        boolean clearLeft;

        /** Indicate if the right file of the node must be cleared. */
        boolean clearRight;

        /**
         * Constructor.
         * 
         * @param node Tracked node.
         * @param state The state of the node.
         * @param clLeft Tells if the left file of the node must be cleared.
         * @param clRight Tells if the right file of the node must be cleared.
         */
        public NodeState(DiffNode node, int state, boolean clLeft, boolean clRight) {
            this.node = node;
            this.state = state;
            this.clearLeft = clLeft;
            this.clearRight = clRight;
        }

        /**
         * Restore the state of the diff node.
         */
        void restore() {
            // The state is put back first, then the files this copy set are cleared.
            node.setState( state);
            if( clearLeft) {
                node.setFile( null, true);
            }
            if( clearRight) {
                node.setFile( null, false);
            }
        }
    }
}
