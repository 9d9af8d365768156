/*
 * Runs the configured program once per scan and turns its output into errors. The command is the
 * executable followed by the argument string, split on whitespace and expanded against the
 * document base. Standard error is merged into standard output, and every non-blank line becomes
 * an error tagged with the engine name. A failure to start or read the program becomes one error
 * carrying the exception message.
 */
package ro.dalvetec.customscanners;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Runs a validation engine the user added (an outside program) on the saved document; each line
 * the program prints is a problem.
 */
public class CustomErrorScanner implements ErrorScanner {

  /**
   * The engine.
   */
  private final PluggableErrorScannerConfiguration configuration;

  /**
   * @param configuration The engine.
   */
  public CustomErrorScanner(PluggableErrorScannerConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * @return The engine name.
   */
  public String getScannerName() {
    return configuration.getName();
  }

  @Override
  public ValidationResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    List<DocumentPositionedInfo> problems = new ArrayList<DocumentPositionedInfo>();
    List<String> command = new ArrayList<String>();
    command.add(configuration.getExecutable());
    String arguments = configuration.getArguments();
    // A null or blank argument string runs the executable with no arguments at all.
    if (arguments != null && !arguments.trim().isEmpty()) {
      // Split before expanding, so a value holding spaces stays one argument; the spaces inside a
      // variable (${date(yyyy-MM-dd HH:mm)}) do not split it.
      for (String argument : Arrays.asList(arguments.trim().split("\\s+(?![^{]*})"))) {
        command.add(EditorVariables.expandEditorVariables(argument, base));
      }
    }
    try {
      // Merging the error stream lets the single loop below read both kinds of output and turn
      // every line into a problem.
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      try (BufferedReader out = new BufferedReader(
          new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        for (String line = out.readLine(); line != null; line = out.readLine()) {
          if (!line.trim().isEmpty()) {
            DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, line, base);
            dpi.setEngineName(getScannerName());
            problems.add(dpi);
          }
        }
      }
      // This is called only after the output has reached its end. The exit code is never read, so
      // the printed lines alone decide the result.
      process.waitFor();
    } catch (IOException e) {
      problems.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), base));
    } catch (InterruptedException e) {
      // Restores the interrupt flag; the problems read so far are still returned.
      Thread.currentThread().interrupt();
    }
    // An empty list is passed as null, so the result never holds an empty list.
    return new ErrorScanResult(problems.isEmpty() ? null : problems);
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
