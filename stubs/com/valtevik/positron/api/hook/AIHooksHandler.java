/*
 * Stands in for the hooks handler type of the Positron AI add-on API (not served by any registry).
 * A plain declaration: plugins hand such handlers to the add-on, which is not part of this build.
 */
package com.valtevik.positron.api.hook;

/**
 * Called by the AI add-on around the requests it makes.
 */
public interface AIHooksHandler {
}
