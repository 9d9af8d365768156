package ro.dalvetec.similarity.reusable.replaceblecontent;

/** Callback used to request a refresh. */
public interface Refreshable {

  /** Triggers a refresh. */
  void refresh();
}
