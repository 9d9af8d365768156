package ro.dalvetec.ecss.extensions.api.node;

import java.util.List;

/**
 * A piece of the Author model cut out of a document or built to be inserted in one.
 */
public interface AuthorDocumentFragment {

  /**
   * @return The top level nodes of the fragment.
   */
  List<AuthorNode> getContentNodes();

  /**
   * @return The length of the fragment content.
   */
  int getLength();
}
