package hms.map.color;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 *
 * Loads the color ramps bundled as resources and keeps them by name.
 * Colors can be looked up from a ramp by a position between 0.0 and 1.0.
 *
 */
public class ColorRampLoader
{
	/**
	 * Loads the bundled XML color ramps and keeps them by ramp name. A color is looked up by a
	 * position from 0.0 to 1.0, which is blended between the two nearest ramp entries.
	 */
	private final Logger logger;
	/**
	 * LinkedHashMap keeps ramps in the order of rampResourcePaths(). A later ramp with an existing
	 * name replaces the colors but keeps the first one's place.
	 */
	private final Map<String,List<Color>> ramps;

	/**
	 * Constructor - Will load all the colors in color ramps directory
	 *
	 */
	public ColorRampLoader()
	{
		this.logger = Logger.getLogger(getClass().getName());
		this.ramps = new LinkedHashMap<>();
		for (String path : rampResourcePaths())
		{
			try (InputStream s = ColorRampLoader.class.getResourceAsStream(path))
			{
				loadRamp(s);
			} catch (IOException e)
			{
				logger.log(Level.WARNING, e.getMessage());
			}
		}
	}

	/**
	 * This will take in a ramp stream, and put it into the ramps map
	 *
	 * @param ramp - stream to load colors from
	 */
	private void loadRamp(InputStream ramp)
	{
		// Parse the Document Root
		Element root = parseDocument(ramp);
		// A document that fails to parse is only logged and skipped, so the other ramps still
		// load.
		if (root == null)
			return;

		// The root "name" attribute is the map key that getRampColor looks up.
		String name = root.getAttributeValue("name");
		List<Color> values = readColors(root);
		this.ramps.put(name, values);
	}

	/**
	 * Document parser and error catcher
	 *
	 * @param resourceStream - stream to parse
	 * @return Element - parsed XML from SAX Builder
	 */
	private Element parseDocument(InputStream resourceStream)
	{
		try
		{
			return new SAXBuilder().build(resourceStream).getRootElement();
		} catch (IOException | JDOMException e)
		{
			logger.log(Level.WARNING, e.getMessage());
		}
		return null;
	}

	/**
	 * Will read out and convert colors to Java Color
	 *
	 * @param root - element to read from
	 * @return List<Color> - converted list of colors
	 */
	private List<Color> readColors(Element root)
	{
		// Get Values
		List<Color> colors = new ArrayList<>();
		for (Object element : root.getChild("values").getChildren())
		{
			// Cast to Element
			if (!(element instanceof Element))
				continue;
			Element val = (Element) element;
			String hex = val.getAttributeValue("argb");
			colors.add(decodeColor(hex));
		}
		return colors;
	}

	/**
	 * String to Color
	 *
	 * @param hex - hex code
	 * @return Java color
	 */
	private Color decodeColor(String hex)
	{
		try
		{
			// Long.decode accepts "#", "0x" or decimal forms. Only an eight-digit hex form keeps its
			// alpha; other forms give an opaque color.
			long value = Long.decode(hex);
			boolean hasAlpha = hex.matches("(?i)(#|0x)[0-9a-f]{8}");
			return new Color((int) value, hasAlpha);
		} catch (Exception ex)
		{
			logger.log(Level.WARNING, "Unable to decode integer to color: " +hex);
		}
		// A bad entry becomes black rather than being dropped, so the ramp keeps its color count
		// and stop spacing.
		return Color.BLACK;
	}

