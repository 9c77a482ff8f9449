/*
 * Static helpers for Swing layout and colour. They test whether a point lies on any screen, make a
 * button square to match another component's height, turn a colour into RGB text, pick a contrast
 * colour by luminance, and recolour a G2dPanel chart. The chart colours come from a default
 * JPanel's foreground and background, captured once when the class loads.
 */
package hms.gui;

import hec.gfx2d.AxisLabel;
import hec.gfx2d.AxisTics;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.LegendPanel;
import hec.gfx2d.Viewport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Helper functions for positioning, sizing and coloring
 * GUI components.
 *
 */
public class ComponentLinker {

	private static final Logger logger = Logger.getLogger(ComponentLinker.class.getName());

	private ComponentLinker() {}

	/**
	 * Verify that the specified point appears on the active desktop
	 * or not.
	 * @param p The point to check.
	 * @return  True = Point is on screen or False = Point is off screen.
	 */
	public static boolean isPointOnScreen(Point p) {
		boolean validLocation = false;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		Rectangle screenRect = new Rectangle();
		// Checks the point against the default-configuration bounds of every screen device and
		// stops at the first hit. Rectangle.contains excludes the right and bottom edges, so on a
		// single 1920x1080 screen at the origin, (1919, 10) is on screen but (1920, 10) is not.
		for (GraphicsDevice g : gs) {
			GraphicsConfiguration gc = g.getDefaultConfiguration();
			screenRect.setRect( gc.getBounds());
			screenRect.setRect( screenRect.x, screenRect.y, screenRect.width, screenRect.height);
			if (screenRect.contains( p.x, p.y)) {
				validLocation = true;
				break;
			}
		}
		return validLocation;
	}

	/**
	 * Makes the button square, using the reference's maximum, minimum and preferred heights in
	 * turn, so a reference preferred 24 px high gives a 24x24 preferred button. The final setSize
	 * uses the current height, which is 0 until the reference has been laid out.
	 */
	public static void sizeButtonLike( JButton button, Component reference) {
		int maxSize = (int)reference.getMaximumSize().getHeight();
		int minSize = (int)reference.getMinimumSize().getHeight();
		int prefSize = (int)reference.getPreferredSize().getHeight();
		button.setMaximumSize( new Dimension(maxSize, maxSize));
		button.setMinimumSize( new Dimension(minSize, minSize));
		button.setPreferredSize( new Dimension(prefSize, prefSize));
		maxSize = (int)reference.getSize().getHeight();
		button.setSize(maxSize, maxSize);
	}

	/** The name most callers use for sizeButtonLike: the button is sized to the field it serves. */
	public static void link( JButton button, Component reference) {
		sizeButtonLike(button, reference);
	}

	public static String toRgbText(Color color) {
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	/**
	 * Evaluated once at class load from a fresh JPanel, so later look-and-feel changes never reach
	 * applyTheme; the text has no alpha, e.g. Color(10, 20, 30) gives "10,20,30".
	 */
	private static final String foregroundText = toRgbText(new JPanel().getForeground());
	private static final String backgroundText = toRgbText(new JPanel().getBackground());

	/**
	 * Weighted sum of red, green and blue, rescaled to 0-100: white gives 100 and black gives 0.
	 */
	private static double luminance(Color c) {
		return (0.299*c.getRed() + 0.587*c.getGreen() + 0.114*c.getBlue()) / 255 * 100;
	}

	/**
	 * A score strictly above 50 picks blue, otherwise a lighter blue; mid grey (128,128,128)
	 * scores about 50.2 and so gets blue.
	 */
	public static Color contrastColor(Color c) {
		double Y = luminance(c);
		return Y > 50 ? Color.BLUE : new Color(82, 147, 182);
	}

	public static void applyTheme(G2dPanel jgp) {
		try {
			Viewport[] vps = jgp.getViewports();
			// A panel with no viewports is left untouched. Otherwise the title, legend labels,
			// viewport borders and backgrounds, and the x1, x2, y1 and y2 axis labels and tics get
			// the captured colours, and any null label or tic is skipped.
			if (vps.length > 0) {
				jgp.getTitlePanel().setForeground(foregroundText);
				LegendPanel lp = jgp.getLegendPanel();
				if (lp != null) {
					int nItems = lp.getLegendItemCount();
					for (int ii = 0; ii < nItems; ++ii) {
						lp.getLegendLabel(ii).setForeground(foregroundText);
					}
				}
				String[] labelNames = { "x1", "x2", "y1", "y2" };
				for (Viewport vp : vps) {
					vp.setBorderColor(foregroundText);
					vp.setBackgroundVisible(true);
					vp.setBackground(backgroundText);
					AxisLabel al;
					AxisTics at;
					for (String s : labelNames) {
						al = vp.getAxisLabel(s);
						if (al != null) {
							al.setForeground(foregroundText);
						}
						at = vp.getAxisTics(s);
						if (at != null) {
							at.setAxisTicColor(foregroundText);
						}
					}
				}
			}
		} catch (Exception ex) {
			// A failure is logged as a warning and not rethrown, so a caller cannot tell whether
			// theming finished.
			logger.log(Level.WARNING, ex, ex::getMessage);
		}
	}
}
