package ro.dalvetec.exml.view.graphics;

/**
 * A geometric shape: a rectangle, a circle or a polygon.
 */
public interface Shape {
}
