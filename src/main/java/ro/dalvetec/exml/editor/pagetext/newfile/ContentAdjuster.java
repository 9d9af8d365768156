/*
 * Lets a template content adjuster be used where a ContentReplacer is expected, by routing replace
 * to adjust.
 */
package ro.dalvetec.exml.editor.pagetext.newfile;

import ro.dalvetec.exml.editor.pagetext.content.ContentReplacer;

/**
 * Adjusts the content of a file created from a template before it is written.
 */
public interface ContentAdjuster extends ContentReplacer {

  /**
   * @param content The content made from the template.
   * @param url The location of the new file.
   *
   * @return The content to write.
   */
  String adjust(String content, String url);

  @Override
  default String replace(String text, String url) {
    // Arguments are passed on unchanged, so replacing and adjusting give the same content.
    return adjust(text, url);
  }
}
