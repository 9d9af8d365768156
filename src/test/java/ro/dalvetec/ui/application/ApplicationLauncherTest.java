/*
 * Starts a separate JVM with the sandbox agent through SandboxAgentTest.runWithAgent and inspects
 * only the text it printed. In that JVM, main launches the editor on a temporary XML file and then
 * opens a connection to a host that is not trusted yet. It polls for about ten seconds for a
 * showing dialog. It prints each of the dialog's labels with an asked prefix and exits with 0, or
 * exits with 1 if no dialog appears.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;
import ro.dalvetec.security.agent.SandboxAgentTest;

/**
 * The desktop start with the sandbox agent installs the sandbox, so a connection to a host not
 * trusted yet asks the trusted-hosts question.
 */
public class ApplicationLauncherTest {

  @Test
  public void startWithAgentAsksBeforeConnecting(@TempDir Path dir) throws Exception {
    File file = dir.resolve("start.xml").toFile();
    // A minimal well-formed document, so the editor has a file to open at start.
    Files.write(file.toPath(), "<root/>".getBytes(StandardCharsets.UTF_8));
    String output = SandboxAgentTest.runWithAgent(dir, ApplicationLauncherTest.class.getName(), file.getAbsolutePath());
    assertTrue(output.contains("asked: The application tried to connect to http://h.test:8080/x.xml."), output);
  }

  /**
   * Runs in the JVM started with the agent: starts the editor, opens a URL and prints the question
   * shown.
   *
   * @param args The file to open at start.
   */
  public static void main(String[] args) throws Exception {
    Oxygen.main(args);
    // Connects on its own thread so the main thread stays free to poll for the dialog the
    // connection triggers; the daemon flag keeps this thread from holding the JVM open.
    Thread connect = new Thread(() -> {
      try {
        new java.net.URL("http://h.test:8080/x.xml").openConnection();
      } catch (Exception e) {
        // A refusal is printed, so the failure message of the outer assertion shows why no
        // question was found.
        System.out.println("refused: " + e);
      }
    });
    connect.setDaemon(true);
    connect.start();
    // 100 polls of 100 ms each, about ten seconds, before giving up with exit code 1.
    for (int i = 0; i < 100; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing()) {
          for (JLabel label : labels(w, new java.util.ArrayList<>())) {
            System.out.println("asked: " + label.getText());
          }
          // Exits as soon as the first showing dialog is printed, ending the child process
          // whatever else is still running.
          System.exit(0);
        }
      }
    }
    System.exit(1);
  }

  /**
   * @return The labels under the component.
   */
  private static java.util.List<JLabel> labels(java.awt.Component c, java.util.List<JLabel> found) {
    // Adds the component itself if it is a label, then recurses into its children, filling and
    // returning the same list.
    if (c instanceof JLabel) {
      found.add((JLabel) c);
    }
    if (c instanceof java.awt.Container) {
      for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
        labels(child, found);
      }
    }
    return found;
  }
}
