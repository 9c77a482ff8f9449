// Stand-in for hec.gfx2d.G2dTimeSeriesLine (outside library, not served): a curve of time-series values, x = times in minutes.
package hec.gfx2d;

public class G2dTimeSeriesLine extends G2dLine {

    public G2dTimeSeriesLine(String name, G2dLineProperties properties) {
        super(name, properties);
    }

    /** Replaces the points; quality flags are kept by the data set, not drawn. */
    public void setRawTimeSeriesData(int[] times, double[] values, int[] quality) {
        double[] x = new double[times == null ? 0 : times.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = times[i];
        }
        setLineData(x, values, x.length);
    }
}
