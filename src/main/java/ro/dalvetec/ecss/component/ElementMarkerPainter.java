/*
 * Works out, lays out and paints the marker that shows which element the caret is inside and the
 * names of the elements before and after it. update asks the TagModel for an ElementInfo at an
 * offset. showInfo then measures the texts with the popup's font metrics, places the bounds
 * relative to the caret rectangle and passes them to the TooltipWindow. paint later draws into
 * those bounds from currentInfo, so it needs showInfo to have run first. Full-leaf elements get a
 * stacked layout left of the caret; other elements get a single row above it. buildTooltipText
 * builds the translated text tooltip.
 */
package ro.dalvetec.ecss.component;

import java.text.MessageFormat;

import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.document.TextUtil;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.view.graphics.Color;
import ro.dalvetec.exml.view.graphics.FontMetrics;
import ro.dalvetec.exml.view.graphics.Graphics;
import ro.dalvetec.exml.view.graphics.Polygon;
import ro.dalvetec.exml.view.graphics.Rectangle;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.theme.AppearanceDetector;

/**
 * Transparent element markers painter.
 */
public class ElementMarkerPainter {
  /**
   * I18n translator.
   */
  protected static final Translator translator = I18nManager.getTranslator();
  /**
   * Alpha.
   */
  private static final int ALPHA = 100;
	/**
	 * Black with alpha.
	 */
	private static final Color blackAlpha = new Color(0, 0, 0, ALPHA);
  /**
   * White with alpha.
   */
  private static final Color whiteAlpha = new Color(255, 255, 255, ALPHA);
	/**
	 * Grey.
	 */
	private static final Color lightGrey = new Color(220, 220, 220);
	/**
	 * Grey with alpha.
	 */
	private static final Color lightGreyAlpha = new Color(220, 220, 220, ALPHA);
  /**
   * Pale yellow.
   */
  public static final Color paleYellow = new Color(239, 252, 207);
  /**
   * Pale yellow with alpha.
   */
  public static final Color paleYellowAlpha = new Color(paleYellow.getRed(), paleYellow.getGreen(),
      paleYellow.getBlue(), ALPHA);
  /**
   * Dark green.
   */
  private static final Color darkGreen = new Color(30, 80, 45);
  /**
   * Dark green with alpha.
   */
  public static final Color darkGreenAlpha = new Color(30, 80, 45, ALPHA);
  /**
   * Light green.
   */
  private static final Color lightGreen = new Color(210, 237, 146);
  /**
   * Light green with alpha.
   */
  public static final Color lightGreenAlpha = new Color(lightGreen.getRed(), lightGreen.getGreen(), lightGreen.getBlue(), ALPHA);
  /**
   * Deep green.
   */
  private static final Color deepGreen = new Color(20, 65, 35);
  /**
   * Deep green with alpha.
   */
  public static final Color deepGreenAlpha = new Color(20, 65, 35, ALPHA);
  /**
   * Inner padding.
   */
  private static final int INNER_PADDING = 4;
  /**
   * Outer padding.
   */
  private static final int OUTER_PADDING = 4;
  /**
   * Arrow size.
   */
  private static final int ARROW_WIDTH = 7;
  /**
   * Space between label and arrow and element name.
   */
  private static final int LABEL_GAP = 3;
  /**
   * Text inset.
   */
  private static final int TEXT_INSET = LABEL_GAP;
  /**
   * Border width.
   */
  private static final int BORDER_WIDTH = 1;
  /**
   * Width of the line drawn in the vertical box.
   */
  private static final int UNDERLINE_WIDTH = 20;
  /**
   * Width of the separator line.
   */
  private static final int LINE_GAP = 2;
  /**
   * Hierarchy model.
   */
  private TagModel model;
	/**
	 * Current info.
	 */
	private ElementInfo currentInfo;
	/**
	 * The tooltip window.
	 */
	private final TooltipWindow popup;
	/**
	 * The bounds of the tooltip.
	 */
	private Rectangle bounds;

