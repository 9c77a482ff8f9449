/*
 * Dispatches break classification by type: Jenks breaks, or equal intervals between the minimum
 * and maximum of a sorted copy. Any other type throws.
 */
package hms.hydro.raster.flow;

import java.util.Arrays;

public interface BreakClassifier {

  static float[] classifyBreaks(BreakType type, float[] values, int breaks) {
    // The Jenks path sorts values in place, while the equal path works on a copy.
    if (type.equals(BreakType.JENKS)) return JenksBreaks.jenksBreaks(values, breaks);
    if (type.equals(BreakType.EQUAL)) {
      float[] clone = Arrays.copyOf(values, values.length);
      Arrays.sort(clone);
      return EqualIntervalBreaks.equalIntervals(clone[0], clone[clone.length - 1], breaks);
    }
    throw new IllegalStateException("Algorithm Type not supported");
  }
}
