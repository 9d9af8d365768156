/*
 * Receives the launch parameter string, splits it into file paths and opens them in the given main
 * window. Parsing runs on the calling thread. The rest is posted to the UI thread, which updates
 * the window state if the window is visible. It then starts a separate traced thread that calls
 * openFiles, so the files are not opened on the UI thread itself.
 */
package ro.dalvetec.ui.application;

import com.install4j.api.launcher.StartupNotification;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.ui.UiUtil;

@SkipObfuscate(classes = 
        SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class StartupNotificationListener implements StartupNotification.Listener {

	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory.getLogger(StartupNotificationListener.class.getName());
	
  MainWindow window;

  public StartupNotificationListener(MainWindow window) {
    this.window = window;
  }
  
  public void startupPerformed(String parameter) {
    logger.debug("Received parameter: " + parameter);
      
    //Parse files, taking care of strings or files between quotes (possibly containing spaces)
    int i;
    List<String> files = new LinkedList<String>();
    StringBuffer buff = new StringBuffer(parameter);
    boolean insideQuotes = false;
    StringBuffer tempStringBuff = new StringBuffer();
    // A quote toggles quoted mode, a space outside quotes ends a token, and every other character
    // is appended. Quote characters are dropped and empty tokens skipped. Example: a "b c" d
    // yields [a, b c, d].
    for (i = 0; i < buff.length(); i++) { 
      if (buff.charAt(i) == '"' && !insideQuotes) {
        insideQuotes = true;
      } else if (buff.charAt(i) == '"' && insideQuotes) {
        insideQuotes = false;
        if(tempStringBuff.length() > 0) {
            String fileName = tempStringBuff.toString().trim();
            files.add(fileName);
        }
        tempStringBuff.setLength(0);
      } else if (buff.charAt(i) == ' ' && !insideQuotes) {
        if(tempStringBuff.length() > 0) {
            String fileName = tempStringBuff.toString().trim();
            files.add(fileName);
        }
        tempStringBuff.setLength(0);
      } else {
        tempStringBuff.append(buff.charAt(i));
      }
    }
    // Flushes the last token, which has no trailing space or closing quote. Text after an unclosed
    // quote is still kept as a file.
    if(tempStringBuff.length() > 0) {
        String fileName = tempStringBuff.toString().trim();
        files.add(fileName);
    }
    tempStringBuff.setLength(0);
    final String[] paths = files.toArray(new String[]{});
    logger.debug("files to open: " + files);

    UiUtil.runOnUIThread(new Runnable() {
              public void run(){
                try {
                  if(window.isVisible()) {
                    UiUtil.updateWindowState(window, false);
                  }
                  new TracedThread("Open file") {
                    @Override
                    protected void execute() {      
                      window.openFiles(paths);
                    }
                  }.start();
                } catch (Throwable e) {
                  logger.error("Cannot process arguments", e);//NOI18N
                }
              }
          });
  }
}
