/*
 * List cell component for reviews. configure is called for each row before painting and resets the
 * header text, the body and a nested border. The border gives the row separator, the indent for
 * replies and the author's color stripe. setForeground passes the list's text color on to both
 * labels.
 */
package ro.dalvetec.ecss.component.ui.review;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.exml.format.date.DateFormatter;

/**
 * Renders one review (a comment or a reply) in a review list: a stripe in the author's color,
 * the author and optionally the time on the first line and the text below.
 */
@SuppressWarnings("serial")
public class ReviewCellRenderer extends JPanel {

  /** The list the renderer paints for. */
  private final JList<?> list;
  /** The author and time line. */
  private final JLabel header = new JLabel();
  /** The review text. */
  private final JLabel text = new JLabel();

  /**
   * @param list The list the renderer paints for.
   */
  public ReviewCellRenderer(JList<?> list) {
    super(new BorderLayout());
    this.list = list;
    // The header is made bold once, here, and not on each configure call.
    header.setFont(header.getFont().deriveFont(Font.BOLD));
    add(header, BorderLayout.NORTH);
    add(text, BorderLayout.CENTER);
    // Opaque, so the panel fills its own background behind the labels.
    setOpaque(true);
  }

  /**
   * Sets up the renderer for one row.
   *
   * @param color The author color.
   * @param type The kind of review.
   * @param author The author.
   * @param timestamp The time of the review, in milliseconds; 0 or less when unknown.
   * @param escapedText The review text, escaped for HTML, may be <code>null</code>.
   * @param done <code>true</code> if the review is marked as done.
   * @param selected <code>true</code> if the row is selected.
   * @param showTime <code>true</code> to show the time.
   * @param showType <code>true</code> to show the kind of review.
   * @param horizontalScroll The horizontal scroll of the list, in pixels.
   * @param depth 0 for a review, 1 for a reply.
   * @param last <code>true</code> for the last row.
   * @param filter The filter text, may be empty.
   */
  public void configure(ro.dalvetec.exml.view.graphics.Color color,
      AuthorPersistentHighlight.PersistentHighlightType type, String author, long timestamp, String escapedText,
      boolean done, boolean selected, boolean showTime, boolean showType, int horizontalScroll, int depth,
      boolean last, String filter) {
    // A null author gives an empty header start rather than "null".
    StringBuilder head = new StringBuilder(author != null ? author : "");
    // The time is added only when it is asked for and known; 0 or less is skipped.
    if (showTime && timestamp > 0) {
      head.append(" ").append(DateFormatter.format(new Date(timestamp)));
    }
    // The type is appended through its toString inside parentheses.
    if (showType && type != null) {
      head.append(" (").append(type).append(")");
    }
    header.setText(head.toString());
    String body = escapedText != null ? escapedText : "";
    // The body is put inside html tags as given, so it must already be escaped; done reviews are
    // struck through.
    text.setText("<html>" + (done ? "<s>" + body + "</s>" : body) + "</html>");
    // Only red, green and blue are copied, so the stripe is always opaque.
    java.awt.Color stripe = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
    // Replies are pushed 16 pixels further right, minus the horizontal scroll; depth 1 with a
    // scroll of 10 gives 10, and a scroll of 30 gives -10, which is clamped to 0 below.
    int indent = 4 + depth * 16 - horizontalScroll;
    // Outer to inner: a 1-pixel bottom separator a shade darker than the list, left out on the
    // last row; the indent in the list background; then a 3-pixel stripe in the author color.
    setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(0, 0, last ? 0 : 1, 0, list.getBackground().darker()),
        BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, Math.max(indent, 0), 0, 0, list.getBackground()),
            BorderFactory.createMatteBorder(0, 3, 0, 0, stripe))));
  }

  @Override
  public void setForeground(java.awt.Color fg) {
    super.setForeground(fg);
    // The panel's constructor can call setForeground before the label fields are assigned, so
    // header can still be null then.
    if (header != null) {
      header.setForeground(fg);
      text.setForeground(fg);
    }
  }
}
