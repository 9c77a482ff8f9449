/*
 * Acts as the per-element air temperature when the met model interpolates temperature, and passes
 * nearly all work to an inner element chosen by setGridded. That element is a GridTemperature for
 * gridded data, or an ArrayAirTemperatureElement filled through setValue and clearAt. The series
 * path parts and time window are cached so that a later setGridded can hand them to the fresh
 * inner element. The series getters fall back to the inherited series while no inner element
 * exists, but update and the temperature getters need one, so setGridded must run before them. The
 * lapse rate comes from the controller's interpolation settings.
 */
package hms.model.met.temperature;

import hec.heclib.util.HecDouble;

import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.interpolation.ValueListener;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class InterpolatedAirTemperature extends TemperatureTimeSeriesMethod implements ValueListener {
    /**
     * Null until setGridded or the copy constructor sets it; replaced on every setGridded call.
     */
    private TemperatureTimeSeriesMethod innerElement;

    /**
     * Last values given to setSeriesNames and setTimeWindow, kept so they survive a swap of the
     * inner element.
     */
    private String pathPartOne;
    private String pathPartTwo;
    private String pathPartThree;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private int timeInterval;

    public InterpolatedAirTemperature(MetComponent parent, int defaultValue) {
        super(parent, defaultValue);

        pathPartOne = null;
        pathPartTwo = null;
        pathPartThree = null;

        startTime = null;
        endTime = null;

        timeInterval = 0;
    }

    /**
     * Deep-copies the inner element only when other is an InterpolatedAirTemperature that has one;
     * any inner element that is not an array element is cast to GridTemperature. The cached path
     * parts and time window are not copied.
     */
    public InterpolatedAirTemperature(TemperatureTimeSeriesMethod other, MetComponent parent) {
        super(other, parent);

        if (other instanceof InterpolatedAirTemperature) {
            TemperatureTimeSeriesMethod source = ((InterpolatedAirTemperature) other).innerElement;
            if (source != null) {
                if (source instanceof ArrayAirTemperatureElement) {
                    innerElement = new ArrayAirTemperatureElement((ArrayAirTemperatureElement) source, parent);
                } else {
                    innerElement = new GridTemperature((GridTemperature) source, parent);
                }
            }
        }
    }

    public TemperatureTimeSeriesMethod getInnerElement() {
        return innerElement;
    }

    @Override
    public AirTemperatureType getType() {
        return AirTemperatureType.INTERPOLATED_TEMPERATURE;
    }

    @Override
    public void update() {
        innerElement.update();
    }

    @Override
    public void setLoaded(boolean value) {
        if (innerElement != null) {
            innerElement.setLoaded(value);
        }
    }

    @Override
    public boolean isValid() {
        return innerElement != null && innerElement.isValid();
    }

    @Override
    public double getAirTemperature(TimeStep timeStep) {
        return innerElement.getAirTemperature(timeStep);
    }

    @Override
    public double getMinimumTemperature(TimeStep timeStep) {
        return innerElement.getMinimumTemperature(timeStep);
    }

    @Override
    public double getMaximumTemperature(TimeStep timeStep) {
        return innerElement.getMaximumTemperature(timeStep);
    }

    @Override
    public double getAverageTemperature(TimeStep timeStep) {
        return innerElement.getAverageTemperature(timeStep);
    }

    /**
     * Fixed values, independent of the inner element.
     */
    @Override
    double getElevationBasis() {
        return 0.0;
    }

    @Override
    public double getLapseRateValue() {
        return 1.6;
    }

    /**
     * Reads no commands; printParameters likewise writes nothing and returns 0.
     */
    @Override
    public void applyCommands(List<ParsedLine> lines) {

    }

    @Override
    public int printParameters(PrintWriter writer) {
        return 0;
    }

    /**
     * Collects the air, daily average, daily minimum and daily maximum series in that order,
     * skipping any whose HmsTimeSeries is null. The list therefore holds zero to four entries, in
     * the order of getTimeSeriesTypes.
     */
    @Override
    public List<HmsTimeSeries> getTimeSeries(String filter) {
        List<HmsTimeSeries> list = new ArrayList<>();

        SimulationTimeSeries airTemperatureData = getAirTemperatureSeries();
        HmsTimeSeries series = airTemperatureData.getSeries();
        if (series != null) {
            list.add(series);
        }

        airTemperatureData = getDailyAverageSeries();
        series = airTemperatureData.getSeries();
        if (series != null) {
            list.add(series);
        }

        airTemperatureData = getDailyMinimumSeries();
        series = airTemperatureData.getSeries();
        if (series != null) {
            list.add(series);
        }

        airTemperatureData = getDailyMaximumSeries();
        series = airTemperatureData.getSeries();
        if (series != null) {
            list.add(series);
        }

        return list;
    }

    @Override
    public List<SeriesType> getTimeSeriesTypes() {
        List<SeriesType> list = new ArrayList<>();

        list.add(SeriesType.create(SeriesKind.AIR_TEMPERATURE));
        list.add(SeriesType.create(SeriesKind.DAILY_AVERAGE_TEMPERATURE));
        list.add(SeriesType.create(SeriesKind.DAILY_MINIMUM_TEMPERATURE));
        list.add(SeriesType.create(SeriesKind.DAILY_MAXIMUM_TEMPERATURE));

        return list;
    }

    /**
     * Discards any existing inner element, including array values already set, and builds a new
     * one from this element's owner and order. The cached names and window are reapplied only if
     * they were set earlier; pathPartOne and startTime act as the flags.
     */
    public void setGridded(boolean gridded) {
        if (gridded) {
            innerElement = new GridTemperature(getOwner(), getOrder());
            innerElement.setLastModified(getLastModified());
        } else {
            innerElement = new ArrayAirTemperatureElement(getOwner(), getOrder());
        }

        innerElement.setLastModified(getLastModified());

        if (pathPartOne != null) {
            innerElement.setSeriesNames(pathPartOne, pathPartTwo, pathPartThree);
        }

        if (startTime != null) {
            innerElement.setTimeWindow(startTime, endTime, timeInterval);
        }
    }

    /**
     * Stores the value at index in the array inner element; with a grid inner element, or none,
     * the value is dropped.
     */
    @Override
    public void setValue(int index, float value) {
        if (innerElement instanceof ArrayAirTemperatureElement) {
            ((ArrayAirTemperatureElement) innerElement).values.set(index, value);
        }
    }

    /**
     * Sets the array's size to endPoint; ignored unless the inner element is an array.
     */
    @Override
    public void clearAt(int endPoint) {
        if (innerElement instanceof ArrayAirTemperatureElement) {
            ((ArrayAirTemperatureElement) innerElement).values.setSize(endPoint);
        }
    }

    /**
     * Stored first, so an inner element created later by setGridded gets the same names.
     */
    @Override
    public void setSeriesNames(String partOne, String partTwo, String partThree) {
        pathPartOne = partOne;
        pathPartTwo = partTwo;
        pathPartThree = partThree;

        if (innerElement != null) {
            innerElement.setSeriesNames(partOne, partTwo, partThree);
        }
    }

    @Override
    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        this.startTime = startTime;
        this.endTime = endTime;
        timeInterval = interval;

        if (innerElement != null) {
            innerElement.setTimeWindow(startTime, endTime, interval);
        }
    }

    /**
     * With no inner element yet, the inherited series is returned, so this getter and the three
     * daily ones below work before setGridded.
     */
    @Override
    public SimulationTimeSeries getAirTemperatureSeries() {
        if (innerElement != null) {
            return innerElement.getAirTemperatureSeries();
        } else {
            return super.getAirTemperatureSeries();
        }
    }

    @Override
    protected SimulationTimeSeries getDailyAverageSeries() {
        if (innerElement != null) {
            return innerElement.getDailyAverageSeries();
        } else {
            return super.getDailyAverageSeries();
        }
    }

    @Override
    protected SimulationTimeSeries getDailyMaximumSeries() {
        if (innerElement != null) {
            return innerElement.getDailyMaximumSeries();
        } else {
            return super.getDailyMaximumSeries();
        }
    }

    @Override
    protected SimulationTimeSeries getDailyMinimumSeries() {
        if (innerElement != null) {
            return innerElement.getDailyMinimumSeries();
        } else {
            return super.getDailyMinimumSeries();
        }
    }

    /**
     * Converts the configured lapse rate into degrees per 1000 length units of the model's unit
     * system: unit system 1 uses Fahrenheit per 1000 feet, and any other uses Celsius per 1000
     * metres. A zero result yields a NoLapseRateMethod, otherwise a fixed method holding the
     * value. The cast assumes the met model's temperature method is the interpolating controller.
     */
    @Override
    public TemperatureComponent getLapseRateMethod() {
        MetModel metModel = getOwner().getMetModel();

        InterpolatedAirTemperatureController controller = (InterpolatedAirTemperatureController) metModel.getTemperatureMethod();

        Unit tempUnit;
        Unit elevationUnit;
        if (metModel.getUnitSystem() == 1) {
            tempUnit = USCustomary.FAHRENHEIT;
            elevationUnit = USCustomary.FOOT.multiply(1000.0);
        } else {
            tempUnit = Units.CELSIUS;
            elevationUnit = Units.METRE.multiply( 1000.0 );
        }

        float lapseRateValue = controller.getSource().getConfig().convertLapseRate(tempUnit, elevationUnit);

        if (lapseRateValue != 0.0f) {
            return new FixedLapseRateMethod(this, new HecDouble(lapseRateValue));
        } else {
            return new NoLapseRateMethod();
        }
    }
}
