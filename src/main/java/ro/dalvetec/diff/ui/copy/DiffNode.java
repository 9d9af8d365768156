package ro.dalvetec.diff.ui.copy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ui.treetable.TreeTableTransferHandler;

/**
 * A node of the directory comparison tree: the file (or directory) on each side and how they
 * match. Match types: 0 the entry exists on one side only, 1 modified, 2 identical (directories
 * present on both sides are 2, their children tell the differences).
 * <p>
 * The state starts as the match type and changes as differences are copied (2 once both sides
 * are the same).
 */
public class DiffNode implements TreeTableTransferHandler.FileProvider {

  /**
   * Match type: the entry exists on one side only.
   */
  public static final int ONE_SIDE = 0;
  /**
   * Match type: the two files differ.
   */
  public static final int MODIFIED = 1;
  /**
   * Match type: the two entries are identical.
   */
  public static final int SAME = 2;

  private File leftFile;
  private File rightFile;
  private int matchType = SAME;
  /**
   * The current state, -1 while it is the match type.
   */
  private int state = -1;
  private DiffNode parent;
  private final List<DiffNode> children = new ArrayList<>();

  /**
   * @param left <code>true</code> for the left side.
   * @return The file on that side, or <code>null</code>.
   */
  public File getFile(boolean left) {
    return left ? leftFile : rightFile;
  }

  /**
   * @param file The file on the given side.
   * @param left <code>true</code> for the left side.
   */
  public void setFile(File file, boolean left) {
    if (left) {
      leftFile = file;
    } else {
      rightFile = file;
    }
  }

  public int getMatchType() {
    return matchType;
  }

  public void setMatchType(int matchType) {
    this.matchType = matchType;
  }

  /**
   * @return The current state: the match type until a copy changed it.
   */
  public int getState() {
    return state >= 0 ? state : matchType;
  }

  public void setState(int state) {
    this.state = state;
  }

  public DiffNode getParent() {
    return parent;
  }

  public void setParent(DiffNode parent) {
    this.parent = parent;
  }

  /**
   * @return The children, in the order they were added.
   */
  public List<DiffNode> getChildren() {
    return children;
  }

  /**
   * Adds a child; the parent of the child is set to this node.
   */
  public void addChild(DiffNode child) {
    children.add(child);
    child.setParent(this);
  }

  /**
   * @return <code>true</code> if the entry is a directory (or a browsed archive) on any side.
   */
  public boolean isDirectory() {
    File f = leftFile != null ? leftFile : rightFile;
    return f != null && f.isDirectory();
  }

  /**
   * @return The name of the entry.
   */
  public String getName() {
    File f = leftFile != null ? leftFile : rightFile;
    return f != null ? f.getName() : "";
  }

  /**
   * @return The left and right files (a missing side is <code>null</code>).
   */
  @Override
  public File[] getFiles() {
    return new File[] {leftFile, rightFile};
  }

  @Override
  public String toString() {
    return getName();
  }
}
