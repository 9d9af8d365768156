package ro.dalvetec.ecss.component.highlights;

/**
 * Helps the widgets that show highlights (comments, changes).
 */
public interface HighlightsWidgetHelper {
}
