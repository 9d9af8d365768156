/*
 * Stands in for the AI connector type of the Positron AI add-on API (not served by any registry).
 * A plain declaration: plugins hand such connectors to the add-on, which is not part of this build.
 */
package com.valtevik.positron.api.connector;

/**
 * A connector of the AI add-on to an AI service.
 */
public interface AIConnector {
}
