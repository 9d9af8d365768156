package ro.dalvetec.ecss.component.highlights;

/**
 * Decides how persistent highlights are painted.
 */
public interface PersistentHighlightsRendererController {
}
