/*
 * Stands in for the web application that hosts the plugin layer (not rebuilt here): the running
 * program as the server sees it. There is no user at the server, so messages are logged,
 * questions are answered with the safe choice (cancel, no), and nothing is opened in an editor.
 */
package ro.dalvetec.ecss.webapp;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.Application;

/**
 * The running program of the web author.
 */
public class WebappApplication extends Application {
  private static final Logger logger = LoggerFactory.getLogger(WebappApplication.class.getName());

  @Override
  public void showErrorMessage(String message) {
    logger.error(message);
  }

  @Override
  public void showErrorMessage(String message, String title) {
    logger.error(title + ": " + message);
  }

  @Override
  public void showWarningMessage(String message, String title) {
    logger.warn((title != null ? title + ": " : "") + message);
  }

  @Override
  public void showInfoMessage(String message) {
    logger.info(message);
  }

  @Override
  public int showConfirmDialog(String message) {
    logger.info("Answered no: " + message);
    return 1;
  }

  @Override
  public int showConfirmDialog(String title, String message) {
    logger.info("Answered no: " + title + ": " + message);
    return 1;
  }

  @Override
  public boolean openInEditor(URL url) {
    logger.info("Not opened in the server: " + url);
    return false;
  }
}
