package ro.dalvetec.exml.project;

import java.io.FileFilter;

/**
 * The filters of a project: the files and folders they hide are not part of the project.
 */
public interface ProjectFilter extends FileFilter {
}
