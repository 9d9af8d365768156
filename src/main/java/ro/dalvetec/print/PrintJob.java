/*
 * Prints a Swing component as a single page through the Java printing API, or first renders that
 * page to an image and shows it in a modal dialog. Both paths go through the Printable callback:
 * the print job calls it for the real output, and renderPage calls it on an image's graphics for
 * the preview. The preview's Print button closes the dialog and then goes through the same system
 * print dialog as a direct print.
 */
package ro.dalvetec.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.Application;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * Prints a component on one page, scaled down to fit the printable area, after the print
 * dialog of the system; or first shows a preview of the page.
 */
public class PrintJob implements Printable {

  private static final Logger logger = LoggerFactory.getLogger(PrintJob.class.getName());
  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The component printed.
   */
  private final JComponent component;

  /**
   * @param component The component printed.
   */
  public PrintJob(JComponent component) {
    this.component = component;
  }

  /**
   * Prints the component.
   *
   * @param title The name of the print job, may be <code>null</code>.
   * @param preview <code>true</code> to show a preview of the page first, printed from there.
   */
  public void print(String title, boolean preview) {
    if (preview) {
      showPreview(title);
    } else {
      printNow(title);
    }
  }

  /**
   * Shows the print dialog and prints.
   */
  private void printNow(String title) {
    PrinterJob job = PrinterJob.getPrinterJob();
    if (title != null) {
      job.setJobName(title);
    }
    job.setPrintable(this);
    // Nothing is printed when the user cancels the system dialog; a printing failure is logged and
    // shown to the user instead of thrown.
    if (job.printDialog()) {
      try {
        job.print();
      } catch (PrinterException e) {
        logger.debug(e, e);
        Application.getInstance().showErrorMessage(e.getMessage());
      }
    }
  }

  /**
   * Shows the page as it will be printed, with a Print button.
   */
  private void showPreview(String title) {
    // The preview uses the default page format, while the real output uses whatever format the
    // print job passes to the Printable callback.
    PageFormat format = PrinterJob.getPrinterJob().defaultPage();
    BufferedImage page = renderPage(format);
    Window owner = SwingUtilities.getWindowAncestor(component);
    JDialog dialog = new JDialog(owner, messages.getString("Print_preview"));
    dialog.setModal(true);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton printButton = new JButton(messages.getString("Print"));
    printButton.addActionListener(e -> {
      dialog.dispose();
      printNow(title);
    });
    JButton closeButton = new JButton(messages.getString("Close"));
    closeButton.addActionListener(e -> dialog.dispose());
    buttons.add(printButton);
    buttons.add(closeButton);
    dialog.getContentPane().add(new JLabel(new ImageIcon(page)), BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(owner);
    // The dialog is modal, so this call returns only after the dialog is closed.
    dialog.setVisible(true);
  }

  /**
   * @param format The page format.
   * @return The image of the page, white, with the component scaled as printed.
   */
  BufferedImage renderPage(PageFormat format) {
    // The image spans the full page, truncated to whole pixels, and is filled white first because
    // the callback paints only the component inside the imageable area.
    BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
        BufferedImage.TYPE_INT_RGB);
    Graphics2D g = page.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, page.getWidth(), page.getHeight());
    print(g, format, 0);
    g.dispose();
    return page;
  }

  @Override
  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
    if (pageIndex > 0) {
      return NO_SUCH_PAGE;
    }
    // Working on a copy of the graphics keeps the translation and the scale from leaking into the
    // caller's graphics.
    Graphics2D g = (Graphics2D) graphics.create();
    g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
    Dimension size = component.getSize();
    // A component that has not been laid out yet is sized to its preferred size, which also
    // changes the component's own size.
    if (size.width <= 0 || size.height <= 0) {
      size = component.getPreferredSize();
      component.setSize(size);
    }
    double scale = 1;
    // The scale only ever shrinks: a 1000 by 500 component on a 500 by 700 imageable area gives
    // min(1, min(0.5, 1.4)) = 0.5, and a smaller component stays at 1.
    if (size.width > 0 && size.height > 0) {
      scale = Math.min(1, Math.min(pageFormat.getImageableWidth() / size.width,
          pageFormat.getImageableHeight() / size.height));
    }
    g.scale(scale, scale);
    component.printAll(g);
    g.dispose();
    return PAGE_EXISTS;
  }
}
