/*
 * Saxon-HE XSLT advanced options: the set of static parameters given at stylesheet compile time,
 * with a clone that copies the set.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.advanced;

import java.util.HashSet;
import java.util.Set;

import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;

/**
 * The advanced options of Saxon-HE for XSLT: the static parameters set when the stylesheet is
 * compiled.
 */
public class XSLTSaxonHEAdvancedOptions extends AdvancedTransformerOptionsBase {

  /**
   * The static parameters.
   */
  private Set<TransformationParameter> xsltStaticParams = new HashSet<TransformationParameter>();

  /**
   * @return The static parameters.
   */
  public Set<TransformationParameter> getXsltStaticParams() {
    return xsltStaticParams;
  }

  /**
   * @param xsltStaticParams The static parameters.
   */
  public void setXsltStaticParams(Set<TransformationParameter> xsltStaticParams) {
    // Keeps the caller's set itself, so later changes to it show here.
    this.xsltStaticParams = xsltStaticParams;
  }

  @Override
  public Object clone() {
    XSLTSaxonHEAdvancedOptions clone = (XSLTSaxonHEAdvancedOptions) super.clone();
    // A new set, so adding or removing in the clone leaves the original alone; the parameter
    // objects inside are still shared.
    clone.xsltStaticParams = new HashSet<TransformationParameter>(xsltStaticParams);
    return clone;
  }
}
