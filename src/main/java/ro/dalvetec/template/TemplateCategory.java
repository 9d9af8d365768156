package ro.dalvetec.template;

/** TODO */
public class TemplateCategory {
}
