/*
 * Supplies a fixed fallback style for linear features that have no symbology: a three-pixel border
 * in a color picked at random per instance, black for the other colors, plain default strokes, and
 * areas, hatching, shadows, highlight and blinking all off. The color is fixed in the constructor,
 * so one instance draws every feature it styles in the same color, while separate instances,
 * subclass instances included, get different colors.
 */
package hms.map.display.shape.style;

import hms.map.feature.AreaStyle;
import hms.map.feature.GeometryType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Random;
import java.util.logging.Logger;

/**
 * Describes a linear feature when nothing else is known.
 * 
 */
public class DefaultLineStyle implements AreaStyle {

	private static Logger logger = Logger.getLogger(DefaultLineStyle.class.getName());

	private Stroke stroke = null;
	private final Color color;
	/**
	 * Each channel is a float in [0, 1), so any draw gives a valid opaque color; no seed is set,
	 * so the color also changes between runs.
	 */
	public DefaultLineStyle() {
		Random r =  new Random();
		float avValue = r.nextFloat();
		float avValue2 = r.nextFloat();
		float avValue3 = r.nextFloat();
		color = new Color(avValue, avValue2, avValue3);

	}

	@Override
	public int getBorderWidth() {
		return 3;
	}

	@Override
	public Color getBorderColor() {
		return color;
	}

	@Override
	public Stroke getStroke() {
		// A new default stroke, width 1.0 and solid, is built on every call.
		return new BasicStroke();
	}

	@Override
	public Color getBorderLineColor() {
		return Color.BLACK;
	}

	@Override
	public Stroke getSecondaryStroke() {
		return new BasicStroke();
	}

	@Override
	public Color getFillColor() {
		return Color.BLACK;
	}

	@Override
	public int getFillStyle() {
		return 0;
	}

	@Override
	public int getSymbolIndex() {
		return 0;
	}

	@Override
	public Color getPrimaryColor() {
		return Color.BLACK;
	}

	@Override
	public Color getSecondaryColor() {
		return Color.BLACK;
	}

	@Override
	public int getPointSize() {
		return 0;
	}

	@Override
	public boolean isBorderDisplayed() {
		return true;
	}

	@Override
	public boolean isHatched() {
		return false;
	}

	@Override
	public boolean isShadowed() {
		return false;
	}

	@Override
	public boolean isAreaDrawn() {
		return false;
	}

	@Override
	public boolean isHighlighted() {
		return false;
	}

	@Override
	public boolean isBlinking() {
		return false;
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.line;
	}

	@Override
	public int getLabelFieldIndex() {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
