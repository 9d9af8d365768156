package ro.dalvetec.ecss.component.callouts.controller;

/**
 * Shows the callouts (comments and changes) beside the Author content.
 */
public interface CalloutsController {
}
