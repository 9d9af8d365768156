package ro.dalvetec.diff.ui;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.DirectoryFileChooser;
import ro.dalvetec.ui.InfoLabel;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.BaseDialog;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.util.SimpleFileFilter;

/**
 * Dialog for loading an XML file with a saved comparison report.
 * <p>
 * The central component is a "Comparison report file" field where one can select any XML file.
 * Directories where the compared files are located will be updated for easier next loading.
 * <p>
 * The tricky part is the behavior of the left and right directories when selecting another comparison report.
 */
public class LoadReportDialog extends BaseDialog {

  /**
   * The string messages.
   */
  protected final static Translator messages = I18nManager.getTranslator();

  /**
   * The logger.
   */
  private final static Logger logger = LoggerFactory.getLogger(LoadReportDialog.class.getName());

  /**
   * The single instance of the dialog.
   */
  private static LoadReportDialog instance;

  /**
   * The file chooser for the report XML file.
   */
  private DirectoryFileChooser reportFileChooser;

  /**
   * The directory chooser for the left directory.
   */
  private DirectoryFileChooser leftDirChooser;

  /**
   * The directory chooser for the right directory.
   */
  private DirectoryFileChooser rightDirChooser;

  /**
   * Check box for the path mapping.
   */
  private JCheckBox updateMappingsCheckBox;

  /**
   * Currently selected report by the user.
   */
  private File selectedReportFile = null;
  
  /**
   * Set when the OK button is pressed, so the errors on report selection are not shown.
   */
  private boolean okPressed = false;


  /**
   * Get the single instance of this dialog.
   * 
   * @return the instance of this dialog.
   */
  public static LoadReportDialog getInstance() {
    // Created on first request and reused, so the selected report and the chooser contents persist
    // between shows.
    if (instance == null) {
      instance = new LoadReportDialog();
    }

    return instance;
  }

