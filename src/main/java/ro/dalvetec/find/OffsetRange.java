package ro.dalvetec.find;

/**
 * A simple object that represents an offsets range
 * 
 *
 */
public class OffsetRange {

	/**
	 * Both ends start at 0, and the setters do not check that start <= end.
	 */
	private int start = 0;
	private int end = 0;
	
	/**
	 * Set the offset range start
	 * 
	 * @param start	the offset range start
	 */
	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * Set the offset range end
	 * 
	 * @param end	the offset ranhe end
	 */
	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * Returns the offset range start
	 * 
	 * @return integer value 
	 */
	public int getStart() {
		return start;
	}

	/**
	 * Returns the offset range end
	 * 
	 * @return integer value
	 */
	public int getEnd() {
		return end;
	}
}
