package ro.dalvetec.exml.workspace.api.editor.transformation;

/**
 * Told how a transformation started through the API ends.
 */
public interface TransformationFeedback {

  /**
   * The transformation has finished.
   *
   * @param success <code>true</code> if every scenario ran without error.
   */
  void transformationFinished(boolean success);

  /**
   * The transformation was stopped before its end.
   */
  void transformationStopped();
}
