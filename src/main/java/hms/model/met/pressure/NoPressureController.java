/*
 * Pressure method used when no atmospheric pressure is modelled. It creates NoPressureElement
 * series, reports no errors and attaches no data. It returns NaN for every value requested and
 * reports its records as always complete. Parameter reading, summary writing and data-source
 * registration do nothing.
 */
package hms.model.met.pressure;

import hec.heclib.util.HecTime;

import hms.model.TimeStep;
import hms.model.Element2;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetComponent2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class NoPressureController extends AtmosphericPressureMethod {
    public NoPressureController(MetModel model) {
        super(model);
    }


    public NoPressureController(NoPressureController source, MetModel model) {
        super(source, model);
    }


    @Override
    public PressureMethod getMethod() {
        return PressureMethod.NO_PRESSURE;
    }


    @Override
    public boolean isInterpolated() {
        return false;
    }


    @Override
    public boolean hasVaryingValues() {
        return false;
    }


    @Override
    public synchronized AtmosphericPressureMethod2 createSeries(MetComponent component) {
        AtmosphericPressureMethod2 series = new NoPressureElement(component, getUnitSystem());
        // New series are stamped with the default time returned by getDefaultTime.
        series.setLastModified(getDefaultTime());

        return series;
    }


    @Override
    public synchronized AtmosphericPressureMethod2 copySeries(AtmosphericPressureMethod2 series, MetComponent component) {
        AtmosphericPressureMethod2 copy = new NoPressureElement((NoPressureElement) series, component);
        // The copy takes its lapse-rate method from the target component, not from the source
        // series.
        copy.setLapseRateMethod(component.getLapseRate());

        return copy;
    }


    @Override
    public int countErrors(List<? extends MetComponent> list) {
        return 0;
    }


    @Override
    public void attachSeries(List<? extends MetComponent> list, String lf, Set<MetComponentType2> types) {
    }


    @Override
    public double computeValue(Element2 el, TimeStep time) {
        // 0.0/0.0 evaluates to NaN, which marks that no pressure value exists.
        return (0.0D / 0.0D);
    }


    @Override
    public double[] computeValues(Element2[] el, TimeStep time) {
        // The result has the same length as the input, with every entry NaN; an empty input gives
        // an empty array.
        double[] values = new double[el.length];
        Arrays.fill(values, (0.0D / 0.0D));
        return values;
    }


    @Override
    public void applyParameters(List<ParsedLine> list) {
    }


    @Override
    public synchronized int writeSummary(PrintWriter writer) {
        return 0;
    }


    @Override
    public void propagateSettings(DataSource2 ds) {
    }


    @Override
    public void registerWith(DataSource2 ds) {
    }


    @Override
    public HecTime getDefaultTime() {
        return new HecTime(10);
    }


    @Override
    public boolean hasAllRecords(Project2 project, List<MetComponent2> errors) {
        // Always true and the errors list is left untouched, so this method never reports missing
        // records.
        return true;
    }
}
