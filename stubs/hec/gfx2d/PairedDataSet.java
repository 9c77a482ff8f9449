// Stand-in for hec.gfx2d.PairedDataSet (outside library, not served): a paired-data record to plot, one curve per y column.
package hec.gfx2d;

import hec.io.PairedDataContainer;

public class PairedDataSet extends G2dData {
    public PairedDataContainer _pairedData;
    public double[] xdata;
    public double[][] ydata;
    public int size;

    public PairedDataSet(PairedDataContainer pdc) {
        _pairedData = pdc;
        xdata = pdc.xOrdinates == null ? new double[0] : pdc.xOrdinates;
        ydata = pdc.yOrdinates == null ? new double[0][] : pdc.yOrdinates;
        size = pdc.numberOrdinates > 0 ? pdc.numberOrdinates : xdata.length;
        name = pdc.yparameter == null ? "" : pdc.yparameter;
    }

    @Override
    public String getXAxisName() {
        return _pairedData.xparameter == null ? "" : _pairedData.xparameter;
    }

    @Override
    public String getYAxisName() {
        return _pairedData.yparameter == null ? "" : _pairedData.yparameter;
    }

    @Override
    public int getCurveCount() {
        return ydata.length;
    }

    @Override
    public double[] getXValues() {
        return xdata;
    }

    @Override
    public double[] getYValues(int curve) {
        return ydata[curve];
    }
}
