package ro.dalvetec.exml.editor.xmleditor.transform.parameters;

import java.text.MessageFormat;

import ro.dalvetec.exml.editor.xmleditor.TransformationUtil;
import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;
import ro.dalvetec.exml.editor.xmleditor.transform.ant.parameter.ANTParameter;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.values.ListParameterValues;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.values.PathParameterValue;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.values.ValueHolder;
import ro.dalvetec.exml.editor.xmleditor.transform.parameters.values.XPathParameterValue;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Entry in parameter table.
 */
public class ParameterEntry implements ParameterDescriptor {

	/**
	 * The resource bundle to search in.
	 */
	protected static final Translator messages = I18nManager.getTranslator();

	/**
	 * Parameter name.
	 */
	private String name;
	/**
	 * Parameter value holder
	 */
	private ValueHolder valueHolder;
	/**
	 * Description.
	 */
	private String description;
	/**
	 * True if the parameter is available on the transformation.
	 */
	private boolean detected;
	/**
	 * Hint for Clark notation.
	 */
	private String clarkNotationHint;
	/**
	 * True for ANT parameters that are not auto detected.
	 */
	private boolean notDetected;
	/**
	 * Group Name in a group parameter table
	 */
	private String groupName;
	/**
	 * Offers hints to the user when editing a parameter.
	 */
	private String hint;

	/**
	 * Constructor.
	 * 
	 * @param param The parameter/property created using the build file
	 * @param groupName The group name.
	 * @param longLengthEdit <code>true</code> to use the long edit masks.
	 * @param detectedParameter <code>true</code> if parameter is auto detected
	 */
	public ParameterEntry(ANTParameter param, String groupName, boolean longLengthEdit, boolean detectedParameter) {
		// The two flags are always opposites here; the XPath constructor sets notDetected to false
		// whatever detected is.
		notDetected = !detectedParameter;
		name = param.getName().trim();
		String desc = param.getDescription();
		// A missing description becomes an empty string, so the trim below and getDescription
		// never see null.
		if (desc == null){
			desc = "";
		}
		description = desc.trim();	
		this.groupName = groupName;
		detected = detectedParameter;
		// The numbers passed to the value holders are edit mask flags.
		switch (param.getType()) {
		// Boolean and enumeration types share one path. With possible values they get a list holder,
		// whose first argument is true only for booleans; without them they get a plain holder.
		case ANTParameter.TYPE_BOOLEAN:
		case ANTParameter.TYPE_ENUM:
			if (param.getPossibleValues() != null) {
				valueHolder = new ListParameterValues(param.getType() == ANTParameter.TYPE_BOOLEAN, param.getDefaultValue(), param.getPossibleValues(), -1);
			} else {
				valueHolder = new ValueHolder(-1);
			}
			break;
		case ANTParameter.TYPE_STRING:
			int mask = -1;
			if (param.getType() == ANTParameter.TYPE_STRING) {
				// For each type only longLengthEdit picks between its two masks.
				mask = longLengthEdit ? 41 : 0;
			}
			valueHolder = new ValueHolder(mask);
			break;
		case ANTParameter.TYPE_FILE:
			valueHolder = new PathParameterValue(PathParameterValue.PathType.FILE, longLengthEdit ? 38 : 2);
			break;
		case ANTParameter.TYPE_DIR:
			valueHolder = new PathParameterValue(PathParameterValue.PathType.DIR, longLengthEdit ? 38 : 2);
			break;
		case ANTParameter.TYPE_FILE_OR_DIR:
			valueHolder = new PathParameterValue(PathParameterValue.PathType.FILE_OR_DIR, longLengthEdit ? 38 : 2);
			break;
		case ANTParameter.TYPE_URL:
			valueHolder = new PathParameterValue(PathParameterValue.PathType.URL, longLengthEdit ? 35 : 1);
			break;
		}
		// The value is applied last, once a holder exists for this parameter type.
		valueHolder.setValue(param.getValue());
	}