	/**
	 * The constructor.
	 * 
	 * @param model The model.
	 * @param popup The tooltip window.
	 */
	public ElementMarkerPainter(TagModel model, TooltipWindow popup) {
	  this.model = model;
		this.popup = popup;
	}

	/**
	 * Updates for offset.
	 * 
	 * @param offset Offset.
	 * @param serious Show serious information.
	 * @param keepVisible Keep visible.
	 */
	public void update(int offset, boolean serious, boolean keepVisible) {
		// A null result clears currentInfo and hides the popup, so the next non-null info always
		// passes the equality check and is shown.
		ElementInfo info = model.getElementInfo(offset, serious);
		if (info != null) {
			// A serious request re-shows even equal info, because only serious calls pass the text
			// tooltip to the popup; otherwise unchanged info skips the re-layout.
			if (serious || !Equaler.verifyEquals(currentInfo, info)) {
				showInfo(info, serious, keepVisible);
			}//else values are equal.
		} else {
			currentInfo = null;
			popup.hideTooltip();
		}
	}

	/**
	 * Update the tooltip's bounds.
	 * 
	 * @param info The element information.
	 * @param serious Serious info.
	 * @param keepVisible Keep visible.
	 */
	private void showInfo(ElementInfo info, boolean serious, boolean keepVisible) {
		// Stored before measuring because paint and the box painters read currentInfo rather than
		// a parameter.
		currentInfo = info;
		if (currentInfo != null) {
			//Update tooltip bounds.
			boolean isFullLeaf = currentInfo.isFullLeaf();
			// These are the same metrics that paint uses, so measured widths match the painted
			// text.
			FontMetrics fm = popup.getFontMetrics();
			int height = fm.getHeight();
			int width = 0;
			int delta = 0;
			int heightDelta = 0;

			String elementLabel = getElementLabel(info);
			String textBefore = currentInfo.getPreviousElementName();
			String textAfter = currentInfo.getNextElementName();
			// Built without the context path; it reaches the popup only when serious is true.
			String toolTip = buildTooltipText(currentInfo, false);

			// Full leaf: rows are stacked vertically and the box sits to the left of the caret.
			if (isFullLeaf) {
				if (textBefore == null && textAfter == null) {
					//Simple two part tooltip
					width = 2 * TEXT_INSET + fm.stringWidth(elementLabel) + 2 * BORDER_WIDTH;
					// One text line plus the border on each side; e.g. a 60 px label gives width
					// 2*3 + 60 + 2 = 68.
					height = height + 2 * BORDER_WIDTH;
				} else {
  				// wB and wA are the widths of the upper and lower rows. dB and dA mark a row that
  				// holds the element label instead of a neighbour arrow.
  				int wB = 0;
  				int wA = 0;
  				boolean dB = false;
  				boolean dA = false;
  
  				if (textBefore != null) {
  					wB = fm.stringWidth(textBefore);
  				} else {
  					dB = true;
  					wB = fm.stringWidth(elementLabel);
  				}
  				if (textAfter != null) {
  					wA = fm.stringWidth(textAfter);
  				} else {
  					dA = true;
  					wA = fm.stringWidth(elementLabel);
  				}
  				// Only arrow rows get the extra 15, which makes room for the arrow tip and padding
  				// around the text.
  				delta = 15;
  				// Example: textBefore 50 px, textAfter null, label 70 px gives max(50 + 15, 70) =
  				// 70.
  				width = Math.max(dB ? wB : wB + delta, dA ? wA : wA + delta);
  				// Two stacked rows plus the inner and outer padding.
  				height = 2 * height + INNER_PADDING + OUTER_PADDING;
  
  				// Reached only when exactly one neighbour is missing. The label is then framed, so
  				// it needs gaps above and below and inner padding at the sides; e.g. 70 grows to
  				// 78.
  				if (textBefore == null || textAfter == null) {
  					height += 2 * LABEL_GAP;
  					width += 2 * INNER_PADDING;
  				}
				}
			} else {
				// Not a full leaf: one row whose height is a text line plus borders.
				height = height + 2 * BORDER_WIDTH;
				if (textBefore == null && textAfter == null) { 
					//entire element
					width = 2 * TEXT_INSET + fm.stringWidth(elementLabel) + 2 * BORDER_WIDTH;
					// Half the width, so the box is centred on the caret once bounds.x is shifted
					// left by delta.
					delta = width / 2;
				} else if (textBefore != null && textAfter != null) {
					//Both text elements
					int arrowSpace = 17;
					// delta is the width of the part before the caret.
					delta = fm.stringWidth(textBefore) + arrowSpace;
					// delta ends at the caret, which sits between the two arrows. Example: texts
					// of 40 and 30 px give delta 57 and width 57 + 47 = 104.
					width = delta + fm.stringWidth(textAfter) + arrowSpace;
				} else {   	
					// Only one neighbour is present. The label part gets a margin of 9 and the
					// arrow part a margin of 21. Example: textBefore null, label 60, textAfter 40
					// gives 69 + 61 = 130, with delta 69 so the caret lands right after the label.
					boolean dB = textBefore == null;
					int firstPart = dB ? fm.stringWidth(elementLabel) + 9 : fm.stringWidth(textBefore) + 21;
					int secondPart = dB ? fm.stringWidth(textAfter) + 21 : fm.stringWidth(elementLabel) + 9;
					width = firstPart + secondPart;
					delta = firstPart;
					// The framed label needs a gap above and below, as in paintHorizontalBox.
					height += 2 * LABEL_GAP;
				}
			}

			// The caret rectangle is the anchor; the width and height computed above are then
			// offset from it.
			Rectangle caretRectangle = info.getCaretRectangle();
			bounds = new Rectangle(
					caretRectangle.x, 
					caretRectangle.y, 
					width, 
					height);

			// The full-leaf box ends INNER_PADDING left of the caret and is centred vertically on
			// the caret's y. Example: height 40 and caret y 100 give y = 79.
			if (isFullLeaf) {
				//Include the caret in the tip.
				bounds.x = bounds.x - bounds.width - INNER_PADDING;
				bounds.y = bounds.y - bounds.height / 2 - 1;
			} else {
				//Do not include the caret in the tip.
				bounds.y = bounds.y - bounds.height - OUTER_PADDING;
				// The box ends OUTER_PADDING above the caret and is shifted left by delta, so the
				// split point lines up with the caret; e.g. caret x 200 and delta 69 give x = 130.
				bounds.x = bounds.x - delta - 1;
			}
			// paint subtracts this pixel again for w and h, so the outline drawn with the reduced
			// size fits inside the area measured above.
			bounds.width += 1;
			bounds.height += 1;

			// A non-serious call gives the popup no text, so only the painted marker appears.
			popup.showTooltip(
					bounds, 
					serious ? toolTip : null, 
					keepVisible);
		}
	}

