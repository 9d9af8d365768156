package ro.dalvetec.ui.marks;

/**
 * A component of an editor page that can hold bookmarks: the marks are kept in its scroll
 * area.
 */
public interface Bookmarkable {
}
