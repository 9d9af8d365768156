/*
 * Answers whether an extension marks an archive by asking the archive utility about a made-up file
 * name.
 */
package ro.dalvetec.exml.zip;

import java.io.File;

import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Recognizes the archive extensions through the archive types of the options.
 */
public class ZipArchiveRecognizer implements EditorVariables.ArchiveExtensionsRecognizer {
  @Override
  public boolean isArchiveExtension(String extension) {
    // Null or empty gives false with no lookup; otherwise xml is checked as the name f.xml.
    return extension != null && !extension.isEmpty()
        && ArchiveUtilHolder.getArchiveUtil().hasArchiveExtension(new File("f." + extension));
  }
}
