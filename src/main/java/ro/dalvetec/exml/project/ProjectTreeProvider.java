package ro.dalvetec.exml.project;

/**
 * Gives the tree of the Project view.
 */
public interface ProjectTreeProvider {
}