	/**
	 * @return list of ramps to pull from
	 */
	private String[] rampResourcePaths()
	{
		return new String[]{
			"/colorManagers/colorRamps/DefaultFlowAccumulationRamp.xml",
			"/colorManagers/colorRamps/DefaultFlowDirectionRamp.xml",
			"/colorManagers/colorRamps/DefaultIdentifiedStreamsRamp.xml",
			"/colorManagers/colorRamps/DefaultSinkLocationsRamp.xml",
			"/colorManagers/colorRamps/DefaultBedChange.xml",
			"/colorManagers/colorRamps/DefaultDepth.xml",
			"/colorManagers/colorRamps/MMCDepth.xml",
			"/colorManagers/colorRamps/DefaultVelocity.xml",
			"/colorManagers/colorRamps/DefaultWaterSurfaceElevation.xml",
			"/colorManagers/colorRamps/ContinuumInferno.xml",
			"/colorManagers/colorRamps/ContinuumMagma.xml",
			"/colorManagers/colorRamps/ContinuumPlasma.xml",
			"/colorManagers/colorRamps/ContinuumSpectral.xml",
			"/colorManagers/colorRamps/ContinuumViridis.xml",
			"/colorManagers/colorRamps/DivergingBlueBrown.xml",
			"/colorManagers/colorRamps/DivergingBrownEmerald.xml",
			"/colorManagers/colorRamps/DivergingPinkGreen.xml",
			"/colorManagers/colorRamps/DivergingPurpleGreen.xml",
			"/colorManagers/colorRamps/DivergingPurpleGrey.xml",
			"/colorManagers/colorRamps/Diverging_PurpleOrange.xml",
			"/colorManagers/colorRamps/Diverging_RedBlue.xml",
			"/colorManagers/colorRamps/Diverging_RedGrey.xml",
			"/colorManagers/colorRamps/Diverging_RedYellowBlue.xml",
			"/colorManagers/colorRamps/Diverging_RedYellowGreen.xml",
			"/colorManagers/colorRamps/Elevation_Arid.xml",
			"/colorManagers/colorRamps/Elevation_ColdHumid.xml",
			"/colorManagers/colorRamps/Elevation_Polar.xml",
			"/colorManagers/colorRamps/Elevation_Swiss.xml",
			"/colorManagers/colorRamps/Elevation_WarmHumid.xml",
			"/colorManagers/colorRamps/Elevation1.xml",
			"/colorManagers/colorRamps/Elevation2.xml",
			"/colorManagers/colorRamps/Elevation3.xml",
			"/colorManagers/colorRamps/Elevation4.xml",
			"/colorManagers/colorRamps/Elevation5.xml",
			"/colorManagers/colorRamps/ElevationDesert1.xml",
			"/colorManagers/colorRamps/ElevationDesert2.xml",
			"/colorManagers/colorRamps/ElevationDesert3.xml",
			"/colorManagers/colorRamps/ElevationDesert4.xml",
			"/colorManagers/colorRamps/ElevationSnow1.xml",
			"/colorManagers/colorRamps/ElevationSnow2.xml",
			"/colorManagers/colorRamps/ElevationSnow3.xml",
			"/colorManagers/colorRamps/ElevationSnow4.xml",
			"/colorManagers/colorRamps/ElevationSnow5.xml",
			"/colorManagers/colorRamps/GrayScale.xml",
			"/colorManagers/colorRamps/MoriasiColors.xml",
			"/colorManagers/colorRamps/Precipitation_NWSRadar.xml",
			"/colorManagers/colorRamps/Sequential_Blue.xml",
			"/colorManagers/colorRamps/Sequential_BlueGreen.xml",
			"/colorManagers/colorRamps/Sequential_BluePurple.xml",
			"/colorManagers/colorRamps/SequentialBlueYellow.xml",
			"/colorManagers/colorRamps/Sequential_Green.xml",
			"/colorManagers/colorRamps/Sequential_GreenBlue.xml",
			"/colorManagers/colorRamps/Sequential_Grey.xml",
			"/colorManagers/colorRamps/Sequential_Orange.xml",
			"/colorManagers/colorRamps/Sequential_OrangeRed.xml",
			"/colorManagers/colorRamps/Sequential_Purple.xml",
			"/colorManagers/colorRamps/Sequential_PurpleBlue.xml",
			"/colorManagers/colorRamps/Sequential_PurpleBlueGreen.xml",
			"/colorManagers/colorRamps/Sequential_PurpleRed.xml",
			"/colorManagers/colorRamps/Sequential_Red.xml",
			"/colorManagers/colorRamps/Sequential_RedPurple.xml",
			"/colorManagers/colorRamps/Sequential_YellowGreen.xml",
			"/colorManagers/colorRamps/Sequential_YellowGreenBlue.xml",
			"/colorManagers/colorRamps/Sequential_YellowOrangeBrown.xml",
			"/colorManagers/colorRamps/Sequential_YellowOrangeRed.xml",
			"/colorManagers/colorRamps/Temperature_Spring_Fall.xml",
			"/colorManagers/colorRamps/Temperature_Summerl.xml",
			"/colorManagers/colorRamps/Temperature_Winter.xml"
		};
	}

