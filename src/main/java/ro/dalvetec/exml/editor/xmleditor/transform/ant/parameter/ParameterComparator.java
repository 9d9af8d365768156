package ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter;

import java.util.Comparator;

import ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs.TemplateParameterSource;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterBase;

/**
 * A parameter comparator. Parameters that have a value set come first. When a template source
 * is present, among the parameters without value those set in the template come first.
 * Otherwise equal parameters are sorted by name.
 */
public class ParameterComparator implements Comparator<ANTParameter> {
  
  /**
   * Reference for template parameter source or <code>null</code>.
   */
  private final TemplateParameterSource templateSource;

  /**
   * Constructor.     
   */
  public ParameterComparator() {
    this(null);
  }

  /**
   * Constructor.
   * 
   * @param templateSource Reference for template parameter source or <code>null</code>.
   */
  public ParameterComparator(TemplateParameterSource templateSource) {
    this.templateSource = templateSource;
  }

  @Override
  public int compare(ANTParameter o1, ANTParameter o2) {
    // Null parameters sort before any non-null one; identical references fall through to the name
    // comparison below.
    int mark = 0;
    if (o1 == o2) {
      mark = 0;
    } else if (o1 == null) {
      mark = -1;
    } else if (o2 == null) {
      mark = 1;
    } else {
       // A parameter counts as set whenever its value is non-null, so an empty string still ranks
       // with the set ones.
       boolean hasValue1 = o1.getValue() != null;
       boolean hasValue2 = o2.getValue() != null;

       if (hasValue1 != hasValue2) {
        if (hasValue1) {
          mark = -1;
        } else {
          mark = 1;
        }
      } else if (templateSource != null && !hasValue1 && !hasValue2) {
         // Both have no value set, test for default value in template
         boolean defaultFor1 = templateSource.getTemplateValue(o1) != null;
         boolean defaultFor2 = templateSource.getTemplateValue(o2) != null;
         
         if (defaultFor1 != defaultFor2) {
           if (defaultFor1) {
             mark = -1;
           } else {
             mark = 1;
           }
         }
       }
    }
    // Name is the last key, so a result of 0 means equal names in the same value and template
    // state; the model's binary search treats that as a duplicate.
    if (mark == 0) {
      // Equals, compare by name.
      mark = ParameterBase.PARAM_NAME_COMPARATOR.compare(o1, o2);
    }
    return mark;
  }

}
