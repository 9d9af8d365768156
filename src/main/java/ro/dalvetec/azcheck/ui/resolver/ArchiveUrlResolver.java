package ro.dalvetec.azcheck.ui.resolver;

/**
 * Resolves the locations of files inside archives shown in the project.
 */
public interface ArchiveUrlResolver {
}
