// Stand-in for hec.gfx2d.DataType (outside library, not served): a kind of plotted data, named by its y axis.
package hec.gfx2d;

public class DataType {
    private final String yAxisName;

    public DataType(String yAxisName) {
        this.yAxisName = yAxisName;
    }

    public String getYAxisName() {
        return yAxisName;
    }
}
