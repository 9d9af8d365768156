package ro.dalvetec.similarity.reusable.replaceblecontent;

/**
 * Listener of the progress of the operations performed when searching for duplicates.
 */
public interface ProgressListener {
   /**
    * A listener whose callbacks all do nothing, used until another listener is set.
    */
   ProgressListener NONE = new ProgressListener() {};

   /**
    * Called as the files are read.
    *
    * @param done  number of completed items.
    * @param total total number of items to process.
    */
   default void onFilesRead(int done, int total) {
   }

   /**
    * Called as the elements are prepared for comparison.
    * 
    * @param done  number of completed items.
    * @param total total number of items to process.
    */
   default void onElementsPrepared(int done, int total) {
   }

   /**
    * Called after each element is compared.
    *
    * @param done  number of completed items.
    * @param total total number of items to process.
    */
   default void onElementsCompared(int done, int total) {
   }
}
