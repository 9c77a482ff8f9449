/*
 * Keeps a subbasin's precipitation gages, each with a volume weight and a temporal weight, and
 * turns them into the subbasin's incremental precipitation series. Gages join by name through the
 * data context or by copy, each with a GageWeightListener2 kept alongside it. A GageDataListener
 * on the context removes vanished gages and refreshes the event when a held gage's status changes.
 * computeWeights normalizes the weights, sums a storm depth from volume-weighted gage totals,
 * shapes it with temporally weighted gage series, stores the result and runs the base processing;
 * execute runs it when pending is 1. Weighted-gages listeners hear of added and removed gages,
 * weight changes and subbasin index changes.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.data.DataSeriesModel;
import hms.model.data.ComputationCategory;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.GridType;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponentType;
import hms.model.met.MetListener;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Models a collection of gage weights that will be used to compute WeightedGages
 * precipitation
 */
public class WeightedGagesMet extends PrecipEvent {
    /**
     * Template for the subbasin index parameter. Each event copies it with its own decimals, and
     * createParameter copies it by name.
     */
    private static final ModelParameter precipParam = new ModelParameter(WeightedGagesParameter.INDEX_PRECIP, new ParameterValue(
            1.0, 20000.0, 4,
            UnitDimension.LENGTH_SHORT, "MM", "IN"));
    /**
     * Searched by createParameter; it holds only precipParam, so that is the only parameter
     * createParameter can return.
     */
    private static List<Parameter<?>> parameters = new ArrayList<Parameter<?>>();
    static {
        parameters.add(precipParam);
    }
    /**
     * WeightedGagesMet configuration information.
     */
    private WeightedGagesMethod weightConfig;
    /**
     * Data set that supplies the gages.
     */
    private DataContext gageDataSet;

    /**
     * The event's subbasin index. When it is defined with zero decimals, computeWeights may scale
     * each gage's total by the ratio of this index to the gage's own index.
     */
    private ModelParameter weightParam;

    /**
     * Gages in the order they were added; the weighting passes, validation and output all walk
     * this order. Each entry has one matching GageWeightListener2 in gageListeners, added together
     * with it and removed together with it by removeGage.
     */
    private Vector<GageWeight> gageWeights;

    private Vector<GageWeightListener2> gageListeners;

    /**
     * Present only when a data context was given.
     */
    private GageDataListener dataListener;

    /**
     * Not assigned in this class. execute raises it to true after a failed computation and then
     * drops the reference, so each flag is signalled at most once.
     */
    protected AtomicBoolean completed;

    /**
     * order serves both as the event order and as the decimals of the event's copy of the index
     * parameter, just as setOrder applies it later.
     */
    public WeightedGagesMet(int order, SubbasinMet parent, WeightedGagesMethod weightConfig, DataContext dataSet) {
        super(order, parent);
        this.weightConfig = weightConfig;
        gageDataSet = dataSet;
        weightParam = new ModelParameter(WeightedGagesMet.precipParam, order);
        dataListener = null;
        
        gageListeners = new Vector<GageWeightListener2>();
        gageWeights = new Vector<GageWeight>();
        
        // The data listener is made last, after the gage vectors exist, because its callbacks call
        // removeGage and hasGage. Without a data context no listener is made, and addGage reports
        // error 21350.
        if (gageDataSet != null) {
            dataListener = new GageDataListener(this, gageDataSet, this);
        }
    }

    /**
     * Copies the gages and their weights from another event.
     */
    public WeightedGagesMet(WeightedGagesMet srcEvent, SubbasinMet parent, WeightedGagesMethod weightConfig, DataContext dataSet) {
        // Gages are re-resolved by name in this event's data context, not shared with srcEvent. A
        // name missing there is reported by addGage and skipped, and with no data context nothing
        // is copied. Weights are carried over through their text form.
        super(srcEvent, parent);
        this.weightConfig = weightConfig;
        gageDataSet = dataSet;
        weightParam = new ModelParameter(srcEvent.getWeightParam());
        dataListener = null;

        Enumeration<?> enumeration;
        GageWeight gageWeight;
        GageWeight newGageWeight;
        
        setNotificationsEnabled(false);

        enumeration = srcEvent.getGages().elements();
        // Both vectors must exist before the loop, since addGage reads gageWeights and appends to
        // both.
        gageWeights = new Vector<GageWeight>();
        gageListeners = new Vector<GageWeightListener2>();
        while (enumeration.hasMoreElements()) {
            gageWeight = (GageWeight) enumeration.nextElement();
            newGageWeight = this.addGage(gageWeight.getGage().getName());
            if (newGageWeight != null) {
                newGageWeight.setVolumeWeightFromText(gageWeight.getVolumeWeight().toString());
                newGageWeight.setTemporalWeightFromText(gageWeight.getTemporalWeight().toString());
            }
        }
        setNotificationsEnabled(true);
        
        if (gageDataSet != null) {
            dataListener = new GageDataListener(this, gageDataSet, this);
        }
    }

