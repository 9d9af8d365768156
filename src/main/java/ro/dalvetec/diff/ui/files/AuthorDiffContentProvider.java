/*
 * Presents an Author document's content text as one side of a comparison. Length, ranges and full
 * text are read from the controller's content sequence on each call, so they follow later edits
 * without any copy being kept. The mapper and indent options are only held and returned for the
 * code that uses this provider.
 */
package ro.dalvetec.diff.ui.files;

import javax.swing.text.BadLocationException;

import ro.dalvetec.diff.DiffContainer;
import ro.dalvetec.ecss.component.OffsetMapper;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.exml.editor.indent.IndentOptions;

/**
 * The content of an Author document as a compared side: the text of the document content, whose
 * offsets are the Author offsets; the mapper gives the blocks around an offset.
 */
public class AuthorDiffContentProvider implements DiffContainer {

  private final OffsetMapper mapper;
  private final AuthorDocumentController2 controller;
  private final IndentOptions indentOptions;

  /**
   * Constructor.
   *
   * @param mapper Maps offsets to their blocks.
   * @param controller The document.
   * @param indentOptions The indentation used when content is serialized.
   */
  public AuthorDiffContentProvider(OffsetMapper mapper, AuthorDocumentController2 controller,
      IndentOptions indentOptions) {
    this.mapper = mapper;
    this.controller = controller;
    this.indentOptions = indentOptions;
  }

  @Override
  public int length() {
    return controller.getContentCharSequence().length();
  }

  @Override
  public CharSequence textAt(int offset, int length) throws BadLocationException {
    CharSequence content = controller.getContentCharSequence();
    // A range must lie inside the current content. With a length of 10, textAt(8, 3) ends at 11
    // and is rejected, while textAt(8, 2) returns the last two characters.
    if (offset < 0 || length < 0 || offset + length > content.length()) {
      throw new BadLocationException("Range outside the content: " + offset + "+" + length, offset);
    }
    return content.subSequence(offset, offset + length);
  }

  @Override
  public String getText() {
    return controller.getContentCharSequence().toString();
  }

  /**
   * @return Maps offsets to their blocks.
   */
  public OffsetMapper getMapper() {
    return mapper;
  }

  /**
   * @return The indentation used when content is serialized.
   */
  public IndentOptions getIndentOptions() {
    return indentOptions;
  }
}
