/*
 * Fallback point style: a black primary color, a per-instance random secondary color, size 10,
 * symbol 0, no label and no font, visible and selectable. The secondary color is drawn once in the
 * constructor, so all points styled by one instance share it.
 */
package hms.map.display.shape.style;

import hms.map.feature.GeometryType;
import hms.map.feature.PointSpec;

import java.awt.Color;
import java.awt.Font;
import java.util.Random;
import java.util.logging.Logger;

/**
 * Style the point when there is no information about the known record attributes.
 * 
 */
public class DefaultPointStyle implements PointSpec{

	private static Logger logger = Logger.getLogger(DefaultPointStyle.class.getName());

	private Color secondaryColor;

	public DefaultPointStyle() {

		Random r =  new Random();
		float avValue = r.nextFloat();
		float avValue2 = r.nextFloat();
		float avValue3 = r.nextFloat();
		// Channels come from nextFloat, each in [0, 1), so the color is opaque and valid; it is
		// unseeded, so it differs per instance and per run.
		secondaryColor = new Color(avValue, avValue2, avValue3);

	}
	@Override
	public Font getLabelFont() {
		return null;
	}

	@Override
	public int getSymbolIndex() {
		return 0;
	}

	@Override
	public Color getPrimaryColor() {
		return Color.black;
	}

	@Override
	public Color getSecondaryColor() {
		return secondaryColor;
	}

	@Override
	public int getPointSize() {
		return 10;
	}

	@Override
	public boolean isLabelVisible() {
		return false;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.point;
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