	/**
	 * Returns the one line element Label.<br>
	 * Sample <b>foo</b>      (we are inside of the the element <b>foo</b>).<br>
	 * Sample <b>ns1:foo [Column:Column-Name]</b>      (we are inside of the the element <b>ns1:foo</b>).
	 * @param info The element information.
	 * @return as described above.
	 */
	private String getElementLabel(ElementInfo info) {
    // A null element name is returned as is, and the column lookup is skipped.
    String elementLabel = info.getElementName();
    if (elementLabel != null) {
      // For a table column, the translated "Column" prefix and the column name are appended in
      // brackets. The name is cut by TextUtil with a limit of 30, taking word bounds into account.
      String columnName = TableColumnUtil.getColumnName(model, info.getNode());
      if (columnName != null) {
        elementLabel = elementLabel + " [" + translator.getString("Column") + ":" + 
            TextUtil.getSomeTextConsideringWordBounds(columnName, 30) + "]";
      }
    }
    return elementLabel;
	}

	/**
	 * Paints current info with graphics.
	 * @param graphics The graphics to be painted on.
	 * @param isSelection If the popup should render in selected way.
	 */
	public void paint(Graphics graphics, boolean isSelection) {
	  // Drawing uses local coordinates from 0,0 and repeats the branch structure of showInfo, so
	  // each part lands where its size was measured.
	  FontMetrics fm = popup.getFontMetrics();
		int x = 0;
    int y = 0;
    // Undoes the extra pixel that showInfo added to the bounds.
    int w = bounds.width - 1;
    int h = bounds.height - 1;
    if (currentInfo.isFullLeaf()) {
      if (currentInfo.getPreviousElementName() == null && currentInfo.getNextElementName() == null) {
        paintSimpleBox(x, y, w, h, graphics, fm, isSelection);
      } else {
        // Set when a framed label box is drawn. Arrows are then inset by the border and text inset
        // and lose their white backing.
        boolean isRectangleLine = false;
        if (currentInfo.getPreviousElementName() == null) {
          paintVerticalBox(x, y, w, h, fm, graphics, true, isSelection);
          isRectangleLine = true;
        } else if (currentInfo.getNextElementName() == null) {
          paintVerticalBox(x, y, w, h, fm, graphics, false, isSelection);
          isRectangleLine = true;
        }
        
        if (currentInfo.getPreviousElementName() != null) {
          // The previous-element arrow points left and is right-aligned in the top row.
          Polygon polygon = createArrow(currentInfo.getPreviousElementName(), false, fm);
          int yArrow = y;
          int xArrow = x + w - polygon.getBounds().width;
          if (isRectangleLine) {
            xArrow = xArrow - BORDER_WIDTH - TEXT_INSET;
            yArrow = yArrow + BORDER_WIDTH + TEXT_INSET;
          }
          paintArrow(xArrow, yArrow, polygon, currentInfo.getPreviousElementName(), false, graphics, fm.getAscent(), !isRectangleLine, isSelection);
        }
        
        if (currentInfo.getNextElementName() != null) {
          // The next-element arrow points right and is aligned to the bottom-right corner. Inside
          // a frame it moves up and left by the inset.
          Polygon polygon = createArrow(currentInfo.getNextElementName(), true, fm);
          Rectangle polygonBounds = polygon.getBounds();
          int yArrow = y + h - polygonBounds.height;
          int xArrow = x + w - polygonBounds.width;
          if (isRectangleLine) {
            xArrow = xArrow - BORDER_WIDTH - TEXT_INSET;
            yArrow = yArrow - BORDER_WIDTH - TEXT_INSET;
          }
          paintArrow(xArrow, yArrow, polygon, currentInfo.getNextElementName(), true, graphics, fm.getAscent(), !isRectangleLine, isSelection);
        }
      }
    } else {
      // The single-row case mirrors showInfo: a plain label box, or a framed label with an arrow
      // on the side of the present neighbour.
      if (currentInfo.getPreviousElementName() == null && currentInfo.getNextElementName() == null) {
        paintSimpleBox(x, y, w, h, graphics, fm, isSelection);
      } else {
        boolean isRectangleLine = false;
        if (currentInfo.getPreviousElementName() == null) {
          // left is true when there is no previous element. The label is then drawn at the left
          // and the next arrow at the right.
          paintHorizontalBox(x, y, w, h, graphics, fm, true, isSelection);
          isRectangleLine = true;
        } else if (currentInfo.getNextElementName() == null) {
          isRectangleLine = true;
          paintHorizontalBox(x, y, w, h, graphics, fm, false, isSelection);
        }
        
        if (currentInfo.getPreviousElementName() != null) {
          Polygon polygon = createArrow(currentInfo.getPreviousElementName(), false, fm);
          // The previous arrow starts at the left edge, or just inside the frame when a label box
          // is drawn.
          int xArrow = x;
          int yArrow = y;
          if (isRectangleLine) {
            xArrow = xArrow + BORDER_WIDTH + TEXT_INSET;
            yArrow = yArrow + BORDER_WIDTH + TEXT_INSET;
          }
          paintArrow(xArrow, yArrow, polygon, currentInfo.getPreviousElementName(), false, graphics, fm.getAscent(), !isRectangleLine, isSelection);
        }
        
        if (currentInfo.getNextElementName() != null) {
          Polygon polygon = createArrow(currentInfo.getNextElementName(), true, fm);
          int yArrow = y;
          // The next arrow is right-aligned in the same row as the previous one.
          int xArrow = x + w - polygon.getBounds().width;
          if (isRectangleLine) {
            xArrow = xArrow - BORDER_WIDTH - TEXT_INSET;
            yArrow = yArrow + BORDER_WIDTH + TEXT_INSET;
          }
          paintArrow(xArrow, yArrow, polygon, currentInfo.getNextElementName(), true, graphics, fm.getAscent(), !isRectangleLine, isSelection);
        }
      }
    }
	}
	
