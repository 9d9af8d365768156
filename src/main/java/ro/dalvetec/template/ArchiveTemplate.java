/*
 * Represents a template whose file is copied byte for byte rather than expanded. It reuses the
 * file storage of AbstractTemplate, reports the file name and fixed type 3, and counts as valid
 * only when both the file and the source information are set.
 */
package ro.dalvetec.template;

import java.io.File;

import ro.dalvetec.options.InvalidPersistentObjException;

/**
 * A template whose file is copied as it is (an archive or another binary file).
 */
public class ArchiveTemplate extends AbstractTemplate {

  /**
   * Constructor needed by serialization.
   */
  public ArchiveTemplate() {
    // The no-argument constructor leaves the file and info null, so checkValid fails until
    // deserialization fills them in.
    this(null, null, false);
  }

  /**
   * Constructor.
   *
   * @param templateFile     The template file.
   * @param info             Where the template comes from.
   * @param isFromFrameworks <code>true</code> if the template is from a framework.
   */
  public ArchiveTemplate(File templateFile, String info, boolean isFromFrameworks) {
    super(templateFile, info, isFromFrameworks);
  }

  @Override
  public String getTemplateFileName() {
    // Only the last name component of the path is returned, not the folder that holds it.
    return templateLocation != null ? templateLocation.getName() : null;
  }

  /**
   * @return The template file.
   */
  public File getTemplateFile() {
    return templateLocation;
  }

  /**
   * @return The type of a template copied as it is.
   */
  @Override
  public int getTemplateType() {
    return 3;
  }

  @Override
  public void checkValid() throws InvalidPersistentObjException {
    // Either missing field makes the template invalid, and the message includes both values, which
    // may be null.
    if (sourceInformation == null || templateLocation == null) {
      throw new InvalidPersistentObjException("Invalid editor template. Location " + templateLocation + " info "
          + sourceInformation);
    }
  }
}
