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
    * @param done  number of completed items.
    * @param total total number of items to process.
    */
   default void onStart(int done, int total) {
   }

   /**
    * Called while processing when a portion of the work has completed.
    * 
    * @param done  number of completed items.
    * @param total total number of items to process.
    */
   default void onProgress(int done, int total) {
   }

   /**
    * @param done  number of completed items.
    * @param total total number of items to process.
    */
   default void onDone(int done, int total) {
   }
}
