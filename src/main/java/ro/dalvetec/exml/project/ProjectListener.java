package ro.dalvetec.exml.project;

/**
 * Listener for changes in the project.
 */
public interface ProjectListener
{
   /**
    * Called when the project was opened.
    */
   public void onProjectOpened();
   
   /**
    * Called when the project is going to be closed.
    *
    * @param saveUtil  Object used for validating the data that has to be saved.
    */
   public void onProjectClosed(ProjectSaveValidator saveUtil);
}
