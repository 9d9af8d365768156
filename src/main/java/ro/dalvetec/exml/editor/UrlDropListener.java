package ro.dalvetec.exml.editor;

import java.net.URL;
import java.util.List;

/**
 * Receives the URLs dropped on a component.
 */
public interface UrlDropListener {

  /**
   * @param urls The dropped URLs.
   * @param dropTargetInfo Where they were dropped.
   * @param dropPosIndex The index of the drop position in the target, -1 if none.
   *
   * @return <code>true</code> if the drop was accepted.
   */
  boolean urlsDropped(List<URL> urls, DropTargetInfo dropTargetInfo, int dropPosIndex);
}
