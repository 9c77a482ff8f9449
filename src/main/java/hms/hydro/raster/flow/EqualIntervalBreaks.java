/*
 * Splits a range into equal-width classes and returns breaks+1 edges, so min 0, max 10 and 4
 * breaks give 0, 2.5, 5, 7.5 and 10.
 */
package hms.hydro.raster.flow;

public class EqualIntervalBreaks implements BreakClassifier {

  public static float[] equalIntervals(float min, float max, int breaks) {
    float delta = (max - min)/breaks;
    float[] out = new float[breaks + 1];
    for (int i = 0; i < out.length; i++) {
      out[i] = min + (delta * i);
    }
    return out;
  }
}
