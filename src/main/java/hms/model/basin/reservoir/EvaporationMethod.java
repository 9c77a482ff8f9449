package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.DataUtil;
import hms.model.data.UnitConversion;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public abstract class EvaporationMethod extends BasinMethod {

    private LocalDateTime evaporationTime;
    private SimulationTimeSeries series;

    public EvaporationMethod(Reservoir reservoir) {
        super(reservoir);
    }

    public EvaporationMethod(EvaporationMethod other, Reservoir basin) {
        super(other, basin);
    }

    /**
     * Copies the basin's unit system and series kind onto the series; call it again after either
     * changes on the basin.
     */
    public void syncFromBasin() {
        SimulationTimeSeries ts = this.getEvaporationSeries();
        ts.setOutputUnitSystem(this.getBasin().getUnitSystem());
        ts.setRecordType(SeriesKind.RESERVOIR_EVAPORATION);
    }

    @Override
    public LossType getLossType() {
        return LossType.UNSPECIFIED_EVAPORATION;
    }

    /**
     * The loss is divided by 1000 before storing, e.g. a loss of 2500 is stored as 2.5, matching
     * the series unit of thousands.
     */
    public void applyEvaporation(TimeStep time, double loss) {
        SimulationTimeSeries ts = this.getEvaporationSeries();
        ts.setValueAfter(time,loss/1000);
    }

    /**
     * The series is created lazily on first use and then reused, so every caller shares one
     * instance.
     */
    private SimulationTimeSeries getEvaporationSeries() {
        if (series == null) {

            // conversion factor between the unit codes 122 and 222
            double factor = UnitConversion.getFactor(122, 222);
            // Values are stored in thousands of cubic metres and reported as acre-feet through
            // this conversion.
            UnitConversion conversion = new UnitConversion("1000 M3", "AC-FT", factor);
            series = new SimulationTimeSeries(DssDataType.PER_CUM,2,conversion);
            series.setRecordType(SeriesKind.RESERVOIR_EVAPORATION);
        }
        return series;
    }
    /**
     * Goes through the lazy getter, so a reset before any other use still creates the series
     * first.
     */
    public void resetSeries() {
        SimulationTimeSeries ts = this.getEvaporationSeries();
        ts.refreshBuffer();
    }

    public void writeDetails(PrintWriter out) {
        out.println();
        out.println("     Evaporation Method: " + this.getLossType());
    }

    protected LocalDateTime getEvaporationTime() {
        return this.evaporationTime;
    }

    public void setSeriesValues(String basin, String element, String field) {
        this.getEvaporationSeries().setLocation(
            basin,element, DataUtil.getEvaporation(),field
        );
    }

    /**
     * Sets the time window of the evaporation series.
     * @param start first time of the window
     * @param end last time of the window
     */
    public void fillSeries(LocalDateTime start, LocalDateTime end, int unit) {
        this.getEvaporationSeries().setTimeWindow(start, end, unit);
    }

    /**
     * Returns a new list on each call, but the series inside it is the shared one, retyped as
     * reservoir evaporation each time.
     */
    public List<HmsTimeSeries> getTimeSeriesList() {
        List<HmsTimeSeries> result = new ArrayList<HmsTimeSeries>();

        HmsTimeSeries evaporation = this.getEvaporationSeries().getSeries();
        evaporation.setSeriesType(SeriesType.fromKind(SeriesKind.RESERVOIR_EVAPORATION));

        // make sure to add to the list we pass back.
        result.add(evaporation);

        return result;
    }

    public void setEvaporationTime(LocalDateTime time) {
        this.evaporationTime = time;
    }

    /** Sets the unit system of the method's rates; a method without rates has none to set. */
    public void setAllRates(int unitSystem) {
    }

    /** Returns the number of errors in the method's parameters; a method without parameters has none. */
    public int validate() {
        return 0;
    }

    /** Evaporation methods reference no method record, so the id is always 0. */
    @Override
    public int getIndex() {
        return 0;
    }

    /** Evaporation methods reference no method record, so the id is not kept. */
    @Override
    public void setIndex(int index) {
    }
}
