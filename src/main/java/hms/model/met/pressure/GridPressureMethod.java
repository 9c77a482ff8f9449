/*
 * Per-component pressure method for elements without a gage of their own. valueAt either reads the
 * stored series or has the model-level pressure method compute the value and writes it into the
 * series for that step. No parameters are read or written, and computeAverage gives NaN.
 */
package hms.model.met.pressure;

import hms.util.ParsedLine;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class GridPressureMethod
        extends AtmosphericPressureMethod2 {

    public GridPressureMethod(MetComponent component, int level) {
        super(component, level);
    }

    public GridPressureMethod(AtmosphericPressureMethod2 original, MetComponent component) {
        super(original, component);
    }

    @Override
    public PressureMethod getType() {
        return PressureMethod.GRID_PRESSURE;
    }

    @Override
    public double valueAt(TimeStep timeStep) {
        MetComponent component = getOwner();
        Element2 element = component.getHydrologicModel();
        SimulationTimeSeries series = getSeries();
        double pressure;

        // A defined basin or a read-only method reads the stored value; otherwise the model-level
        // method computes it and it is written back at this step.
        if (element.isBasinDefined() || isReadOnly()) {
            pressure = series.getValueAfter(timeStep);
        } else {
            pressure = component.getMetModel().getPressureMethod().computeValue(element, timeStep);
            series.setValueAfter(timeStep, pressure);
        }
        return pressure;
    }

    @Override
    double computeAverage() {
        return Double.NaN;
    }

    /**
     * Leaves every line unused, so no lapse-rate method is read for grid pressure.
     */
    @Override
    public void applyCommands(List<ParsedLine> lines) {
    }

    @Override
    public int writeData(PrintWriter printWriter) {
        return 0;
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries(String temp1) {
        List<HmsTimeSeries> seriesList = new ArrayList<>();
        HmsTimeSeries series = getSeries().getSeries();

        if (series != null) {
            seriesList.add(series);
        }

        return seriesList;
    }

    @Override
    public List<SeriesType> getSeriesTypes() {
        List<SeriesType> typeList = new ArrayList<>();
        typeList.add(SeriesType.of(SeriesKind.AIR_PRESSURE));
        return typeList;
    }
}
