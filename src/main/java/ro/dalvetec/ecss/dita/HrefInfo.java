/*
 * Holds what a map node points to: the reference text as written, the URL it resolves to (which
 * may be null) and whether the target is a DITA map. All three fields are set once in the
 * constructor and are only read after that.
 */
package ro.dalvetec.ecss.dita;

import java.net.URL;

/**
 * What a map node refers to: the reference as written (an href, or the href of its key) and the
 * location it resolves to.
 */
public class HrefInfo {

  private final String hrefValue;
  private final URL referenceURL;
  private final boolean ditaMap;

  /**
   * @param hrefValue The reference as written.
   * @param referenceURL The location it resolves to, may be null.
   * @param ditaMap <code>true</code> when it refers to a DITA map.
   */
  public HrefInfo(String hrefValue, URL referenceURL, boolean ditaMap) {
    this.hrefValue = hrefValue;
    this.referenceURL = referenceURL;
    this.ditaMap = ditaMap;
  }

  /** @return The reference as written. */
  public String getHrefValue() {
    return hrefValue;
  }

  /** @return The location it resolves to, may be null. */
  public URL getReferenceURL() {
    return referenceURL;
  }

  /** @return <code>true</code> when it refers to a DITA map. */
  public boolean isDITAMap() {
    return ditaMap;
  }
}
