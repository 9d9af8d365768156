/*
 * Provides the base for templates backed by a file or a project folder. It stores the file and the
 * source information and marks whether the template comes from a framework. From those it derives
 * the location and a URI source string. Equality and hashing depend on the file and the source
 * information only, and two templates are equal only if they are of exactly the same class.
 */
package ro.dalvetec.template;

import java.io.File;
import java.util.Objects;

/**
 * A template kept in a file (or a project folder).
 */
public abstract class AbstractTemplate extends BaseAbstractTemplate {

  /**
   * The template file.
   */
  protected File templateLocation;

  /**
   * Constructor.
   *
   * @param templateFile     The template file.
   * @param info             Where the template comes from (shown in the template lists).
   * @param isFromFrameworks <code>true</code> if the template is from a framework.
   */
  public AbstractTemplate(File templateFile, String info, boolean isFromFrameworks) {
    // The source information is passed to the superclass, and equals later compares it through the
    // inherited sourceInformation field.
    super(info);
    this.templateLocation = templateFile;
    // isFromFrameworks is an inherited field, set here after the superclass constructor has run.
    this.isFromFrameworks = isFromFrameworks;
  }

  /**
   * Constructor.
   *
   * @param templateFile     The template file.
   * @param info             Where the template comes from.
   * @param isFromFrameworks <code>true</code> if the template is from a framework.
   * @param smallIcon        Small icon path.
   * @param bigIcon          Big icon path.
   * @param type             Template type.
   * @param prefix           Filename prefix.
   * @param suffix           Filename suffix.
   * @param name             Display name.
   */
  public AbstractTemplate(File templateFile, String info, boolean isFromFrameworks, String smallIcon,
      String bigIcon, String type, String prefix, String suffix, String name) {
    this(templateFile, info, isFromFrameworks);
    // The main properties are applied only after the file, info and framework flag have been
    // stored by the shorter constructor.
    setMainProperties(smallIcon, bigIcon, type, prefix, suffix, name);
  }

  /**
   * @return The template file.
   */
  @Override
  public File getLocation() {
    return templateLocation;
  }

  /**
   * @return The URL of the template file, <code>null</code> when it has none.
   */
  @Override
  public String getSource() {
    // toURI gives an absolute file URI, so a relative template file is resolved against the
    // current directory.
    return templateLocation != null ? templateLocation.toURI().toString() : null;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Comparing getClass rather than using instanceof means instances of different subclasses with
    // the same file and info are never equal.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    AbstractTemplate other = (AbstractTemplate) obj;
    // Either field may be null; Objects.equals treats two nulls as equal.
    return Objects.equals(templateLocation, other.templateLocation)
        && Objects.equals(sourceInformation, other.sourceInformation);
  }

  @Override
  public int hashCode() {
    // This hash uses the same two fields as equals, so equal templates always have equal hash
    // codes.
    return Objects.hash(templateLocation, sourceInformation);
  }
}
