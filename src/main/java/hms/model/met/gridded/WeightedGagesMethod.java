package hms.model.met.gridded;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.model.Parameter;
import hms.model.data.DataSeriesModel;
import hms.model.data.ComputationCategory;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The weighted gages precipitation method.
 *
 */
public class WeightedGagesMethod extends PrecipMethod
{
    private static final Logger logger = Logger.getLogger( WeightedGagesMethod.class.getName() );
    protected boolean useHec1Scheme;
    protected boolean useIndexing;
    protected boolean allowDepthOverride;
    private DataContext gages;
    private WeightedGagesDataListener listener;

    /**
     * Create the weighted gages precip method for a model.
     *
     * @param model MetModel to register with.
     * @param gages DataContext containing the gages.
     */
    WeightedGagesMethod(MetModel model, DataContext gages)
    {
        super(model);
        this.gages = gages;

        // Each method, copies included, registers its own listener on its gage context. dispose
        // must release it.
        this.listener = new WeightedGagesDataListener(this, this.gages);
        this.useHec1Scheme = true;
        this.useIndexing = false;
        this.allowDepthOverride = false;
    }

    /**
     * Copy a weighted gages precip method for a new model.
     *
     * @param method WeightedGagesMethod to copy.
     * @param dc DataContext Contains the data context of the gages.
     * @param model MetModel to register with.
     */
    WeightedGagesMethod(WeightedGagesMethod method, DataContext dc, MetModel model)
    {
        super(method, model);
        this.gages = dc;
        // A copy listens to the given context, not the source method's context.
        this.listener = new WeightedGagesDataListener(this, this.gages);

        useHec1Scheme = method.useHec1Scheme;

        useIndexing = method.useIndexing;
        allowDepthOverride = method.allowDepthOverride;
    }

    /**
     * Dispose data listeners.
     */
    @Override
    public void dispose() {
        super.dispose();
        // The listener is unregistered and dropped before the gage context is cleared.
        if (listener != null) {
            listener.dispose();
            listener = null;
        }
        gages = null;
    }

    /**
     * Store whether the HEC-1 weighting scheme will be used.
     *
     * @param yesNo Yes to use the HEC-1 weighting scheme, no otherwise.
     */
    public synchronized void setUseHec1Scheme(boolean yesNo) {
        useHec1Scheme = yesNo;
    }

    /**
     * Enable or disable indexing.
     * <p>
     * Sets a flag; when disabled, clears the description of every gage and
     * the gage index of every station.</p>
     *
     * @param yesNo Yes to use indexing, no otherwise.
     */
    public synchronized void setUseIndexing(boolean yesNo) {
        // An unchanged flag returns early, so no clearing and no event happen.
        if (useIndexing == yesNo) {
            return;
        }

        useIndexing = yesNo;

        // Turning indexing off clears every gage description and makes the empty-string call for
        // each station.
        if (useIndexing == false) {
            for (DataSeriesModel x : gages.getGages()) {
                x.notifyDescriptionChanged("");
            }

            for (MetComponent2 x : getStations()) {
                ((WeightedGagesMet)x).getGageIndex("");
            }
        }

        // Listeners are notified on both enable and disable.
        fireUseIndexingChanged();
    }

    /**
     * Enable or disable the depth override option.
     * <p>
     * Sets a flag; when disabled, clears the total name of every gage that is
     * not a total storm gage.</p>
     *
     * @param yesNo Yes to allow depth override, no otherwise.
     */
    public synchronized void setAllowDepthOverride(boolean yesNo) {
        if (allowDepthOverride == yesNo) {
            return;
        }
        allowDepthOverride = yesNo;

        if (allowDepthOverride == false) {
            List<DataSeriesModel> optionals = gages.getGages();

            // Total storm gages keep their total name. Only the other kinds are cleared.
            optionals.stream().filter((x) -> (x.getKind() != ComputationCategory.TOTAL_STORM))
                    .forEach((x) -> {
                        x.setTotalName("");
                    });
        }

        fireAllowDepthOverrideChanged();
    }

    /**
     * Use the total storm depths given with the gages.
     *
     * @param yesNo Yes to use the total depths, no otherwise.
     */
    public void setUseTotalDepth(boolean yesNo) {
        setAllowDepthOverride(yesNo);
    }

    /**
     * Retrieves whether the HEC-1 weighting scheme is used.
     *
     * @return True if the HEC-1 weighting scheme is used.
     */
    public synchronized boolean isUseHec1Scheme() { return useHec1Scheme; }

    /**
     * Check whether indexing is used.
     *
     * @return True if indexing is used.
     */
    public synchronized boolean isUseIndexing()  { return useIndexing; }

    /**
     * Check whether depth override is allowed.
     *
     * @return True if depth override is allowed.
     */
    public synchronized boolean isAllowDepthOverride() { return allowDepthOverride; }

    /**
     * Retrieves the weighted gages method type for this instance.
     *
     * @return PrecipMethod2.WEIGHTED_GAGES.
     */
    @Override
    public PrecipMethodType getMethodType() { return PrecipMethodType.WEIGHTED_GAGES; }

