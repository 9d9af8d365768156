package ro.dalvetec.ui;

/**
 * A text field document for a non-negative integer: it accepts only digits.
 */
public class IntegerDocument extends NumericDocument {
}
