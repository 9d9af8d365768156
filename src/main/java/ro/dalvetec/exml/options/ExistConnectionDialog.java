package ro.dalvetec.exml.options;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import ro.dalvetec.db.connection.ExistConnectionInfo;
import ro.dalvetec.ui.DirectoryFileChooser;
import ro.dalvetec.ui.ToolTipSupport;
import ro.dalvetec.ui.UndoableTextField;
import ro.dalvetec.ui.application.ComponentInsets;
import ro.dalvetec.ui.application.JBaseDialog;
import ro.dalvetec.ui.application.ThemedPasswordField;
import ro.dalvetec.util.ApplicationPaths;

/**
 * Dialog used for creating an eXist database connection.
 *
 */
public class ExistConnectionDialog extends JBaseDialog {
	/**
	 * The single instance of this class.
	 */
	private static ExistConnectionDialog instance = null;
	/**
	 * The text field for the host.
	 */
	private final UndoableTextField hostField = new UndoableTextField("localhost");
	/**
	 * The text field for the port.
	 */
	private final UndoableTextField portField = new UndoableTextField("8080");
	/**
	 * The text field for the user.
	 */
	private final UndoableTextField userField = new UndoableTextField("guest");
	/**
	 * The text field for the password.
	 */
	private final ThemedPasswordField passwordField = new ThemedPasswordField("guest");
	/**
	 * The text field for the JWS path.
	 */
	private final UndoableTextField jwsPathField = new UndoableTextField("exist/webstart/exist.jnlp");
	/**
	 * The directory file chooser with the libraries text field and the dialog button.
	 */
	private final DirectoryFileChooser librariesField = new DirectoryFileChooser(true);
	/**
	 * Checkbox used for specifying if a secure https connection is used or not (if true a secure connection will be used).
	 */
	private final JCheckBox secureConnectionCheckBox = new JCheckBox(messages.getString("Use_a_secure_https_connection"));
	
	/**
	 * Retrieves the single instance of the class creating it if needed.
	 * 
	 * @return The single instance of {@link ExistConnectionDialog}.
	 */
	public static ExistConnectionDialog getInstance(){
		// Lazily created singleton with no synchronization, so it must only be reached from one
		// thread. Fields are never reset between showings, so values typed earlier are still there
		// next time.
		if (instance == null)
			instance = new ExistConnectionDialog();
				
		return instance;
	}
	
	/**
	 * The constructor of the dialog.
	 *
	 */
	private ExistConnectionDialog() {
		// The arguments are passed to JBaseDialog unchanged. The layout is built before the
		// minimum pack width is set and before pack, so pack measures every row.
		super(true, 3);
		setTitleTag("Create_eXist_connection");
		buildLayout();
		setMinimumWidthForPack(450);
		this.pack();
	}
	
