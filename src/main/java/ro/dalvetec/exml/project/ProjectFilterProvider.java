package ro.dalvetec.exml.project;

/**
 * Gives the filter that chooses the files of a project folder.
 */
public interface ProjectFilterProvider {
}