    /**
     * Each gage weight is disposed, then the vector is cleared and released; after that the data
     * listener is detached and the base class is disposed.
     */
    @Override
    public void dispose() {
        GageWeight gageWeight;
        for (int ii = 0, icount = gageWeights.size(); ii < icount; ++ii) {
            gageWeight = gageWeights.get(ii);
            gageWeight.dispose();
        }
        gageWeights.clear();
        gageWeights = null;

        if (dataListener != null) {
            dataListener.detach();
            dataListener = null;
        }

        super.dispose();
    }

    @Override
    public PrecipMethodType getType() {
        return PrecipMethodType.WEIGHTED_GAGES;
    }

    /**
     *
     * @param parms
     * @param parentMap 
     */
    public void loadParameters(List<ParsedLine> parms, WeightedGagesMethod parentMap) {
        // Reads lines in order, skipping lines already used and marking the ones it handles, with
        // keys matched ignoring case. A Gage line sets the current gage, and later VolumeWeight
        // and TemporalDistributionWeight lines go to it. A weight seen before any Gage line, or
        // after a gage that addGage could not resolve, is consumed but ignored. For example, Gage
        // A, VolumeWeight 0.5, Gage B, TemporalDistributionWeight 1 gives A a volume weight and B
        // a temporal weight. EndPrecip is marked used and ends the scan, leaving later lines
        // unread and unmarked.
        setNotificationsEnabled(false);
        
        // Load Subbasin Param                                                         
        // Load Gage Set Weights 

        ParsedLine p;
        GageWeight current = null;
        ParameterValue pv = new ParameterValue();

        for (int ii = 0, icount = parms.size(); ii < icount; ++ii) {
            p = parms.get(ii);
            if (p.used) {
                continue;
            }

            if (((p.key).compareToIgnoreCase("SubbasinIndex")) == 0) {
                pv.setValue(p.value, 2);
                // The subbasin index is stored only when the parent method uses indexing; the line
                // is marked used either way.
                if (parentMap.isUseIndexing()) {
                    this.getDataIndex(pv.getValue());
                }
                p.used = true;
            } else if (((p.key).compareToIgnoreCase("Gage")) == 0) {
                current = this.addGage(p.value);
                p.used = true;
            } else if (((p.key).compareToIgnoreCase("VolumeWeight")) == 0) {
                if (current != null) {
                    pv.setValue(p.value, 2);
                    current.setVolumeWeight(pv.getValue());
                }
                p.used = true;
            } else if (((p.key).compareToIgnoreCase("TemporalDistributionWeight")) == 0) {
                if (current != null) {
                    pv.setValue(p.value, 2);
                    current.setTemporalWeight(pv.getValue());
                }
                p.used = true;
            } else if (((p.key).compareToIgnoreCase("BeginPrecip")) == 0) {
                p.used = true;
            } else if (((p.key).compareToIgnoreCase("EndPrecip")) == 0) {
                p.used = true;
                break;
            }
        }
        
        setNotificationsEnabled(true);
    }

    /**
     *
     * @param  newIndex
     * *
     * @return The dataIndex value
     */
    /** One of the event's gages changed: its series is stale, and its listeners are told. */
    public void refresh() {
        setDirty(true);
        notifyUpdated();
    }

    /**
     * Writes newIndex into the index parameter through updateValue and returns that call's result;
     * loadParameters and validateValue use it as a setter.
     */
    public synchronized int getDataIndex(HecDouble newIndex) {
        return updateValue(getWeightParam(), newIndex);
    }

    /**
     *
     * @param  newGage
     * *
     * @return The gageIndex value
     */
    public synchronized int getGageIndex(String newGage) {
        // Writes the text into the same index parameter through updateValueFromText and returns
        // that call's result.
        return updateValueFromText(getWeightParam(), newGage);
    }

