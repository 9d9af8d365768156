/*
 * Immutable value for one link taken from a relationship table: the source topic that receives the
 * link, the related target, and the linking and type attributes of the target cell. toString shows
 * only the source and the target, joined by an arrow.
 */
package ro.dalvetec.ecss.dita.reference.reltable;

import java.net.URL;

/**
 * A link given by a relationship table: from a topic to a related one, with the kind of
 * relationship of the target column.
 */
public class RelLink {

  private final URL source;
  private final URL target;
  /**
   * Null when the target cell gives no linking attribute.
   */
  private final String linking;
  private final String type;

  /**
   * @param source The topic the link is added to.
   * @param target The related topic.
   * @param linking The linking attribute of the target cell (normal, targetonly...), may be null.
   * @param type The type of the target, may be null.
   */
  public RelLink(URL source, URL target, String linking, String type) {
    this.source = source;
    this.target = target;
    this.linking = linking;
    this.type = type;
  }

  /** @return The topic the link is added to. */
  public URL getSource() {
    return source;
  }

  /** @return The related topic. */
  public URL getTarget() {
    return target;
  }

  /** @return The linking attribute, may be null. */
  public String getLinking() {
    return linking;
  }

  /** @return The type of the target, may be null. */
  public String getType() {
    return type;
  }

  @Override
  public String toString() {
    return source + " -> " + target;
  }
}
