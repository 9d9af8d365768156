package ro.dalvetec.contentcompletion.xml;

/**
 * The context of a request for the attributes of the element at the caret: the element stack
 * ends with that element.
 */
public interface WhatAttributesCanGoHereContext extends Context {
}
