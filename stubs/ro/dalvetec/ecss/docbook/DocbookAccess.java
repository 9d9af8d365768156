/*
 * Stand-in for the DocBook framework support of the Author engine, which is not rebuilt here:
 * it keeps the customizer a host installs; without the engine nothing calls it.
 */
package ro.dalvetec.ecss.docbook;

/**
 * The DocBook support.
 */
public final class DocbookAccess {
  private static volatile Object customizer;

  private DocbookAccess() {
  }

  /**
   * @param customizerObject The customizer of the host, <code>null</code> for none.
   */
  public static void setDocbookAccessCustomizer(Object customizerObject) {
    customizer = customizerObject;
  }

  /**
   * @return The customizer of the host, <code>null</code> for none.
   */
  public static Object getDocbookAccessCustomizer() {
    return customizer;
  }
}
