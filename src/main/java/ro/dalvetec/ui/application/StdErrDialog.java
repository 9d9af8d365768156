package ro.dalvetec.ui.application;

import ch.qos.logback.classic.Level;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

import ro.dalvetec.basic.util.GCUtil;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.exml.feedback.ReportProblemDialog;
import ro.dalvetec.exml.log.ErrorLogAppender;
import ro.dalvetec.exml.log.LogMessageListener;
import ro.dalvetec.io.TemporaryFilesFactory;
import ro.dalvetec.security.Sandbox;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.util.LogUtil;
import ro.dalvetec.util.SystemInfoProvider;

/**
 * Standard error dialog
 *
 */
public class StdErrDialog extends ApplicationDialog implements LogMessageListener{

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(StdErrDialog.class.getName());

	AutoWrapTextPane messageArea;

	private final String systemInfo;

	private final ScrollPanel scrollPane;

	/**
	 * Reserve buffer, released when an OutOfMemoryError is detected.
	 */
	private byte[] reserveBuffer;
	/**
	 * Log appender forwarding error messages to this dialog.
	 */
	private final ErrorLogAppender logAppender;
	
	/**
	 * Pending display flag.
	 */
	private boolean pendingDisplay;
	
	/**
	 * Force quit button
	 */
	private JButton forceQuitButton;
	
	/**
	 * True if an out of memory error was shown since the dialog was last hidden. 
	 */
	private boolean hasUnhandledError;
	
	
	/**
	 * Used to suppress the error windows
	 */
	public static boolean suppressed = false;
	
	/**
	 * A Map of Thread stack traces associated with the Thread as key.
	 */
	private Map<Thread, StackTraceElement[]> threadStackTraces;

	protected StdErrDialog() {
      super(true);
		messageArea = new AutoWrapTextPane();
		scrollPane = new ScrollPanel(messageArea);
		// 600 KB (614,400 bytes) held only so it can be dropped when an OutOfMemoryError is seen.
		// That frees room for the dialog to show.
		reserveBuffer = new byte[600 * 1024];
		systemInfo = SystemInfoProvider.getInstance().getSystemInfo();
  
		//Register the log appender
    logAppender = new ErrorLogAppender(ch.qos.logback.classic.Level.ERROR, true);
		// The listener is registered before buildUi runs, so a message can arrive early. It only
		// touches messageArea, which is already created above.
		logAppender.addMessageListener(this);
		LogUtil.registerAppender(logAppender);

		buildUi();

		// Stderr is redirected last, so stderr text is watched only once the dialog is fully
		// built.
		redirectStdErr();
	}


