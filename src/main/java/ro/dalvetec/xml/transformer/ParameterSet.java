/*
 * A HashSet of TransformationParameter, so it keeps one entry per parameter under that class's
 * equals and hashCode.
 */
package ro.dalvetec.xml.transformer;

import java.util.HashSet;

import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;

/**
 * A set of transformation parameters (a hash set).
 */
public class ParameterSet extends HashSet<TransformationParameter> {

  private static final long serialVersionUID = 1L;
}
