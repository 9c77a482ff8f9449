/*
 * Drives air temperature interpolation for a met model, and resetCounts must run first. It picks a
 * delegate by whether the components' points can be gridded and switches each component's
 * InterpolatedAirTemperature to the matching inner element. It then asks the interpolation
 * settings whether results are ready and records the answer in interpolationValid. applyValues
 * runs the interpolation if needed and lets the delegate fill in values, and every value, minimum,
 * maximum and average query goes to the delegate. The crop grid holds the gridded output that
 * ComputedAirTemperatureController reads through getGridData.
 */
package hms.model.met.temperature;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.SeriesKind;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.interpolation.MetInterpolation;
import hms.model.met.interpolation.MetStationData;
import hms.model.met.interpolation.ValueListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class InterpolatedAirTemperatureController extends AirTemperatureMethod implements MetInterpolation {
    /**
     * Interpolation settings for temperature gages; the package constructor copies them rather
     * than sharing them.
     */
    private final InterpolationSettings settings;

    /**
     * Null until resetCounts calls createDelegate; setCount and countOf allow for that, but the
     * value getters and applyValues do not.
     */
    private AirTemperatureMethod delegate;
    /**
     * Set by resetCounts from settings.isReady; false makes applyValues interpolate and makes
     * hasAllRecords fail.
     */
    private boolean interpolationValid;
    private final CropGrid grid;

    public InterpolatedAirTemperatureController(MetModel metModel) {
        super(metModel);

        interpolationValid = false;
        settings = new InterpolationSettings(GageType.TEMPERATURE_GAGE);

        grid = createGrid(DataSourceFactory.create(metModel.getDssPath(), getDssPath()));
    }

    InterpolatedAirTemperatureController(InterpolationSettings settings, AirTemperatureMethod source, MetModel parent) {
        super(source, parent);

        this.settings = new InterpolationSettings(settings);

        grid = createGrid(DataSourceFactory.create(parent.getDssPath(), getDssPath()));
    }

    /**
     * Creates a temperature crop grid whose window comes from the data source built from the
     * model's and this method's DSS paths.
     */
    private static CropGrid createGrid(DataSourceFactory source) {
        CropGrid grid = CropGrid.create("INTERPOLATED_AirTemperature", DataType.TEMPERATURE);

        grid.setWindow(source);

        return grid;
    }

    @Override
    public void setCount(int value) {
        if (delegate != null) {
            delegate.setCount(value);
        }
    }

    /**
     * Both loadRecords and registerData give the source to addSourceData; registerData also passes
     * it to the inherited registration.
     */
    @Override
    public void loadRecords(DataSource2 source) {
        addSourceData(source);
    }

    @Override
    public boolean isGageBased() {
        return false;
    }

    @Override
    public InterpolationSettings getSource() {
        return settings;
    }

    @Override
    public GageType getDataSource() {
        return GageType.TEMPERATURE_GAGE;
    }

    @Override
    public int sumCounts(List<? extends MetComponent> components) {
        return super.sumCounts(components) + validate(getModel(), components);
    }

    @Override
    public SeriesKind getVariable() {
        return SeriesKind.AIR_TEMPERATURE;
    }

    @Override
    public AirTemperatureType getTemperatureType() {
        return AirTemperatureType.INTERPOLATED_TEMPERATURE;
    }

    /**
     * New element methods receive the unit system as their int argument and take this method's
     * modified time.
     */
    @Override
    public TemperatureTimeSeriesMethod createMet(MetComponent parent) {
        TemperatureTimeSeriesMethod result = new InterpolatedAirTemperature(parent, getUnitSystem());

        result.setLastModified(getModifiedTime());

        return result;
    }

    @Override
    public TemperatureTimeSeriesMethod copyMet(TemperatureTimeSeriesMethod other, MetComponent parent) {
        return new InterpolatedAirTemperature(other, parent);
    }

    @Override
    public void registerData(DataSource2 source) {
        addSourceData(source);

        super.registerData(source);
    }

    /**
     * Returns without work when the execution time is later than the latest time of the list, or
     * when the project consumes a pending note. Otherwise it interpolates if the last readiness
     * check failed, then runs the delegate.
     */
    @Override
    public void applyValues(List<? extends MetComponent> list, String cause, Set<MetComponentType2> eventTypes) {
        Project2 project = getProject();

        HecTime executionTime = project.getExecutionTime();
        if (executionTime.isDefined()) {
            HecTime latest = getLatestTime(list);
            if (executionTime.greaterThan(latest)) {
                return;
            }
        }

        if (project.consumeNotePending()) {
            return;
        }

        if (!interpolationValid) {
            settings.interpolate(project);
        }

        delegate.applyValues(list, cause, eventTypes);
    }

    @Override
    public double getValue(Element2 element, TimeStep time) {
        return delegate.getValue(element, time);
    }

    @Override
    public double[] getValues(Element2[] elements, TimeStep time) {
        return delegate.getValues(elements, time);
    }

    @Override
    public double getMinimum(Element2 element, TimeStep time) {
        return delegate.getMinimum(element, time);
    }

    @Override
    public double[] getMinimums(Element2[] elements, TimeStep time) {
        return delegate.getMinimums(elements, time);
    }

    @Override
    public double getMaximum(Element2 element, TimeStep time) {
        return delegate.getMaximum(element, time);
    }

    @Override
    public double[] getMaximums(Element2[] elements, TimeStep time) {
        return delegate.getMaximums(elements, time);
    }

    @Override
    public double getAverage(Element2 element, TimeStep time) {
        return delegate.getAverage(element, time);
    }

    @Override
    public double[] getAverages(Element2[] elements, TimeStep time) {
        return delegate.getAverages(elements, time);
    }

    /**
     * Reads the base properties and the station specification from the same lines and stamps the
     * specification with this method's modified time. It then marks any unused End line as used.
     */
    @Override
    public void applyCommands(List<ParsedLine> lines) {
        readBaseProperties(lines);

        MetStationData stationData = MetStationData.parse3(lines);
        addSpec(stationData);

        stationData.setLastModified(getModifiedTime());

        for(ParsedLine line : lines) {
            if (!line.used) {
                if (line.key.equalsIgnoreCase("End")) {
                    line.used = true;
                }
            }
        }
    }

    /**
     * Returns the count from the specification's settings rather than from the inherited print,
     * and closes the block with an End line.
     */
    @Override
    public int printParameters(PrintWriter writer) {
        super.printParameters(writer);

        MetStationData spec = getSpec();
        int result = spec.printSettings(writer);

        writer.println("End:");

        return result;
    }

    /**
     * Records are complete only when the inherited check passes and the last readiness check found
     * interpolation valid.
     */
    @Override
    public boolean hasAllRecords(Project2 project, List<MetComponent2> list) {
        if (super.hasAllRecords(project, list)) {
            return interpolationValid;
        } else {
            return false;
        }
    }

    /**
     * The interpolation steps counted by the settings, plus the delegate's count once a delegate
     * exists.
     */
    @Override
    public int countOf(List<BasinElement2> list) {
        int result = settings.countSteps(getProject());

        if (delegate != null) {
            result += delegate.countOf(list);
        }

        return result;
    }

    /**
     * The order matters: the grid window and delegate are set first, and the components are
     * switched to gridded or array inner elements before isReady sees them as value listeners.
     */
    @Override
    public void resetCounts(List<? extends MetComponent> list) {
        boolean gridType = MetInterpolation.hasGriddablePoints(list);
        grid.setWindowFromCode(getModel().getDssPath());

        createDelegate(gridType);
        applyGridded(list, gridType);

        // Each component's air temperature method serves as the ValueListener that receives
        // interpolated values; applyGridded has already checked that each is an
        // InterpolatedAirTemperature.
        interpolationValid = settings.isReady(list, getModel(), getDssPath(), getProject(),
                createSource(list, (Function<MetComponent, ValueListener>) component -> (ValueListener) component.getAirTemperature()));

        // When results are not ready, the modified time falls back to the specification's
        // last-modified time.
        if (!interpolationValid) {
            setModifiedTime(new HecTime(getSpec().getLastModified()));
        }

        super.resetCounts(list);
    }

    /**
     * Throws IllegalStateException at the first component whose air temperature method is not
     * interpolated; the components before it have already been switched.
     */
    private void applyGridded(List<? extends MetComponent> list, boolean gridType) {
        for (MetComponent component : list) {
            TemperatureTimeSeriesMethod method = component.getAirTemperature();

            if (method instanceof InterpolatedAirTemperature) {
                ((InterpolatedAirTemperature) method).setGridded(gridType);
            } else {
                throw new IllegalStateException("ElementAirTemperature in InterpolatedAirTemperatureController type " + method.getClass().getName() + " is not InterpolatedAirTemperature");
            }
        }
    }

    @Override
    public GridInfo getGridInfo() {
        GridInfo result = settings.getGridInfo();

        if (result == null) {
            result = delegate.getGridInfo();
        }

        return result;
    }

    @Override
    public void reset() {
        if (settings != null) {
            settings.clearValues();
        }
    }

    /**
     * Gridded points use the grid-reading controller bound to this object; otherwise each element
     * computes its own values.
     */
    private void createDelegate(boolean gridded) {
        if (gridded) {
            delegate = new ComputedAirTemperatureController(this, getModel());
        } else {
            delegate = new DirectAirTemperatureController(getModel());
        }
    }

    public TimeStamp getGridData() {
        return grid.getSnapshot();
    }
}
