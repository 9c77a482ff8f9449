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

	public RasterDisplayProperties build()
	{
		// Each call reads the current field values, so the builder can be reused for further
		// objects.
		return new RasterDisplayProperties(this);
	}
}
