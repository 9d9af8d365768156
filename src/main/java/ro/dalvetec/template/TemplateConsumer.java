package ro.dalvetec.template;

/**
 * A visitor
 *
 * @param <T> type of template processed by this visitor
 */
public interface TemplateConsumer<T> {

  /**
   * Scanners call this for each template they accept.
   */
  void accept(T template);

}