	/**
	 * @return loaded ramps by name
	 */
	public Map<String,List<Color>> getRamps()
	{
		// This returns the live map, so changes made through it affect later lookups.
		return ramps;
	}

	/**
	 * Return a color by a given name, and index
	 *
	 * @param name - name that is matches ramp name
	 * @param factor - 0.0 to 1.0 range for index calculation
	 * @return - color at that location in a ramp
	 */
	public Color getRampColor(String name, float factor)
	{
		// An unknown name gives a null ramp, so the result is null.
		return getColor(ramps.get(name), factor);
	}

	/**
	 * Convenience method. Finds the color at a point of a color list
	 *
	 * @param ramp - ramp to color
	 * @param factor - 0.0 to 1.0 range for index calculation
	 * @return - color at a given point
	 */
	public Color getColor(List<Color> ramp, float factor)
	{
		if (ramp == null || ramp.isEmpty())
			return null;
		Color[] colors = ramp.toArray(new Color[0]);
		// The width is 1 so the stops line up with the 0.0 to 1.0 positions. LinearGradientPaint
		// needs at least two colors, so a one-color ramp throws here.
		LinearGradientPaint gradient = createGradient(1, colors);
		return colorAt(gradient, factor);
	}

	/**
	 * Utility method to create a color with a given opacity
	 *
	 * @param color base color
	 * @param opacity 0.0 to 1.0
	 * @return 'opaque' color
	 */
	public static Color withAlpha(Color color, float opacity)
	{
		// Only RGB is kept, scaled to 0..1 (255 becomes 1.0). The opacity replaces any existing
		// alpha and must be within 0..1, or Color throws.
		float r = color.getRed() / (float) 0xff;
		float g = color.getGreen() / (float) 0xff;
		float b = color.getBlue() / (float) 0xff;
		return new Color(r, g, b, opacity);
	}

	/**
	 * Given a color ramp and number of steps, will return list of values at each step
	 *
	 * @param steps - number of parts to divide gradient
	 * @param colors - colors in the ramp
	 * @return a list of colors in the ramp at each step
	 */
	public static List<Color> sampleGradient(int steps, Color[] colors)
	{
		LinearGradientPaint gradient = createGradient(1, colors);
		// steps must be at least 1, or the next line indexes -1.
		float[] fractions = evenFractions(steps);
		// The last rounded stop never reaches 1.0, so it is forced there to end on the ramp's last
		// color. With 4 steps the positions are 0, 0.25, 0.5, 1.0.
		fractions[fractions.length - 1] = 1.0f;

		List<Color> samples = new ArrayList<>();
		for (float fract : fractions)
		{
			samples.add(colorAt(gradient, fract));
		}
		return samples;
	}