  /**
   * Create a new load dialog.
   */
  private LoadReportDialog() {
    super(true, 3);
    setTitle(messages.getString("Load_xml_comparison_report"), "Load_xml_comparison_report");
    setOkButtonText(messages.getString("Load"));

    JPanel comparePanel = new JPanel(new GridBagLayout());
    getContentPane().add(comparePanel);

    GridBagConstraints cst = new GridBagConstraints();
    cst.gridx = 0;
    cst.gridy = 0;
    cst.gridwidth = 1;
    cst.gridheight = 1;
    cst.weightx = 1;
    cst.weighty = 0;
    cst.fill = GridBagConstraints.NONE;
    cst.anchor = GridBagConstraints.WEST;
    cst.insets = new Insets(0, 0, 0, 0);
    final JLabel reportLabel = new JLabel(messages.getString("XML_comparison_report_file") + ":");
    comparePanel.add(reportLabel, cst);

    // Only files with the xml extension are offered. Enter in any of the three fields acts as a
    // click on OK.
    reportFileChooser = new DirectoryFileChooser(false,
        true, new SimpleFileFilter[] {new SimpleFileFilter(new String[]{"xml"}, "")}, "load_report_xml_file") {
      @Override
      protected void onEnter() {
        getOkButton().doClick();
      }
    };
    cst.gridy++;
    cst.fill = GridBagConstraints.HORIZONTAL;
    cst.insets = new Insets(3, 0, 0, 0);
    comparePanel.add(reportFileChooser, cst);
    reportLabel.setLabelFor(reportFileChooser.getComboBox());

    InfoLabel info1 = new InfoLabel(
        messages.getString("Load_xml_comparison_report_info_part_1") + '\n' + '\n' +
            messages.getString("Load_xml_comparison_report_info_part_2"),
        "load-xml-comparison-report");

    // Left directory
    final JLabel leftLabel = new JLabel(messages.getString("Left_directory") + " (" + messages.getString("Local_mapping") + "):");
    leftLabel.setBorder(BorderUtil.createEmptyBorder(0, 0, 0, 3));
    JPanel leftLabWithInfo = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    leftLabWithInfo.add(leftLabel);
    leftLabWithInfo.add(info1);
    cst.gridy++;
    cst.fill = GridBagConstraints.NONE;
    cst.insets = new Insets(11, 0, 0, 0);
    comparePanel.add(leftLabWithInfo, cst);

    leftDirChooser = new DirectoryFileChooser(true,
        true, null, "load_report_left_dir") {
      @Override
      protected void onEnter() {
        getOkButton().doClick();
      }
    };
    cst.gridy++;
    cst.fill = GridBagConstraints.HORIZONTAL;
    cst.insets = new Insets(3, 0, 0, 0);
    comparePanel.add(leftDirChooser, cst);
    leftLabel.setLabelFor(leftDirChooser.getComboBox());
    // Right directory
    cst.gridy++;
    cst.fill = GridBagConstraints.NONE;
    cst.insets = new Insets(11, 0, 0, 0);
    final JLabel rightLabel = new JLabel(messages.getString("Right_directory") + " (" + messages.getString("Local_mapping") + "):");
    comparePanel.add(rightLabel, cst);
    rightDirChooser = new DirectoryFileChooser(true,
        true, null, "load_report_right_dir") {
      @Override
      protected void onEnter() {
        getOkButton().doClick();
      }
    };
    cst.gridy++;
    cst.fill = GridBagConstraints.HORIZONTAL;
    cst.insets = new Insets(3, 0, 0, 0);
    comparePanel.add(rightDirChooser, cst);
    rightLabel.setLabelFor(rightDirChooser.getComboBox());

    // Mapping option
    updateMappingsCheckBox = new JCheckBox(messages.getString("Update_path_mappings_in_report"));
    updateMappingsCheckBox.setSelected(Options.getInstance().getBooleanProperty("diff.dirs.report.save.mapping"));
    updateMappingsCheckBox.setMargin(new Insets(0, -2, 0, 3));
    InfoLabel info2 = new InfoLabel(
        messages.getString("Load_xml_comparison_report_info_part_3"),
        "load-xml-comparison-report");
    JPanel cbWithInfo = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    cbWithInfo.add(updateMappingsCheckBox);
    cbWithInfo.add(info2);
    cst.gridy++;
    cst.fill = GridBagConstraints.HORIZONTAL;
    cst.insets = new Insets(11, 0, 0, 0);
    comparePanel.add(cbWithInfo, cst);

    // This empty filler takes all extra vertical space, so the rows above stay packed at the top.
    cst.gridy++;
    cst.fill = GridBagConstraints.BOTH;
    cst.weightx = 1;
    cst.weighty = 1;
    comparePanel.add(new JPanel(), cst);

    // Listen both to the combo box actions and to the focus lost on its editor component.
    reportFileChooser.getComboBox().addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        updateDirsFromReport();
      }
    });
    reportFileChooser.getComboBox().getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {
        updateDirsFromReport();
      }
    });
    // The flag is set on mouse press, before the click moves focus out of the report field. The
    // focus-loss update then skips its error popup, because doOk reports the same errors itself.
    getOkButton().addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {

        okPressed = true;
      }
    });
    setMinimumWidthForPack(500);
    pack();
  }

  /**
   * Update the left and right directory selectors from the currently selected report.
   */
  private void updateDirsFromReport() {
    // If the report has changed, read the directories again, trying to be as helpful as possible
    File newFile = reportFileChooser.getSelectedFile();
    // Both the combo action and the focus loss call this method. Comparing with the last file
    // processes each change once, and Objects.equals also handles a null on either side.
    boolean changed = !Objects.equals(newFile, selectedReportFile);
    // Recorded even when the file turns out invalid, so the same bad path does not raise the error
    // again on the next event.
    selectedReportFile = newFile;

    // A cleared field (null) is only recorded; the directory fields keep their current values.
    if (changed && newFile != null) {
      // Try to read the two directories paths.
      if (!newFile.isFile()) {
        // Might occur on first validation with OK when the path is not valid to a file.
        if (!okPressed) {
          // The message is shown later on the UI queue, not inside the focus or action event being
          // handled.
          UiUtil.runLater(new Runnable() {
            
            @Override
            public void run() {
              Application.getInstance().showErrorMessage(messages.getString("Report_file_does_not_exist_or_its_path_is_not_valid"));
            }
          });
        }
        
        return;
      }
      String[] dirs = readReportDirs(newFile);
      if (dirs != null) {
        // A readable report overwrites both directory fields, replacing any paths the user typed.
        leftDirChooser.getComboBox().setSelectedItem(dirs[0]);
        rightDirChooser.getComboBox().setSelectedItem(dirs[1]);
      } else {
        // Might occur on first validation with OK when the file is not a valid report file
        // Show error only after clicking OK.
        if (!okPressed) {
          UiUtil.runLater(new Runnable() {
            
            @Override
            public void run() {
              Application.getInstance().showErrorMessage(
                  messages.getString("Selected_file_is_not_a_valid_XML_comparison_report") + '\n' +
                        messages.getString("Could_not_read_paths_of_compared_dirs_from_report"));
            }
          });
        }
      }
    }
  }

  /**
   * @param val Value coming from editor.
   * 
   * @return Null transformed to string.
   */
  private static String nullToEmpty(String val) {
    // MessageFormat would print a null argument as the text "null", so an empty path is passed
    // instead.
    return val == null ? "" : val;
  }

  /**
   * Try to read the left and right directories from the given report file.
   * <p>
   * The {@code mappedLeftDir} and {@code leftDir} attributes are used,
   * in this priority, to obtain the left directory.
   * <p>
   * The {@code mappedRightDir} and {@code rightDir} attributes are used,
   * in this priority, to obtain the right directory.
   * 
   * @param reportFile The comparison report file to read
   * 
   * @return The left and right directories if found, or null if not found.
   */
  private static String[] readReportDirs(File reportFile) {
    // Any failure, whether in parser setup, IO or parsing, is logged at debug level and gives
    // null.
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Prevent XXE attacks by explicitly disabling DTD
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(reportFile);

      // Read dir paths from the root element of the report
      Element root = doc.getDocumentElement();
      // getAttribute returns an empty string for a missing attribute. For example, mappedLeftDir
      // missing and leftDir="a" gives "a".
      String leftDir = root.getAttribute("mappedLeftDir");
      if (leftDir.isEmpty()) {
        leftDir = root.getAttribute("leftDir");
      }
      String rightDir = root.getAttribute("mappedRightDir");
      if (rightDir.isEmpty()) {
        rightDir = root.getAttribute("rightDir");
      }

      // Both directories are required; a report missing either one is rejected as a whole.
      if (leftDir.isEmpty() || rightDir.isEmpty()) {
        return null;
      }

      return new String[] {leftDir, rightDir};
    } catch (Exception e) {
      logger.debug("Could not read the paths of the compared directories from the report file: " + reportFile, e);
    }
    return null;
  }

  @Override
  public String getHelpPageID() {
    return "load-xml-comparison-report";
  }

  /**
   * @return The selected XML comparison report file, or null if no report is selected.
   */
  public File getReportFile() {
    return reportFileChooser.getSelectedFile();
  }

  /**
   * @return The selected left directory to compare, or null if no left directory is selected.
   */
  public File getLeftDirectory() {
    return leftDirChooser.getSelectedFile();
  }

  /**
   * @return The selected right directory to compare, or null if no right directory is selected.
   */
  public File getRightDirectory() {
    return rightDirChooser.getSelectedFile();
  }

  /**
   * @return {@code true} if the given left and right directory paths should be used to update
   * the left and right path mapping in the loaded comparison report.
   */
  public boolean isUpdateMappings() {
    return updateMappingsCheckBox.isSelected();
  }

  /**
   * Use the default directory for the dialog from the last selected file.
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      // Starts browsing in the folder of the last selected report, or in the chooser default when
      // there is none.
      reportFileChooser.setStartDirectory(getDefaultDirectory());
      // Cleared on each show so that report errors are shown again during this session.
      okPressed = false;
    }
    super.setVisible(visible);
  }

  /**
   * @return The default directory for a dialog show.
   * based on the last selection.
   */
  private File getDefaultDirectory() {
    File selection = reportFileChooser.getSelectedFile();
    if (selection != null && selection.exists()) {
      File parent = selection.getParentFile();
      if (parent != null && parent.isDirectory()) {
        return parent;
      }
    }
    return null;
  }

  @Override
  public void doOk() {
    // Cleared first, so errors from focus changes after a failed validation are shown again.
    okPressed = false;
    // Validate comparison report field
    File rep = reportFileChooser.getSelectedFile();
    // The report must be an existing path that is not a directory.
    if (rep == null || !rep.exists() || rep.isDirectory()) {
      Application.getInstance().showErrorMessage(messages.getString("Report_file_does_not_exist_or_its_path_is_not_valid"));
      return;
    }
    // Validate dirs only after they where loaded.
    boolean dirsLoaded = readReportDirs(rep) != null;
    // The report is parsed again on every OK, so its validity is checked as the file is now.
    if (!dirsLoaded) {
      Application.getInstance().showErrorMessage(
          messages.getString("Selected_file_is_not_a_valid_XML_comparison_report") + '\n' +
              messages.getString("Could_not_read_paths_of_compared_dirs_from_report"));
    
      // Validation failed
      return;
    }
    // Validate the dirs only if the report file exists and could be read.
    File left = leftDirChooser.getSelectedFile();
    // The directories are checked only once the report is valid. A valid report may still lead to
    // local paths that do not exist.
    if (left == null || !left.exists() || !left.isDirectory()) {
      Application.getInstance().showErrorMessage(
          MessageFormat.format(
              messages.getString("Input_directory_does_not_exist_or_its_path_is_not_valid"),
              messages.getString("Left_directory"),
              nullToEmpty(leftDirChooser.getPath())));

      // Validation failed
      return;
    }
    File right = rightDirChooser.getSelectedFile();
    if (right == null || !right.exists() || !right.isDirectory()) {
      Application.getInstance().showErrorMessage(
          MessageFormat.format(
              messages.getString("Input_directory_does_not_exist_or_its_path_is_not_valid"),
              messages.getString("Right_directory"),
              nullToEmpty(rightDirChooser.getPath())));

      // Validation failed
      return;
    }
    // Validation successful
    // Remember the mapping option.
    Options.getInstance().setBooleanProperty("diff.dirs.report.save.mapping",
        updateMappingsCheckBox.isSelected());
    // Reached only when the report and both directories pass, so the mapping option above is
    // stored only on success.
    super.doOk();
  }
}
