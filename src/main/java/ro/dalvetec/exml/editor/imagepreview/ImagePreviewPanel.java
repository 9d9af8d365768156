package ro.dalvetec.exml.editor.imagepreview;

import com.jidesoft.docking.DockableFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.db.SystemAppOpener;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.ContextMenuProvider;
import ro.dalvetec.exml.docking.AppDockingManager;
import ro.dalvetec.exml.editor.ClipboardUrls;
import ro.dalvetec.exml.editor.DropTargetInfo;
import ro.dalvetec.exml.editor.UrlDropListener;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.print.PrintJob;
import ro.dalvetec.ui.UiUtil;
import ro.dalvetec.ui.application.TextFieldFactory;
import ro.dalvetec.ui.application.ComponentInsets;
import ro.dalvetec.ui.application.PopupMenu;
import ro.dalvetec.ui.application.ScrollPanel;
import ro.dalvetec.ui.application.action.ActionItem;
import ro.dalvetec.ui.application.action.MenuItemTypes;
import ro.dalvetec.ui.application.action.RadioActionItem;
import ro.dalvetec.ui.dnd.UrlDropDispatcher;
import ro.dalvetec.ui.theme.ColorConverter;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Image preview panel.
 */
public class ImagePreviewPanel extends JPanel implements ContextMenuProvider {
  /**
   * Internationalization
   */
  protected static final Translator messages = I18nManager.getTranslator();
  /**
   * Image canvas.
   */
  private ImageCanvas imageCanvas;
  /**
   * Stores the actions on the right-click menu on this panel.
   */
  private PopupMenu popupMenu = new PopupMenu(null);
  private OpenInSystemAppAction openInSystemAppAction = new OpenInSystemAppAction();
  private OneToOneAction oneToOneAction = new OneToOneAction();
  private ScaleToFitAction scaleToFitAction = new ScaleToFitAction();
  private FitToWidthAction fitToWidthAction = new FitToWidthAction();
  private PrintPreviewAction printPreviewAction = new PrintPreviewAction();
  private PrintAction printAction = new PrintAction();
  /**
   * Scroll pane.
   */
  protected ScrollPanel scrollPane;
  /** Active zoom mode controlling image rendering. */
  private ZoomMode zoomMode = ZoomMode.SCALE_TO_FIT;
  /**
   * Preview URL.
   */
  private URL imageUrl;
  /**
   * Shows the file name of the previewed image.
   */
  protected JTextComponent statusLabel = TextFieldFactory.createTextComponent("", this.getBackground(), false, true);
  
