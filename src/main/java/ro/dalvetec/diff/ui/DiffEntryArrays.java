package ro.dalvetec.diff.ui;

/**
 * Encapsulates the content of the diff entries.
 *
 */
public class DiffEntryArrays {

   /**
    * The first array content item.
    */
   private String[] first;
   /**
    * The second array content item.
    */
   private String[] second;
   /**
    * The third array content item.
    */
   private String[] third;
   /**
    * The fourth array content item.
    */
   private String[] fourth;

   /**
    * Creates the content, without a second item.
    */
   public DiffEntryArrays(String[] includeFiles, String[] excludeFiles, String[] excludeFolders) {
      // The three arguments go to first, third and fourth, and second stays null. So its last
      // argument lands in the slot the four-argument form fills from excludeFolders.
      this(includeFiles, null, excludeFiles, excludeFolders);
   }

   /**
    * Creates the content.
    */
   public DiffEntryArrays(String[] includeFiles, String[] includeFolders, String[] excludeFiles, String[] excludeFolders) {
      this.first = includeFiles;
      this.second = includeFolders;
      this.third = excludeFiles;
      this.fourth = excludeFolders;
   }

   /**
    * Returns the first array.
    */
   public String[] getFirst() {
      return first;
   }

   /**
    * Returns the second array.
    */
   public String[] getSecond() {
      return second;
   }

   /**
    * Returns the third array.
    */
   public String[] getThird() {
      return third;
   }

   /**
    * Returns  the fourth array.
    */
   public String[] getFourth() {
      return fourth;
   }

   /**
    * @return The IncludeFiles filter entry (same as {@link #getFirst()}).
    */
   public String[] getIncludeFilesHistory() {
      return first;
   }

   /**
    * @return The IncludeFolders filter entry (same as {@link #getSecond()}).
    */
   public String[] getIncludeFoldersHistory() {
      return second;
   }

   /**
    * @return The ExcludeFiles filter entry (same as {@link #getThird()}).
    */
   public String[] getExcludeFilesHistory() {
      return third;
   }

   /**
    * @return The ExcludeFolders filter entry (same as {@link #getFourth()}).
    */
   public String[] getExcludeFoldersHistory() {
      return fourth;
   }
}