	/**
	 * Vertical box.
	 */
	private void paintVerticalBox(int x, int y, int w, int h, FontMetrics fm, Graphics graphics, boolean top, boolean isSelection) {
		// A dark theme picks deep green and light grey instead of light green and black. Selection
		// painting uses the alpha variants so the selection beneath shows through.
		boolean darkTheme = AppearanceDetector.isDarkTheme();
		graphics.setFillColor(!isSelection ? darkTheme ? deepGreen : lightGreen : darkTheme ? deepGreenAlpha : lightGreenAlpha);
		graphics.fillRect(x, y, w, h);
		
		graphics.setDrawColor(!isSelection ? darkTheme ? lightGrey : Color.COLOR_BLACK : darkTheme ? lightGreyAlpha : blackAlpha);
		graphics.drawRect(x, y, w, h);
		// top puts the label in the first row, matching a missing previous element. Otherwise the
		// label's line top is placed one line height above the bottom insets, and the ascent gives
		// the baseline.
		if (top) {
			graphics.drawString(
					getElementLabel(currentInfo), 
					x + BORDER_WIDTH + TEXT_INSET, 
					y + fm.getAscent() + BORDER_WIDTH + TEXT_INSET);
		} else {
			int yPos = y + h - TEXT_INSET - BORDER_WIDTH - fm.getHeight();
			graphics.drawString(
					getElementLabel(currentInfo), 
					x + BORDER_WIDTH + TEXT_INSET, 
					yPos + fm.getAscent());
		}
		
		// The 20 px bar sits at the right, near mid-height, and is filled only when not painting a
		// selection.
		graphics.setFillColor(!isSelection ? darkTheme ? lightGrey : Color.COLOR_BLACK : darkTheme ? lightGreyAlpha : blackAlpha);
		if (!isSelection) {
			graphics.fillRect(x + w - BORDER_WIDTH - TEXT_INSET - UNDERLINE_WIDTH, 
					y + h / 2 + (top ? -1 : 0), UNDERLINE_WIDTH, 2);
		}
	}