	/**
	 * Build dialog UI.
	 */
	private void buildUi() {
		this.setTitleTag("Errors");

		/* Main panel layout */
		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.setBorder(BorderUtil.createEmptyBorder(5, 5, 5, 5));

		JPanel titlePanel = new JPanel(new BorderLayout(20, 5));
		titlePanel.setBorder(BorderUtil.createEmptyBorder(2, 5, 2, 5));

		/* Title label with java message */
		JLabel label = new JLabel(messages.getString("Error_messages_in_Java_console"));//$NON-NLS-1$
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		//Add the error icon
		Icon errorIcon = UIManager.getIcon("OptionPane.errorIcon", label.getLocale());
		if (errorIcon != null) {
			JLabel errorIconLabel = new JLabel();
			errorIconLabel.setIcon(errorIcon);
			labelPanel.add(errorIconLabel);
			errorIconLabel.setBorder(BorderUtil.createEmptyBorder(0, 0, 0, 10));
		}
		labelPanel.add(label);
    final javax.swing.JButton copyClipboardButton = new IconAwareButton(messages.getString("Copy_to_clipboard"));//$NON-NLS-1$
		copyClipboardButton.addActionListener(new ActionListener() {
			@Override
      public void actionPerformed(final ActionEvent e) {
				messageArea.selectAll();
				messageArea.copy();
				// Collapses the selection after copying, so the text is not left highlighted.
				messageArea.select(0, 0);
			}
		});

		titlePanel.add(labelPanel, BorderLayout.WEST);
		JPanel copyPanel = new JPanel();
		copyPanel.add(copyClipboardButton);
		titlePanel.add(copyPanel, BorderLayout.EAST);
		mainPanel.add(titlePanel, BorderLayout.NORTH);

		/* Area to display the java console */
		messageArea.setEditable(false);
		messageArea.setOpaque(false);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		scrollPane.setPreferredSize(new Dimension(500, 260));
		scrollPane.setBorder(BorderUtil.createLineBorder(1));
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(mainPanel);

		/* Button panel */
		final JPanel buttonPanel = new JPanel(new BorderLayout());
		if (PlatformDetector.isMacOS()) {
			buttonPanel.setBorder(BorderUtil.createEmptyBorder(0, 0, 10, 0));
		}
		// True on every non-macOS platform, so Linux gets the same order as Windows: Report before
		// Close. On macOS, Close comes first.
		final boolean isWin = !PlatformDetector.isMacOS();
		JPanel buttonsHolder = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		final JButton reportButton = new IconAwareButton(messages.getString("Report_problem"));//$NON-NLS-1$
		final JPanel cancelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 0));
		buttonsHolder.add(cancelPanel);
		//Cancel button
		final javax.swing.JButton cancelBut = new IconAwareButton(messages.getString("Close"));//$NON-NLS-1$ 
		if (isWin) {
			cancelPanel.add(reportButton);
			cancelPanel.add(cancelBut);
		} else {
			cancelPanel.add(cancelBut);
			cancelPanel.add(reportButton);
		}
		buttonPanel.add(buttonsHolder, BorderLayout.EAST);

		// "Force quit" button, on the left side of the button panel
		forceQuitButton = new IconAwareButton(messages.getString("Force_quit"));
		JPanel forceQuitPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 0));
		forceQuitPanel.add(forceQuitButton);
		buttonPanel.add(forceQuitPanel, BorderLayout.WEST);
	    // Enter triggers the report, not Close.
	    getRootPane().setDefaultButton(reportButton);
	    if(!PlatformDetector.isMacOS()){
		    cancelBut.setMnemonic(KeyEvent.VK_C);
	    }
		cancelBut.addActionListener(new ActionListener() {
			@Override
      public void actionPerformed(final ActionEvent e) {
				doCancel();
			}
		});

		reportButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String exceptionMsg = messageArea.getText();
				//Send exception message
				ReportProblemDialog rpD = ReportProblemDialog.getInstance();
				// The stack traces are captured in appendMessage. They may be null if capturing
				// them failed there.
				rpD.setExceptionMessage(exceptionMsg, threadStackTraces);
				//set an initial text
				rpD.setDescriptionText(messages.getString("I_got_the_attached_error"));
				rpD.setModal(true);
				rpD.setVisible(true);
				//After the report dialog is closed, hide this dialog.
				StdErrDialog.this.setVisible(false);
			}
		});
		
		forceQuitButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(1);
			}
		});

		super.getMainContentPane().setButtonsPanel(buttonPanel);

		//Modify the borders of the component
		Insets defInsets = getDefaultInsets();
		super.getMainContentPane().setBorder(BorderUtil.createEmptyBorder(2 * defInsets.top, 2 * defInsets.left,
				2 * defInsets.bottom, 2 * defInsets.right));

		this.pack();
	}

	private void redirectStdErr() {
		// The 128-byte buffer is used with autoflush on, so println and byte-array writes reach
		// the console right away.
		System.setErr(new PrintStream(new BufferedOutputStream(new FileOutputStream(FileDescriptor.err), 128), true) {
			@Override
      public void print(final String s) {
				checkOutOfMemory(s);
				super.print(s);
			}

			@Override
      public void println(final String s) {
				checkOutOfMemory(s);
				super.println(s);
			}

			@Override
      public void write(final byte[] buf, final int off, final int len) {
				// The bytes are decoded with the default charset, only for the substring search
				// below.
				checkOutOfMemory(new String(buf, off, len));
				super.write(buf, off, len);
			}
		});
	}

	/**
	 * Checks for OutOfMemory occurrence in the message.
	 * 
	 * @param message Log message.
	 */
	private void checkOutOfMemory(String message) {
		if (message != null) {
			// Any stderr text containing this name triggers handling, not only an actual thrown
			// error.
			if (message.indexOf("OutOfMemoryError") != -1) { //$NON-NLS-1$
				handleOutOfMemory();
			}
		}
	}

	/**
	 * Out of memory handling.
	 */
	private synchronized void handleOutOfMemory() {
		// Frees the reserve before building any UI. Repeated calls are harmless, since the field
		// stays null after the first release.
		releaseReserveBuffer();
		UiUtil.runInEdt(new Runnable() {

			@Override
			public void run() {
				try {
					// Only the system info is shown here. The flag skips the generic intro text.
					showMessage(systemInfo, true);
				} catch (OutOfMemoryError e) {
					// No more memory
					LOG.error("OutOfMemory from the StdErrDialog. Cannot present message.");
				}
			}
		});
	}

	@Override
	public void appendMessage(String message, Level level, Marker marker) {
		// Fatal means level ERROR or higher carrying FATAL_MARKER. Out of memory and disk
		// operation messages become fatal below regardless of level or marker.
		boolean fatal = level.isGreaterOrEqual(Level.ERROR) && Logger.FATAL_MARKER.equals(marker);
		String prefix = null;
		boolean outOfMemory = message.contains("OutOfMemoryError"); //$NON-NLS-1$
		if (outOfMemory) {
			prefix = systemInfo + "\n\n";
			fatal = true;
		} else if (message.contains("DiskOperationException")) { //$NON-NLS-1$
			prefix = MessageFormat.format(messages.getString("Large_editor_disk_operation_problem"), TemporaryFilesFactory.getOxygenTempDirectory()) + "\n\n"; //$NON-NLS-1$
			fatal = true;
		}
		if (prefix != null) {
			message = prefix + message;
		}
		if (fatal) {
			try {
				// Replaces any earlier snapshot. If the call fails, the previous snapshot is kept.
				threadStackTraces = Thread.getAllStackTraces();
			} catch (Throwable t) {
				// Ignored
			}
			// Non-fatal messages are dropped without being shown.
			showMessage(message, outOfMemory);
		}
	}

	/**
	 * Receives the error messages instead of the dialog.
	 */
	public static interface MessageHandler {

	  /**
	   * Handles the message.
	   * 
	   * @param message The message.
	   * @param outOfMemory <code>true</code> if the message is about an out of memory error.
	   */
	  void handle(String message, boolean outOfMemory);

  }

	private static MessageHandler handler = null;

	/**
	 * If set, the StdErrDialog will delegate the
	 * {@link #showMessage(String, boolean)} method to the given handler.
	 * 
	 * @param handler The handler.
	 */
	public static void setMessageHandler(MessageHandler handler) {
	  StdErrDialog.handler = handler;
  }
	
  /**
   * Show the message panel in the UI thread.
   * 
   * @param message   Message to display.
   * @param outOfMemory  <code>true</code> if error displayed is OOM error
   */
	private void showMessage(final String message, final boolean outOfMemory) {
	  // When suppressed, nothing happens, not even the handler call.
	  if(!suppressed) {
	    // The handler replaces the dialog entirely, including the pendingDisplay and
	    // hasUnhandledError bookkeeping.
	    if (handler != null) {
	      handler.handle(message, outOfMemory);
	      return;
	    }
	    
			// The first message after the dialog was hidden replaces the text. pendingDisplay
			// covers the gap until the EDT actually shows the dialog, so messages arriving
			// meanwhile are appended rather than overwriting.
			if (!this.isVisible() && !pendingDisplay) {
        UiUtil.runInEdt(new Runnable() {
          @Override
          public void run() {
          messageArea.setText("");
          // Out of memory messages skip the generic intro.
          if (!outOfMemory) {
            messageArea.append(messages.getString("Unhandled_exception_error_message")); //$NON-NLS-1$
            messageArea.append("\n\n"); //$NON-NLS-1$ 
            messageArea.append(messages.getString("Unhandled_exception_details")); //$NON-NLS-1$
            messageArea.append(":\n\n"); //$NON-NLS-1$
          }
          messageArea.append(message);

          // Reset caret
          messageArea.setCaretPosition(0);
        }
      });
		} else {
			// Append unless an out of memory message was already shown
			if (!outOfMemory || !hasUnhandledError) {
        UiUtil.runInEdt(new Runnable() {
          @Override
          public void run() {
            // Append the message to the dialog
            messageArea.append("\n\n\n"); //$NON-NLS-1$
            messageArea.append(message);

            // Reset caret
            messageArea.setCaretPosition(0);
						}
					});
				}
			}
			// Stays true until setVisible(false) resets it.
			hasUnhandledError = hasUnhandledError || outOfMemory;
			pendingDisplay = true;
      UiUtil.runInEdt(new Runnable() {
        @Override
        public void run() {
        	// Several queued runnables may run. Only one that finds the dialog hidden shows it,
        	// and only that runnable clears pendingDisplay.
        	if(!isVisible()){
						setVisible(true);
						pendingDisplay = false;
						toFront();
					}
				}
			});
		}
	}

	private void releaseReserveBuffer() {
		// The null check makes the release and its GC request happen once.
		if (reserveBuffer != null) {
			reserveBuffer = null;

			// Call GC
			GCUtil.runGC();
		}
	}
	
	@Override
	public String getHelpPageID() {
		return "no_help_page_id";
	}
	
	private static StdErrDialog instance;

	/**
	 * Lazily creates the single "StdErrDialog" instance.
	 * @return The single instance of the StdErrDialog
	 */
	public static StdErrDialog getInstance(){
		// The first call builds the UI, registers the log appender and redirects stderr.
		if(instance == null){
			instance = new StdErrDialog();
		}
		return instance;
	}
	
	public static void showDemo(String [] args) {
		  try {
			  UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		  } catch (Exception e) {
		      e.printStackTrace();
		  }
		// FATAL_MARKER sends the demo through the full fatal path. The text has no out of memory
		// name, so the intro is shown.
		getInstance().appendMessage("StackOverflowError", Level.ERROR, Logger.FATAL_MARKER);
	}


	@Override
	public void doCancel() {
        setVisible(false);
	}
	
	/**
     * Setting visible with a privileged action
     */
    @Override
	public void setVisible(final boolean visible) {
       // Hiding also clears hasUnhandledError, so the next out of memory message is shown again.
       Sandbox.runWithAllPerms(new PrivilegedAction() {
            public Object run() {
                StdErrDialog.super.setVisible(visible);
                //When the dialog is closed reset the code holding the state regarding the already handled errors.
                if(!visible) {
                  hasUnhandledError = false;
                }
                return null;
            }
        });
    }
    
    /**
     * Get the text for the exception message.
     * 
     * @return The exception message text.
     */
    public String getMessageText(){
    	return messageArea.getText();
    }
}
