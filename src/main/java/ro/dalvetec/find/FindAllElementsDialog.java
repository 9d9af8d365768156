/*
 * Lets the user describe elements to find by name, element text and one attribute, then turns the
 * filled fields into an XPath expression and runs it. One shared dialog is reused. show reads the
 * editor's document type, schema elements and XPath runner, and passes them to showDialog.
 * showDialog fills the element list, opens the dialog and, when the result is 1, builds the XPath
 * with ElementXPathBuilder. A text listener on the element name refills the attribute list, and
 * focus listeners store the last names so they come back on the next opening unless the document
 * type changed.
 */
package ro.dalvetec.find;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import ro.dalvetec.basic.xml.schema.ExternalDTDInfo;
import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;
import ro.dalvetec.ecss.component.xpath.ElementXPathBuilder;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorPage;
import ro.dalvetec.ui.UndoableTextField;
import ro.dalvetec.ui.application.DelegatingCellRenderer;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.ActionComboBox;
import ro.dalvetec.ui.DocumentActionAdapter;
import ro.dalvetec.xml.xpath.XPathEffector;
import ro.dalvetec.xml.xpath.XPathExecutor;
import ro.dalvetec.xml.xpath.XPathResultsHandler;

/**
 * Find all elements dialog
 * 
 */
public class FindAllElementsDialog extends BaseDialog {
	/**
	 * Created on the first getInstance call and handed out on every later one.
	 */
	private static FindAllElementsDialog instance;
	/**
	 * These are remembered between openings. showDialog clears the element and attribute names
	 * when the document type differs from lastDocumentType, which is stored after each opening.
	 */
	String lastElementName = "";
	String lastAttributeName = "";
	String lastDocumentType = "";
	
	/**
	 * 
	 * @return single instance
	 */
	public static FindAllElementsDialog getInstance()  {
		if (instance==null) {
			instance = new FindAllElementsDialog();
		}
		return instance;
	}
  

	/**
	 * The editor text for a CIElement item is its name rather than the inherited display string.
	 * Any other item keeps the inherited text.
	 */
	private final ActionComboBox elementNameCombo = new ActionComboBox(null) {
		@Override
		protected String getDisplayString(Object o) {
			String name = super.getDisplayString(o);
			if (o instanceof CIElement) {
				name = ((CIElement)o).getName();
			}
			return name;
		}
	};

	/**
	 * This field is an undoable text field.
	 */
	private final UndoableTextField elementTextField = new UndoableTextField();
	
	/**
	 * Same as the element combo: a CIAttribute item shows its name in the editor text.
	 */
	private final ActionComboBox attributeNameCombo = new ActionComboBox(null) {
		@Override
		protected String getDisplayString(Object o) {
			String name = super.getDisplayString(o);
			if (o instanceof CIAttribute) {
				name = ((CIAttribute)o).getName();
			}
			return name;
		}
	};

	/**
	 * This field is an undoable text field.
	 */
	private final UndoableTextField attributeValueField = new UndoableTextField();
	/**
	 * The chosen label itself, not its index, is passed to ElementXPathBuilder.
	 */
	private final JComboBox attributeValueOperator = new JComboBox(new String[] {
      "contains",
	  "equals",
	  "not contains"
	});
	private final JComboBox elementTextOperator = new JComboBox(new String[] {
      "contains",
	  "equals",
	  "not contains"
	});

	/**
	 * Case sensitive checkbox.
	 */
	private final JCheckBox caseSensitiveCheckBox =
		new JCheckBox(messages.getString("Case_sensitive"));
	