	/**
	 * Horizontal box.
	 */
	private void paintHorizontalBox(
	    int x, int y, int w, int h, Graphics graphics, FontMetrics fm, boolean left, boolean isSelection) {
		boolean darkTheme = AppearanceDetector.isDarkTheme();
		graphics.setFillColor(!isSelection ? darkTheme ? deepGreen : lightGreen : darkTheme ? deepGreenAlpha : lightGreenAlpha);
		graphics.fillRect(x, y, w, h);
		graphics.setDrawColor(!isSelection ? darkTheme ? lightGrey : Color.COLOR_BLACK : darkTheme ? lightGreyAlpha : blackAlpha);
		graphics.drawRect(x, y, w, h);

		// The label width is reused below to place the separator bar.
		int stringWidth = fm.stringWidth(getElementLabel(currentInfo));
		if (left) {
			graphics.drawString(
					getElementLabel(currentInfo), 
					x + TEXT_INSET + BORDER_WIDTH,
					y + TEXT_INSET + BORDER_WIDTH + fm.getAscent());
		} else {
			graphics.drawString(
					getElementLabel(currentInfo), 
					x + w - TEXT_INSET - BORDER_WIDTH - stringWidth,
					y + TEXT_INSET + BORDER_WIDTH + fm.getAscent());
		}

		graphics.setFillColor(!isSelection ? darkTheme ? lightGrey : Color.COLOR_BLACK : darkTheme ? lightGreyAlpha : blackAlpha);
		// The separator sits ARROW_WIDTH + label width + LINE_GAP from the label's side. Example:
		// a 50 px label gives 59, so x is 59 when left and w - 59 otherwise.
		int offset = ARROW_WIDTH + stringWidth + LINE_GAP;
		graphics.fillRect(x + (left ? offset : w - offset), 
				y + BORDER_WIDTH + TEXT_INSET + BORDER_WIDTH, 
				LINE_GAP, fm.getHeight() - BORDER_WIDTH);
	}