    /**
     *
     * @param  newGage
     * *
     * @return The gageWeight value
     */
    public synchronized GageWeight addGage(String newGage) {
        // A name the event already holds, as the shared collator compares names, returns the
        // existing weight with no notification. Otherwise the name must resolve in the data
        // context: a missing context reports 21350 and an unknown name reports 21351, both
        // returning null. A new weight gets the event's name as its table name, its own
        // GageWeightListener2, and a notifyGageChanged call with added set to true.
        Enumeration<?> gageWeightEnum;
        GageWeight gageWeight;

        DataSeriesModel gage;
        GageWeight newGageWeight;

        if (gageDataSet == null) {
            ErrorProcessor.notifyError(21350, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        gageWeightEnum = gageWeights.elements();
        while (gageWeightEnum.hasMoreElements()) {
            gageWeight = (GageWeight) gageWeightEnum.nextElement();

            if (DataUtil.getCollator().equals(gageWeight.getGage().getName(), newGage)) {
                // found the gage, just return 
                return gageWeight;
            }
        }

        if ((gage = gageDataSet.getGage(newGage)) == null) {
            Object[] args = new Object[1];
            args[0] = newGage;
            ErrorProcessor.notifyError(21351, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        newGageWeight = new GageWeight(gage);
        newGageWeight.setTableName(this.getName());

        gageWeights.add(newGageWeight);
        gageListeners.add(new GageWeightListener2(this, this, newGageWeight));
                    
        this.notifyGageChanged(newGageWeight, true);
        
        return newGageWeight;
    }

    /** Same as addGageCopy. */
    public GageWeight addGageWeight(GageWeight gageWeight) {
        return addGageCopy(gageWeight);
    }

    /**
     *
     * @param  gageWeight
     * *
     * @return The gageWeight value
     */
    public synchronized GageWeight addGageCopy(GageWeight gageWeight) {
        // Works like addGage, but a duplicate is found with GageWeight.equals rather than by name,
        // and the new entry is built from the given weight instead of a data context lookup. A
        // data context is still required; without one the method reports 21350 and returns null.
        Enumeration<?> gageWeightEnum;
        GageWeight currentGage;
        GageWeight newGageWeight;

        if (gageDataSet == null) {
            ErrorProcessor.notifyError(21350, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        gageWeightEnum = gageWeights.elements();
        while (gageWeightEnum.hasMoreElements()) {
            currentGage = (GageWeight) gageWeightEnum.nextElement();
            if (currentGage.equals(gageWeight)) {
                // found the gage, return it
                return currentGage;
            }
        }

        // No current gage, so make a new one
        newGageWeight = new GageWeight(gageWeight);
        newGageWeight.setTableName(this.getName());
        gageWeights.add(newGageWeight);
        gageListeners.add(new GageWeightListener2(this, this, newGageWeight));
        
        this.notifyGageChanged(newGageWeight, true);
        
        return newGageWeight;
    }

    /**
     *
     * @param  gage
     * *
     * @return 0 if the gage was removed, -1 if it was not found
     */
    public synchronized int removeGage(String gage) {
        // Only the first weight whose name matches is removed. Its listener is found by comparing
        // each listener's owner with the removed weight and is then detached, and listeners are
        // told with added set to false.
        Enumeration<?> gageWeightEnum;
        GageWeight removed;
        GageWeight current;
        
        gageWeightEnum = this.gageWeights.elements();
        while (gageWeightEnum.hasMoreElements()) {
            current = (GageWeight) gageWeightEnum.nextElement();

            if (DataUtil.getCollator().equals(current.getGage().getName(), gage)) {
                removed = current;
                // The method returns right after this removal, so the enumeration over the vector
                // is never advanced past a change to it.
                this.gageWeights.removeElement(current);
                for (int ii=0; ii < this.gageListeners.size(); ++ii) {
                    GageWeightListener2 listener = this.gageListeners.elementAt(ii);
                    // The loop breaks at once after the removal, so the shifted elements are never
                    // skipped or revisited.
                    if (listener.owner.equals(current)) {
                        this.gageListeners.remove(listener);
                        listener.detach();
                        listener = null;
                        break;
                    }
                }
                this.notifyGageChanged(removed, false);
                removed = null;
                return 0;
            }
        }
        
        return -1;
    }

    /**
     *
     * @param  newGage
     * *
     * @return True if contains the gage
     */
    public synchronized boolean hasGage(String newGage) {
        // GageDataListener uses this check so that it refreshes only for status changes on gages
        // this event holds; names are compared with the shared collator.
        Enumeration<?> gageWeightEnum;
        GageWeight gageWeight;
        boolean found = false;

        gageWeightEnum = gageWeights.elements();
        while (gageWeightEnum.hasMoreElements()) {
            gageWeight = (GageWeight) gageWeightEnum.nextElement();

            if (DataUtil.getCollator().equals(gageWeight.getGage().getName(), newGage)) {
                // found the gage, just return 
                found = true;
                break;
            }
        }

        return found;
    }

    /**
    *
    * @param  newValue  
    */
    @Override
    public synchronized void setOrder(int newValue) {
        // The order doubles as precision: the index parameter's decimals and each gage weight's
        // precision follow it before the base order is set.
        weightParam.setDecimals(newValue);

        Enumeration<?> gageWeightEnum = gageWeights.elements();
        while (gageWeightEnum.hasMoreElements()) {
            ((GageWeight) gageWeightEnum.nextElement()).setPrecision(newValue);
        }

        super.setOrder(newValue);
    }

    /**
     *
     * @return    The weightParam value
     */
    private ModelParameter getWeightParam() {
        return weightParam;
    }

    /**
     * @return A copy of the subbasin index parameter value
     */
    public synchronized ParameterValue getParameters() {
        return new ParameterValue(getWeightParam().getParams());
    }

    /** The station area a HEC-1 BA card gives the weighted gages; the weights stay as entered. */
    private HecDouble stationArea;

    public void setArea(HecDouble area) {
        stationArea = area;
    }

    /**
     * Alias of addGage, so a known name returns the existing weight.
     */
    public GageWeight createGageWeight(String newGage) {
        return addGage(newGage);
    }

    public GageWeight getGageWeight(String name) {
        return getGageByName(name);
    }

    public Vector<GageWeight> getGageWeights() {
        return getGages();
    }

    /**
     *
     * @param  name   name of the gage
     * *
     * @return        the matching gage weight, or null
     */
    public synchronized GageWeight getGageByName(String name) {
        // Linear scan in list order using the shared collator, the same matching that hasGage and
        // removeGage use.
        Enumeration<?> en = this.gageWeights.elements();
        GageWeight gage;

        while (en.hasMoreElements()) {
            gage = (GageWeight)en.nextElement();
            if (DataUtil.getCollator().equals(name, gage.getGage().getName())) {
                return gage;
            }
        }
        
        return null;
    }

    /**
     * Returns the event's own vector, not a copy. Changes made through it bypass the listener
     * bookkeeping that addGage and removeGage keep.
     */
    public synchronized Vector<GageWeight> getGages() {
        return this.gageWeights;
    }

    @Override
    public MetComponentType getComponentType() {
        return MetComponentType.WEIGHTED_GAGES;
    }

    /**
     * Returns a count of validation errors, not a size. An index defined with nonzero decimals
     * only warns (21352) and adds nothing. Each gage weight adds what its validate returns. If no
     * gage has a defined temporal weight, error 21355 adds one. For example, two gages whose
     * validate returns 0 and 1, with no temporal weights, give 2.
     */
    @Override
    public int getMaxCount() {
        ParameterValue dataIndex;
        Enumeration<?> gageWeightEnum;
        boolean temporalDistributionWeightFound;
        GageWeight currentWeight;
        int errors;

        errors = 0;
        temporalDistributionWeightFound = false;

        dataIndex = getWeightParam().getParams();
        if (dataIndex.isDefined()) {
            if (dataIndex.getDecimals() != 0) {
                Object[] args;
                args = new Object[1];
                args[0] = getName();
                this.report(21352, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
        
        gageWeightEnum = gageWeights.elements();
        while (gageWeightEnum.hasMoreElements()) {
            currentWeight = (GageWeight) gageWeightEnum.nextElement();
            errors = errors + currentWeight.validate(this);
            if (currentWeight.getTemporalWeight().isDefined()) {
                temporalDistributionWeightFound = true;
            }
        }

        if (!temporalDistributionWeightFound) {
            Object[] args = new Object[1];
            args[0] = getName();
            this.report(21355, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        return errors;
    }

    /**
     * @param dParm  The new Value value
     */
    @Override
    public int computeDepths(double dParm) {
        // Weighted gages build their series through computeWeights; this entry always throws.
        throw new UnsupportedOperationException();
    }

    /**
     *
     * @param  update 
     * *
     * @return    0 if OK, -1 on invalid gage setup, -2 if normalizing fails or gage data is missing
     */
    public int computeWeights(boolean update) {
        // Normalizes the weights, then builds the incremental series in up to three passes over
        // the gages. A volume pass sums a storm depth, a temporal pass adds the weighted gage
        // series, and in the HEC-1 scheme a last pass rescales that sum to the depth. update is
        // passed to the gage reads and lets missing values through. Returns -1 for a bad gage
        // setup, -2 for failed normalization or unreadable gage data, a negative process result as
        // is, and 0 otherwise.
        GageWeight current;
        DataSeriesModel gage;

        double[] values;
        double[] gageValues;
        int length;

        // Every pass writes values[0] to values[length - 1], one slot per entry of the incremental
        // series.
        length = this.getIncrementalSeries().getLength();
        values = new double[length];

        double volumeDepth;
        double stormDuration;
        double duration = 0;

        double weight;

        int ii;
        int copyLength;

        int missing;
        int negative;

        int result;

        boolean processAsGrid = false;

        ParameterValue dataIndex;
        double scale;

        // normalizeWeights sets the volume and temporal factors read below, and fails when either
        // weight total is zero or less.
        result = normalizeWeights();
        if (result != 0) {
            // normalize complains and has logged it
            return -2;
        }

        // Before summing, see if we are processing as a grid
        dataIndex = getWeightParam().getParams();
        // Grid mode needs an integer event index and, in the loop below, a defined integer index
        // on every gage. The first gage that lacks one warns (21357 or 21358) and switches grid
        // mode off for all gages.
        if (dataIndex.isDefined()) {
            processAsGrid = true;

            if (dataIndex.getDecimals() != 0) {
                processAsGrid = false;
            }

        }
        Enumeration<?> en = gageWeights.elements();
        while (en.hasMoreElements()) {
            current = (GageWeight) en.nextElement();
            gage = current.getGage();

            if (processAsGrid == true) {
                if (!gage.getIndex().isDefined()) {
                    processAsGrid = false;
                    Object[] sArgs = new Object[2];
                    sArgs[0] = gage.getName();
                    sArgs[1] = getName();
                    ErrorProcessor.notifyError(21357, sArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    break;
                }
                if (gage.getIndex().getDecimals() != 0) {
                    processAsGrid = false;
                    Object[] sArgs = new Object[2];
                    sArgs[0] = gage.getName();
                    sArgs[1] = getName();
                    ErrorProcessor.notifyError(21358, sArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    break;
                }
            }
        }

        volumeDepth = 0;
        stormDuration = 0;

        // First, compute total depth - look for errors

        /* *********************
         * *********************
         * first pass ... compute volumeDepth
         * *********************
         * ********************** */
        boolean abort = false;

        en = gageWeights.elements();
        while (en.hasMoreElements()) {
            current = (GageWeight) en.nextElement();
            // Only volume factors in (0, 1] count. The -Float.MAX_VALUE marker and any other
            // out-of-range factor leave the gage out of the depth.
            if (current.getVolumeFactor() == -3.4028234663852886E38) {
                continue;
            }

            if (current.getVolumeFactor() <= 0.0) {
                continue;
            }
            if (current.getVolumeFactor() > 1.0) {
                continue;
            }

            gage = current.getGage();

            weight = 0.0;
            // Recording gages give their record total and total-storm gages their stored total,
            // typed in the met model's unit system and read in mm. Any other kind adds zero.
            if (gage.getKind().equals(ComputationCategory.RECORDING)) {
                weight = gage.getTotalPrecip(update);

                // A recording gage whose total equals the marker stops the pass with 21353. The
                // abort flag carries this past the loop, so the method returns -1.
                if (weight == -3.4028234663852886E38) {
                    Object[] sArgs = new Object[1];
                    sArgs[0] = gage.getName();
                    ErrorProcessor.notifyError(21353, sArgs, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    abort = true;
                    break;
                }
            } else if (gage.getKind().equals(ComputationCategory.TOTAL_STORM)) {
                // A total-storm gage needs a defined stored total; otherwise it reports 21356 and
                // takes the same abort path.
                if (!gage.getTotal().isDefined()) {
                    Object[] sArgs = new Object[1];
                    sArgs[0] = gage.getName();
                    ErrorProcessor.notifyError(21356, sArgs, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    abort = true;
                    break;
                }
                ParameterValue total = gage.getTotal();
                total.setUnitSystem(getUnitSystem(), false);
                weight = total.getSiValue().value();
            }

            scale = 1.0;
            if (processAsGrid == true) {
                // In grid mode each total is scaled by the event index over the gage index; an
                // event index of 4 and a gage index of 2 double that gage's share.
                scale = dataIndex.value() / gage.getIndex().value();
            }

            // For example, totals of 50 mm and 30 mm with factors 0.6 and 0.4 give a volume depth
            // of 30 + 12 = 42 mm.
            volumeDepth += weight * current.getVolumeFactor() * scale;
        }
        if (abort) {
            return -1;
        }

        /* *********************
         * *********************
         * second pass ... initialize intermediate buffer
         * *********************
         * ********************** */
        for (ii = 0; ii < length; ++ii) {
            values[ii] = 0.0;
        }

        // Now find depth and shape of storm, so that it can be scaled
        en = gageWeights.elements();
        while (en.hasMoreElements()) {
            current = (GageWeight) en.nextElement();
            // The marker is skipped here, and only positive temporal factors contribute a series.
            if (current.getTemporalFactor() == -3.4028234663852886E38) {
                continue;
            }

            gage = current.getGage();

            weight = current.getTemporalFactor();
            if (weight > 0.0) {
                // A temporally weighted gage must hold a regular series; anything else reports
                // 21354 and stops with -1 before the series is stored.
                if (!gage.getRecordType().equals(GridType.REGULAR_SERIES)) {
                    Object[] sArgs = new Object[1];
                    sArgs[0] = gage.getName();
                    ErrorProcessor.notifyError(21354, sArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    return -1;
                } else {
                    // The gage's series sum serves as its duration. A sum equal to the marker
                    // reports 21353 and returns -2, and a sum of zero or less adds nothing.
                    weight = gage.getSum(update);

                    if (weight == -3.4028234663852886E38) {
                        Object[] sArgs = new Object[1];
                        sArgs[0] = gage.getName();
                        ErrorProcessor.notifyError(21353, sArgs, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        return -2;
                    }
                    if (weight > 0) {
                        duration = weight;
                        gageValues = gage.getValues(update);

                        copyLength = 0;
                        if (gageValues != null) {
                            // The gage array is read from index 1, so gageValues[ii + 1] fills
                            // values[ii]. At most length - 1 gage values are used, capped at the
                            // event length, and a null array contributes nothing.
                            copyLength = gageValues.length - 1;
                        }
                        if ((copyLength) > length) {
                            copyLength = length;
                        }

                        // Missing values in the gage record are an error unless updating
                        if (hasMissing(gageValues, false) && !update) {
                            Object[] sArgs = new Object[1];
                            sArgs[0] = gage.getName();
                            ErrorProcessor.notifyError(21353, sArgs, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            return -2;
                        }

                        missing = 0;
                        negative = 0;

                        // In the HEC-1 scheme, raw values are added times the temporal factor, and
                        // stormDuration collects each gage sum times that factor so that one scale
                        // can be applied at the end. Sums of 10 and 20 with factors of 0.5 each
                        // give a storm duration of 15.
                        if (this.weightConfig.isUseHec1Scheme()) {
                            for (ii = 0; ii < copyLength; ++ii) {
                                // Marker values and negative values are skipped and counted, then
                                // reported per gage as warnings 21360 and 21361 with their counts;
                                // they do not stop the computation.
                                if (gageValues[ii + 1] == -3.4028234663852886E38) {
                                    ++missing;
                                    continue;
                                }
                                if (gageValues[ii + 1] < 0.0) {
                                    ++negative;
                                    continue;
                                }
                                values[ii] += gageValues[ii + 1] * current.getTemporalFactor();
                            }

                            stormDuration += duration * current.getTemporalFactor();
                        } else {
                            // Compute weights for this one 
                            scale = volumeDepth / duration;

                            // Otherwise each gage series is first scaled so its sum equals the
                            // volume depth, and then the temporal factor is applied. A depth of 42
                            // and a gage sum of 10 give a scale of 4.2. duration is positive here
                            // because the sum was checked above.
                            for (ii = 0; ii < copyLength; ++ii) {
                                if (gageValues[ii + 1] == -3.4028234663852886E38) {
                                    ++missing;
                                    continue;
                                }
                                if (gageValues[ii + 1] < 0.0) {
                                    ++negative;
                                    continue;
                                }
                                values[ii] += gageValues[ii + 1] * scale * current.getTemporalFactor();
                            }
                        }

                        if (missing > 0) {
                            Object[] sArgs = new Object[3];
                            sArgs[0] = current.getGage().getName();
                            sArgs[1] = getName();
                            sArgs[2] = Integer.toString(missing);
                            ErrorProcessor.notifyError(21360, sArgs, ErrorLevel.WARNING,
                                    ErrorDestination.DISPLAYLIST);
                        }
                        if (negative > 0) {
                            Object[] sArgs = new Object[3];
                            sArgs[0] = current.getGage().getName();
                            sArgs[1] = getName();
                            sArgs[2] = Integer.toString(negative);
                            ErrorProcessor.notifyError(21361, sArgs, ErrorLevel.WARNING,
                                    ErrorDestination.DISPLAYLIST);
                        }
                    }
                }
            }
        }
        /* *********************
         * *********************
         * last pass ... scale final series as needed
         * *********************
         * ********************** */
        if (this.weightConfig.isUseHec1Scheme()) {
            // The summed shape is rescaled to the volume depth. A depth of 42 over a storm
            // duration of 15 gives 2.8, and when every value is used, (0.5 × 10 + 0.5 × 20) × 2.8
            // sums to 42. With no positive duration the whole series becomes zero.
            if (stormDuration > 0.0) {
                scale = volumeDepth / stormDuration;
            } else {
                scale = 0.0;
            }

            for (ii = 0; ii < length; ++ii) {
                values[ii] *= scale;
            }
        }

        getIncrementalSeries().setValues(values);

        result = super.process();
        if (result < 0) {
            return result;
        }
        return 0;
    }

    /**
     * Only recording gages are added as precipitation gage references; total-storm gages supply
     * stored totals rather than series.
     */
    @Override
    public void collectData(DataSource2 ds2) {
        super.collectData(ds2);
        Enumeration<?> en = this.gageWeights.elements();
        while (en.hasMoreElements()) {
            GageWeight current = (GageWeight) en.nextElement();
            if (current.getGage().getKind().equals(ComputationCategory.RECORDING)) {
                ds2.addItem(new GageReference(ds2, current.getGage().getName(), GageType.PRECIP_GAGE));
            }
        }
    }

    /**
     * A nonzero result from the base writer is returned before anything else is written. After
     * that come the index summary and each gage weight's parameters in list order, and the method
     * returns 0.
     */
    @Override
    public synchronized int writeLastModified(PrintWriter printer) {
        int result = super.writeLastModified(printer);
        if (result != 0) {
            return result;
        }

        getWeightParam().writeSummary(printer);

        // - Write each gage weight
        Enumeration<?> en = this.gageWeights.elements();
        while (en.hasMoreElements()) {
            (((GageWeight) en.nextElement())).printParameters(printer);
        }

        return 0;
    }

    /**
     * Replaces a precipitation gage reference, or removes it when the new reference is empty.
     *
     * @param oldRef 
     * @param newRef 
     * @param gageType 
     * @return the number of changed references
     */
    @Override
    public int importData(String oldRef, String newRef, GageType gageType) {
        // The replacement is added before the old gage is removed, so the old weights can be
        // copied onto it through their text form. If newRef names a gage already held, that gage's
        // weights are overwritten. Renaming A to B leaves B with A's weights and no A.
        int count = super.importData(oldRef, newRef, gageType);
        if (gageType.equals(GageType.PRECIP_GAGE)) {
            GageWeight weight = this.getGageByName(oldRef);
            if (weight != null) {
                if (newRef.length() > 0) {
                    GageWeight newWeight = this.addGage(newRef);
                    if (newWeight != null) {
                        newWeight.setTemporalWeightFromText(weight.getTemporalWeight().toString());
                        newWeight.setVolumeWeightFromText(weight.getVolumeWeight().toString());
                        removeGage(oldRef);
                    }
                } else {
                    removeGage(oldRef);
                }
                count++;
            }

        }
        return count;
    }

    /**
     *
     * @return    0 if normal, -1 if normalize fails
     */
    private int normalizeWeights() {
        // Sums the defined volume weights and the defined temporal weights separately. Each
        // defined weight's factor is updated with the scale 1 / total, or with 1.0 when the total
        // is exactly 1.0; volume weights of 2 and 3 give a scale of 0.2. A total of zero or less
        // reports 21359 for volume or 21355 for temporal and returns -1. A volume failure returns
        // before any temporal factor is touched.
        Enumeration<?> en;
        GageWeight current;
        double temporalTotal;
        double volumeTotal;
        double scale;

        temporalTotal = 0.0;
        volumeTotal = 0.0;

        en = gageWeights.elements();
        while (en.hasMoreElements()) {
            current = (GageWeight) en.nextElement();
            if (current.getVolumeWeight().isDefined()) {
                volumeTotal += current.getVolumeWeight().getValue().value();
            }
            if (current.getTemporalWeight().isDefined()) {
                temporalTotal += current.getTemporalWeight().getValue().value();
            }
        }

        // The comparison is exact, so totals that differ from 1.0 only by rounding take the
        // scaling path with a scale near 1.
        if (volumeTotal != 1.0) {
            if (volumeTotal <= 0.0) {
                Object[] parms;

                parms = new Object[1];
                parms[0] = getName();
                ErrorProcessor.notifyError(21359, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

                return -1;
            }

            scale = 1.0 / volumeTotal;

            en = gageWeights.elements();
            while (en.hasMoreElements()) {
                current = (GageWeight) en.nextElement();
                if (current.getVolumeWeight().isDefined()) {
                    current.updateVolumeFactor(scale);
                }
            }
        } else {
            en = gageWeights.elements();
            while (en.hasMoreElements()) {
                current = (GageWeight) en.nextElement();
                if (current.getVolumeWeight().isDefined()) {
                    current.updateVolumeFactor(1.0);
                }
            }
        }

        if (temporalTotal != 1.0) {
            if (temporalTotal <= 0.0) {
                Object[] parms;

                parms = new Object[1];
                parms[0] = getName();
                ErrorProcessor.notifyError(21355, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

                return -1;
            }

            scale = 1.0 / temporalTotal;

            en = gageWeights.elements();
            while (en.hasMoreElements()) {
                current = (GageWeight) en.nextElement();
                if (current.getTemporalWeight().isDefined()) {
                    current.updateTemporalFactor(scale);
                }
            }
        } else {
            en = gageWeights.elements();
            while (en.hasMoreElements()) {
                current = (GageWeight) en.nextElement();
                if (current.getTemporalWeight().isDefined()) {
                    current.updateTemporalFactor(1.0);
                }
            }
        }

        return 0;
    }

    /**
     * When pending is 0, the base execution runs. When pending is 1, computeWeights runs with
     * update set, so missing gage values are tolerated. Afterwards a failure raises completed, the
     * latch is counted down, and both references are dropped so each is signalled once. Any other
     * pending value returns -1.
     */
    @Override
    public Integer execute() {
        int result;

        if (this.pending == 0) {
            return super.execute();
        } else if (this.pending == 1) {
            result = this.computeWeights(true);

            if (completed != null) {
                if (result < 0) {
                    completed.compareAndSet(false, true);
                }
                completed = null;
            }

            if (this.completionLatch != null) {
                completionLatch.countDown();
                completionLatch = null;
            }
            return new Integer(result);
        }
        return new Integer(-1);
    }

    /**
     * For the subbasin index, the value is stored through getDataIndex and the base result goes up
     * by one. Any other weighted-gages parameter throws, and parameters with other owners get only
     * the base result.
     */
    @Override
    public int validateValue(Parameter<?> parameter, HecDouble value) {
        int result = 0;
        result = super.validateValue(parameter, value);

        if (parameter.getOwner() instanceof WeightedGagesParameter) {
            WeightedGagesParameter subparm = (WeightedGagesParameter) parameter.getOwner();

            switch(subparm) {
            case INDEX_PRECIP:
                getDataIndex(value);
                result++;
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + subparm);
            }
        }

        return result;
    }

    /**
     * Creates a copy of the named parameter with the given number of decimals.
     *
     * @param name
     * @param decimals 
     * @return the new parameter
     */
    public static Parameter<?> createParameter(String name, int decimals) {
        // Matches the type name ignoring case and returns a ModelParameter copy with the given
        // decimals. A name with no match, or a match that is not a ModelParameter, throws
        // IllegalArgumentException.
        for (Parameter<?> parameter : parameters) {
            if (parameter.getTypeName().equalsIgnoreCase(name)) {
                if (parameter instanceof ModelParameter) {
                    return new ModelParameter((ModelParameter) parameter, decimals);
                }
            }
        }

        throw new IllegalArgumentException(name + " is not a valid" + " WeightedGages parameter");
    }

    /**
     * Filters the base listener list down to the weighted-gages listeners.
     */
    private List<WeightedGagesListener2> getGageListeners() {
        List<WeightedGagesListener2> localListeners = new ArrayList<WeightedGagesListener2>();
        List<MetListener> source = getListeners();

        for (MetListener l : source) {
            if (l instanceof WeightedGagesListener2) {
                localListeners.add((WeightedGagesListener2)l);
            }
        }

        return localListeners;
    }

    /**
     * Each weighted-gages listener gets the new value, but only for the subbasin index; basin
     * listeners are told once after the loop. The owner must be a WeightedGagesParameter, since it
     * is cast without a check.
     */
    @Override
    protected void valueChanged(Parameter<?> parameter) {
        List<WeightedGagesListener2> localListeners;
        ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
        WeightedGagesParameter subparam = (WeightedGagesParameter) parameter.getOwner();

        localListeners = getGageListeners();

        for (WeightedGagesListener2 l : localListeners) {
                switch(subparam) {
                case INDEX_PRECIP:
                    l.onParameterChange(value);
                    break;
                default:
                    break;
                }
            }
        notifyBasinListeners();
    }

    /**
     * Tells the weighted gages listeners that a gage was added or removed.
     *
     * @param gage
     * @param added 
     */
    protected void notifyGageChanged(GageWeight gage, boolean added) {
        // Basin listeners are told first. The listener list is copied under its lock and iterated
        // outside it, so callbacks may add or remove listeners without disturbing this loop.
        // Entries that are not weighted-gages listeners fail the cast and are skipped.
        notifyBasinListeners();

        List<Object> list;
        synchronized(listeners) {
           list = new ArrayList<Object>(listeners);
        }
        
        Iterator<Object> itr = list.iterator();
        Object nl;
        while (itr.hasNext()) {
            nl = itr.next();
            try {
                WeightedGagesListener2 listener =  (WeightedGagesListener2) nl;
                listener.onGageChanged(gage, added);
            } catch (ClassCastException cce) {
                // listener is not WeightedGagesListener2, skip
            }
        }
    }

    /**
     * Tells the weighted gages listeners that the weights of a gage changed.
     *
     * @param gage
     */
    protected void notifyGageRemoved(GageWeight gage) {
        // GageWeightListener2 calls this when a gage's volume or temporal weight changes. It
        // follows the same snapshot-and-skip pattern as notifyGageChanged but calls onGageRemoved.
        notifyBasinListeners();

        List<Object> list;
        synchronized(listeners) {
           list = new ArrayList<Object>(listeners);
        }
        
        Iterator<Object> itr = list.iterator();
        Object nl;
        while (itr.hasNext()) {
            nl = itr.next();
            try {
                WeightedGagesListener2 l =  (WeightedGagesListener2) nl;
                l.onGageRemoved(gage);
            } catch (ClassCastException cce) {
                // listener is not WeightedGagesListener2, skip
            }
        }
    }

    /**
     * Runs execute, so a task runner calling call gets the same Integer result code.
     */
    @Override
    public Object call() throws Exception {
        return this.execute();
    }

}
