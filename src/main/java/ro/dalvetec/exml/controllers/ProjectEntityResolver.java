package ro.dalvetec.exml.controllers;

import org.xml.sax.EntityResolver;

/**
 * Resolves the entities of the project file when it is read.
 */
public interface ProjectEntityResolver extends EntityResolver {
}
