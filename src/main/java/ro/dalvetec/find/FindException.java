package ro.dalvetec.find;

/**
 * Simple 'find' exception.
 * 
 */
public class FindException extends BaseFindException {
	/**
	 * Default constructor.
	 */
	public FindException() {
		super();
	}
	
	/**
	 * Constructor with message.
	 * 
	 * @param message Message description.
	 */
	public FindException(String message) {
		super(message);
	}
	
	/**
	 * Constructor with message and cause.
	 * 
	 * @param message Message description.
	 * @param cause Original exception.
	 */
	public FindException(String message, Throwable cause) {
		// The search code uses this to wrap Errors from regex compilation and matching, keeping
		// the Error as cause.
		super(message, cause);
	}
}
