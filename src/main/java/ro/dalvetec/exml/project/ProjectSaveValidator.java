package ro.dalvetec.exml.project;

/**
 * Checks, when a project closes, that the data it has to save can be saved.
 */
public interface ProjectSaveValidator {
}