    /**
     * Checks whether this method is gage based.
     *
     * @return True.
     */
    @Override
    public boolean isStormBased() { return true; }

    /**
     * Read the model properties for this method from parsed lines.
     * <p>
     * KEYWORD UseHec1WeightingScheme yesNo <br>
     * KEYWORD SetMissingDataToZero <br>
     * KEYWORD UseIndexing yesNo <br>
     * KEYWORD AllowDepthOverride yesNo <br>
     * KEYWORD End</p>
     *
     * @param fileLines List containing the text of the model in parsed form.
     */
    public void readProperties(List<ParsedLine> fileLines)
    {
        // suspend change tracking while reading
        this.setChangeTracking(false);

        // Lines already used by another reader are skipped. Each matched line is marked used so
        // later readers skip it.
        for (ParsedLine line : fileLines) {
            if (!line.used) {
                if (line.key.compareToIgnoreCase("UseHec1WeightingScheme") == 0) {
                    // Any value containing "yes" in any case gives true. Anything else, including
                    // an empty value, gives false.
                    setUseHec1Scheme(line.value.toLowerCase().contains( "yes" ));
                    line.used = true;

                } else if (line.key.compareToIgnoreCase("SetMissingDataToZero") == 0) {
                    // The keyword's presence alone turns the option on. Its absence does not turn
                    // it off.
                    getModel().setMissingDataToDefault(true);
                    line.used = true;

                } else if (line.key.compareToIgnoreCase("UseIndexing") == 0) {
                    setUseIndexing(line.value.toLowerCase().contains( "yes" ));
                    line.used = true;

                } else if (line.key.compareToIgnoreCase("AllowDepthOverride") == 0) {
                    setAllowDepthOverride(line.value.toLowerCase().contains( "yes" ));
                    line.used = true;

                } else if (line.key.compareToIgnoreCase("End") == 0) {
                    line.used = true;
                }
            }
        }

        // models saved with version 3.0 or older always use indexing
        if (HmsVersion.compareVersions( getModel().savedModelVersion(), "3.0" ) <= 0) {
            setUseIndexing( true );
        }

        // This clearing is repeated because setUseIndexing returns early when the flag is already
        // false, its default. A file without UseIndexing would otherwise keep old descriptions and
        // indexes.
        if (!isUseIndexing()) {
            for (DataSeriesModel x : gages.getGages()) {
                x.notifyDescriptionChanged("");
            }

            for (MetComponent2 x : getStations()) {
                WeightedGagesMet xx = (WeightedGagesMet)x;
                xx.getGageIndex("");
            }
        }

        // resume change tracking
        this.setChangeTracking(true);
    }

