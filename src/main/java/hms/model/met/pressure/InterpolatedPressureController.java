/*
 * Pressure method that builds air-pressure values for met components by interpolating station
 * data, then hands the work to a delegate controller. resetSeries decides whether the component
 * points are griddable. When they are, the delegate samples this method's interpolated grid
 * through InterpolatedGridPressureController. Otherwise InterpolatedPressureUpdater fills
 * per-element value arrays. The same choice is pushed into every component's
 * InterpolatedPressureElement so controller and elements agree. resetSeries must run before
 * attachSeries, computeValue(s) or getGridInfo, because those use the delegate without a null
 * check.
 */
package hms.model.met.pressure;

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
import hms.model.met.MetComponentType2;
import hms.model.met.MetComponent2;
import hms.model.met.MetModel;
import hms.model.met.interpolation.ValueListener;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.interpolation.MetInterpolation;
import hms.model.met.interpolation.MetStationData;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class InterpolatedPressureController extends AtmosphericPressureMethod implements MetInterpolation {
    /**
     * Station interpolation settings for air-pressure gages; the copy constructor builds a new
     * settings object from the source's settings.
     */
    private final InterpolationSettings pressureFactors;
    /**
     * Grid that receives the interpolated values; getDataSet exposes its time stamp, which is the
     * data set the gridded delegate reads.
     */
    private final CropGrid interpolatedData;
    /**
     * Null until resetSeries calls createController; only setTimeStep and countOf guard against
     * null.
     */
    private AtmosphericPressureMethod delegateController;
    /**
     * Set by resetSeries from the settings' readiness check; while false, attachSeries reruns
     * interpolation and hasAllRecords reports false.
     */
    private boolean ready = false;


    public InterpolatedPressureController(MetModel model) {
        super(model);
        this.pressureFactors = new InterpolationSettings(GageType.AIR_PRESSURE);

        // The interpolated grid's window is bound to the model's DSS file and this method's DSS
        // path.
        DataSourceFactory window = DataSourceFactory.create(model.getDssFile(), getDssPath());
        this.interpolatedData = createInterpolatedData(window);
    }


    InterpolatedPressureController(InterpolationSettings newFactors, AtmosphericPressureMethod source, MetModel model) {
        super(source, model);
        this.pressureFactors = new InterpolationSettings(newFactors);

        DataSourceFactory window = DataSourceFactory.create(model.getDssFile(), getDssPath());
        this.interpolatedData = createInterpolatedData(window);
    }


    private static CropGrid createInterpolatedData(DataSourceFactory window) {
        CropGrid result = CropGrid.create("INTERPOLATED_Pressure", DataType.AIR_PRESSURE);
        result.setWindow(window);

        return result;
    }


    @Override
    public void setTimeStep(int prop) {
        // Before resetSeries has created a delegate the time step is silently dropped.
        if (this.delegateController != null) {
            this.delegateController.setTimeStep(prop);
        }
    }


    @Override
    public void registerWith(DataSource2 ds) {
        // Registers the station data sources instead of a single grid reference.
        addSourceData(ds);
    }


    @Override
    public int countErrors(List<? extends MetComponent> list) {
        int errorCount = super.countErrors(list);

        MetModel model = getModel();
        // Interpolation validation errors are added on top of the base method's count.
        errorCount += validate(model, list);

        return errorCount;
    }


    @Override
    public void propagateSettings(DataSource2 ds) {
        addSourceData(ds);
        super.propagateSettings(ds);
    }


    @Override
    public boolean isInterpolated() {
        return true;
    }


    @Override
    public InterpolationSettings getSource() {
        return this.pressureFactors;
    }


    @Override
    public GageType getDataSource() {
        return GageType.AIR_PRESSURE;
    }


    @Override
    public SeriesKind getVariable() {
        return SeriesKind.AIR_PRESSURE;
    }


    public TimeStamp getDataSet() {
        return this.interpolatedData.getTimeStamp();
    }


    @Override
    public PressureMethod getMethod() {
        return PressureMethod.INTERPOLATED_PRESSURE;
    }


    @Override
    public AtmosphericPressureMethod2 createSeries(MetComponent component) {
        AtmosphericPressureMethod2 series = new InterpolatedPressureElement(component, getUnitSystem());
        series.setLastModified(getDefaultTime());

        return series;
    }


    @Override
    public AtmosphericPressureMethod2 copySeries(AtmosphericPressureMethod2 series, MetComponent component) {
        AtmosphericPressureMethod2 copy = new InterpolatedPressureElement(series, component);

        return copy;
    }


    @Override
    public void attachSeries(List<? extends MetComponent> list, String lf, Set<MetComponentType2> types) {
        Project2 project = getProject();
        HecTime time = project.getStartTime();

        // Nothing to attach when the run start is defined and later than the latest time of every
        // listed component.
        if ((time.isDefined()) && (time.greaterThan(getLatestTime(list)))) {
            return;
        }

        // Data was not ready at reset, so interpolation is run for the project before attaching
        // values.
        if (!this.ready) {
            this.pressureFactors.interpolate(getProject());
        }

        // The delegate attaches series only when the project's consumeNotePending call returns
        // false.
        if (!getProject().consumeNotePending()) {
            this.delegateController.attachSeries(list, lf, types);
        }
    }


    @Override
    public double computeValue(Element2 el, TimeStep time) {
        // Values come straight from the delegate, which resetSeries has chosen as either the grid
        // sampler or the array updater.
        return this.delegateController.computeValue(el, time);
    }


    @Override
    public double[] computeValues(Element2[] el, TimeStep time) {
        return this.delegateController.computeValues(el, time);
    }


    @Override
    public void applyParameters(List<ParsedLine> list) {
        // Base properties are read first, then the station data is parsed from the same lines,
        // registered as the spec and stamped with the default time.
        readBaseProperties(list);

        MetStationData stationData = MetStationData.parse3(list);
        addSpec(stationData);
        stationData.setLastModified(getDefaultTime());

        // Of the lines still unused, only an End line is marked used; any others stay unused.
        for (ParsedLine pl : list) {
            if (!pl.used) {
                if (pl.key.equalsIgnoreCase("End")) {
                    pl.used = true;
                }
            }
        }
    }


    @Override
    public int writeSummary(PrintWriter writer) {
        super.writeSummary(writer);

        // The returned error count is the spec's printSettings result; the base summary's return
        // value is discarded.
        int error = getSpec().printSettings(writer);

        writer.println("End:");
        return error;
    }


    @Override
    public int countOf(List<BasinElement2> list) {
        // Interpolation steps are counted first; the delegate adds its own count only once
        // resetSeries has created it.
        int conflictCount = this.pressureFactors.countSteps(getProject());

        if (this.delegateController != null) {
            conflictCount += this.delegateController.countOf(list);
        }

        return conflictCount;
    }


    @Override
    public boolean hasAllRecords(Project2 project, List<MetComponent2> errors) {
        // Records are complete only if the base check passes and interpolation was ready at the
        // last reset.
        return (super.hasAllRecords(project, errors)) && (this.ready);
    }


    @Override
    public void resetSeries(List<? extends MetComponent> list) {
        // One griddable decision drives both the delegate controller and every element's delegate,
        // so grid and array paths never mix.
        boolean gridded = MetInterpolation.hasGriddablePoints(list);
        this.interpolatedData.setWindowFromCode(getModel().getDssFile());

        // The controller must exist before the readiness check and before the base reset that
        // follows.
        createController(gridded);
        setInterpolationMode(list, gridded);

        // Readiness is checked against a source built from each component's pressure series, cast
        // to ValueListener. The cast holds because setInterpolationMode has just confirmed that
        // every series is an InterpolatedPressureElement.
        this.ready = this.pressureFactors.isReady(list, getModel(), getDssPath(), getProject(),
                createSource(list, (Function<MetComponent, ValueListener>) component -> (ValueListener) component.getAtmosphericPressure()));

        if (!this.ready) {
            setModifiedTime(new HecTime(getSpec().getLastModified()));
        }

        // The base reset runs last, after the delegates and readiness are in place.
        super.resetSeries(list);
    }


    private void setInterpolationMode(List<? extends MetComponent> list, boolean gridded) {
        // Every component must carry an InterpolatedPressureElement; any other series type stops
        // the reset with IllegalStateException.
        for (MetComponent component : list) {
            AtmosphericPressureMethod2 series = component.getAtmosphericPressure();

            if ((series instanceof InterpolatedPressureElement)) {
                ((InterpolatedPressureElement) series).rebuildDelegate(gridded);
            } else {
                throw new IllegalStateException("ElementAtmosphericPressure in InterpolatedAtmosphericPressureController type " + series.getClass().getName() + " is not InterpolatedAtmosphericPressure");
            }
        }
    }


    @Override
    public GridInfo getGridInfo() {
        // Grid info from the interpolation settings wins; the delegate's is used only when that is
        // null.
        GridInfo info = this.pressureFactors.getGridInfo();
        if (info == null) {
            info = this.delegateController.getGridInfo();
        }
        return info;
    }


    @Override
    public void clearCache() {
        // Only interpolation values are cleared here; the delegate's own caches are left as they
        // are.
        if (this.pressureFactors != null) {
            this.pressureFactors.clearValues();
        }
    }


    private void createController(boolean gridded) {
        // A gridded delegate reads this controller's interpolated grid via getDataSet, while the
        // updater fills each element's array delegate.
        if (gridded) {
            this.delegateController = new InterpolatedGridPressureController(this, getModel());
        } else {
            this.delegateController = new InterpolatedPressureUpdater(getModel());
        }
    }
}
