package ro.dalvetec.template;

/** TODO */
public class RecentlyUsedEditorTemplates {
}
