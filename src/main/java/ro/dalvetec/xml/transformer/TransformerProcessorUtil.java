/*
 * Classifies transformer processors by plain string tests on their names, and resets a transformer
 * after use.
 */
package ro.dalvetec.xml.transformer;

/**
 * What the transformation scenarios ask of a processor by its name, and the release of a
 * transformer after use.
 */
public class TransformerProcessorUtil {

  /**
   * @param processorName The name of a transformer, like "Saxon-HE".
   *
   * @return <code>true</code> for the Saxon processors: Saxon-HE, Saxon-PE and Saxon-EE.
   */
  public static boolean isSaxonProcessor(String processorName) {
    // The test is case-sensitive on the prefix: "Saxon-EE" gives true, while "saxon-EE" and
    // "Saxon6.5.5" give false.
    return processorName != null && processorName.startsWith("Saxon-");
  }

  /**
   * @param processorName The name of a transformer.
   *
   * @return <code>true</code> for the other processors built on Saxon (not Saxon 6.5.5, which is
   * a separate engine).
   */
  public static boolean isSaxonVariant(String processorName) {
    // True only for names that start with "Saxon" but neither "Saxon-" nor "Saxon6". For example,
    // "Saxon-PE" and "Saxon6.5.5" both give false.
    return processorName != null && processorName.startsWith("Saxon")
        && !isSaxonProcessor(processorName) && !processorName.startsWith("Saxon6");
  }

  /**
   * @param processorName The name of a transformer.
   *
   * @return <code>true</code> for the XQuery processors.
   */
  public static boolean isXQuery(String processorName) {
    // Case-sensitive substring match, so "Saxon XQuery" gives true and "xquery" gives false.
    return processorName != null && processorName.contains("XQuery");
  }

  /**
   * Lets go of what a transformer holds (parameters, output properties) once it is no longer used.
   *
   * @param transformer The transformer, may be <code>null</code>.
   */
  public static void disposeTransformer(javax.xml.transform.Transformer transformer) {
    if (transformer != null) {
      // reset brings the transformer back to the state it had when newly made, clearing parameters
      // and output properties. A null transformer is ignored.
      transformer.reset();
    }
  }
}
