package ro.dalvetec.contentcompletion.xml;

/**
 * The context of a question about which elements the schema allows at a place in a document.
 */
public interface WhatElementsCanGoHereContext extends Context {
}
