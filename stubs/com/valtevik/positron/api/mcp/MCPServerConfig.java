/*
 * Stands in for the MCP server configuration type of the Positron AI add-on API (not served by any
 * registry). A plain declaration: plugins hand such configurations to the add-on, which is not part
 * of this build.
 */
package com.valtevik.positron.api.mcp;

/**
 * The configuration of an MCP server the AI add-on connects to.
 */
public interface MCPServerConfig {
}
