/*
 * Base for a station's humidity input taken from a gage: subclasses such as DewPointGage and
 * HumidityGage each store one quantity as a series and derive the other from it. It lazily builds
 * one period-average DSS record per quantity, each with its own unit conversion, and leaves gage
 * lookup, loading and parsing to subclasses. A new time window is passed straight to fillSeries,
 * and writeParameters writes an opening line that subclasses follow with their own lines. The
 * loading and listener-removal overrides run the superclass step first and then call a hook that
 * does nothing here, so subclasses can react afterward.
 */
package hms.model.met.gage;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.DssRecord;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

public abstract class AbstractGageMet extends MetComponent2
{

    /* Properties */

    private SimulationTimeSeries dewPointSeries;
    /**
     * Both series fields are built on first access by their getters and reused afterward; nothing
     * here sets them back to null.
     */
    private DssRecord humiditySeries;

    /* Constructors */

    public AbstractGageMet(MetComponent station, int index)
    {
        super(station, index);
    }

    public AbstractGageMet(MetComponent2 station, MetComponent container)
    {
        super(station, container);
    }

    /* Methods */

    public abstract DewPointMethodType getGageType();
    public abstract HumidityMeasureType getMetType();
    public abstract void applySettings();
    public abstract void loadSeries(Project2 project);

    protected String getStationName()
    {
        return getOwner().getName();
    }

    public SimulationTimeSeries getDewPointSeries()
    {
        if (dewPointSeries == null)
        {
            // Built as a period-average DSS record whose unit conversion pairs DEG C with DEG F,
            // then tagged as a dew point temperature record.
            dewPointSeries = new DssRecord(
                    DssDataType.PER_AVER,
                    2,
                    new UnitConversion("DEG C", "DEG F", true)
            );
            dewPointSeries.setRecordType(SeriesKind.DEW_POINT_TEMPERATURE);
        }
        return dewPointSeries;
    }

    public DssRecord getHumiditySeries()
    {
        if (humiditySeries == null)
        {
            // Same construction as the dew point record, but with percent on both sides of the
            // conversion and a factor of 1.0, tagged as a humidity record.
            humiditySeries = new DssRecord(
                    DssDataType.PER_AVER,
                    2,
                    new UnitConversion("%", "%", 1.0)
            );
            humiditySeries.setRecordType(SeriesKind.HUMIDITY);
        }
        return humiditySeries;
    }

    public abstract double getDewPointAt(TimeStep unit);

    public abstract double getHumidityAt(TimeStep unit);

    public abstract double getMinimum();

    public abstract double getMaximum();

    public abstract void readInput(List<ParsedLine> lines);

    /**
     * Writes a blank line and the opening line naming the gage type; subclasses call this first
     * and then write their own lines and the closing line. Always returns 0.
     */
    public int writeParameters(PrintWriter out)
    {
        out.println();
        out.println("     Begin Dew Point: " + getGageType().toString());
        return 0;
    }

    public abstract void addSeriesData(String fPart, String ePart, String pPart);

    public abstract void fillSeries(LocalDateTime start, LocalDateTime end, int interval);

    /**
     * The window is only passed on to fillSeries; gage values are read separately by loadSeries.
     */
    @Override
    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        fillSeries(start, end, interval);
    }

    public abstract List<HmsTimeSeries> getTimeSeries(String bPart);

    public abstract List<SeriesType> getDataTypes();

    /**
     * Default hooks and name accessors do nothing: both gage names read as empty and the setters
     * ignore their argument unless a subclass overrides them, as DewPointGage and HumidityGage
     * each do for their own name.
     */
    public void setIndex(int index) {}
    public void onBasinChanged(BasinQuantities quantities) {}
    public void onDewPointChanged(TimeStep t) {}
    public void onBasinUpdated(BasinQuantities quantities) {}
    public void onHumidityChanged(TimeStep t) {}
    public String getDewPointGageName() { return ""; }
    public void setDewPointGageName(String s) {}
    public String getHumidityGageName() { return ""; }
    public void setHumidityGageName(String s) {}
    public void resetData() {}
    public void resetState() {}

    /** The cells of a gridded subbasin reach the hooks as the ET methods' listeners do: a step's data starts afresh. */
    @Override
    public void loadData() { super.loadData(); resetData(); }

    /**
     * The superclass removal runs first, then onBasinUpdated receives the same quantities; by
     * default that hook does nothing.
     */
    @Override
    public void removeBasinListener(BasinQuantities quantities) { super.removeBasinListener(quantities); onBasinUpdated(quantities); }

    /**
     * The time step is likewise removed first and then passed to onHumidityChanged.
     */
    @Override
    public void removeUnitListener(TimeStep t) { super.removeUnitListener(t); onHumidityChanged(t); }

}
