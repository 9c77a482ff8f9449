/*
 * Keeps a total sediment series and one series per grain class of the element, each created on
 * first request with an "M3" to "AC-FT" unit conversion. accumulate and assign take one step's
 * class masses, scale each by the unit weight of its grain type, write them to the class series
 * and write their sum to the total. Both the total and the class array are built under a lock on
 * this object, then reused, and the array is sized by the element count at its first build.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.data.UnitConversion;

/**
 * Inflow sediment volume series, kept as a total and per grain class.
 */
public class InflowSeriesSet extends SedimentInflowBase {
    private final BasinParameters parameters;

    public InflowSeriesSet(GradeScale2 element, BasinParameters parameters, hms.model.data.SeriesType recordType, DssDataType dssRecordType) {
        super(element, recordType, dssRecordType);
        this.parameters = parameters;
    }

    @Override
    public hms.model.data.SimulationTimeSeries getSeries() {
        hms.model.data.SimulationTimeSeries series = this.series;
        // Fast path without the lock; only when no series exists yet does the code lock and check
        // again, so callers racing here build it once.
        if (series != null) {
            return series;
        } else {
            synchronized (this) {
                if (this.series == null) {
                    double exp = UnitConversion.conversionFactor(120, 222);
                    this.series = new hms.model.data.SimulationTimeSeries(this.dataType, 2, new UnitConversion("M3", "AC-FT", exp));
                    this.series.setRecordType(hms.model.data.SeriesKind.SEDIMENT_VOLUME);
                }

                return this.series;
            }
        }
    }

    @Override
    public hms.model.data.SimulationTimeSeries getSubSeries(int classIndex) {
        // classIndex must lie from 0 to one less than the element count at the first build, or the
        // array access throws.
        return getSubSeriesArray()[classIndex];
    }

    private hms.model.data.SimulationTimeSeries[] getSubSeriesArray() {
        hms.model.data.SimulationTimeSeries[] classes = this.subSeries;
        if (classes != null) {
            return classes;
        } else {
            synchronized (this) {
                // The field is set only after every entry of the local array has been filled.
                if (this.subSeries == null) {
                    double exp = UnitConversion.conversionFactor(120, 222);
                    int n = this.getElementCount();
                    hms.model.data.SimulationTimeSeries[] built = new hms.model.data.SimulationTimeSeries[n];

                    for (int ip = 0; ip < n; ++ip) {
                        built[ip] = new hms.model.data.SimulationTimeSeries(this.dataType, 2, new UnitConversion("M3", "AC-FT", exp));
                        hms.model.data.SeriesType rt = new hms.model.data.SeriesType(this.dataPath);
                        String gradeName = this.element.getGrain(ip).getDisplayName();
                        // Each class series takes the record type text with the grade's display
                        // name appended, e.g. text X and grade Sand give "X - Sand".
                        rt.setText(rt.getText() + " - " + gradeName);
                        built[ip].getSeries().setSeriesType(rt);
                    }
                    this.subSeries = built;
                }

                return this.subSeries;
            }
        }
    }

    /**
     * Specifying an entire set of series is not implemented.
     */
    @Override
    public void setValues(double[] values) {
    }

    /**
     * estimates must hold at least one class mass per element class; each is scaled, stored with
     * setValue at ts and summed, so scaled values 1.0 and 2.5 store a total of 3.5.
     */
    @Override
    public void accumulate(TimeStep ts, ValueArray estimates) {
        double[] classValues = estimates.getClassMasses();
        int n = this.getElementCount();
        double total = 0.0;

        for (int g = 0; g < n; ++g) {
            double massv = this.scaleByGrainDensity(classValues[g], g);
            this.getSubSeries(g).setValue(ts, massv);
            total += massv;
        }

        this.getSeries().setValue(ts, total);
    }

    /** Stores the sediment values of the given step, as the reservoir writes them; see assign. */
    public void setValues(TimeStep ts, ValueArray estimates) {
        assign(ts, estimates);
    }

    /**
     * Same scaling and summing as accumulate, but every value is written with setValueAfter
     * instead of setValue.
     */
    @Override
    public void assign(TimeStep ts, ValueArray estimates) {
        double[] classValues = estimates.getClassMasses();
        int n = this.getElementCount();
        double total = 0.0;

        for (int g = 0; g < n; ++g) {
            double massv = this.scaleByGrainDensity(classValues[g], g);
            this.getSubSeries(g).setValueAfter(ts, massv);
            total += massv;
        }

        this.getSeries().setValueAfter(ts, total);
    }

    /**
     * Multiplies the mass by a conversion factor divided by the unit weight of the grade's grain
     * type, so doubling that unit weight halves the result.
     */
    private double scaleByGrainDensity(double mass, int gradeIndex) {
        ParameterValue grainRho;
        switch (this.getElement().getGrain(gradeIndex).getGrainType()) {
            case CLAY:
                grainRho = this.parameters.getUnitWeightClay();
                break;
            case SILT:
                grainRho = this.parameters.getUnitWeightSilt();
                break;
            // Sand, gravel, cobble and boulder grades share one unit weight.
            case SAND:
            case GRAVEL:
            case COBBLE:
            case BOULDER:
                grainRho = this.parameters.getUnitWeightSandGravel();
                break;
            default:
                // Any other grain type yields NaN, which then also makes the summed total NaN.
                return Double.NaN;
        }

        double rhow = HecDataConversion.conversionFactor(171, 170);
        return mass * (rhow / grainRho.getQuantity().value());
    }
}