	/**
	 * The 'Find all elements' dialog.
	 */
	private FindAllElementsDialog() {
		super(true, 3);	
		setOkButtonText(messages.getString("Find_all"));
		setTitleTag("Find_All_Elements");
		// The grid has three columns. Its rows, top to bottom, are: element name, element text
		// with operator, attribute name, attribute value with operator, the case checkbox, a
		// separator and a hint label.
		GridBagLayout layout = new GridBagLayout();
	
		// -- Create the main pane
		JPanel mainPane = new JPanel(layout);
		
		// -- Constraints shared by all
		GridBagConstraints constraints = new GridBagConstraints();


		// -- Create the 'Element name' field and label
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;

		// Some insets for spacing
		constraints.insets = getDefaultInsetsMiddleOfLine();
		constraints.anchor = GridBagConstraints.WEST;

		JLabel label = new JLabel(messages.getString("Element_name"));
		label.setLabelFor(elementNameCombo);
		mainPane.add(label, constraints);

		constraints.gridx++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		// Spans the operator and field columns of the rows below, so the combo lines up with them.
		constraints.gridwidth = 2;
		constraints.insets = getDefaultInsetsLastOnLine();

		mainPane.add(elementNameCombo, constraints);

		// -- element text
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;		
		constraints.insets = getDefaultInsetsMiddleOfLine();
		label = new JLabel(messages.getString("Element_text"));
		label.setLabelFor(elementTextField);
		mainPane.add(label, constraints);
		// The operator keeps its natural width. Only the text field in the third column takes the
		// spare width.
		constraints.gridx++;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;
		mainPane.add(elementTextOperator, constraints);

		constraints.gridx++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.gridwidth = 1;
		constraints.insets = getDefaultInsetsLastOnLine();
		mainPane.add(elementTextField, constraints);
		
		// -- attribute
		constraints.gridx = 0;		
		constraints.gridy++;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;		
		constraints.insets = getDefaultInsetsMiddleOfLine();
		label = new JLabel(messages.getString("Attribute_name"));
		label.setLabelFor(attributeNameCombo);
		mainPane.add(label, constraints);

		constraints.gridx++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.gridwidth = 2;
		constraints.insets = getDefaultInsetsLastOnLine();
		mainPane.add(attributeNameCombo, constraints);

		// -- attribute value
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;
		constraints.insets = getDefaultInsetsMiddleOfLine();
		label = new JLabel(messages.getString("Attribute_value"));
		label.setLabelFor(attributeValueField);
		mainPane.add(label, constraints);
		
		// weightx and gridwidth are still 0.0 and 1 from the label, so the operator also stays at
		// its natural width here.
		constraints.gridx++;
		constraints.fill = GridBagConstraints.NONE;
		mainPane.add(attributeValueOperator, constraints);
		
		constraints.gridx++;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = getDefaultInsetsLastOnLine();
		mainPane.add(attributeValueField, constraints);

		// The checkbox spans all three columns. The separator and hint label below keep that span
		// and column 0.
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0.0;
		constraints.gridwidth = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = getDefaultInsetsLastOnLine();
		mainPane.add(caseSensitiveCheckBox, constraints);
		
		// -- Separator
		constraints.gridy++;		
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.BOTH;
		JSeparator separator = new JSeparator (SwingConstants.HORIZONTAL);
		separator.setForeground(new Color(127, 157, 185));
		layout.setConstraints(separator, constraints);
		mainPane.add(separator);
				
		// -- Label
		constraints.gridy++;
		constraints.insets = getNoInsets();
		constraints.fill = GridBagConstraints.NONE;
		JLabel infoLabel = 
			new JLabel(messages.getString("Leave_field_empty_to_specify_any"));
		infoLabel.setFont(infoLabel.getFont().deriveFont(Font.BOLD));
		mainPane.add(infoLabel, constraints);

		// The element name listener casts every model item to CIElement, so the element combo must
		// only ever hold CIElement objects.
		addListeners();

		
		// Install renderers to "hide" CIElement and CIAttribute
		installRenderers();
		
		// Set a preferred width
		elementNameCombo.setPreferredSize(new Dimension(300, elementNameCombo.getPreferredSize().height));
		
		// Set the main panel as the content of the dialog
		getContentPane().add(mainPane);
		pack();
	}

	/**
	 * Install renderers to do not display CIElement/CIAttribute objects
	 */
	private void installRenderers() {
		// Element name
		elementNameCombo.setRenderer(new DelegatingCellRenderer(elementNameCombo.getRenderer()) {
			@Override
			public Component getListCellRendererComponent(JList list,
			  Object value,	int index, boolean isSelected, boolean cellHasFocus) {
				// Makes the drop-down list show each CIElement by name, matching the editor text
				// from getDisplayString.
				if (value instanceof CIElement) {
				  value = ((CIElement)value).getName();
				}
				return super.getListCellRendererComponent(list, value, index,
            isSelected, cellHasFocus);
			}
		});
		
		attributeNameCombo.setRenderer(new DelegatingCellRenderer(attributeNameCombo.getRenderer()) {
			@Override
			public Component getListCellRendererComponent(JList list,
			  Object value,	int index, boolean isSelected, boolean cellHasFocus) {
				// Same substitution for attributes in the attribute drop-down.
				if (value instanceof CIAttribute) {
				  value = ((CIAttribute)value).getName();
				}
				return super.getListCellRendererComponent(list, value, index,
            isSelected, cellHasFocus);
			}
		});
		
	}
	
