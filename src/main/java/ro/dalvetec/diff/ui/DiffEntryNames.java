package ro.dalvetec.diff.ui;

/**
 * Encapsulates the names of the diff entries.
 *
 */
public class DiffEntryNames {
	/**
	 * The name of the first item.
	 */
	private String first;
	/**
	 * The name of the second item.
	 */
	private String second;
	/**
	 * The name of the third item.
	 */
	private String third;
	/**
	 * The name of the fourth item.
	 */
	private String fourth;

	/**
	 * Creates the names, without a second one.
	 */
	public DiffEntryNames(String first, String third, String fourth) {
		// The second name stays null. The other arguments keep their slots: first, third and
		// fourth.
		this(first, null, third, fourth);
	}

	/**
	 * Creates the names.
	 */
	public DiffEntryNames(String first, String second, String third, String fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

	public String getThird() {
		return third;
	}

	public String getFourth() {
		return fourth;
	}

	/**
	 * @return The IncludeFiles filter entry (same as {@link #getFirst()}).
	 */
	public String getIncludeFilesName() {
		return first;
	}

	/**
	 * @return The IncludeFolders filter entry (same as {@link #getSecond()}).
	 */
	public String getIncludeFoldersName() {
		return second;
	}

	/**
	 * @return The ExcludeFiles filter entry (same as {@link #getThird()}).
	 */
	public String getExcludeFilesName() {
		return third;
	}

	/**
	 * @return The ExcludeFolders filter entry (same as {@link #getFourth()}).
	 */
	public String getExcludeFoldersName() {
		return fourth;
	}
}