	/**
	 * Builds the layout of the dialog.
	 * 
	 */
	private void buildLayout(){
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraintsViewGbc = new GridBagConstraints();
		gridBagConstraintsViewGbc.insets = ComponentInsets.getStandardInsets();
		//row0
		gridBagConstraintsViewGbc.gridx = 0; gridBagConstraintsViewGbc.gridy = 0;
		gridBagConstraintsViewGbc.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraintsViewGbc.weightx = 0; 
		JLabel hostLabel = new JLabel(messages.getString("Host") + ":");
		cp.add(hostLabel, gridBagConstraintsViewGbc);
		hostLabel.setLabelFor(hostField);
		// After addRow the constraints point at column 0 of the next row, ready for the next
		// label.
		addRow(cp, hostField, gridBagConstraintsViewGbc);

		// Fixes the host field's preferred width at 150 and keeps its height. This still takes
		// effect after addRow because sizes are only computed at pack.
		Dimension preferredSize = hostField.getPreferredSize();
		preferredSize.width = 150;
		hostField.setPreferredSize(preferredSize);
		JLabel portLabel = new JLabel(messages.getString("Port") + ":");
		cp.add(portLabel, gridBagConstraintsViewGbc);
		portLabel.setLabelFor(portField);
		addRow(cp, portField, gridBagConstraintsViewGbc);
		
		JLabel userLabel = new JLabel(messages.getString("User") + ":");
		cp.add(userLabel, gridBagConstraintsViewGbc);
		userLabel.setLabelFor(userField);
		addRow(cp, userField, gridBagConstraintsViewGbc);

		JLabel passwordLabel = new JLabel(messages.getString("Password") + ":");
		cp.add(passwordLabel, gridBagConstraintsViewGbc);
		passwordLabel.setLabelFor(passwordField);
		addRow(cp, passwordField, gridBagConstraintsViewGbc);
		
		JLabel jwsLabel = new JLabel("eXist Admin Client JWS:");
		cp.add(jwsLabel, gridBagConstraintsViewGbc);
		jwsLabel.setLabelFor(jwsPathField);
		addRow(cp, jwsPathField, gridBagConstraintsViewGbc);
		
		JLabel librariesLabel = new JLabel(messages.getString("Libraries") + ":");
		cp.add(librariesLabel, gridBagConstraintsViewGbc);
		String defaultLocation = ApplicationPaths.getInstance().getDefaultDirectory();
		librariesLabel.setLabelFor(librariesField);
		librariesField.setDefaultDirectory(new File(defaultLocation, "eXistdb"));
		addRow(cp, librariesField, gridBagConstraintsViewGbc);
		
		// An empty label fills column 0 so the explanatory text below lands in columns 1-2, under
		// the libraries field.
		cp.add(new JLabel(""), gridBagConstraintsViewGbc);
		ToolTipSupport.setToolTip(librariesField, messages.getString("This_local_directory"), null);
		JLabel localDirectoryLabel = new JLabel(messages.getString("This_local_directory"));
		addRow(cp, localDirectoryLabel, gridBagConstraintsViewGbc);
		ToolTipSupport.setToolTip(localDirectoryLabel, "", null);
		
		// gridy was already advanced by the last addRow. This spacer spans all three columns, and
		// its top inset of 4 separates the checkbox from the rows above.
		gridBagConstraintsViewGbc.gridheight = 1; gridBagConstraintsViewGbc.gridwidth = 3;
		gridBagConstraintsViewGbc.gridx = 0; 
		gridBagConstraintsViewGbc.weightx = 0;
		gridBagConstraintsViewGbc.insets = new Insets(4, 0, 0, 0);
		gridBagConstraintsViewGbc.fill = GridBagConstraints.BOTH;
		cp.add(new JLabel(), gridBagConstraintsViewGbc);
		// The checkbox goes on its own row below the spacer, also spanning all three columns.
		gridBagConstraintsViewGbc.gridy += 1;
		gridBagConstraintsViewGbc.gridx = 0; 
		gridBagConstraintsViewGbc.weightx = 0;
		cp.add(secureConnectionCheckBox, gridBagConstraintsViewGbc);

	}
	
	/**
	 * Add the component in the next column.
	 * 
	 * @param cp The container in which to add.
	 * @param c The component to add.
	 * @param gbc The layout constraints(grid bag).
	 */
	private static void addRow(Container cp, Component c, GridBagConstraints gbc) {
		// Places the component in columns 1-2, then resets gridx, weightx and gridwidth and moves
		// to the next row. The label for that row must be added before this call.
		gbc.gridx += 1;
		gbc.weightx = 1;
		gbc.gridwidth = 2;
		cp.add(c, gbc);
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.gridy += 1;
	}
		
	/**
	 * The helpPageID for the dialog (displayed by H button).
	 * 
	 * @return The help page id.
	 */
	@Override
	public String getHelpPageID() {
		return "how-to-exist";
	}
	
	/**
	 * Shows the dialog.
	 * 
	 * @return The eXist connection created or null if the dialog was not confirmed.
	 */
	public ExistConnectionInfo showConnectionDialog(){
		// getResult is read right after this call, so this relies on setVisible returning only
		// once the dialog has closed.
		this.setVisible(true);
		ExistConnectionInfo connection = null;
		if (this.getResult() == 1) {
			connection = new ExistConnectionInfo();
			connection.setHost(hostField.getText().trim());
			connection.setPort(portField.getText().trim());
			connection.setUser(userField.getText().trim());
			// Unlike the other fields, the password is not trimmed, so leading and trailing spaces
			// are kept.
			connection.setPassword(new String(passwordField.getPassword()));
			connection.setAdminClientJws(jwsPathField.getText().trim());
			connection.setSecure(secureConnectionCheckBox.isSelected());
			
			connection.setLibrariesDirectory(librariesField.getSelectedDirectory());
		}
		return connection;
	}
	
	public static void main(String[] args) {
		ExistConnectionDialog existConnectionDialog = ExistConnectionDialog.getInstance();
		existConnectionDialog.setVisible(true);
	}
}