	/**
	 * Uses the document type's name, or an empty string when none is set. It gives the editor's
	 * XPath effector a fresh XPathResultsHandler and opens the dialog with no external DTD info.
	 */
	public void show(XmlEditorPage editor) {
		DocumentTypeProvider documentTypeHandler = editor.getDocumentTypeProvider();
		DocumentTypePO dtp = documentTypeHandler.getDocumentTypeInfo().getDocumentType();
		String docType = "";
		if (dtp != null) {
			docType = dtp.getName();
		}
		
		CompletionHandler completionHandler = documentTypeHandler.getSchemaManager();
		
		XPathEffector tester = editor.getXPathEffector();		
		tester.setResultsHandler(new XPathResultsHandler(tester));		
		
		showDialog(tester, completionHandler, docType, null);

	}
	
	
	/**
	 * Elements come from the completion handler and are copied into a new list, so a null result
	 * gives an empty combo. The list is then sorted by the elements' natural order.
	 */
	public void showDialog(XPathExecutor xpathEffector, CompletionHandler completionHandler, String docType, ExternalDTDInfo externalDTDInfo) {
		List<CIElement> elementList = new ArrayList<CIElement>();
		List<CIElement> equeryElements = completionHandler.getElements();
	  if (equeryElements != null) {
		  elementList.addAll(equeryElements);
	  }
	  
		Collections.sort(elementList);
		// Example: after a search in a document of type A, opening for type B clears the
		// remembered names, while opening for A again brings them back.
		if (!lastDocumentType.equals(docType)) {
			lastAttributeName = "";
			lastElementName = "";
		}
		elementNameCombo.setModel(new DefaultComboBoxModel(elementList.toArray()));

		// Puts back the names remembered from earlier, or empty text after a document type change.
		elementNameCombo.setComboText(lastElementName);
		attributeNameCombo.setComboText(lastAttributeName);
		
		setVisible(true);
		// The fields are read only when getResult returns 1. The case-sensitive checkbox is
		// negated before it is passed to the builder.
		if (getResult() == 1) {
		  xpathEffector.executeXPath(
		  		new ElementXPathBuilder( elementNameCombo.getComboText(),
		  				elementTextField.getText(), (String) elementTextOperator.getSelectedItem(),
		  				attributeNameCombo.getComboText(), attributeValueField.getText(), (String)attributeValueOperator.getSelectedItem(),
		  				!caseSensitiveCheckBox.isSelected()).buildXPath(), 
							2, 
							null, messages.getString("Find_All_Elements"), false, null);
		}
		
		// Stored whether or not a search ran, so the next call compares against this type.
		lastDocumentType = docType;
	}
		
	/**
	 * Add listeners to dialog's components.
	 */
	private void addListeners() {
		// On every change to the element name text, the element model is scanned for an item whose
		// name equals the text exactly, case included.
		elementNameCombo.getTextField().getDocument().addDocumentListener(
        new DocumentActionAdapter(new ActionListener() {
    			// Update the currently selected element name
          @Override
          public void actionPerformed(ActionEvent e) {
    				String selectedElementName = elementNameCombo.getComboText();
    				// Find element by name
    				CIElement ciElement = null;
    				ComboBoxModel model = elementNameCombo.getModel();
    				for (int i = 0; i < model.getSize(); i++) {
    					// The cast holds because showDialog fills this model only with CIElement
    					// objects.
    					if (((CIElement)model.getElementAt(i)).getName().equals(selectedElementName)) {
    						ciElement = (CIElement)model.getElementAt(i);
      					break;
      				}
      			}
    				// A known element gets its attributes, sorted, and the remembered attribute
    				// name is put back. An unknown or empty name leaves an empty attribute list.
    				if (ciElement != null) {
    					List<CIAttribute> attrs = new ArrayList<CIAttribute>();
    					List<CIAttribute> ciAttrs = ciElement.getAttributes();
    					if (ciAttrs != null) {
      					attrs.addAll(ciAttrs);
      				}
    					Collections.sort(attrs);
    					attributeNameCombo.setModel(
                new DefaultComboBoxModel(attrs.toArray()));
    					attributeNameCombo.setComboText(lastAttributeName);
    				}
    				else {
    					attributeNameCombo.setModel(new DefaultComboBoxModel(new String[0]));
    				}
    			}
    		}));
    
		// The names are stored only when a field loses focus, so text that was typed but never
		// left is not remembered.
		elementNameCombo.getTextField().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				lastElementName = 
          elementNameCombo.getComboText();
			}
		});
		attributeNameCombo.getTextField().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				lastAttributeName = 
          attributeNameCombo.getComboText();
			}
		});
	}

	@Override
	public String getHelpPageID() {
		return "find-all-elements-dialog";
	}
	
	/**
	 * Opens the dialog on its own, with no editor. showDialog is not called, so the combos have no
	 * items.
	 */
	public static void main(String args[]) {
		FindAllElementsDialog fd = FindAllElementsDialog.getInstance();
		fd.setVisible(true);
	}
	
	public ActionComboBox getElementNameCombo() {
		return elementNameCombo;
	}

	public ActionComboBox getAttributeNameCombo() {
		return attributeNameCombo;
	}
}
