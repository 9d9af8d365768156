package com.valtevik.editor;

import java.util.List;

import org.eclipse.core.resources.IFile;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Shows lists of problems in the Problems view (and as markers on the resource).
 */
public interface MessageReporter {

  /**
   * Reports problems.
   *
   * @param tabTitle The title of the group of problems.
   * @param errors The problems.
   * @param resource The resource the markers go on, may be <code>null</code>.
   * @param append <code>true</code> to keep the problems already shown.
   * @param showView <code>true</code> to bring the view to front.
   * @param severityLevel The least severity shown.
   */
  void reportErrors(String tabTitle, List<DocumentPositionedInfo> errors, IFile resource, boolean append,
      boolean showView, int severityLevel);
}
