/*
 * Runs inverse-distance precipitation for a met model over a shared gage context. Each subbasin
 * series it creates is an InverseDistanceMethod, and a DataState registered for that series turns
 * node events into subbasin-changed notices to PrecipListener listeners. An
 * InverseDistanceListener turns gage events into updates. The search distance and indexing setters
 * notify listeners after they change state. validate checks gage coordinates and distances against
 * the first gage, and fillTimeSeries then gives each series the search radius in kilometres before
 * computing its values.
 */
package hms.model.met.gridded;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterTypes;
import hms.ParameterValue;
import hms.geo.DistanceCalculator;
import hms.model.data.DataSeriesModel;
import hms.model.data.ComputationCategory;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.data.DataStore;
import hms.model.data.GageReference;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComputeOptions
        extends PrecipMethod
{
    private static final Logger logger = Logger.getLogger(ComputeOptions.class.getName());
    /**
     * Gage context shared by every series this method creates; the gage observer is built over it.
     */
    protected DataContext precipData;
    protected boolean useIndexing;
    protected ParameterValue searchDistance;
    /**
     * Holds one DataState for each series made by createSeries or createComputedSeries; dispose
     * disposes and clears them.
     */
    private final List<DataState> listeners2;
    /**
     * Observer of precipData; dispose detaches it and then nulls it, and the null check there lets
     * dispose run more than once without detaching twice.
     */
    private InverseDistanceListener listener;

    ComputeOptions(MetModel parent, DataContext gages)
    {
        // Starts with indexing off and a search distance in this method's unit system.
        super(parent);
        precipData = gages;
        listener = new InverseDistanceListener(this, precipData);
        useIndexing = false;
        searchDistance = new ParameterValue(ParameterTypes.SEARCH_DISTANCE, getUnitSystem());
        listeners2 = new ArrayList<>();
    }

    ComputeOptions(ComputeOptions method, DataContext gages, MetModel parent)
    {
        // Settings come from method, but the gage context and its observer are the new ones, and
        // no DataState objects carry over from method.
        super(method, parent);
        precipData = gages;
        listener = new InverseDistanceListener(this, precipData);
        useIndexing = method.useIndexing;
        searchDistance = new ParameterValue(method.searchDistance);
        listeners2 = new ArrayList<>();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        if (listener != null)
        {
            listener.detach();
            listener = null;
        }
        List<DataState> copyList;
        // The list is copied under its lock so that each DataState is disposed without holding
        // that lock.
        synchronized (listeners2)
        {
            copyList = new ArrayList<>(listeners2);
        }
        for (DataState ds : copyList)
            ds.dispose();
        listeners2.clear();
    }

    public synchronized int setSearchDistance(HecDouble value)
    {
        // Returns 0 with no notice when the value equals the current one; otherwise setValue's
        // status is returned, and listeners are told even when that status is not 0.
        if (searchDistance.getValue().equals(value))
            return 0;
        int result = searchDistance.setValue(value);
        notifySearchDistance();
        return result;
    }

    public synchronized int setSearchDistanceText(String value)
    {
        // Text that differs only in case counts as unchanged; other text is parsed with the
        // decimal separator mode from the global settings.
        if (searchDistance.toString().compareToIgnoreCase(value) == 0)
            return 0;
        int decimals = DataStore.getSettings().getDecimalSeparatorMode();
        int result = searchDistance.parseValue(value, decimals);
        notifySearchDistance();
        return result;
    }

    public synchronized void setUseIndexing(boolean value)
    {
        if (useIndexing == value)
            return;
        useIndexing = value;
        // Turning indexing off clears the index of every gage and of every node of every station
        // by setting a newly constructed HecDouble; turning it on changes no index.
        if (!useIndexing)
        {
            List<DataSeriesModel> pData = precipData.getGages();
            HecDouble UNDEFINED = new HecDouble();
            for (DataSeriesModel paired : pData)
                paired.setIndex(UNDEFINED);
            List<MetComponent2> sData = getStations();
            for (MetComponent2 comp : sData)
            {
                // Each station is cast to InverseDistanceMethod, so a station of any other type
                // throws ClassCastException here.
                List<IdwNode> nodes = ((InverseDistanceMethod) comp).getNodes();
                for (IdwNode node : nodes)
                    node.setIndex(UNDEFINED);
            }
        }
        notifyIndexing();
    }

    public synchronized ParameterValue getSearchDistance()
    {
        // Hands out a new ParameterValue built from the field rather than the field itself.
        return new ParameterValue(searchDistance);
    }

    public synchronized boolean isUseIndexing()
    {
        return useIndexing;
    }

    /** The editors' name for the search distance. */
    public synchronized ParameterValue getStormDepth()
    {
        return getSearchDistance();
    }

    public synchronized boolean isIndexEnabled()
    {
        return isUseIndexing();
    }

    @Override
    public PrecipMethodType getMethodType()
    {
        return PrecipMethodType.INVERSE_DISTANCE;
    }

    @Override
    public boolean isStormBased()
    {
        return true;
    }

    @Override
    public synchronized void setInterval(int intervalType)
    {
        // The argument is applied to the search distance as a unit system before the superclass
        // handles it as an interval.
        searchDistance.setUnitSystem(intervalType);
        super.setInterval(intervalType);
    }

    public void readParameters(List<ParsedLine> buffer)
    {
        setDirty(false);
        // Lines already used are skipped and each matched key is marked used, so later readers of
        // the same buffer see only what is left; keys match ignoring case.
        for (ParsedLine line : buffer)
        {
            if (line.used)
                continue;
            if (line.key.compareToIgnoreCase("SetMissingDataToZero") == 0)
            {
                // SetMissingDataToZero sets the model flag whatever the line's value is.
                getModel().setMissingDataToDefault(true);
                line.used = true;
            }
            else
                if (line.key.compareToIgnoreCase("UseIndexing") == 0)
                {
                    // Any value containing yes in any case, such as Yes, turns indexing on;
                    // anything else turns it off, and either way the setter notifies listeners.
                    setUseIndexing(line.value.toLowerCase().contains("yes"));
                    line.used = true;
                }
                else
                    if (line.key.compareToIgnoreCase("SearchDistance") == 0)
                    {
                        ParameterValue parm = new ParameterValue();
                        // The value is parsed with mode 2 into a fresh ParameterValue and then
                        // passed through setSearchDistance, so the equality check and the notice
                        // both apply.
                        parm.parseValue(line.value, 2);
                        setSearchDistance(parm.getValue());
                        line.used = true;
                    }
                    else
                        if (line.key.compareToIgnoreCase("End") == 0)
                            line.used = true;
        }
        setDirty(true);
    }

    @Override
    public synchronized PrecipEvent createSeries(SubbasinMet subbasin)
    {
        InverseDistanceMethod result = null;
        try
        {
            // On failure, the subbasin name goes into the error report and null is returned with
            // no DataState registered.
            result = new InverseDistanceMethod(getUnitSystem(), subbasin, precipData);
        }
        catch (Exception ex)
        {
            Object[] params = new Object[1];
            params[0] = subbasin.getName();
            ErrorProcessor.notifyError(20176,
                    params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        if (result != null)
        {
            DataState ds = new DataState(result, this);
            listeners2.add(ds);
        }
        return result;
    }

    @Override
    public synchronized PrecipEvent createComputedSeries(PrecipEvent source,
            SubbasinMet subbasin, DataContext context)
    {
        InverseDistanceMethod result = null;
        try
        {
            // source must be an InverseDistanceMethod; any other type throws ClassCastException
            // inside the try and is reported like any other failure.
            InverseDistanceMethod idw = (InverseDistanceMethod) source;
            result = new InverseDistanceMethod(idw, subbasin, context);
        }
        catch (Exception ex)
        {
            Object[] params = new Object[1];
            params[0] = subbasin.getName();
            ErrorProcessor.notifyError(20176,
                    params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        if (result != null)
        {
            DataState ds = new DataState(result, this);
            listeners2.add(ds);
        }
        return result;
    }

    @Override
    public void initializeDefaults()
    {
        // Only ever sets useIndexing to true, when any gage or any node of any precipitation
        // series has a defined index; it never clears the flag and sends no notice.
        List<DataSeriesModel> pData = precipData.getGages();
        for (DataSeriesModel pairedData : pData)
            if (pairedData.getIndex().isDefined())
            {
                useIndexing = true;
                break;
            }
        // The raw cast reads the model's series as PrecipEvent; each one is then cast to
        // InverseDistanceMethod.
        List<PrecipEvent> series = (List<PrecipEvent>) (List) getModel().getPrecipSeries();
        for (PrecipEvent event : series)
        {
            List<IdwNode> nodes = ((InverseDistanceMethod) event).getNodes();
            for (IdwNode node : nodes)
                if (node.getIndex().isDefined())
                {
                    useIndexing = true;
                    // The break leaves only this node loop; later series are still scanned, but
                    // they cannot change the flag again.
                    break;
                }
        }
    }

    @Override
    public int validate(List<SubbasinMet> subbasins)
    {
        int result = 0;
        // Errors from the gage context end validation before any coordinate is read.
        result += precipData.validate();
        if (result > 0)
            return result;
        // The first gage is the reference point for every distance check below.
        DataSeriesModel current = precipData.getGages().get(0);
        if (current == null)
            return 0;
        // get position of current gage
        double lt1 = current.getLatitude2();
        double ln1 = current.getLongitude2();
        // and validate latitude and longitude
        if (lt1 == -3.4028234663852886E38)
        {
            Object[] params = new Object[1];
            params[0] = current.getName();
            report(20177, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result++;
        }
        else
            if ((current.getLatitude()).getDegrees() > 90.0
                    || (current.getLatitude()).getDegrees() < -90.0)
            {
                Object[] params = new Object[1];
                params[0] = current.getName();
                report(20181, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result++;
            }
        if (ln1 == -3.4028234663852886E38)
        {
            Object[] params = new Object[1];
            params[0] = current.getName();
            report(20178, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result++;
        }
        else
            if ((current.getLongitude()).getDegrees() > 180.0
                    || (current.getLongitude()).getDegrees() < -180.0)
            {
                Object[] params = new Object[1];
                params[0] = current.getName();
                report(20182, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result++;
            }
        // validate search distance
        if (!searchDistance.isDefined())
        {
            Object[] params = new Object[2];
            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMaximumFractionDigits(1);
            if (getUnitSystem() == 2)
            {
                params[1] = "KM";
                params[0] = formatter.format((searchDistance).getKilometers().value());
            } else if (getUnitSystem() == 1) {
                params[1] = "MI";
                params[0] = formatter.format((searchDistance).getMiles().value());
            }
            report(20183, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        else
            if (searchDistance.getStatus() != 0)
                report(20180, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        // Bad reference coordinates stop validation here, because every distance below is measured
        // from them.
        if (result > 0)
            return result;
        // validate the distance
        for (int i = 1; i < precipData.getGages().size(); ++i)
        {
            DataSeriesModel gage = precipData.getGages().get(i);
            double lt2 = gage.getLatitude2();
            double ln2 = gage.getLongitude2();
            // make sure the point is valid
            boolean latitudeOk = false;
            boolean longitudeOk = false;
            // and validate latitude and longitude
            if (lt2 == -3.4028234663852886E38)
            {
                Object[] params = new Object[1];
                params[0] = gage.getName();
                report(20177, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result++;
            }
            else
                if ((gage.getLatitude()).getDegrees() > 90.0
                        || (gage.getLatitude()).getDegrees() < -90.0)
                {
                    Object[] params = new Object[1];
                    params[0] = gage.getName();
                    report(20181, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    result++;
                }
                else
                    latitudeOk = true;
            if (ln2 == -3.4028234663852886E38)
            {
                Object[] params = new Object[1];
                params[0] = gage.getName();
                report(20178, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                result++;
            }
            else
                if ((gage.getLongitude()).getDegrees() > 180.0
                        || (gage.getLongitude()).getDegrees() < -180.0)
                {
                    Object[] params = new Object[1];
                    params[0] = gage.getName();
                    report(20182, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    result++;
                }
                else
                    longitudeOk = true;
            // A gage with a bad coordinate has already been counted and is skipped for the
            // distance check.
            if (!latitudeOk || !longitudeOk)
                continue;
            // compute the distance
            double distance = DistanceCalculator.distanceKm(lt1, ln1, lt2, ln2);
            if (searchDistance.isDefined()
                    && searchDistance.getStatus() == 0)
            {
                // Example: with a computed distance of 120 km and a search distance of 100 km,
                // 20179 warns with both gage names and 120, or with 120 times the library
                // conversion factor when labelled MI; the warning does not add to result.
                if (distance > searchDistance.getKilometers().value())
                {
                    Object[] params = new Object[4];
                    params[0] = current.getName();
                    params[1] = gage.getName();
                    NumberFormat formatter = NumberFormat.getNumberInstance();
                    formatter.setMaximumFractionDigits(2);
                    if (getUnitSystem() == 2)
                    {
                        params[2] = "KM";
                        params[3] = formatter.format(distance);
                    } else if (getUnitSystem() == 1) {
                        params[2] = "MI";
                        params[3] = formatter.format(HecDataConversion.conversionFactor(103, 203) * distance);
                    }
                    report(20179, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
            }
            else
                if (distance > (searchDistance).getKilometers().value())
                {
                    Object[] params = new Object[4];
                    params[0] = current.getName();
                    params[1] = gage.getName();
                    NumberFormat formatter = NumberFormat.getNumberInstance();
                    formatter.setMaximumFractionDigits(2);
                    if (getUnitSystem() == 2)
                    {
                        params[2] = "KM";
                        params[3] = formatter.format(distance);
                    } else if (getUnitSystem() == 1) {
                        params[2] = "MI";
                        params[3] = formatter.format(HecDataConversion.conversionFactor(103, 203) * distance);
                    }
                    report(20179, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
        }
        // error so halt
        if (result > 0)
            return result;
        // The superclass checks run only when no gage error was counted.
        result += super.validate(subbasins);
        return result;
    }

    @Override
    public int fillTimeSeries(List<SubbasinMet> subbasins, String fName)
    {
        Project2 project = getProject();
        HecTime endTime = project.getExecutionTime();
        // Nothing is computed when the execution time is defined and later than the latest time
        // over all subbasins.
        if (endTime.isDefined() && endTime.greaterThan(getLatestTime(subbasins)))
            return 0;
        // the same time object carries the start and then the end time
        HecTime bound = new HecTime(project.getStartTime());
        precipData.applyStartTime(bound);
        bound.set(project.getEndTime());
        precipData.applyEndTime(bound);
        // A one-element list lets getLatestTime judge each subbasin on its own, so subbasins
        // already past the execution time are skipped.
        List<SubbasinMet> grouped = new ArrayList<>();
        for (SubbasinMet sub : subbasins)
        {
            grouped.clear();
            grouped.add(sub);
            if (endTime.isDefined() && endTime.greaterThan(getLatestTime(grouped)))
                continue;
            InverseDistanceMethod idwg = (InverseDistanceMethod)
                    sub.getPrecipitation();
            // Both branches set the radius in kilometres from the current search distance.
            if (searchDistance.isDefined()
                    && searchDistance.getStatus() == 0)
                idwg.setSearchRadius((searchDistance.getKilometers()).value());
            else
                idwg.setSearchRadius((searchDistance).getKilometers().value());
            // The first nonzero result is returned at once, which leaves later subbasins
            // uncomputed and the gage context unrefreshed.
            int result = idwg.computeValues(getModel().isMissingDataToDefault());
            if (result!=0)
                return result;
            // Yields between subbasins so that other threads can run during a long fill.
            Thread.yield();
        }
        precipData.refresh();
        return 0;
    }

    @Override
    public synchronized int writeParameters(PrintWriter output)
    {
        output.println();
        output.println("Precip Method Parameters: Inverse Distance");
        writeLastModified(output);
        // The indexing line is always written, while the search distance is written with
        // formatValue(2) only when it is defined.
        if (useIndexing)
            output.println("     Use Indexing: Yes");
        else
            output.println("     Use Indexing: No");
        if (searchDistance.isDefined())
            output.println("     Search Distance: "
                    +searchDistance.formatValue(2));
        output.println("End:");
        super.writeParameters(output);
        return 0;
    }

    @Override
    public void collectRecords(DataSource2 target)
    {
        // Superclass records come first, followed by the gage references from loadRecords.
        super.collectRecords(target);
        loadRecords(target);
    }

    @Override
    public void loadRecords(DataSource2 target)
    {
        // Only recording and non-recording gages become precipitation gage references; gages of
        // any other kind are left out.
        for (DataSeriesModel item : precipData.getGages())
        {
            if (item.getKind().equals(ComputationCategory.RECORDING)
                    || item.getKind().equals(ComputationCategory.NON_RECORDING))
                target.addItem(new GageReference(target, item.getName(), GageType.PRECIP_GAGE));
        }
    }

    private void notifySubbasin(InverseDistanceMethod source)
    {
        // Marks the method modified, then calls each listener in a copy of the listener list; a
        // listener that is not a PrecipListener throws ClassCastException, which is logged at
        // WARNING so that the rest are still called.
        markModified();
        Iterator<?> iterator = copyListeners().iterator();
        while (iterator.hasNext())
            try
            {
                ((PrecipListener) iterator.next()).onSubbasinChanged(source);
            }
            catch (ClassCastException cce)
            {
                logger.log(Level.WARNING, cce, cce::getMessage);
            }
    }

    private void notifyIndexing()
    {
        // Runs updateAll first, then passes the new flag to each listener in the same way as
        // notifySubbasin.
        updateAll();
        Iterator<?> iterator = copyListeners().iterator();
        while (iterator.hasNext())
            try
            {
                ((PrecipListener) iterator.next()).onUseIndexingChanged(useIndexing);
            }
            catch (ClassCastException cce)
            {
                logger.log(Level.WARNING, cce, cce::getMessage);
            }
    }

    private void notifySearchDistance()
    {
        updateAll();
        Iterator<?> iterator = copyListeners().iterator();
        // One ParameterValue built from the field is given to every listener after updateAll.
        ParameterValue temp = new ParameterValue(searchDistance);
        while (iterator.hasNext())
            try
            {
                ((PrecipListener) iterator.next()).onSearchDistanceChanged(temp);
            }
            catch (ClassCastException cce)
            {
                logger.log(Level.WARNING, cce, cce::getMessage);
            }
    }

    /**
     * Listens to the nodes of one created series and tells this method's listeners when they
     * change.
     */
    private class DataState extends NodeEventAdapter
    {
        /**
         * The series whose node changes are reported; it is passed on as the changed subbasin.
         */
        private final InverseDistanceMethod series;

        DataState(InverseDistanceMethod series, ComputeOptions owner)
        {
            // The adapter is built over series, so this object receives that series' node events.
            super(series);
            this.series = series;
        }

        @Override
        public void onNodeAdded(IdwNode node)
        {
            // Added, removed, renamed and updated nodes are all relayed the same way, as a change
            // to this series.
            notifySubbasin(series);
        }

        @Override
        public void onNodeRemoved(IdwNode node)
        {
            notifySubbasin(series);
        }

        @Override
        public void onNodeRenamed(IdwNode node)
        {
            notifySubbasin(series);
        }

        @Override
        public void onNodeUpdated(IdwNode node)
        {
            notifySubbasin(series);
        }
    }
}
