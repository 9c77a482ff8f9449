/*
 * Collects raster display settings in package-visible fields that RasterDisplayProperties reads
 * when build() hands it this builder. Each field has two setters, a setX form and a short form,
 * and both write the same field, so whichever is called last wins. The colors, breaks and labels
 * methods fill one shared list of DisplayRange objects by index, creating entries on demand, so
 * they can be called in any order. Calling setDisplayRanges or displayRangeList replaces that
 * list, so ranges filled before that call are dropped.
 */
package hms.map.color;

import java.util.List;

public class RasterDisplayPropertiesBuilder
{
	/**
	 * Fields have package access so RasterDisplayProperties, in the same package, can read them
	 * directly. The float minimum and maximum are 0 when never set; the boxed fields stay null.
	 */
	String type;
	String colorRamp;
	String method;
	String schemaVersion;
	String lowColor;
    String highColor;
	String invalidColor;
	float minimum;
	float maximum;
	Float scaleThreshold;
	Float transparency;
	Boolean hillShaded;
	Boolean inverted;
	List<DisplayRange> displayRanges;

	public RasterDisplayPropertiesBuilder setType(String type)
	{
		this.type = type;
		return this;
	}

	public RasterDisplayPropertiesBuilder setColorRamp(String colorRamp)
	{
		this.colorRamp = colorRamp;
		return this;
	}

	public RasterDisplayPropertiesBuilder setMethod(String method)
	{
		this.method = method;
		return this;
	}


	public RasterDisplayPropertiesBuilder setMinimum(float minimum)
	{
		this.minimum = minimum;
		return this;
	}

	public RasterDisplayPropertiesBuilder setMaximum(float maximum)
	{
		this.maximum = maximum;
		return this;
	}

	public RasterDisplayPropertiesBuilder setScaleThreshold(Float scaleThreshold)
	{
		this.scaleThreshold = scaleThreshold;
		return this;
	}

	public RasterDisplayPropertiesBuilder setTransparency(Float transparency)
	{
		this.transparency = transparency;
		return this;
	}

	public RasterDisplayPropertiesBuilder setHillShaded(Boolean hillShaded)
	{
		this.hillShaded = hillShaded;
		return this;
	}

	public RasterDisplayPropertiesBuilder setInverted(Boolean inverted)
	{
		this.inverted = inverted;
		return this;
	}

	/**
	 * Stores the given list itself, so later colors, breaks or labels calls write into the
	 * caller's list.
	 */
	public RasterDisplayPropertiesBuilder setDisplayRanges(List<DisplayRange> displayRanges)
    {
        this.displayRanges = displayRanges;
        return this;
    }

	public RasterDisplayPropertiesBuilder setSchemaVersion(String schemaVersion)
	{
		this.schemaVersion = schemaVersion;
		return this;
	}

	// The forms below name each field by the property RasterDisplayProperties reads it into.
	public RasterDisplayPropertiesBuilder schemaVersion(String value)
	{
		this.schemaVersion = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder type(String value)
	{
		this.type = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder colorRamp(String value)
	{
		this.colorRamp = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder method(String value)
	{
		this.method = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder min(float value)
	{
		this.minimum = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder max(float value)
	{
		this.maximum = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder scaleThreshold(Float value)
	{
		this.scaleThreshold = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder transparency(Float value)
	{
		this.transparency = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder hillShaded(Boolean value)
	{
		this.hillShaded = value;
		return this;
	}

	/**
	 * Lower-case variant of hillShaded; both set the same field.
	 */
	public RasterDisplayPropertiesBuilder hillshaded(Boolean value)
	{
		this.hillShaded = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder inverted(Boolean value)
	{
		this.inverted = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder displayRangeList(List<DisplayRange> value)
	{
		this.displayRanges = value;
		return this;
	}

	/**
	 * Same as colorRamp, under the name the preset calls its palette.
	 */
	public RasterDisplayPropertiesBuilder paletteName(String value)
	{
		return colorRamp(value);
	}

	/**
	 * The preset's name is the symbology method its ranges are offered under.
	 */
	public RasterDisplayPropertiesBuilder presetName(String value)
	{
		return method(value);
	}

	/**
	 * Same as inverted.
	 */
	public RasterDisplayPropertiesBuilder reversed(Boolean value)
	{
		return inverted(value);
	}

	/**
	 * The forms below fill the display ranges from the preset's lists, entry i giving range i.
	 */
	public RasterDisplayPropertiesBuilder colors(List<String> colors)
	{
		// Only ranges 0 to colors.size() - 1 are touched; ranges beyond that keep their earlier
		// values.
		for (int i = 0; i < colors.size(); i++) {
			rangeAt(i).setColorCode(colors.get(i));
		}
		return this;
	}

	/**
	 * Each break is the upper value of its range; the first range opens at negative infinity
	 * and each later one at the previous break, as ColorPaletteBuilder builds them.
	 */
	public RasterDisplayPropertiesBuilder breaks(List<Float> breaks)
	{
		// With breaks [10, 20] the first range gets min negative infinity and max 10, the second
		// min 10 and max 20.
		float previous = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < breaks.size(); i++) {
			DisplayRange range = rangeAt(i);
			range.setMin(previous);
			range.setMax(breaks.get(i));
			previous = breaks.get(i);
		}
		return this;
	}

	public RasterDisplayPropertiesBuilder labels(List<String> labels)
	{
		for (int i = 0; i < labels.size(); i++) {
			rangeAt(i).setLabel(labels.get(i));
		}
		return this;
	}

	/**
	 * Creates the list on first use and pads it with blank ranges up to index; asking for index 2
	 * on an empty list adds three ranges and returns the last.
	 */
	private DisplayRange rangeAt(int index)
	{
		if (displayRanges == null) {
			displayRanges = new java.util.ArrayList<>();
		}
		while (displayRanges.size() <= index) {
			displayRanges.add(new DisplayRange());
		}
		return displayRanges.get(index);
	}

	/**
	 * The new properties object reads its values from this builder's fields.
	 */
	public RasterDisplayProperties build()
	{
		return new RasterDisplayProperties(this);
	}
}
