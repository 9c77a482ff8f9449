/*
 * Runs interpolated precipitation: gage data is interpolated through an InterpolationSettings, and
 * the computation is handed to a delegate method that resetAll chooses. When the subbasins have
 * griddable points, the delegate is an InterpolatedPrecipCalculator that reads this object's
 * interpolated grid; otherwise it is a SimplePrecipController over the model's gage data. resetAll
 * must run before fillTimeSeries, getDepth, evaluateAt, getCount or assignPrecip, because the
 * delegate is null until then. The ready flag set in resetAll decides whether interpolation runs
 * again and whether the simple delegate fills its series.
 */
package hms.model.met.gridded;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.data.SeriesKind;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.entry.DataSourceFactory;
import hms.model.met.MetComponent2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.interpolation.ValueListener;
import hms.model.met.interpolation.MetInterpolation;
import hms.model.met.interpolation.MetStationData;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.function.Function;

public class InterpolatedPrecipController
        extends PrecipMethod
        implements MetInterpolation
{
    /**
     * Interpolation settings and their values; the second constructor copies them and dispose
     * clears their values.
     */
    private final InterpolationSettings gridData;
    /**
     * Grid named INTERPOLATED_Precip; its window is set from the DSS paths at construction and
     * reset from the model's DSS path on each resetAll.
     */
    private final CropGrid interpolatedData;
    /**
     * While false, fillTimeSeries and the first getDepth step run the interpolation again.
     */
    private boolean ready = false;
    /**
     * Delegate built by createMethod; null before the first resetAll.
     */
    private PrecipMethod method;

    public InterpolatedPrecipController(MetModel parent)
    {
        super(parent);
        gridData = new InterpolationSettings(GageType.PRECIP_GAGE);
        interpolatedData = createInterpolatedGrid(DataSourceFactory.create(parent.getDssPath(), getDssPath()));
    }

    private static CropGrid createInterpolatedGrid(DataSourceFactory source)
    {
        CropGrid base = CropGrid.create("INTERPOLATED_Precip", DataType.PRECIPITATION);
        base.setWindow(source);
        return base;
    }

    InterpolatedPrecipController(InterpolationSettings source, PrecipMethod original, MetModel parent)
    {
        // The settings are copied from source, but a fresh interpolated grid is built and no
        // delegate is carried over; resetAll makes a new one.
        super(original, parent);
        gridData = new InterpolationSettings(source);
        interpolatedData = createInterpolatedGrid(DataSourceFactory.create(parent.getDssPath(), getDssPath()));
    }

    @Override
    public void loadRecords(DataSource2 target)
    {
        addSourceData(target);
    }

    @Override
    public GageType getDataSource()
    {
        return GageType.PRECIP_GAGE;
    }

    @Override
    public SeriesKind getVariable()
    {
        return SeriesKind.INCREMENTAL_PRECIP;
    }

    public TimeStamp getInterpolatedData()
    {
        return interpolatedData.getSnapshot();
    }

    @Override
    public int validate(List<SubbasinMet> subbasins)
    {
        // Adds the MetInterpolation check count for the model to the superclass count.
        return super.validate(subbasins)+validate(getModel(), subbasins);
    }

    @Override
    public void setInterval(int interval)
    {
        // Forwarded only once a delegate exists; a delegate made later by resetAll does not
        // receive intervals set before it existed.
        if (method != null)
            method.setInterval(interval);
        super.setInterval(interval);
    }

    @Override
    public boolean isStormBased()
    {
        return false;
    }

    @Override
    public PrecipMethodType getMethodType()
    {
        return PrecipMethodType.INTERPOLATED;
    }

    @Override
    public PrecipEvent createSeries(SubbasinMet subbasin)
    {
        SwitchableMetGage swp=new SwitchableMetGage(getUnitSystem(), subbasin);
        // Each new series takes this method's modified time as its last-modified time.
        swp.setLastModified(getModifiedTime());
        return swp;
    }

    @Override
    public PrecipEvent createComputedSeries(PrecipEvent source, SubbasinMet subbasin, DataContext context)
    {
        return new SwitchableMetGage(source, subbasin);
    }

    @Override
    public void collectRecords(DataSource2 target)
    {
        addSourceData(target);
        super.collectRecords(target);
    }

    @Override
    public void resetAll(List<SubbasinMet> subbasins)
    {
        boolean hasGridPoints=MetInterpolation.hasGriddablePoints(subbasins);
        // The interpolated grids are read from the DSS file of the run the model now computes.
        interpolatedData.setWindowFromCode(getModel().getDssPath());
        // The delegate is replaced on every reset, so the one from an earlier run is dropped.
        createMethod(hasGridPoints);
        // Every subbasin series must be a SwitchableMetGage; any other type throws
        // IllegalStateException before readiness is checked.
        setSubbasinFlags(subbasins, hasGridPoints);
        // Each subbasin's precipitation is cast to ValueListener so the settings can feed
        // interpolated values into it.
        ready = gridData.isReady(subbasins, getModel(), getDssPath(),
                getProject(), createSource(subbasins,
                        (Function<SubbasinMet, ValueListener>) s -> (ValueListener) s.getPrecipitation()));    // is interpolation or calculation ready
        if (!ready)
            setModifiedTime(new HecTime(getSpec().getLastModified()));
        super.resetAll(subbasins);
    }

    @Override
    public HecTime latestDataTime()
    {
        HecTime result = super.latestDataTime();
        // The result is never earlier than the modified time, and an undefined result is replaced
        // by it.
        if (!result.isDefined() || result.lessThan(getModifiedTime()))
            result.set(getModifiedTime());
        return result;
    }

    @Override
    public int countSubbasins(List<BasinElement2> subbasins)
    {
        // Adds the delegate's count to the interpolation step count when a delegate exists.
        int result = gridData.countSteps(getProject());
        if (method != null)
            result += method.countSubbasins(subbasins);
        return result;
    }

    @Override
    public boolean hasAllRecords(Project2 project, List<MetComponent2> subbasins)
    {
        // Records are complete only when ready; with a custom interval the superclass check must
        // also pass.
        boolean result = ready;
        if (getSource().isCustomInterval() && ready)
            result &= super.hasAllRecords(project, subbasins);
        return result;
    }

    private void setSubbasinFlags(List<SubbasinMet> subbasins, boolean hasGridPoints)
    {
        for (SubbasinMet sub : subbasins)
        {
            PrecipEvent swp = sub.getPrecipitation();
            if (swp instanceof SwitchableMetGage)
                ((SwitchableMetGage) swp).setGridMode(hasGridPoints);
            else
                throw new IllegalStateException("SubbasinPrecip in InterpolatedPrecipController type "
                        + swp.getClass().getName()+" is not InterpolatedPrecip");
        }
    }

    private void createMethod(boolean hasGridPoints)
    {
        if (hasGridPoints)
            method = new InterpolatedPrecipCalculator(this, getModel());
        else
            method = new SimplePrecipController(getModel(), model.getGageData());
    }

    @Override
    public int fillTimeSeries(List<SubbasinMet> subbasins, String fName)
    {
        int result = 0;
        // Nothing runs when the execution time is past the latest subbasin time.
        if (isBeyondEnd(subbasins))
            return result;
        if (!ready)    // if not interpolate the data
            gridData.interpolate(getProject());
        // When consumeNotePending returns true, no delegate series are filled on this call.
        if (!getProject().consumeNotePending())
        {
            // The calculator delegate always fills; the simple delegate fills only when the data
            // was not ready.
            if (method instanceof InterpolatedPrecipCalculator)
                result = method.fillTimeSeries(subbasins, fName);
            else if (!ready)
                result = method.fillTimeSeries(subbasins, fName);
        }
        return result;
    }

    private boolean isBeyondEnd(List<SubbasinMet> subbasins)
    {
        HecTime end = getProject().getExecutionTime();
        return end.isDefined()&&end.greaterThan(getLatestTime(subbasins));
    }

    @Override
    public int getDepth(List<SubbasinMet> subbasins, TimeStep timeStep)
    {
        // Interpolation runs at step index 1 when the data is not ready, before the delegate is
        // asked for depths.
        if (timeStep.getIndex() == 1 && !ready)
            gridData.interpolate(getProject());
        return method.getDepth(subbasins, timeStep);
    }

    @Override
    public double evaluateAt(Element2 elem, TimeStep timeStep)
    {
        return method.evaluateAt(elem, timeStep);
    }

    @Override
    public int getCount(List<SubbasinMet> subbasins)
    {
        return method.getCount(subbasins);
    }

    @Override
    public int assignPrecip(List<Subbasin> subbasins, TimeStep time)
    {
        return method.assignPrecip(subbasins, time);
    }

    @Override
    public GridInfo getGridInfo()
    {
        GridInfo result = gridData.getGridInfo();
        // Falls back to the delegate's grid info when the settings have none.
        if (result == null)
            result = method.getGridInfo();
        return result;
    }

    @Override
    public InterpolationSettings getSource()
    {
        return gridData;
    }

    public void readParameters(List<ParsedLine> buffer)
    {
        // Reads the last-modified properties, then parses the station spec from the same buffer,
        // adds it, and stamps it with the current modified time; leftover End lines are then
        // marked used.
        readLastModifiedProperties(buffer);
        MetStationData specs = MetStationData.parse3(buffer);
        addSpec(specs);
        specs.setLastModified(getModifiedTime());
        for (ParsedLine next : buffer)
            if (!next.used && next.key.equalsIgnoreCase("End"))
                next.used =true;
    }

    @Override
    public int writeParameters(PrintWriter output)
    {
        output.println();
        output.println("Precip Method Parameters: "+getMethodType().toString());
        writeLastModified(output);
        // The spec's print result is returned, and the superclass output follows the End line.
        int result = getSpec().printSettings(output);
        output.println("End:");
        super.writeParameters(output);
        return result;
    }

    @Override
    public boolean hasData()
    {
        // True only when the current delegate is a GriddedPrecipComponent; false before resetAll.
        return method instanceof GriddedPrecipComponent;
    }

    @Override
    public void dispose()
    {
        // Clears the values held by the interpolation settings.
        if (gridData != null)
            gridData.clearValues();
    }

}