    /**
     * Creates the weighted gage precip series.
     *
     * @param subbasin SubbasinMet to attach to the series.
     * @return A WeightedGagesMet, or null if it could not be created.
     */
    @Override
    public synchronized PrecipEvent createSeries( SubbasinMet subbasin )
    {
        try {
            // Any exception is reported as 21301 with the subbasin name, and null is returned.
            // Callers must handle null.
            return new WeightedGagesMet( getUnitSystem(), subbasin, this, gages );
        } catch (Exception ex) {
            Object[] ss =  {
                subbasin.getName()
            };
            ErrorProcessor.notifyError( 21301, ss, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return null;
        }
    }

    /**
     * Creates a weighted gage precip series by copying an existing one.
     *
     * @param copysource WeightedGagesMet to copy into the new instance.
     * @param subbasin SubbasinMet to attach to the new series.
     * @param context DataContext containing the gage data for the new precip.
     * @return A copy of copysource with subbasin and context substituted, or
     * null if it could not be created.
     */
    @Override
    public PrecipEvent createComputedSeries( PrecipEvent copysource, SubbasinMet subbasin, DataContext context )
    {
        try {
            // A copy source that is not a WeightedGagesMet fails the cast here and also ends in
            // the catch, returning null.
            return new WeightedGagesMet(
                    (WeightedGagesMet)copysource, subbasin, this, context );
        } catch( Exception ex ) {
            Object[] ss =  {
                subbasin.getName()
            };
            ErrorProcessor.notifyError( 21301, ss, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return null;
        }
    }

    /**
     * Does nothing for this method.
     *
     * @param context DataSource2 to attach, ignored.
     */
    @Override
    public void attach( DataSource2 context )
    {
    }

    /**
     * Sets the indexing and depth override flags from the gage and station data.
     */
    @Override
    public void initializeDefaults()
    {
        // reset only turns flags on, never off. It sets the fields directly, so no clearing runs
        // and no listeners are notified.
        List<DataSeriesModel> dataStores = gages.getGages();
        for (DataSeriesModel d : dataStores) {
            if (d.getIndex().isDefined()) {
                useIndexing = true;
                break;
            }
        }

        // The series list is treated as holding only WeightedGagesMet entries. Any other entry
        // fails the cast during iteration.
        for (WeightedGagesMet r : (List<WeightedGagesMet>) (List) getModel().getPrecipSeries()) {
            if (r.getParameters().isDefined()) {
                useIndexing = true;
                break;
            }
        }

        List<DataSeriesModel> optionals = gages.getGages();
        for (DataSeriesModel x : optionals) {
            if (x.getTotal().isDefined()) {
                allowDepthOverride = true;
                break;
            }
        }
    }

    /**
     * Validates the gage data context and the subbasins.
     *
     * @param subbasins List containing the subbasins to validate with this
     * precip method.
     * @return the number of error messages.
     */
    @Override
    public int validateSubbasins(List<SubbasinMet> subbasins)
    {
        int errors = 0;

        // The gage context is validated once, even for an empty subbasin list.
        errors += gages.validate();

        errors += super.validateSubbasins(subbasins);

        return errors;
    }

    /**
     * Prepares the subbasins' weighted gages series for a compute.
     *
     * <p>Subbasins not modified since the last execution are skipped.</p>
     *
     * @param list List containing the subbasins to compute.
     * @param absoluteDatapath unused path argument.
     * @return 0 on success, else the first nonzero status from a series.
     */
    @Override
    public int fillTimeSeries( List<SubbasinMet> list, String absoluteDatapath )
    {
        Project2 project = getProject();
        HecTime prevComputeTime = project.getExecutionTime();

        // all subbasins have been computed already
        if (prevComputeTime.isDefined() && prevComputeTime.greaterThan(this.getLatestTime( list ))) {
            return 0;
        }

        HecTime startTime = new HecTime( project.getStartTime() );
        gages.applyStartTime( startTime );

        // stopTime is the same object as startTime, so set() below overwrites the start.
        // applyStartTime must run before that.
        HecTime stopTime = startTime;
        stopTime.set( project.getEndTime() );
        gages.applyEndTime( stopTime );

        List<SubbasinMet> singles = new ArrayList<SubbasinMet>();

        // A reused one-element list gives the last modification time of a single subbasin.
        for (SubbasinMet x : list) {
            singles.clear();
            singles.add(x);
            if (prevComputeTime.isDefined() && prevComputeTime.greaterThan(this.getLatestTime(singles))) {
                continue;
            }

            WeightedGagesMet precip = (WeightedGagesMet)x.getPrecipitation();
            int status = precip.computeWeights(true);

            // The first failure stops the loop. Later subbasins are not validated and the gages
            // are not refreshed.
            if (status != 0) {
                return status;
            }

            Thread.yield();
        }

        // Gages are refreshed only after every prepared subbasin has validated.
        gages.refresh();

        return 0;
    }

    /**
     * Prints the parameters associated with the weighted gages method.
     *
     * @param out PrintWriter to write the data to.
     * @return the result of the base class printing.
     */
    @Override
    public synchronized int writeParameters( PrintWriter out )
    {
        out.println();
        out.println( "Precip Method Parameters: Weighted Gages" );

        writeLastModified( out );

        if( useHec1Scheme == true ) {
            out.println( "     Use HEC1 Weighting Scheme: Yes" );
        } else {
            out.println( "     Use HEC1 Weighting Scheme: No" );
        }

        if( useIndexing == true ) {
            out.println( "     Use Indexing: Yes" );
        } else {
            out.println( "     Use Indexing: No" );
        }

        if( allowDepthOverride == true ) {
            out.println( "     Allow Depth Override: Yes" );
        } else {
            out.println( "     Allow Depth Override: No" );
        }

        out.println( "End:" );

        // The base class print result is returned. This method adds no status of its own.
        return super.writeParameters( out );
    }

    /*
     * Broadcast the method's allow depth override property changed.
     * <p>
     * Updates the method before notifying listeners.</p>
     */
    private void fireAllowDepthOverrideChanged() {
        // The method is updated before listeners run, so they see the new state.
        updateAll();

        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            // Listeners that are not WeightedGagesListeners fail the cast and are logged. The loop
            // carries on with the rest.
            try {
                ((WeightedGagesListener)iterator.next()).onAllowDepthOverrideChanged(allowDepthOverride);

            } catch (ClassCastException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
        }
    }

    /*
     * Broadcast the method's use indexing property changed.
     * <p>
     * Updates the method before notifying listeners.</p>
     */
    private void fireUseIndexingChanged() {
        updateAll();

        Iterator iterator = getListeners().iterator();
        while (iterator.hasNext()) {
            try {
                ((WeightedGagesListener)iterator.next()).onUseIndexingChanged(useIndexing);

            } catch (ClassCastException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
        }
    }

    /**
     * Creates the gage parameter for a name and index.
     *
     * @param name name of the parameter.
     * @param index int Identifies one gage entry of the station.
     * @return Parameter created by WeightedGagesMet.
     */
    public static Parameter<?> findGage(String name, int index) {
        return WeightedGagesMet.createParameter(name, index);
    }
}