  /**
   * Constructor.
   */
  public ImagePreviewPanel() {
    // Image in the center, file name at the bottom.
    setLayout(new BorderLayout());
    // Both the preferred and the current size start at 300x300, so the panel has a size even
    // before a layout manager has run.
    setPreferredSize(new Dimension(300, 300));
    this.setSize(new Dimension(300, 300));

    // Build right-click menu.
    popupMenu.add(openInSystemAppAction);
    popupMenu.addSeparator();
    // One group holds the three zoom items, so selecting one of them deselects the other two.
    ButtonGroup zoomGroup = new ButtonGroup();
    addRadioItem(popupMenu, zoomGroup, oneToOneAction);
    addRadioItem(popupMenu, zoomGroup, scaleToFitAction);
    addRadioItem(popupMenu, zoomGroup, fitToWidthAction);
    popupMenu.addSeparator();
    popupMenu.add(printPreviewAction);
    popupMenu.add(printAction);
    
    //Create panel for preview.
    imageCanvas = new ImageCanvas();
    // The scroll pane starts with no view. The canvas becomes its view only when the first
    // non-null image reaches setImage.
    scrollPane = new ScrollPanel();
    this.add(scrollPane, BorderLayout.CENTER);
    JPanel statusPanel = new JPanel();
    statusPanel.setLayout(new GridBagLayout());
    final GridBagConstraints labelConstraint = new GridBagConstraints();
    labelConstraint.insets = ComponentInsets.getDefaultInsets();
    labelConstraint.weightx = 1;
    labelConstraint.anchor = GridBagConstraints.CENTER;
    statusPanel.add(statusLabel, labelConstraint);
    this.add(statusPanel, BorderLayout.SOUTH);
    
    // On every resize the file name is shortened again to the new scroll pane width. In
    // fit-to-width mode the canvas height depends on the viewport width, so the canvas must be
    // laid out again.
    scrollPane.addComponentListener(new ComponentAdapter() {
      /**
       * @see java.awt.event.ComponentAdapter#componentResized(java.awt.event.ComponentEvent)
       */
      @Override
      public void componentResized(ComponentEvent e) {
        if (imageUrl != null) {
          showDescription(imageUrl);
        }
        if (zoomMode == ZoomMode.FIT_TO_WIDTH) {
          imageCanvas.refresh();
        }
      }
    });
    
    // Set DnD handlers.
    UrlDropDispatcher dispatcher = new UrlDropDispatcher();
    final ClipboardUrls listener = new ClipboardUrls();
    listener.setUrlDropListener(new UrlDropListener() {
      /*
       * @see UrlDropListener#urlsDropped(List, ro.dalvetec.exml.editor.DropTargetInfo, int)
       */
      @Override
      public boolean urlsDropped(List<URL> urls, DropTargetInfo dtpe, int dropPosIndex) {
        // A drop counts only when it has at least one URL. Each non-null URL is loaded in turn, so
        // the last one that loads stays on screen. A URL that fails shows its own warning and does
        // not stop the others.
        boolean dropAccepted = urls != null && ! urls.isEmpty();
        if (dropAccepted) {
          // Process content
          for(int i = 0; i < urls.size(); i++) {
            URL currentUrl = urls.get(i);
            if(currentUrl != null) {
              try {
                loadImage(currentUrl);
              } catch (Exception e) {
                showOpenError(currentUrl);
              }
            }
          }
        }
        
        return true;
      }
      
      /**
       * Display error message if the image can't be open.
       * 
       * @param currentUrl The image URL.
       */
      private void showOpenError(URL currentUrl) {

        StringBuilder msg = new StringBuilder(30);
        msg.append(
            MessageFormat.format(
                messages.getString("Cannot_open_as_image_url"),
                URLUtil.getDescription(currentUrl)
            )
        ).append("\n\n"); 
        msg.append(messages.getString("Not_valid_image_file_or_unsupported_format"));
        
        Application.getInstance().showComplexWarnDialog(messages.getString("Warning"), msg.toString(), new String[] {messages.getString("Ok")},
            new int[] {1}, null, 0);
      }
    });
    // The handler is installed on both the panel and the canvas, so a drop is taken before any
    // image exists (when the canvas is not yet the viewport view) and after.
    dispatcher.setUrlsHandler(listener);
    dispatcher.install(this);
    dispatcher.install(imageCanvas);
    
    // Double-click or Enter key opens the image in a system app.
    imageCanvas.addMouseListener(new MouseAdapter() {
      /**
       * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
       */
      @Override
      public void mouseReleased(final MouseEvent e) {
        // Only a double click that is not a popup trigger opens the image. The open is deferred
        // until the current mouse event has finished. The action ignores its event argument, so
        // null is passed.
        if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
          UiUtil.invokeLater(() -> openInSystemAppAction.actionPerformed(null));
        }
      }
      
    });
    imageCanvas.addKeyListener(new KeyAdapter() {
      /**
       * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
       */
      @Override
      public void keyReleased(final KeyEvent e) {
        // Only a bare Enter opens the image; Enter with any modifier key held is ignored.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == 0) {
          UiUtil.invokeLater(() -> openInSystemAppAction.actionPerformed(null));
        }
      }
      
    });

    // Aligns the radio items and scroll bar policies with the initial SCALE_TO_FIT mode. The
    // scroll pane exists by this point, so the policies are applied too.
    updateMenuSelection();
  }
  
  /**
   * Read the image from stream using a specific zoom mode.
   * 
   * @param inputStream Stream.
   * @param zoomMode    Initial zoom behaviour for the preview.
   * @return The image.
   * @throws Exception If it could not recognize the input stream.
   */
  public BufferedImage readImage(InputStream inputStream, ZoomMode zoomMode) throws Exception {
    // The mode is set before reading, so the refresh inside setImage uses it. If no reader
    // recognizes the stream, ImageIO returns null and setImage throws. In that case the new mode
    // stays and the previous image stays.
    setZoomMode(zoomMode);
    BufferedImage image = ImageIO.read(inputStream);
    setImage(image);
    return image;
  }
  
  /**
   * Load the image.
   * 
   * @param imageUrl The image URL.
   * @throws IOException Exception.
   */
  public BufferedImage loadImage(URL imageUrl) throws IOException {
    BufferedImage image = null;
    if (imageUrl != null) {
      // ImageIO returns null when no registered reader accepts the data. setImage then throws
      // before imageUrl and the description change, so the previous image and name remain. A null
      // URL changes nothing and returns null.
      image = ImageIO.read(imageUrl);
      setImage(image);
      this.imageUrl = imageUrl;
      showDescription(imageUrl);
      // If the panel sits in a dockable frame, that frame is shown so the loaded image is visible.
      final DockableFrame frame = AppDockingManager.getDockableFrame(this);
      if (frame != null) {
        final AppDockingManager manager = (AppDockingManager) frame.getDockingManager();
        manager.showFrame(frame.getKey(), false);
      }
    }
    return image;
  }

  /**
   * Utility method to create the description of the image
   * @param imageUrl the image URL.
   */
  protected void showDescription(URL imageUrl) {
    // The status label shows only the shortened file name, fitted to the scroll pane width. The
    // full description goes into the tooltips of both the label and the canvas.
    final String fullPath = URLUtil.getDescription(imageUrl);
    final String fileName = URLUtil.extractFileName(fullPath);
    final String shortPath = UiUtil.shortenText(fileName,statusLabel, scrollPane.getWidth());
    statusLabel.setText(shortPath);
    statusLabel.setToolTipText(fullPath);
    imageCanvas.setToolTipText(fullPath);
    // A 10-pixel minimum width lets GridBagLayout shrink the label below its text width when the
    // panel is narrow.
    statusLabel.setMinimumSize(new Dimension(10, statusLabel.getHeight()));
  }
  
  /**
   * Show the image into preview panel.
   * 
   * @param image The image.
   * @throws IOException Exception.
   */
  public void setImage(BufferedImage image) throws IOException {
    // A null image means the data was not recognized. Throwing here leaves the canvas and its
    // current image unchanged.
    if (image != null) {
      // The view is replaced only when it is not already the canvas, which is the case on the
      // first image.
      if (! (scrollPane.getViewport().getView() instanceof ImageCanvas)) {
        scrollPane.setViewportView(imageCanvas);
      }
      imageCanvas.setImage(image);
      imageCanvas.repaint();
      repaint();
      revalidate();
    } else {
      throw new IOException("Could not recognize image encoding.");
    }
  }
  
  /**
   * Clear the image form preview panel.
   */
  public void clearImage() {
    // The field is cleared directly because setImage rejects null. The canvas stays as the view
    // and paints only its background.
    imageCanvas.image = null;
    imageCanvas.refresh();
    imageUrl = null;
    showDescription(null);
    this.repaint();
    this.revalidate();
  }
  
  /**
   * Show right-click menu at given location.
   */
  @Override
  public void showPopupMenu() {
    // The offset of (5, 20) is taken from the visible top-left corner of the view. This keeps a
    // keyboard-invoked menu inside the visible area even when the view is scrolled.
    Point location = scrollPane.getViewport().getViewPosition();
    popupMenu.show(imageCanvas, location.x + 5, location.y + 20);
  }

  /**
   * @return The imageURL attribute.
   */
  public URL getImageUrl() {
    return imageUrl;
  }

  /**
   * @return The active {@link ZoomMode} used when rendering the image.
   */
  ZoomMode getZoomMode() {
    return zoomMode;
  }

  /**
   * @return {@code true} if the canvas reports that it tracks the viewport width.
   */
  boolean tracksViewportWidth() {
    return imageCanvas.getScrollableTracksViewportWidth();
  }

  /**
   * @return The preferred size calculated on the current image canvas.
   */
  Dimension getCanvasPreferredSize() {
    return imageCanvas.getPreferredSize();
  }

  /**
   * @return The current size of the scroll pane viewport.
   */
  Dimension getViewportSize() {
    return scrollPane.getViewport().getSize();
  }

  /**
   * @return The vertical scrollbar policy applied to the scroll pane.
   */
  int getVerticalScrollPolicy() {
    return scrollPane.getVerticalScrollBarPolicy();
  }

  /**
   * @return The horizontal scrollbar policy applied to the scroll pane.
   */
  int getHorizontalScrollPolicy() {
    return scrollPane.getHorizontalScrollBarPolicy();
  }

  /**
   * Indicates if the supplied mode is currently selected from the context menu.
   * 
   * @param mode Zoom mode expected to be chosen.
   * @return {@code true} if the expected radio action is selected.
   */
  boolean isModeSelected(ZoomMode mode) {
    // The mode must not be null: a switch on a null enum throws NullPointerException.
    switch (mode) {
      case ONE_TO_ONE:
        return oneToOneAction.isSelected();
      case SCALE_TO_FIT:
        return scaleToFitAction.isSelected();
      case FIT_TO_WIDTH:
        return fitToWidthAction.isSelected();
      default:
        break;
    }
    return false;
  }

  /**
   * Updates the zoom mode and applies it on screen.
   * 
   * @param zoomMode New zoom mode that should be applied.
   */
  void setZoomMode(ZoomMode zoomMode) {
    // The field is assigned first, because both updateMenuSelection and refresh read it.
    this.zoomMode = zoomMode;
    updateMenuSelection();
    imageCanvas.refresh();
  }

  /**
   * Adds a radio action item to the popup menu and registers it on the shared group.
   * 
   * @param menu popup menu containing the action.
   * @param group button group used to model the radio behaviour.
   * @param action action to be added.
   */
  private static void addRadioItem(PopupMenu menu, ButtonGroup group, RadioActionItem action) {
    JMenuItem item = menu.add(action);
    // If the menu returns no item, the action is left out of the group.
    if (item != null) {
      group.add(item);
    }
  }

  /**
   * Keeps the radio action checkbox states in sync with the {@link #zoomMode} value.
   */
  private void updateMenuSelection() {
    oneToOneAction.setSelected(zoomMode == ZoomMode.ONE_TO_ONE);
    scaleToFitAction.setSelected(zoomMode == ZoomMode.SCALE_TO_FIT);
    fitToWidthAction.setSelected(zoomMode == ZoomMode.FIT_TO_WIDTH);
    // This guard covers calls made before the scroll pane is created.
    if (scrollPane != null) {
      if (zoomMode == ZoomMode.FIT_TO_WIDTH) {
        // In fit-to-width the canvas always matches the viewport width, so a horizontal bar is
        // never needed. Keeping the vertical bar always visible holds the viewport width steady.
        // Otherwise a bar appearing would narrow the viewport, change the scale and with it the
        // height.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      } else {
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      }
    }
  }

  /**
   * Renders the supplied image using the zoom mode, keeping it centred when possible.
   * 
   * @param g2 Graphics context where the image is painted.
   * @param image Image that should be displayed.
   * @param zoomMode Zoom mode describing how the image should be scaled.
   * @param availableWidth Available viewport width in pixels.
   * @param availableHeight Available viewport height in pixels.
   */
  static void paintImage(Graphics2D g2, BufferedImage image, ZoomMode zoomMode, double availableWidth, double availableHeight) {
    int imageWidth = image.getWidth();
    int imageHeight = image.getHeight();
    double scale = computeScale(zoomMode, imageWidth, imageHeight, availableWidth, availableHeight);
    // At scale 1 the image is drawn untransformed at integer offsets that centre it. For example,
    // a viewport 500 wide and an image 300 wide gives offsetX 100.
    if (scale == 1d) {
      int offsetX = Math.max(0, (int) availableWidth - imageWidth) / 2;
      int offsetY = Math.max(0, (int) availableHeight - imageHeight) / 2;
      g2.drawImage(image, offsetX, offsetY, null);
    } else {
      AffineTransform transform = new AffineTransform();
      transform.scale(scale, scale);
      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      // Offsets are screen pixels, clamped to 0 so an oversized image starts at the top-left and
      // scrolls. The translate follows the scale, so it acts in image units and is divided by the
      // scale. For example, offset 100 at scale 0.5 translates by 200 image pixels, which is 100
      // on screen.
      double offsetX = (availableWidth - imageWidth * scale) / 2;
      if (offsetX <= 0) {
        offsetX = 0;
      }
      double offsetY = (availableHeight - imageHeight * scale) / 2;
      if (offsetY <= 0) {
        offsetY = 0;
      }
      transform.translate(offsetX / scale, offsetY / scale);
      g2.drawImage(image, transform, null);
    }
  }

  /**
   * Computes the scaling factor required to fit the image according to the selected zoom mode.
   * 
   * @param zoomMode Zoom mode to evaluate.
   * @param imageWidth Image width.
   * @param imageHeight Image height.
   * @param availableWidth Available viewport width in pixels.
   * @param availableHeight Available viewport height in pixels.
   * @return Scaling factor to apply.
   */
  static double computeScale(ZoomMode zoomMode, double imageWidth, double imageHeight, double availableWidth, double availableHeight) {
    // A zero-sized image is never scaled.
    if (imageWidth <= 0d || imageHeight <= 0d) {
      return 1d;
    }
    // Fit-to-width ignores the height and may enlarge. For example, an image 200 wide in a
    // viewport 600 wide gives 3.0. That is why it is checked before the height guard.
    if (zoomMode == ZoomMode.FIT_TO_WIDTH) {
      return availableWidth > 0 ? availableWidth / imageWidth : 1d;
    }
    if (availableWidth <= 0d || availableHeight <= 0d) {
      return 1d;
    }
    switch (zoomMode) {
      case SCALE_TO_FIT: {
        // Scale-to-fit only shrinks, keeping the aspect ratio. For example, 1000x500 in 400x400
        // gives min(0.4, 0.8) = 0.4. A smaller image keeps scale 1.
        double widthRatio = imageWidth > availableWidth ? availableWidth / imageWidth : 1d;
        double heightRatio = imageHeight > availableHeight ? availableHeight / imageHeight : 1d;
        return Math.min(widthRatio, heightRatio);
      }
      case ONE_TO_ONE:
      default:
        return 1d;
    }
  }

  /**
   * Computes the preferred canvas size for the supplied dimensions.
   * 
   * @param zoomMode Zoom mode used when rendering the image.
   * @param imageWidth Image width.
   * @param imageHeight Image height.
   * @param viewportWidth Viewport width.
   * @param viewportHeight Viewport height.
   * @return Preferred dimension reported by the canvas.
   */
  static Dimension computePreferredSize(ZoomMode zoomMode, int imageWidth, int imageHeight, int viewportWidth, int viewportHeight) {
    // With scale-to-fit or no usable image the canvas is exactly the viewport, so no scroll bars
    // appear. Negative sizes become 0.
    if (imageWidth <= 0 || imageHeight <= 0 || zoomMode == ZoomMode.SCALE_TO_FIT) {
      return new Dimension(Math.max(0, viewportWidth), Math.max(0, viewportHeight));
    }
    if (zoomMode == ZoomMode.FIT_TO_WIDTH) {
      double scale = computeScale(zoomMode, imageWidth, imageHeight, viewportWidth, viewportHeight);
      // The width is the viewport width. The height is the rounded-up scaled height, but never
      // less than the viewport. For example, a 200x300 image in a 600x400 viewport gives scale 3
      // and a size of 600x900.
      int scaledHeight = (int) Math.ceil(imageHeight * scale);
      return new Dimension(viewportWidth, Math.max(viewportHeight, scaledHeight));
    }
    // At 1:1 each side is the larger of the image and the viewport, so a small image stays centred
    // and a large one scrolls.
    int width = imageWidth < viewportWidth ? viewportWidth : imageWidth;
    int height = imageHeight < viewportHeight ? viewportHeight : imageHeight;
    return new Dimension(width, height);
  }

  /**
   * Enumerates the supported zoom modes for the image preview.
   */
  public enum ZoomMode {
    /** Render the image at its natural size without scaling. */
    ONE_TO_ONE,
    /** Scale the image uniformly so it fits entirely within the viewport. */
    SCALE_TO_FIT,
    /** Scale the image on width and expose vertical scrolling if necessary. */
    FIT_TO_WIDTH
  }

  /**
   * 1:1 size.
   */
  public class OneToOneAction extends RadioActionItem {
    /**
     * Constructor.
     */
    public OneToOneAction() {
      super("1:1");
      setMenuItemType(MenuItemTypes.ItemType.MENU_ITEM_TYPE_RADIO);
    }
    
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      setZoomMode(ZoomMode.ONE_TO_ONE);
    }
  }

  /**
   * Scale to fit window's height and width.
   */
  public class ScaleToFitAction extends RadioActionItem {
    /**
     * Constructor.
     */
    public ScaleToFitAction() {
      super(messages.getString("Scale_to_fit"));
      setMenuItemType(MenuItemTypes.ItemType.MENU_ITEM_TYPE_RADIO);
    }
    
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      setZoomMode(ZoomMode.SCALE_TO_FIT);
    }
  }

  /**
   * Scale to fit window's width and scroll vertically if necessary.
   */
  public class FitToWidthAction extends RadioActionItem {
    /**
     * Constructor.
     */
    public FitToWidthAction() {
      super(messages.getString("Fit_to_width"));
      setMenuItemType(MenuItemTypes.ItemType.MENU_ITEM_TYPE_RADIO);
    }
    
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      setZoomMode(ZoomMode.FIT_TO_WIDTH);
    }
  }
  
  /**
   * The image canvas supporting DnD.
   */
  class ImageCanvas extends JComponent implements Scrollable {
    /**
     * Preview image.
     */
    BufferedImage image;
    /**
     * Tracks an user pressing a mouse button over this component.
     */
    private boolean dragArmed;

    /**
     * Create image canvas.
     */
    public ImageCanvas() {
      // Set the transfer content handler
      this.setTransferHandler(new ImageDragTransferHandler());
      
      // Handle the drag
      this.addMouseMotionListener (new MouseMotionAdapter() {
        @Override
        public void mouseDragged (MouseEvent e) {
          // A drag starts at most once per press, and only when a URL exists, because the
          // transferable carries the URL rather than the pixels.
          if (dragArmed && imageUrl != null) {
            JComponent c = (JComponent) e.getSource();
            TransferHandler t = c.getTransferHandler();
            t.exportAsDrag(c, e, TransferHandler.COPY);
            dragArmed = false;
          }
        }
      });
      
      this.addMouseListener(new MouseAdapter() {
        /**
         * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent e) {
          // The popup trigger is checked on both press and release, because platforms differ in
          // which of the two events is the trigger.
          mouseReleased(e);
        }

        /**
         * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent e) {
          // The menu appears only while an image is shown.
          if (e.isPopupTrigger() && imageCanvas.getImage() != null) {
            popupMenu.show(imageCanvas, e.getX(), e.getY());
          }
        }
      });
      
      // This separate listener arms the drag on any press and disarms it on release.
      this.addMouseListener(new MouseAdapter() {
        /**
         * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent e) {
          dragArmed = true;
        }

        /**
         * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent e) {
          dragArmed = false;
        }
      });
    }

    /**
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      
      double availableWidth;
      double availableHeight;
      // In fit-to-width the canvas width already equals the viewport width, and the height comes
      // from the viewport extent. Each value falls back to the scroll pane size while it is still
      // 0 before layout. The other modes measure the whole scroll pane.
      if (zoomMode == ZoomMode.FIT_TO_WIDTH) {
        availableWidth = getWidth() > 0 ? getWidth() : scrollPane.getSize().getWidth();
        Dimension viewDimension = scrollPane.getViewport().getExtentSize();
        availableHeight = viewDimension.height > 0 ? viewDimension.height 
            : scrollPane.getSize().getHeight();
      } else {
        availableHeight = scrollPane.getSize().getHeight();
        availableWidth = scrollPane.getSize().getWidth();
      }
      if (image != null) {
        // The whole canvas is filled first, so the area around a centred or shrunken image is
        // cleared.
        g2.setColor(ColorConverter.toColor(ThemeManager.getInstance().getTextBackgroundColor()));
        g2.fillRect(0, 0, this.getWidth(), this.getHeight());
        paintImage(g2, image, zoomMode, availableWidth, availableHeight);
      } else {
        g2.setColor(this.getBackground());
        g2.fillRect(0, 0, (int)availableWidth, (int)availableHeight);
      }
    }

    /**
     * Set the image.
     * 
     * @param image The image.
     */
    private void setImage(BufferedImage image) {
      this.image = image;
      refresh();
    }
    
    /**
     * Get the image.
     * 
     * @return The image.
     */
    private BufferedImage getImage() {
      return image;
    }

    /**
     * Get the prefered size.
     */
    @Override
    public Dimension getPreferredSize() {
      // The result depends on the current viewport size. With no image the canvas is exactly the
      // viewport.
      Dimension viewportSize = scrollPane.getViewport().getSize();
      int viewWidth = viewportSize.width;
      int viewHeight = viewportSize.height;
      if (image == null) {
        return new Dimension(viewWidth, viewHeight);
      }
      return computePreferredSize(
          zoomMode,
          image.getWidth(),
          image.getHeight(),
          viewWidth,
          viewHeight
      );
    }

    /**
     * Revalidate.
     */
    private void refresh() {
      // Invalidating the canvas and revalidating the scroll pane makes the viewport ask for the
      // preferred size again, which changes with the mode and the image.
      this.invalidate();
      scrollPane.revalidate();
      this.repaint();
    }

    /**
     * @see javax.swing.JComponent#isFocusable()
     */
    @Override
    public boolean isFocusable() {
      // The canvas must be focusable for the Enter key listener to receive events.
      return true;
    }

    /**
     * @see javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.Rectangle, int, int)
     */
    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
      // Arrow and wheel scrolling move a fixed 20 pixels.
      return 20;
    }

    /**
     * @see javax.swing.Scrollable#getScrollableBlockIncrement(java.awt.Rectangle, int, int)
     */
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
      // 1 is SwingConstants.VERTICAL. A block scroll moves one full visible height or width.
      if (orientation == 1) {
        return visibleRect.height;
      } else {
        return visibleRect.width;
      }
    }
  
    /**
     * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
      // In fit-to-width the viewport forces the canvas to its own width. The height is never
      // tracked, so vertical scrolling stays possible.
      return zoomMode == ZoomMode.FIT_TO_WIDTH;
    }

    /**
     * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
      return false;
    }

    /**
     * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
     */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
    }
    
    /**
     * Create the transferable object.
     * 
     * @return The transferable object.
     */
    protected Transferable createImageTransferable () {
      // The transferable holds the URL, not the image data.
      return new UrlTransferable(imageUrl);
    }
  }
  
  /**
   * Print the image.
   */
  public class PrintAction extends ActionItem {
    public PrintAction() {
      super(messages.getString("Print") + "...");
    }
    
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      // The title is null when no URL is known. The false argument prints directly, while the
      // preview action passes true.
      new PrintJob(imageCanvas).print(imageUrl != null ?imageUrl.toString() : null, false);
    }
  }
  
  /**
   * Print preview of the image.
   */
  public class PrintPreviewAction extends ActionItem {
    public PrintPreviewAction() {
      super(messages.getString("Print_preview") + "...");
    }
    
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      new PrintJob(imageCanvas).print(imageUrl != null ?imageUrl.toString() : null, true);
    }
  }
  
  /**
   * Open the image in a native system app.
   */
  private class OpenInSystemAppAction extends ActionItem {
    public OpenInSystemAppAction() {
      super(messages.getString("Open_in_system_app"));
    }
    
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      // Without a URL nothing opens. Double-click and Enter also end up here.
      if (imageUrl != null) {
        SystemAppOpener.getInstance().open(imageUrl);
      }
    }
  }

}
