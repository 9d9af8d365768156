package ro.dalvetec.template;

import java.io.IOException;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.xmleditor.transform.CancelledException;

/**
 * A template that gives the content of the new document.
 */
public interface EditorTemplateWithContent extends EditorTemplate {
  /**
   * @param parent The encoding to use or the parent location, may be <code>null</code>.
   * @return The content.
   * @throws IOException        When the template cannot be read.
   * @throws CancelledException When the user cancels.
   */
  TemplateContentInfo getContentInfo(String parent) throws IOException, CancelledException;

  /**
   * @param parent                The encoding to use or the parent location.
   * @param expandCurrentFileVars <code>true</code> to expand the editor variables of the current file.
   * @return The content.
   * @throws IOException        When the template cannot be read.
   * @throws CancelledException When the user cancels.
   */
  TemplateContentInfo getContentInfo(String parent, boolean expandCurrentFileVars)
      throws IOException, CancelledException;

  /**
   * @param parent                The encoding to use or the parent location.
   * @param expandCurrentFileVars <code>true</code> to expand the editor variables of the current file.
   * @param detectEncoding        <code>true</code> to detect the encoding of the content.
   * @return The content.
   * @throws IOException        When the template cannot be read.
   * @throws CancelledException When the user cancels.
   */
  TemplateContentInfo getContentInfo(String parent, boolean expandCurrentFileVars, boolean detectEncoding)
      throws IOException, CancelledException;
}