	/**
	 * Constructor.
	 * 
	 * @param xpathParameter The parameter created using the UI, may be <code>null</code>.
	 * @param pName The name of the parameter, used when no parameter is given.
	 * @param transformationType The transformation type.
	 * @param xpathValue The xpath value for the parameter.
	 * @param groupName The group name.
	 * @param multiple Selects the edit mask when the detected value is not shown.
	 * @param showDetectedParameterValue <code>true</code> to show the actual detected value of the parameter.
	 */
	public ParameterEntry(TransformationParameter xpathParameter, String pName, String transformationType, String xpathValue, String groupName, boolean multiple,
			boolean showDetectedParameterValue) {
		notDetected = false;
		this.groupName = groupName;
		String editWarning = null;
		boolean quoteParameter = TransformationUtil.shouldQuoteParameters(transformationType);
		// The warning is built only when an XPath value is given; otherwise the holder gets null.
		if (!TransformationUtil.isEmpty(xpathValue)) {
			editWarning = MessageFormat.format(messages.getString("Parameter_edit_xpath_evaluation_warning"), xpathValue, TransformationUtil.getTypeDisplayName(transformationType));
		}
		// showDetectedParameterValue takes precedence over multiple, so when both are true the
		// mask is 26.
		int maskType = showDetectedParameterValue ? 26 : multiple ? 36 : 4;
		String value = null;
		if (xpathParameter != null) {
			name = xpathParameter.getName();
			value = xpathParameter.getValue();
			// Only detected parameters fall back to their default value. Others with no value end
			// up as an empty string a few lines below.
			if (xpathParameter.isDetected() && value == null) {
				value = xpathParameter.getDefaultValue();
			}
			detected = xpathParameter.isDetected();
			valueHolder = new XPathParameterValue(quoteParameter, xpathParameter.hasXPathValue(), maskType, editWarning);
		} else {
			name = pName;
			// With no UI parameter, the holder never marks the value as XPath.
			valueHolder = new XPathParameterValue(quoteParameter, false, maskType, editWarning);
		}
		if (value == null) {
			value = "";
		}
		if ("SQL".equals(transformationType)) {
			description = messages.getString("Parameter_name_is_for_display_purpose");
		} else {
			if (xpathParameter == null) {
				description = "";
			} else {
				// Static parameters get a "Static parameter" line placed above their own
				// description.
				description = (xpathParameter.isStatic()) ? ("Static parameter" + "\n" + xpathParameter.getDescription()) : xpathParameter.getDescription();
			}
		}
		// The Clark hint and the general hint are set to the same message.
		clarkNotationHint = messages.getString("Use_the_clark_notation_for_namespace");
		valueHolder.setValue(value);
		setHint(messages.getString("Use_the_clark_notation_for_namespace"));
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterBase#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterDescriptor#getValueHolder()
	 */
	@Override
	public ValueHolder getValueHolder() {
		return valueHolder;
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterBase#getDescription()
	 */
	@Override
	public String getDescription() {
		// Trimmed on every read because the XPath constructor stores the description untrimmed.
		return description.trim();
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterDescriptor#isNotDetected()
	 */
	@Override
	public boolean isNotDetected() {
		return notDetected;
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterDescriptor#isDetected()
	 */
	@Override
	public boolean isDetected() {
		return detected;
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterDescriptor#getClarkNotationHint()
	 */
	@Override
	public String getClarkNotationHint() {
		return clarkNotationHint;
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterDescriptor#getGroupName()
	 */
	@Override
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterBase#getValue()
	 */
	@Override
	public String getValue() {
		return valueHolder.getValue();
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterDescriptor#isXPathValue()
	 */
	@Override
	public boolean isXPathValue() {
		boolean xpathValue = false;
		// Only XPath holders can report an XPath value, so entries built from ANT parameters
		// always return false.
		if(valueHolder instanceof XPathParameterValue){
			xpathValue = ((XPathParameterValue)valueHolder).isXPathValue();
		}
		return xpathValue;
	}

	/**
	 * @see ro.dalvetec.exml.editor.xmleditor.transform.parameters.ParameterDescriptor#getHint()
	 */
	@Override
	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
	
	@Override
	public String getCompareKey() {
		// Entries are keyed by name, so two entries with the same name share one key.
		return getName();
	}
}
