/*
 * Computes Jenks natural breaks. It sorts the input, sampling when there are more than 3000
 * values, then fills dynamic-programming tables with the lowest within-class squared deviation for
 * each prefix and class count. It then walks back from the last value to read the class edges.
 * Returns breaks+1 values, from the smallest to the largest sampled value.
 */
package hms.hydro.raster.flow;

import java.util.Arrays;

public class JenksBreaks implements BreakClassifier {


  public static float[] jenksBreaks(float[] sortedValues, int breaks) {
    // sampleSorted sorts the parameter in place, so the caller's array order changes.
    float[] subset = sampleSorted(sortedValues);
    int n = subset.length;

    // matrix1[l][p] holds the one-based start of the last class in the best split of the first l
    // values into p classes. matrix2 holds that split's cost, starting at MAX_VALUE so any real
    // cost replaces it.
    double[][] matrix1 = new double[n + 1][breaks + 1];
    Arrays.stream(matrix1).forEach(i -> Arrays.fill(i, 0D));
    double[][] matrix2 = new double[n + 1][breaks + 1];
    Arrays.stream(matrix2).forEach(i -> Arrays.fill(i, Double.MAX_VALUE));
    Arrays.fill(matrix1[1], 1D);
    Arrays.fill(matrix2[1], 0D);

    double s1;
    double s2;
    double v = 0;
    double w = 0;
    int i3;
    for (int l = 2; l <= n; l++) {
      s2 = 0D;
      s1 = 0D;
      w = 0D;

      // Grows the last class backwards from value l, and v is its squared deviation s2 - s1²/w.
      // For example, values 2 and 4 give 20 - 36/2 = 2.
      for (int m = 1; m <= l; m++) {

        i3 = l - m + 1;

        double val = subset[i3 - 1];

        s2 += val * val;

        s1 += val;

        w++;

        v = s2 - (s1 * s1 / w);

        int i4 = i3 - 1;

        if (i4 != 0) {
          for (int p = 2; p <= breaks; p++) {
            if (matrix2[l][p] >= (v + matrix2[i4][p - 1])) {
              matrix1[l][p] = i3;
              matrix2[l][p] = v + matrix2[i4][p - 1];
            }
          }
        }
      }
      // By now v covers all of the first l values, which is the one-class cost.
      matrix1[l][1] = 1;
      matrix2[l][1] = v;
    }
    int k = n;

    double[] kclass = new double[breaks + 1];
    int[] idxs = new int[breaks];

    idxs[breaks - 1] = subset.length - 1;
    kclass[breaks] = subset[subset.length - 1];

    // Backtracks: a class start minus 2 is the zero-based index of the previous class's last
    // value, which becomes that edge, and k moves to that class's end. A breaks value below 1
    // makes idxs[breaks - 1] throw.
    for (int j = breaks; j >= 2; j--) {
      idxs[j - 2] = (int) matrix1[k][j] - 2;
      kclass[j - 1] = subset[idxs[j - 2]];
      k = ((int) matrix1[k][j] - 1);
    }

    float[] kclassf = new float[breaks + 1];
    kclassf[0] = subset[0];
    for (int value  = 1; value < kclass.length; value++) kclassf[value] = (float) kclass[value];

    return kclassf;
  }

  /**
   * Sorts the values in place and, for large inputs, returns an evenly spaced sorted sample
   * that always includes the minimum and maximum.
   */
  public static float[] sampleSorted(float[] sortedValues) {
    Arrays.sort(sortedValues);
    final int MAX_SIZE = 3000;

    if (sortedValues.length <= MAX_SIZE) return sortedValues;

    float[] subset = new float[MAX_SIZE];
    final int MAX = sortedValues.length;
    subset[0] = sortedValues[0];
    subset[1] = sortedValues[sortedValues.length - 1];

    int startIndex = 1;
    int endIndex = MAX - 2;
    int intervals = MAX_SIZE - 2;
    int fillIndex = -1;

    // Fills slots 2 to 2999 exactly once each. Index i is taken when i * 2998 / (MAX - 2) first
    // passes the last filled slot, and the long cast keeps the product from overflowing.
    for (int i = startIndex; i < endIndex; i++) {
      if (((long) i * intervals / (MAX - 2)) > fillIndex) {
        fillIndex += 1;
        subset[fillIndex + 2] = sortedValues[i];
      }
    }
    // Re-sorting moves the maximum from slot 1 to the end.
    Arrays.sort(subset);
    return subset;
  }
}