	/**
	 * Simple box.
	 */
	private void paintSimpleBox(int x, int y, int w, int h, Graphics graphics, FontMetrics fm, boolean isSelection) {
		boolean darkTheme = AppearanceDetector.isDarkTheme();
		graphics.setFillColor(!isSelection ? darkTheme ? deepGreen : lightGreen : darkTheme ? deepGreenAlpha : lightGreenAlpha);
		graphics.fillRect(x, y, w, h);
		graphics.setDrawColor(!isSelection ? darkTheme ? lightGrey : Color.COLOR_BLACK : darkTheme ? lightGreyAlpha : blackAlpha);
		graphics.drawRect(x, y, w, h);

		// The baseline is the ascent plus the border only, with no top inset, which matches the
		// one-line-plus-borders height from showInfo.
		graphics.drawString(
				getElementLabel(currentInfo), 
				x + TEXT_INSET + BORDER_WIDTH, 
				y + fm.getAscent() + BORDER_WIDTH);
	}

	/**
	 * Create an arrow.
	 */
	private Polygon createArrow(String text, boolean down, FontMetrics fm) {
		// The polygon is built at the origin and paintArrow moves it. The body is the text width
		// plus 3 on each side, and the tip is ARROW_WIDTH wide. Example, down: text 40 and height
		// 16 give x 0,46,53,46,0 and y 0,0,8,16,16. Otherwise the tip is on the left.
		int x = 0;
		int y = 0;
		int n = 5;
		int[] xPoints = new int[n];
		int[] yPoints = new int[n];
		int textWidth = fm.stringWidth(text) + 3 + 3;
		int textHeight = fm.getHeight();
		
		if (down) {
			xPoints[0] = x;
			xPoints[1] = x + textWidth;
			xPoints[2] = x + textWidth + ARROW_WIDTH;
			xPoints[3] = x + textWidth;
			xPoints[4] = x;
			yPoints[0] = y;
			yPoints[1] = y; 
			yPoints[2] = y + textHeight / 2;
			yPoints[3] = y + textHeight;
			yPoints[4] = y + textHeight;
		} else {
			xPoints[0] = x + ARROW_WIDTH;
			xPoints[1] = x + textWidth + ARROW_WIDTH;
			xPoints[2] = x + textWidth + ARROW_WIDTH;
			xPoints[3] = x + ARROW_WIDTH;
			xPoints[4] = x;
			yPoints[0] = y;
			yPoints[1] = y; 
			yPoints[2] = y + textHeight;
			yPoints[3] = y + textHeight;
			yPoints[4] = y + textHeight / 2;
		}

		return new Polygon(xPoints, yPoints, n);
	}

