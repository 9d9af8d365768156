package ro.dalvetec.exml.editor.xmleditor.transform.parameters;

import ro.dalvetec.exml.editor.xmleditor.transform.parameters.values.ValueHolder;

/**
 * Descriptor of a parameter shown in the parameter table.
 */
public interface ParameterDescriptor extends ParameterBase {

	/**
	 * @return Value holder for this parameter.
	 */
	ValueHolder getValueHolder();

	/**
	 * @return <code>true</code> if parameter is auto detected
	 */
	boolean isDetected();
	
	/**
	 * @return an explanation of Clark notation for namespace prefix.
	 */
	String getClarkNotationHint();
	
	/**
	 * @return the message of the hint for the parameter.
	 */
	String getHint();

	/**
	 * @return <code>true</code> if the parameter is an ANT parameter that is not auto detected
	 */
	boolean isNotDetected();
	
	/**
	 * @return <code>true</code> if the parameter is declared as xpath
	 */
	boolean isXPathValue();
	
	/**
	 * @return The group name that this parameter belongs to
	 */
	String getGroupName();

}
