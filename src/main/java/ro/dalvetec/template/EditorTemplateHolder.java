package ro.dalvetec.template;

import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * Editor template holder. This is used to hold an instance of EditorTemplate. It also allows 
 * to keeps a reference of the parent.
 */
public class EditorTemplateHolder implements OwnedTemplate {
  /**
   * The template owner.
   */
  private TemplateFolderNode owner;
  
  /**
   * The template.
   */
  private EditorTemplate template;
  
  /**
   * Constructor.
   * 
   * @param owner Template owner.
   * @param t The template.
   */
  public EditorTemplateHolder(TemplateFolderNode owner, EditorTemplate t) {
    // The template must not be null, because equals calls it.
    this.owner = owner;
    this.template = t;
  }
  
  @Override
  public TemplateFolderNode getOwner() {
    return owner;
  }

  /**
   * @return The wrapped editor template.
   */
  public EditorTemplate getTemplate() {
    return this.template;
  }
  
  /**
   * Two EditorTemplateHolder or an EditorTemplate and a a EditorTemplateHolder
   * are equals if they have the same wrapped instance of the EditorTemplate.
   */
  @Override
  public boolean equals(Object o) {
    EditorTemplate otherTemplate = null;
    if (o instanceof EditorTemplateHolder) {
      otherTemplate = ((EditorTemplateHolder)o).template;
    } else if (o instanceof EditorTemplate) {
      otherTemplate = (EditorTemplate)o;
    }
    // Delegates to the wrapped template, so a holder equals a bare EditorTemplate that the wrapped
    // one equals. Any other type is compared against null.
    return this.template.equals(otherTemplate);
  }
}