	/**
	 * Given a color array will create a gradient for no cycle as Linear Gradients
	 *
	 * @param width - width of gradient
	 * @param colors - Color Array
	 * @return Linear gradient
	 */
	public static LinearGradientPaint createGradient(int width, Color... colors)
	{
		// The color stops come from evenFractions, so there is no stop at 1.0. With 4 colors the
		// stops are 0, 0.25, 0.5 and 0.75.
		return new LinearGradientPaint(0, 0, width, 0, evenFractions(
										  colors.length), colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	}

	/**
	 * Utility method that creates evenly spaced steps between 0.0 and 1.0
	 *
	 * @param breaks - number of steps
	 * @return Array of evenly spaced steps between 0.0 and 1.0
	 */
	public static float[] evenFractions(int breaks)
	{
		float[] fractions = new float[breaks];

		// The step is rounded to three decimals. With 3 breaks, 1/3 becomes 0.333, giving 0, 0.333
		// and 0.666. Past 2000 breaks the step rounds to 0, and LinearGradientPaint rejects the
		// repeated stops.
		float precision  = 3;
		float multiplier = (float) Math.pow(10, precision);
		float step = Math.round(1f / (float) breaks * multiplier) / multiplier;
		for (int i = 0; i < fractions.length; i++)
		{
			fractions[i] = step * i;
		}
		return fractions;
	}

	/**
	 * Given a gradient and position, will interpolate colors to find correct color at point
	 *
	 * @param gradient - gradient to read colors from
	 * @param position - 0.0 to 1.0 position in the gradient
	 * @return - color of where a color falls in a gradient
	 */
	public static Color colorAt(LinearGradientPaint gradient, float position)
	{
		float[] fractions = gradient.getFractions();
		Color[] colors = gradient.getColors();
		// Exact end positions return the end colors without interpolating.
		if (position == 0)
			return colors[0];
		else if (position == 1)
			return colors[colors.length - 1];
		// Min / Max
		float fMin = 0, fMax = 1;
		// Index
		int iMin = 0, iMax = fractions.length - 1;
		// Clamp position
		position = Math.max(Math.min(position, fMax), fMin);
		// Find Color Zones
		int index = 0;
		// This walks the ascending stops. iMin/fMin track the last stop below the position, and
		// the first stop at or above it sets iMax/fMax. An exact match returns that stop's color
		// unblended.
		for (float fraction : fractions)
		{
			if (Float.compare(fraction, position) < 0)
			{
				iMin = index;
				fMin = fraction;
				index++;
			}
			else
			{
				if (Float.compare(fraction, position) == 0)
					return colors[index];
				iMax = index;
				fMax = fraction;
				break;
			}
		}
		// How far between
		float toMax = position - fMin;
		float range = fMax - fMin;
		// This is the share of the way from the lower stop to the upper one. With stops 0.25 and
		// 0.5 and a position of 0.3, the ratio is 0.05 / 0.25 = 0.2.
		float ratio = toMax / range;
		return blend(colors[iMin], colors[iMax], ratio);
	}

	/**
	 * fade from one color to another
	 *
	 * @param min color
	 * @param max color
	 * @param ratio float 0.0 to 1.0 value of how far between 2 colors
	 * @return blended color
	 */
	private static Color blend(Color min, Color max, float ratio)
	{
		// This is checked only when assertions are enabled with -ea.
		assert Float.compare(ratio, 0) >= 0
			&& Float.compare(ratio, 1) <= 0;

		// Channels, including alpha, are scaled to 0..1 and interpolated linearly.
		float imax = 1f / 255;
		float rmin = min.getRed() * imax;
		float gmin = min.getGreen() * imax;
		float bmin = min.getBlue() * imax;
		float amin = min.getAlpha() * imax;

		float rmax = max.getRed() * imax;
		float gmax = max.getGreen() * imax;
		float bmax = max.getBlue() * imax;
		float amax = max.getAlpha() * imax;

		float rd = rmax - rmin;
		float gd = gmax - gmin;
		float bd = bmax - bmin;
		float ad = amax - amin;

		float r = rmin + rd * ratio;
		float g = gmin + gd * ratio;
		float b = bmin + bd * ratio;
		float a = amin + ad * ratio;

		// This clamps float rounding drift, because Color(float, float, float, float) throws
		// outside 0..1.
		r = Math.min(Math.max(r, 0), 1);
		g = Math.min(Math.max(g, 0), 1);
		b = Math.min(Math.max(b, 0), 1);
		a = Math.min(Math.max(a, 0), 1);

		return new Color(r, g, b, a);
	}
}
