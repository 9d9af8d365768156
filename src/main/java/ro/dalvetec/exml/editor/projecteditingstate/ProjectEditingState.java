package ro.dalvetec.exml.editor.projecteditingstate;

/** ProjectEditingState: declared, members still to be written from its callers. */
public class ProjectEditingState {
}
