package ro.dalvetec.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.options.SerializableList;

/**
 * Tracks the templates that have changed.
 */
public class TemplateChangeTracker implements TemplateConsumer<AbstractTemplate> {

  /**
   * Class that implements how the info is consumed.
   */
  private final TemplateConsumer<AbstractTemplate> delegate;

  /**
   * The templates at the positions of the given templates. File templates are
   * filled in with their consumed versions.
   */
  private final SerializableList<EditorTemplate> selectedTemplates;

  /**
   * The given templates.
   */
  private final List<EditorTemplate> templates;

  /**
   * A set with the list of the locations of the given templates for faster lookup.
   */
  private final Set<String> fileLocations;

  /**
   * Constructor.
   *
   * @param delegate The implementation of TemplateConsumer which knows how to consume an EditorTemplate.
   * @param templates      The given templates.
   */
  public TemplateChangeTracker(TemplateConsumer<AbstractTemplate> delegate, List<EditorTemplate> templates) {
    this.delegate = delegate;
    this.templates = templates == null ? new ArrayList<>() : templates;
    // There is one slot per given template, in the same order. Templates not of type 2 fill their
    // slot now. Slots of type 2 templates stay null until a matching consumed template arrives.
    selectedTemplates = new SerializableList<>(new ArrayList<>(Collections.nCopies(this.templates.size(), null)));
    fileLocations = new HashSet<>();
    for (int i = 0; i < this.templates.size(); i++) {
      EditorTemplate editorTemplate = this.templates.get(i);
      if (editorTemplate.getTemplateType() != 2) {
        selectedTemplates.set(i, editorTemplate);
      } else {
        FileTemplate fileTemplate = (FileTemplate) editorTemplate;
        fileLocations.add(fileTemplate.getLocation().getAbsolutePath());
      }
    }
  }

  @Override
  public void accept(AbstractTemplate editorTemplate) {
    // The delegate sees every consumed template, including those not in the given list.
    if (this.delegate != null) {
      this.delegate.accept(editorTemplate);
    }

    String templatePath = editorTemplate.getLocation().getAbsolutePath();
    if (this.fileLocations.contains(templatePath)) {
      // The slot is found by equals in the given list. A template whose path matches but which
      // equals no entry is not recorded.
      int index = this.templates.indexOf(editorTemplate);
      if (index != -1) {
        selectedTemplates.set(index, editorTemplate);
      }
    }
  }

  public SerializableList<EditorTemplate> getSelectedTemplates() {
    // Type 2 templates that were never consumed leave null slots, which are dropped here. The
    // remaining entries keep the order of the given list.
    selectedTemplates.removeIf(Objects::isNull);
    return selectedTemplates;
  }

  public List<EditorTemplate> getTemplates() {
    return templates;
  }
}
