package hms.map.color;

import java.util.List;

/**
 * A fluent builder. build() hands the builder itself to RasterDisplayProperties, which reads these
 * package-level fields. Unset object fields stay null, and minimum and maximum default to 0.
 */
public class RasterDisplayPropertiesBuilder
{
	String name;
	String label;
	String units;
	String description;
	String legendTitle;
    String format;
	String source;
	float minimum;
	float maximum;
	Float opacity;
	Float transparency;
	Boolean visible;
	Boolean interpolated;
	List<DisplayRange> displayRanges;

	public RasterDisplayPropertiesBuilder setName(String name)
	{
		this.name = name;
		return this;
	}

	public RasterDisplayPropertiesBuilder setLabel(String label)
	{
		this.label = label;
		return this;
	}

	public RasterDisplayPropertiesBuilder setUnits(String units)
	{
		this.units = units;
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

	public RasterDisplayPropertiesBuilder setOpacity(Float opacity)
	{
		this.opacity = opacity;
		return this;
	}

	public RasterDisplayPropertiesBuilder setTransparency(Float transparency)
	{
		this.transparency = transparency;
		return this;
	}

	public RasterDisplayPropertiesBuilder setVisible(Boolean visible)
	{
		this.visible = visible;
		return this;
	}

	public RasterDisplayPropertiesBuilder setInterpolated(Boolean interpolated)
	{
		this.interpolated = interpolated;
		return this;
	}

	/**
	 * The list is stored as given, not copied.
	 */
	public RasterDisplayPropertiesBuilder setDisplayRanges(List<DisplayRange> displayRanges)
    {
        this.displayRanges = displayRanges;
        return this;
    }

	public RasterDisplayPropertiesBuilder setDescription(String description)
	{
		this.description = description;
		return this;
	}

	// The forms below name each field by the property RasterDisplayProperties reads it into.
	public RasterDisplayPropertiesBuilder schemaVersion(String value)
	{
		this.description = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder type(String value)
	{
		this.name = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder colorRamp(String value)
	{
		this.label = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder method(String value)
	{
		this.units = value;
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
		this.opacity = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder transparency(Float value)
	{
		this.transparency = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder hillShaded(Boolean value)
	{
		this.visible = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder hillshaded(Boolean value)
	{
		this.visible = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder inverted(Boolean value)
	{
		this.interpolated = value;
		return this;
	}

	public RasterDisplayPropertiesBuilder displayRangeList(List<DisplayRange> value)
	{
		this.displayRanges = value;
		return this;
	}

	public RasterDisplayProperties build()
	{
		// Each call reads the current field values, so the builder can be reused for further
		// objects.
		return new RasterDisplayProperties(this);
	}
}
