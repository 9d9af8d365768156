/*
 * Carries the two things a form control needs together: the editor access it acts through and the
 * element it edits. Both are fixed at construction, and factories such as the image map support
 * factory read the element from it.
 */
package ro.dalvetec.ecss.extensions.api.editor;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * The context of a form control shown in the Author page: the element it edits and the access
 * to the editor.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class AuthorInplaceContext {
  /**
   * The access to the editor.
   */
  private final AuthorAccess authorAccess;
  /**
   * The element of the form control.
   */
  private final AuthorElement elem;

  /**
   * @param authorAccess The access to the editor.
   * @param elem The element of the form control.
   */
  public AuthorInplaceContext(AuthorAccess authorAccess, AuthorElement elem) {
    // No null check is made; a null argument is stored and returned as is.
    this.authorAccess = authorAccess;
    this.elem = elem;
  }

  /**
   * @return The access to the editor.
   */
  public AuthorAccess getAuthorAccess() {
    return authorAccess;
  }

  /**
   * @return The element of the form control.
   */
  public AuthorElement getElem() {
    return elem;
  }
}
