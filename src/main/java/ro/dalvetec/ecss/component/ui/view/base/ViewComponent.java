package ro.dalvetec.ecss.component.ui.view.base;

/**
 * A component shown as a view of the application layout.
 */
public interface ViewComponent {
}
