package ro.dalvetec.exml.editor.results;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.application.ComponentInsets;
import ro.dalvetec.ui.application.TextFieldFactory;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * A viewer panel that presents the content indicated by a given URL, with
 * a status line and optionally a filename field.
 */
@SuppressWarnings("serial")
public class UrlPreviewPanel extends JPanel {
	/**
	 * Viewer used to preview content.
	 */
	private ContentViewer viewer;
	/**
	 * The status field.
	 */
	private JLabel statusLabel = new JLabel(" ");
	/**
	 * The name field.
	 */
	private JTextComponent fileNameField = TextFieldFactory.createTextComponent("", getBackground(), false, true);		
	/**
	 * If true, the file name should be displayed.
	 */
	private boolean showFileName;
	/**
	 * URL where we are currently navigating.
	 */
	private URL currentUrl;
	
	/**
	 * Constructor.
	 * Constructs a panel that contains a viewer and a status label.
	 */
	public UrlPreviewPanel() {
		this(false);
	}
	
	/**
	 * Constructor.
	 * Displays the viewer and a status field, and optionally a name field,
	 * in a new component. 
	 * @param showName true to show a name field, below. 
	 */
	public UrlPreviewPanel(boolean showName) {
		showFileName = showName;
		setLayout(new GridBagLayout());
		// Status messages from the viewer are routed into the status label below it.
		viewer = new ContentViewer() {
			@Override
			protected void setStatusText(String message) {
				statusLabel.setText(message);
			}
		};
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 0, 1);
		add(viewer, c);
		
		// The status border reuses the viewer's line colour when it has one, otherwise the theme's
		// inactive text colour.
		Border viewerBorder = viewer.getBorder();
		Color borderColor;
		if (viewerBorder instanceof LineBorder) {
			borderColor = ((LineBorder)viewerBorder).getLineColor();
		} else {
			borderColor = ColorConverter.fromRgbArray(ThemeManager.getInstance().getInactiveTextColor());
		}
		statusLabel.setBorder(BorderUtil.createBorder(borderColor));
		c.gridy++;
		// With zero weights the status and name rows keep their preferred height, and the viewer
		// takes all extra space.
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(statusLabel, c);
		
		if (showName){
			c.gridy++;
			JPanel namePanel = new JPanel();
			namePanel.setLayout(new GridBagLayout());
			GridBagConstraints c2 = new GridBagConstraints();
			c2.insets = ComponentInsets.getDefaultInsets();
			c2.weightx = 1;
			c2.anchor = GridBagConstraints.CENTER;
			namePanel.add(fileNameField, c2);
			add(namePanel, c);
			// The file name is re-shortened whenever the panel resizes, because the fitted text
			// depends on the viewer's width. This is registered only when the name is shown.
			addComponentListener(new ComponentAdapter(){
				@Override
				public void componentResized(ComponentEvent e) {
					if (currentUrl != null){
						updateFileName(currentUrl.toExternalForm());
					}
				}
			});
		}
	}
	/** 
	 * Navigates the specified URL.
	 * 
	 * @param url The URL to navigate.
	 * @throws IOException If the URL cannot be found.
	 */
	public void setUrl(URL url) throws IOException {
		// The URL is stored before navigating, so the resize listener uses it even if navigation
		// throws.
		currentUrl = url;
		// A single space rather than an empty string keeps the label's text height, so the status
		// row does not collapse.
		statusLabel.setText(" ");
		updateFileName(String.valueOf(url));
		viewer.navigate(url);
	}
	
	/** 
	 * Updates the name field from the given URL string, if the name is shown.
	 * 
	 * @param urlStr The URL string.
	 */
	private void updateFileName(String urlStr) {
		if (showFileName){
			String description = URLUtil.getDescription(urlStr);
			String fileName = URLUtil.extractFileName(description);
			String displayedName = UiUtil
					.shortenToFit(fileName, fileNameField, viewer.getWidth());
			fileNameField.setText(displayedName);
			fileNameField.setToolTipText(description);
			// A small minimum width lets GridBagLayout keep showing the field when less room is
			// available than its preferred width.
			fileNameField.setMinimumSize(new Dimension(10, fileNameField.getHeight()));
		}
	}
	
	/**
	 * Sets the x,y scroll position of the viewer.
	 * 
	 * @param x The x position, in pixels.
	 * @param y The y position, in pixels.
	 */ 
	public void setScrollPosition(int x, int y) {
		viewer.setScrollPosition(x, y);
	}

	/**
	 * Shows the context menu of the viewer.
	 * 
	 * @param x The x position, in pixels, from the visible top-left corner of the viewer.
	 * @param y The y position, in pixels, from the visible top-left corner of the viewer.
	 */ 
	public void showPopupMenu(int x, int y) {
		viewer.showPopupMenu(x, y);
	}

	/**
	 * Reloads the current URL, if any.
	 */
	public void refresh() {
		statusLabel.setText(" ");
		// The refresh action is triggered directly, with no event.
		viewer.getRefreshAction().actionPerformed(null);
	}
	
	/**
	 * Sets the content if the viewer to the content given in the resContent parameter.
	 * Sets the baseURL which is used to resolve relative references appearing in the resContent value.
	 * @param baseUrl URL used to resolve relative references.
	 * @param resContent The resource content to display in the viewer.
	 * @throws IOException 
	 */
	public void setContent(String baseUrl, String resContent) throws IOException {
		statusLabel.setText(" ");
		updateFileName(baseUrl);
		viewer.setContent(baseUrl, resContent);
	}

	/** 
	 * Stop the content that is currently processing.
	 */
	public void stop() {
		viewer.stopProcessing();
	}

	/**
	 * 
	 * @return true if the viewer is loading content, otherwise false.
	 */
	public boolean isBusy() {
		return viewer.isBusy();
	}
}
