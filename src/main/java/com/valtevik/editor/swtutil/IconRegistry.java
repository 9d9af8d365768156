/*
 * Static holder of the plugin's icon descriptors. Each public constant is built once, during class
 * initialization, by icon from a file name under the class-path images folder. A descriptor does
 * not hold an image: callers create images from it and own their disposal. Names ending in
 * _DISABLED_ICON point to the files with the _d suffix, which are the greyed twins of the enabled
 * icons. The private constructor leaves the class usable only through its constants.
 */
package com.valtevik.editor.swtutil;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The icons of the plugin, loaded from the images folder of the class path.
 */
public class IconRegistry {

  /**
   * Private constructor.
   */
  private IconRegistry() {
  }

  /**
   * @param name The image file name.
   * @return The descriptor of the image.
   */
  private static ImageDescriptor icon(String name) {
    // The leading slash makes the path absolute in the class path rather than relative to
    // IconRegistry's package. The file is read only when an image is created from the descriptor,
    // not here.
    return ImageDescriptor.createFromFile(IconRegistry.class, "/images/eclipse/" + name);
  }

  /** Icon Tag16.png. */
  public static final ImageDescriptor tagIcon = icon("Tag16.png");

  /** Icon Array16.png. */
  public static final ImageDescriptor arrayIcon = icon("Array16.png");

  /** Icon ArrayValue16.png. */
  public static final ImageDescriptor arrayValueIcon = icon("ArrayValue16.png");

  /** Icon PropertyValue16.png. */
  public static final ImageDescriptor propertyValueIcon = icon("PropertyValue16.png");

  /** Icon EmptyProposal16.png. */
  public static final ImageDescriptor emptyProposalIcon = icon("EmptyProposal16.png");

  /** Icon EmptyOutline16.png. */
  public static final ImageDescriptor emptyOutlineIcon = icon("EmptyOutline16.png");

  /** Icon Cut16.png. */
  public static final ImageDescriptor cutIcon = icon("Cut16.png");

  /** Icon Copy16.png. */
  public static final ImageDescriptor copyIcon = icon("Copy16.png");

  /** Icon Paste16.png. */
  public static final ImageDescriptor pasteIcon = icon("Paste16.png");

  /** Icon Delete16.png. */
  public static final ImageDescriptor deleteIcon = icon("Delete16.png");

  /** Icon ExpandAll16.png. */
  public static final ImageDescriptor expandAllIcon = icon("ExpandAll16.png");

  /** Icon CollapseAll16.png. */
  public static final ImageDescriptor collapseAllIcon = icon("CollapseAll16.png");

  /** Icon CheckWellFormed16.png. */
  public static final ImageDescriptor WELL_FORMED_ICON = icon("CheckWellFormed16.png");

  /** Icon CheckWellFormed16_d.png. */
  public static final ImageDescriptor WELL_FORMED_DISABLED_ICON = icon("CheckWellFormed16_d.png");

  /** Icon Validate16.png. */
  public static final ImageDescriptor VALIDATE_ICON = icon("Validate16.png");

  /** Icon Validate16_d.png. */
  public static final ImageDescriptor VALIDATE_DISABLED_ICON = icon("Validate16_d.png");

  /** Icon OpenSchema16.png. */
  public static final ImageDescriptor OPEN_SCHEMA_ICON = icon("OpenSchema16.png");

  /** Icon OpenSchema16_d.png. */
  public static final ImageDescriptor OPEN_SCHEMA_DISABLED_ICON = icon("OpenSchema16_d.png");

  /** Icon GoToDefinition16.png. */
  public static final ImageDescriptor GO_TO_DEFINITION_ICON = icon("GoToDefinition16.png");

  /** Icon GoToDefinition16_d.png. */
  public static final ImageDescriptor GO_TO_DEFINITION_DISABLED_ICON = icon("GoToDefinition16_d.png");

  /** Icon AssociateSchema16.png. */
  public static final ImageDescriptor ASSOCIATE_SCHEMA_ICON = icon("AssociateSchema16.png");

  /** Icon AssociateSchema16_d.png. */
  public static final ImageDescriptor ASSOCIATE_SCHEMA_DISABLED_ICON = icon("AssociateSchema16_d.png");

  /** Icon Namespace16.png. */
  public static final ImageDescriptor NAMESPACE_ICON = icon("Namespace16.png");

  /** Icon Warning16.png. */
  public static final ImageDescriptor WARNING_ICON = icon("Warning16.png");

  /** Icon FormatIndent16.png. */
  public static final ImageDescriptor FORMAT_ICON = icon("FormatIndent16.png");
}
