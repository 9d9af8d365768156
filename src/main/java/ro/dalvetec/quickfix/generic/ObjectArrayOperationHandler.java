/*
 * Applies each ObjectArrayOperation to an object array stored in Options. The array is read by the
 * operation's property name and class, then replaced by a new array with the object added or
 * removed. Operations run in order, and each reads the array the previous one wrote. Other
 * operation types are only logged.
 */
package ro.dalvetec.quickfix.generic;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.editor.XmlEditorOperationHandler;
import ro.dalvetec.exml.editor.xmleditor.operations.IXMLEditorOperation;
import ro.dalvetec.exml.editor.xmleditor.operations.XMLOperationException;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.options.PersistentObject;

public class ObjectArrayOperationHandler implements XmlEditorOperationHandler {
	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ObjectArrayOperationHandler.class.getName());
	
	@Override
	public void applyOperations(IXMLEditorOperation... operations) throws XMLOperationException {
		 for (IXMLEditorOperation operation : operations) {
			if (operation instanceof ObjectArrayOperation) {
				ObjectArrayOperation objectArrayOp = (ObjectArrayOperation) operation;
				Class objectClass = objectArrayOp.getObjectClass();
				String propertyName = objectArrayOp.getPropertyName();
				PersistentObject object = objectArrayOp.getObject();
				PersistentObject[] objectArrayProperty = Options.getInstance().getObjectArrayProperty(propertyName, objectClass);
				if (objectArrayOp.isAdd()) {
					// The array is built with the operation's class so its runtime element type
					// matches what is stored. For example, a length of 3 gives a new length of 4,
					// with the object at index 3.
					PersistentObject[] newArray = (PersistentObject[]) Array.newInstance(objectClass, objectArrayProperty.length + 1);
					System.arraycopy(objectArrayProperty, 0, newArray, 0, objectArrayProperty.length);
					newArray[objectArrayProperty.length] = object;
					Options.getInstance().setObjectArrayProperty(propertyName, newArray);
				} else {
					List asList = Arrays.asList(objectArrayProperty);
					// indexOf uses equals and finds only the first match, so later duplicates stay
					// in the array.
					int indexOf = asList.indexOf(object);
					// When the object is absent, nothing is written back to Options.
					if (indexOf != -1) {
						PersistentObject[] newArray = (PersistentObject[]) Array.newInstance(objectClass, objectArrayProperty.length - 1);
						System.arraycopy(objectArrayProperty, 0, newArray, 0, indexOf);
						if (objectArrayProperty.length != indexOf) {
							// Example: with length 4 and index 1, element 0 is copied first, then
							// elements 2 and 3 move to indices 1 and 2. Removing the last element
							// gives a copy length of 0.
							System.arraycopy(objectArrayProperty, indexOf + 1, newArray, indexOf, objectArrayProperty.length - indexOf - 1);
						}
						Options.getInstance().setObjectArrayProperty(propertyName, newArray);
					}
				}
			} else {
				// Unsupported operations are logged rather than thrown, so the remaining
				// operations in the same call still run.
				logger.warn("This operation is not handled yet. Operation: " + operation);
			}
		}
	}
}
