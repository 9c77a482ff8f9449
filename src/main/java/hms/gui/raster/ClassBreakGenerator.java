package hms.gui.raster;

import hms.hydro.raster.flow.BreakClassifier;
import hms.hydro.raster.flow.BreakType;
import hms.map.color.DisplayRange;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to create class breaks with certain classifying methods.
 */
public class ClassBreakGenerator {

	private static final Logger logger = Logger.getLogger(ClassBreakGenerator.class.getName());

	/**
	 * Creates display ranges based on the values of a given data set, using Natural Breaks (Jenks Method)
	 */
	public static List<DisplayRange> createJenksRanges(List<Color> colors, float[] values) {
		// colors.size() sets the number of classes; one more break than classes is expected back.
		float[] breaks = BreakClassifier.classifyBreaks(BreakType.JENKS, values, colors.size());
		return createRanges(colors, breaks);
	}

	/**
	 * Creates display ranges between a minimum and a maximum value, using Equal Intervals
	 */
	public static List<DisplayRange> createEqualRanges(List<Color> colors, float minValue, float maxValue) {
		// With only the two bounds, equal intervals depend solely on min and max, not on the data.
		float[] values = new float[]{minValue, maxValue};
		float[] breaks = BreakClassifier.classifyBreaks(BreakType.EQUAL, values, colors.size());
		return createRanges(colors, breaks);
	}

	private static List<DisplayRange> createRanges(List<Color> colors, float[] breaks) {
		int numOfClasses = colors.size();
		// For n colors there must be n + 1 breaks; otherwise null is returned, not an empty list,
		// so callers must check for null.
		if (breaks.length != numOfClasses + 1) {
			logger.log(Level.SEVERE, "More/Less intervals than expected");
			return null;
		}

		List<DisplayRange> ranges = new ArrayList<>();
		for (int i = 0; i < numOfClasses; i++) {
			float min = breaks[i];
			float max = breaks[i + 1];
			// Adjacent ranges share their boundary value: breaks[i + 1] is this range's max and
			// the next range's min.
			DisplayRange range = DisplayRange.create(String.valueOf(colors.get(i).getRGB()), min, max);
			ranges.add(range);
		}

		return ranges;
	}
}
