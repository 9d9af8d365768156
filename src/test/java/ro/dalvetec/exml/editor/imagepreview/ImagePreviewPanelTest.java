/*
 * Tests the image preview panel: the static zoom arithmetic, loading a PNG and rejecting a text
 * file while the earlier image stays, and the context menu of an SVG shown in a synchronized
 * panel. Panel work runs inside SwingUtilities.invokeAndWait on the event thread, and checked
 * IOExceptions are wrapped because the Runnable cannot throw them.
 */
package ro.dalvetec.exml.editor.imagepreview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Image Preview panel: zoom modes, loading an image, rejecting other files, the context menu
 * of a file shown in the viewer.
 */
public class ImagePreviewPanelTest {

  @TempDir
  Path dir;

  @Test
  public void zoomAndLoad() throws Exception {
    // 0.4 is the smaller of 400/1000 and 400/500, so the 1000x500 image fits inside the 400x400
    // area.
    assertEquals(0.4, ImagePreviewPanel.computeScale(ImagePreviewPanel.ZoomMode.SCALE_TO_FIT, 1000, 500, 400, 400), 1e-9);
    // Fitting width 200 to 600 scales by 3, so height 300 becomes 900, and the 400 height does not
    // limit it.
    assertEquals(new Dimension(600, 900),
        ImagePreviewPanel.computePreferredSize(ImagePreviewPanel.ZoomMode.FIT_TO_WIDTH, 200, 300, 600, 400));

    File png = dir.resolve("p.png").toFile();
    ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
    File txt = dir.resolve("t.txt").toFile();
    Files.write(txt.toPath(), "not an image".getBytes("UTF-8"));
    SwingUtilities.invokeAndWait(() -> {
      try {
        ImagePreviewPanel panel = new ImagePreviewPanel();
        assertEquals(20, panel.loadImage(png.toURI().toURL()).getWidth());
        assertEquals("p.png", panel.statusLabel.getText());
        IOException e = assertThrows(IOException.class, () -> panel.loadImage(txt.toURI().toURL()));
        assertEquals("Could not recognize image encoding.", e.getMessage());
        // The image shown before stays.
        assertEquals(png.toURI().toURL(), panel.getImageUrl());

        panel.setZoomMode(ImagePreviewPanel.ZoomMode.FIT_TO_WIDTH);
        assertTrue(panel.isModeSelected(ImagePreviewPanel.ZoomMode.FIT_TO_WIDTH));
        // In fit-to-width mode the panel tracks the viewport width, so its width follows the
        // viewport instead of the image.
        assertTrue(panel.tracksViewportWidth());
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    });
  }

  @Test
  public void viewerFileShowsAContextMenu() throws Exception {
    File svg = dir.resolve("v.svg").toFile();
    Files.write(svg.toPath(), "<svg xmlns='http://www.w3.org/2000/svg'/>".getBytes("UTF-8"));
    SwingUtilities.invokeAndWait(() -> {
      JFrame frame = new JFrame();
      SyncImagePreviewPanel panel = new SyncImagePreviewPanel();
      frame.add(panel);
      frame.pack();
      // The frame is shown because a Swing popup menu can only be opened on a component that is on
      // screen.
      frame.setVisible(true);
      try {
        panel.loadImage(svg.toURI().toURL());
        // A popup request shows the menu of the viewer.
        panel.showPopupMenu();
        // A selected path of length one means the popup menu itself is open with no item armed.
        assertEquals(1, MenuSelectionManager.defaultManager().getSelectedPath().length);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      } finally {
        // Clearing the selection and disposing of the frame keep the open popup from reaching
        // other tests.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        frame.dispose();
      }
    });
  }
}