	/**
	 * Paint an arrow.
	 */
	private void paintArrow(int x, int y, Polygon polygon, String text, boolean down, 
      Graphics graphics, int textAscent, boolean drawWhiteBackground, boolean isSelection) {
		// The translated result replaces the parameter, so everything below works in the target
		// coordinates.
		polygon = polygon.translate(x, y);

		boolean darkTheme = AppearanceDetector.isDarkTheme();
		// The white backing is drawn only on Eclipse and only for arrows outside a frame. The +1
		// covers the outline pixel.
		if (drawWhiteBackground && PlatformDetector.isEclipse()) {
		  graphics.setFillColor(!isSelection ? Color.COLOR_WHITE : whiteAlpha);
		  Rectangle polygonBounds = polygon.getBounds();
		  graphics.fillRect(polygonBounds.x, polygonBounds.y, polygonBounds.width + 1, polygonBounds.height + 1);
		}
		
		graphics.setFillColor(!isSelection ? darkTheme ? darkGreen : paleYellow : darkTheme ? darkGreenAlpha : paleYellowAlpha);
		graphics.fillPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);

		// Antialiasing is switched on just for the outline and then restored, so the text and
		// later painting keep the caller's setting.
		Object antialiasing = graphics.getAntialiasing();
		graphics.activateAntialiasing();

		graphics.setDrawColor(!isSelection ? darkTheme ? lightGrey : Color.COLOR_BLACK : darkTheme ? lightGreyAlpha : blackAlpha);
		graphics.drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);

		graphics.setAntialiasing(antialiasing);

		// A right-pointing arrow has its body at the left. A left-pointing one starts its text
		// after the tip, hence the extra ARROW_WIDTH.
		if (down) {
			graphics.drawString(text, x + LABEL_GAP + BORDER_WIDTH, y + textAscent);
		} else {
			graphics.drawString(text, x + ARROW_WIDTH + LABEL_GAP + BORDER_WIDTH, y + textAscent);
		}
	}
	
	/**
	 * Build the tooltip text.
   * @param info The Element information. 
   * @param includeContextPath <code>true</code> to include the context path as part
   * of the text.
   * @return The text.
	 */
  public static String buildTooltipText(ElementInfo info, boolean includeContextPath) {
	  // Starts from the "Inside_element" pattern and replaces it with the between, before or after
	  // variant depending on which neighbour names are non-null.
	  String elementLabel = info.getElementName();
	  String textBefore = info.getPreviousElementName();
	  String textAfter = info.getNextElementName();


	  String tip = MessageFormat.format(translator.getString("Inside_element"), elementLabel);
	  if (textAfter != null && textBefore != null) {
		  tip = MessageFormat.format(translator.getString("Inside_element_between_elements"), elementLabel, textBefore, textAfter);
	  } else {
		  if (textAfter != null) {
			  tip = MessageFormat.format(translator.getString("Inside_element_before_element"), elementLabel, textAfter);
		  } else if (textBefore != null) {
        tip = MessageFormat.format(translator.getString("Inside_element_after_element"), elementLabel, textBefore);
		  }
	  }
	
	// Walks the parents up to the document node and prepends each name, so the outermost element
	// comes first, e.g. " book chapter para". No line is added when the walk yields no names.
	if (includeContextPath) {
	  AuthorNode node = info.getNode();
	  String xpath = "";
	  // Stop at the document node.
	  while(node != null && node.getType() != AuthorNode.NODE_TYPE_DOCUMENT) {
	    xpath = " " + node.getName() + xpath;
	    node = node.getParent();
	  }
	  if (xpath.length() > 0) {
	    tip += "\n" + translator.getString("Context_path") + " " + xpath;
	  }
	}

	return tip;
	}
}
