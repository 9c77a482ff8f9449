/*
 * Models a subbasin transform driven by a named unit hydrograph table, plus a whole-number count
 * of smoothing passes. The table name can come from basin-file lines in parseLines, from copyFrom,
 * from the addData overrides, or from loadFromDss, which registers a table read from the project
 * DSS file. Each name change swaps the BasinDataAdapter kept in tableCache and retitles PassTable
 * listeners. Before a run, getPriority validates the table and the passes count.
 * computeResidualOrdinates then fits the table to the computation interval by copying, spline
 * interpolation or resampling, and caches the result until refreshStore clears it.
 */
package hms.model.basin.transform;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimePattern;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.ParameterOwner;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataContainer2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TimeStepPatternData;
import hms.util.BasinFileReader;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Fields shared with the getters and setUnitHydrographName are guarded by the inherited lock,
 * while setUnitSystem, printSummary and copyFrom synchronize on the object monitor instead.
 */
public class TabularTransform extends AbstractTransform {
    private static final Logger LOGGER = Logger.getLogger(TabularTransform.class.getName());

    /**
     * Shared static definition of the passes parameter; each instance builds its own
     * ModelParameter from it in its subbasin's unit system.
     */
    private static final ModelParameter passesDefinition = new ModelParameter(TabularParameter.NUMBER_PASSES,
            new ParameterValue(0.0, 25.0, 0, UnitDimension.NON_DIMENSIONAL, "", "" ), true);

    /**
     * Definition list for this method, filled once at class load with the passes definition only.
     */
    private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();
    static {
        PARAMETERS.add(passesDefinition);
    }

    /**
     * Name of the table in the paired-data store; null or empty means none is chosen, and
     * getPriority then tries loadFromDss before reporting an error.
     */
    protected String unitHydrographName;
    protected ModelParameter passesParameter;
    /**
     * Ordinates at the computation interval, built on demand by computeResidualOrdinates; null
     * means they must be rebuilt from the table.
     */
    private double [] ordinates;
    /**
     * Adapter to the named table; null when no name is set or the registry had no table under that
     * name, and loadTable then falls back to the registry.
     */
    private BasinDataAdapter tableCache;

    public TabularTransform(Subbasin sb) {
        super(sb);
        unitHydrographName = "";
        passesParameter = new ModelParameter(passesDefinition, subbasin.getUnitSystem());
        // Runs a zero count through the new passes parameter's check, so a fresh transform starts
        // from a whole-number value.
        passesParameter.checkValue(new HecDouble(0.0, 0));
        tableCache = null;
    }

    /**
     * Copy constructor: takes the donor's name and a new ModelParameter built from its passes
     * parameter, and wraps the donor's table in a new adapter owned by this transform; ordinates
     * start null.
     */
    public TabularTransform(TabularTransform donor, Subbasin owner) {
        super(owner);

        this.unitHydrographName = donor.unitHydrographName;
        this.passesParameter = new ModelParameter(donor.passesParameter);

        tableCache = null;
        if(this.unitHydrographName !=null && this.unitHydrographName.length()>0){
            // Loads from the registry when the donor itself holds no adapter.
            TimeStepPatternData unhydData = donor.loadTable(true);
            if(unhydData!=null) {
                tableCache = new BasinDataAdapter(this, unhydData);
            }
        }
    }

    /**
     * Releases the adapter after the base cleanup and nulls it, so a second dispose skips the
     * release.
     */
    @Override
    public void dispose(){
        super.dispose();
        if(tableCache!=null) {
            tableCache.release();
            tableCache = null;
        }
    }

    // loadTable
    private TimeStepPatternData loadTable(boolean doLoad){
        // With an adapter, its table is returned; with tableCache null, the dereference throws
        // NullPointerException. Only then, and only when doLoad is true, is the table looked up by
        // name in ProjectDataRegistry; with doLoad false the result is null.
        TimeStepPatternData tableReference = null;

        try{
            tableReference = (TimeStepPatternData) tableCache.getPairedData();
        }
        catch(NullPointerException npex){
            if(doLoad){
                tableReference =
                        ProjectDataRegistry.getTimeStepPatternData(unitHydrographName, PairedDataType.UHG_TABLE);
            }
        }

        return tableReference;
    }

    /**
     * Acts only when the new name differs from the current one by the data collator, or when
     * either name is null. In that case it releases the old adapter and stores the name. It builds
     * a new adapter only if the registry holds a unit hydrograph table under that name, so a
     * missing table leaves tableCache null.
     */
    public void setUnitHydrographName(String name) {

        boolean refreshUI = false;
        lock.lock();
        try {
            if (unitHydrographName == null || name == null ||
                    DataUtil.getCollator().compare(unitHydrographName, name) != 0) {
                if(tableCache!=null){
                    tableCache.release();
                    tableCache = null;
                }
                unitHydrographName = name;
                if(unitHydrographName!=null && unitHydrographName.length()>0) {
                    TimeStepPatternData unhydData =
                            ProjectDataRegistry.getTimeStepPatternData(unitHydrographName,
                                    PairedDataType.UHG_TABLE);
                    if (unhydData != null) {
                        tableCache = new BasinDataAdapter(this, unhydData);
                    }
                }
                refreshUI = true;
            }
        } finally {
            lock.unlock();
        }
        // Listeners are refreshed after the lock is released, and only when something changed; an
        // equal name leaves the adapter untouched.
        if (refreshUI) refreshTransforms();
    }

    /** Names the unit hydrograph table, as the basin card import calls it. */
    public void setTableName(String name) {
        setUnitHydrographName(name);
    }

    public int indexOfParameter(String parameterName) {
        return super.assignParameter(getPassesParameter(), parameterName);
    }

    /**
     * Single path for storing the passes count: parseLines, copyFrom and setParameterValue all go
     * through the base class's assignParameter here.
     */
    public int addValue(HecDouble params){
        return super.assignParameter(getPassesParameter(), params);
    }

    /**
     * Zero decimals are forced before the base class converts units; getPriority counts any
     * non-zero precision on the passes count as an error.
     */
    @Override
    public synchronized void setUnitSystem(int newTPasses) {
        getPassesParameter().setDecimals(0);
        super.setUnitSystem(newTPasses);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.TABULAR_TRANSFORM;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    public String getUnitHydrographName(){
        lock.lock();
        try {
            return unitHydrographName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds a new ParameterValue from the parameter's values while holding the lock; resample
     * reads the passes count through this method.
     */
    public ParameterValue getPassesValue() {
        lock.lock();
        try {
            return new ParameterValue(getPassesParameter().getParams());
        } finally {
            lock.unlock();
        }
    }

    private ModelParameter getPassesParameter(){
        return passesParameter;
    }

    /**
     * If no unit hydrograph is named, try to read one from the project DSS file.
     *
     * @return zero, or -1 if the DSS file held no data.
     */
    public int ensureLoaded(){

        return loadFromDss();
    }

    /**
     * Check the unit hydrograph and the passes parameter.
     *
     * @return number of errors found
     */
    @Override
    public int getPriority(){
        // Each failed check adds one to the returned count, while the area mismatch only issues a
        // warning or note. The table's own countErrors total is also added.
        int errors = 0;

        // ensureLoaded may set a name from DSS, so the name is tested again below rather than in
        // an else branch.
        if(unitHydrographName==null || unitHydrographName.length()<1){
            ensureLoaded();
        }
        if(unitHydrographName!=null && unitHydrographName.length()>=1) {
            TimeStepPatternData unhydData = loadTable(true);
            if(unhydData==null){
                Object [] vars = new Object[1];
                vars[0] = subbasin.getName();
                notifyError(42369, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            }
            else{
                unhydData = loadTable(true);
                errors+=unhydData.countErrors();

                int interval = unhydData.getInterval();
                if(interval<=0){
                    Object [] vars = new Object[1];
                    vars[0] = subbasin.getName();
                    notifyError(42362, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errors;
                }
                else {
                    HecDoubleArray unitHydrograph = new HecDoubleArray();
                    unhydData.readValues(unitHydrograph);
                    int nHydValues = unitHydrograph.numberElements();

                    // The value checks form one chain, so only the first failing check is
                    // reported: empty, then missing values, then invalid values, then fewer than
                    // three values. The area comparison below runs whichever check failed.
                    if(nHydValues<=0){
                        Object [] vars = new Object[3];
                        vars[0] = unitHydrographName;
                        vars[1] = subbasin.getName();
                        vars[2] = subbasin.getBasinModel().name();
                        notifyError(42360, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        ++errors;
                    }

                    else if(unitHydrograph.numberMissingElements()>0){
                        Object [] vars = new Object[2];
                        vars[0] = unitHydrographName;
                        vars[1] = subbasin.getName();
                        notifyError(42365,
                                vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        ++errors;
                    }

                    else if(nHydValues!=unitHydrograph.numberValidElements()){
                        Object [] vars = new Object[2];
                        vars[0] = unitHydrographName;
                        vars[1] = subbasin.getName();
                        notifyError(42366,
                                vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        ++errors;
                    }

                    else if (nHydValues < 3) {
                        Object [] vars = new Object[2];
                        vars[0] = unitHydrographName;
                        vars[1] = subbasin.getName();
                        notifyError(42368, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        ++errors;
                    }


                    // compute area of unit hydrograph and compare to the subbasin area
                    double sum = 0;
                    // Trapezoid rule at the table's own interval: each step adds interval*60/2
                    // times the sum of two neighbouring values. For interval 60 and values 0, 2, 0
                    // the steps give 1800*2 + 1800*2 = 7200.
                    for (int i = 1; i < unitHydrograph.numberElements(); i++) {
                        sum += (interval * 60) / 2.0 * (unitHydrograph.element(i - 1).value() + unitHydrograph.element(i).value());
                    }
                    // Tables in unit system 1 are rescaled by a library conversion factor and
                    // divided by 25.4 before the comparison.
                    if(unhydData.getUnitSystem()==1){
                        sum = sum * HecDataConversion.conversionFactor(220, 120) / 25.4;
                    }
                    // Reference volume from the subbasin area's SI value times 1E06 and 0.001. It
                    // is raised to at least 1 so the ratio below never divides by zero.
                    double runoff = 1E06 * subbasin.getArea().getSiValue().value() * 0.001;

                    if (runoff < 1) {
                        runoff = 1.0;
                    }

                    // Percentage gap between table volume and reference: above 2 raises a warning,
                    // from 0.01 to 2 a note, below 0.01 nothing. For sum 990 and runoff 1000 the
                    // gap is 1, which gives a note.
                    double actualRunoff = Math.abs((1 - (sum / runoff)) * 100);
                    if (actualRunoff > 2) {
                        Object [] vars = new Object[3];
                        vars[0] = unitHydrographName;
                        vars[1] = subbasin.getName();
                        NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
                        nf.setMaximumFractionDigits(2);
                        vars[2] = nf.format(actualRunoff);
                        notifyError(42361, vars, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    else if (actualRunoff >= 0.01) {
                        Object [] vars = new Object[3];
                        vars[0] = unitHydrographName;
                        vars[1] = subbasin.getName();
                        NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
                        nf.setMaximumFractionDigits(2);
                        vars[2] = nf.format(actualRunoff);
                        notifyError(42373,
                                vars, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    }
                }
            }
        }
        else{
            // Reached only when no name exists even after the DSS attempt.
            Object [] vars = new Object[1];
            vars[0] = subbasin.getName();
            notifyError(42367, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        }

        // confirm remaining parameters
        ParameterValue data = getPassesParameter().getParams();
        // The passes count is checked whatever the table checks found: undefined counts one error,
        // and a defined value with non-zero precision counts one.
        if(!data.isDefined()){
            Object [] vars = new Object[1];
            vars[0] = subbasin.getName();
            notifyError(42371, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
        }
        else{
            if(data.getPrecision()!=0){
                Object [] vars = new Object[1];
                vars[0] = subbasin.getName();
                notifyError(42372, vars, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errors;
            }
        }

        return errors;
    }

    /**
     * Print the details of this transform.
     *
     * @param output destination writer
     *
     * @return error code, zero if successful.
     */
    @Override
    public int printDetails(PrintWriter output){
        int err = super.printDetails(output);

        // The residual block and the closing line are written only when the base class returns
        // zero.
        if(err == 0){
            printResidual(output);
            output.println("  End Transform:");
        }
        return err;
    }

    /**
     * Apply the matching entries of the list and mark them as used.
     *
     * @param properties list to parse
     */
    @Override
    public void parseLines(List<ParsedLine> properties) {

        // One ParameterValue is reused to parse each TabularPasses value before addValue stores
        // it. Keys match ignoring case, lines already used are skipped, and unrecognized keys stay
        // unused.
        ParameterValue data = new ParameterValue();

        for (ParsedLine parsed : properties) {
            if (parsed.used) continue;

            if (parsed.key.compareToIgnoreCase("UnitHydrographName") == 0) {
                setUnitHydrographName(parsed.value);
                parsed.used = true;
                continue;
            }

            if (parsed.key.compareToIgnoreCase("TabularPasses") == 0) {
                data.parse(parsed.value, 2);
                addValue(data.getValue());
                parsed.used = true;
                continue;
            }

            // The interval and DSS keys are marked used, but their values are not applied.
            if (parsed.key.compareToIgnoreCase("UnitHydrographTimeInterval") == 0) {
                // accepted and ignored
                parsed.used = true;
                continue;
            }

            if (parsed.key.compareToIgnoreCase("UnitHydrographInDSS") == 0) {
                // accepted and ignored
                parsed.used = true;
                continue;
            }

            // Stops at the first unused line the reader treats as a process keyword, leaving it
            // and later lines for other parsers.
            if (BasinFileReader.isProcessKeyword(parsed.key)) break;
        }
    }

    /**
     * Repeat the link process for the unit hydrograph.
     */
    @Override
    public void setDataSource(DataSource2 source) {
        // Registers a GageReference for the named table with the new source. When an adapter
        // already holds the table, the reference receives that table; otherwise it gets only the
        // name and type.
        super.setDataSource(source);

        if (unitHydrographName != null && unitHydrographName.length() > 0) {
            TimeStepPatternData lagData;
            GageReference ref;

            try {
                // With doLoad false this never queries the registry; no adapter simply yields
                // null.
                lagData = loadTable(false);
                if (lagData != null) {
                    ref = new GageReference(source, unitHydrographName, PairedDataType.UHG_TABLE, lagData);
                }
                else{
                    ref = new GageReference(source, unitHydrographName, PairedDataType.UHG_TABLE);
                }
            } catch (NullPointerException npe) {
                ref = new GageReference(source, unitHydrographName, PairedDataType.UHG_TABLE);
            }
            source.addItem(ref);
        }
    }

    /**
     * Read the method-specific parameters.
     *
     * @param type transform method name
     * @param properties method parameters
     *
     * @return zero if successful, non-zero otherwise
     */
    @Override
    public int parseTransform(String type, List<ParsedLine> properties){
        // Sets the transform type from the given name. Only a match with the tabular method parses
        // the residual lines and marks the transform pending; any other name skips the lines and
        // returns zero.
        int status = 0;

        setTransformType(TransformMethod.fromName(type));
        if(getTransformType().equals(getTransformMethod())){
            status = parseResidual(properties);
            setPending(true);
        }
        else{ // consume the unrecognized data
            skipTransformLines(properties);
        }
        return status;
    }

    @Override
    public synchronized void printSummary(PrintWriter output) {
        super.printSummary(output);

        // The name line is printed only for a non-empty name; the passes summary is written in
        // either case.
        if (unitHydrographName.length() > 0) {
            output.println("     Unit Hydrograph Name: " + unitHydrographName);
        }
        getPassesParameter().writeSummary(output);
    }

    /**
     * Copy the parameters from another transform object to this one.
     *
     * @param transform parameter donor
     */
    @Override
    public synchronized void copyFrom(Transform transform){
        // Only another tabular transform is copied; other methods leave this one unchanged. The
        // name goes through setUnitHydrographName, which rebuilds the adapter and refreshes
        // listeners.
        if(transform.getTransformMethod().equals(TransformMethod.TABULAR_TRANSFORM)) {
            TabularTransform tab = (TabularTransform) transform;
            setUnitHydrographName(tab.getUnitHydrographName());
            addValue(tab.getPassesValue().getValue());
        }
    }

    /**
     * Refresh the base state and clear the cached ordinates.
     */
    @Override
    public void refreshStore() {
        // Clearing the ordinates makes the next computeResidualOrdinates rebuild them from the
        // table.
        super.refreshStore();
        clearOrdinates();
    }

    private void clearOrdinates(){
        ordinates = null;
    }

    /**
     *
     * @return unit hydrograph ordinates at the computation interval
     */
    @Override
    public double[] computeResidualOrdinates() {

        // Builds the ordinates only when none are cached and returns the cached array on later
        // calls, so table, interval or area changes take effect only after refreshStore. The base
        // class receives them through writeSeries only when they are built. If duration and
        // interval both equal the computation interval, the values are copied; if only the
        // duration matches, they are interpolated; otherwise they are resampled.
        if(ordinates==null) {
            // Match the table's interval and duration to the computation interval.
            int computationInterval = getProject().getInterval();
            TimeStepPatternData unitHydrograph = loadTable(true);

            HecDoubleArray u = new HecDoubleArray();
            unitHydrograph.readValues(u);

            int nOrdinates;

            if(computationInterval==unitHydrograph.getDuration()){
                if(computationInterval==unitHydrograph.getInterval()) {
                    nOrdinates = u.numberElements();
                    ordinates = new double[nOrdinates];
                    for(int idx=0; idx<nOrdinates; ++idx){
                        ordinates[idx] = u.element(idx).value();
                    }
                }
                else{
                    // Interpolate the hydrograph to a new timestep.
                    int oldInterval = unitHydrograph.getInterval();
                    HecDoubleArray directValues = new HecDoubleArray();
                    // Negatives are allowed here because the loop below clips them and reports how
                    // many were clipped.
                    interpolate2(u, oldInterval, computationInterval, directValues, true);

                    nOrdinates = directValues.numberElements();
                    ordinates = new double[nOrdinates];
                    for(int idx=0; idx<nOrdinates; ++idx){
                        ordinates[idx] = directValues.element(idx).value();
                    }
                }
            }
            else{
                HecDoubleArray directValues = new HecDoubleArray();
                // resample also applies the passes smoothing, so the passes count affects only
                // this branch.
                resample(u, unitHydrograph.getInterval(),
                        unitHydrograph.getDuration(), computationInterval, directValues);

                nOrdinates = directValues.numberElements();
                ordinates = new double[nOrdinates];
                for(int idx=0; idx<nOrdinates; ++idx){
                    ordinates[idx] = directValues.element(idx).value();
                }
            }

            // Ensure that ordinates don't report negative
            boolean correctedNegatives = false;
            // Each negative ordinate is set to zero and counted, and one warning reports the total
            // for the subbasin.
            int negativeCount = 0;
            for(int i=0; i<nOrdinates; ++i){
                if(ordinates[i]<0) {
                    ordinates[i] = 0;
                    correctedNegatives = true;
                    ++negativeCount;
                }
            }
            if(correctedNegatives){
                Object [] infoVars = new Object[2];
                infoVars[0] = Integer.toString(negativeCount);
                infoVars[1] = subbasin.getName();

                ErrorProcessor.notifyError(42370,
                        infoVars, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }

            // Convert values for the table's unit system.
            if(unitHydrograph.getUnitSystem()==1){
                // For tables in unit system 1, each ordinate is multiplied by one library
                // conversion factor and divided by another.
                double multiplier = HecDataConversion.conversionFactor(220, 120);
                double divisor = HecDataConversion.conversionFactor(201, 101);
                for(int idx=0; idx<nOrdinates; ++idx) {
                    ordinates[idx] *= multiplier;
                    ordinates[idx] /= divisor;
                }
            }

            // Runoff volume check
            double sum = 0;
            // Same trapezoid volume comparison as getPriority, now over the final ordinates at the
            // computation interval and with different message numbers. It only reports and never
            // changes the ordinates.
            for (int i = 1; i < ordinates.length; i++) {
                sum += (computationInterval * 60) / 2.0 * (ordinates[i - 1] + ordinates[i]);
            }
            double runoff = 1E06 * subbasin.getArea().getSiValue().value() * 0.001;

            if (runoff < 1) {
                runoff = 1.0;
            }

            double actualRunoff = Math.abs((1 - (sum / runoff)) * 100);
            if (actualRunoff > 2) {
                Object [] vars = new Object[2];
                vars[0] = subbasin.getName();
                NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
                nf.setMaximumFractionDigits(2);
                vars[1] = nf.format(actualRunoff);
                ErrorProcessor.notifyError(42374, vars,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else if (actualRunoff >= 0.01) {
                Object [] vars = new Object[2];
                vars[0] = subbasin.getName();
                NumberFormat nf = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
                nf.setMaximumFractionDigits(2);
                vars[1] = nf.format(actualRunoff);
                ErrorProcessor.notifyError(42375, vars,
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }

            // Pass the ordinates on to the base class
            super.writeSeries(ordinates);
        }
        return ordinates;
    }

    /**
     * Start or stop the residual computations.
     *
     * @param parameter involved parameter
     * @param active   true to start, false to stop
     */
    @Override
    public void setTimeStepEnabled(TimeStep parameter, boolean active) {
        // A start request becomes a stop, with a warning, when the parsed transform type is not
        // the tabular method; the base class then initializes the residual state with that flag.
        if (active && !getTransformType().equals(getTransformMethod())) {
            Object[] elements = new Object[2];
            elements[0] = getTransformType().getDisplayName();
            elements[1] = getBasin().getName();
            notifyError(42376, elements,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            active = false;
        }
        super.initResidual(active);
    }

    /**
     * @param parameter requested parameter
     * @return the first residual ordinate
     */
    @Override
    public double getSeriesValue(TimeStep parameter) {
        // Ignores the requested step and returns the base class's first residual ordinate.
        return super.firstResidualOrdinate();
    }

    /**
     * Attempt to retrieve a unit hydrograph from the project DSS file,
     * add it to the data store and link it to this transform instance.
     *
     * @return zero, or -1 if the DSS file held no data
     */
    private int loadFromDss(){
        // Acts only when no name is set. It reads a pattern from the project DSS file keyed by the
        // basin's name, the flow unit-graph part, the project interval and the basin model name.
        // No values gives a warning and -1.
        int status = 0;

        if(unitHydrographName==null || unitHydrographName.length()<=0) {
            // look for default unit hydrograph in DSS
            HecTimePattern unitHydrographPatterns = new HecTimePattern();
            unitHydrographPatterns.setDSSFileName(ProjectDataRegistry.getProject().projectDSSFileName());

            unitHydrographPatterns.setBPart(getBasin().getName());
            unitHydrographPatterns.setCPart(DataUtil.getFlowUnitGraph());
            unitHydrographPatterns.setInterval(getProject().getInterval());
            unitHydrographPatterns.setFPart(getBasin().getBasinModel().name());
            HecDoubleArray hydrographData = new HecDoubleArray();
            int nValues = unitHydrographPatterns.read(hydrographData);
            if (nValues <= 0) {
                status = -1;
                Object[] warningElements = new Object[2];
                warningElements[0] = subbasin.getName();
                warningElements[1] = subbasin.getBasinModel().name();
                ErrorProcessor.notifyError(42360, warningElements,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                TimeStepPatternData uhData = null;
                PairedDataContainer2 elementData = ProjectDataRegistry.getPairedDataContainer();
                // The name is assigned directly rather than through setUnitHydrographName, so no
                // adapter is built; later loadTable(true) calls reach the table through the
                // registry lookup.
                unitHydrographName =
                        elementData.uniqueName(PairedDataType.UHG_TABLE, getBasin().getName());
                String description = getBasin().getName() + " (" +
                        getBasin().getBasinModel().name() + ")";
                // An existing table under the unique name is reused, otherwise one is added. If
                // neither gives a table, the name goes back to empty while status stays 0.
                uhData = elementData.getTable(unitHydrographName, PairedDataType.UHG_TABLE);
                if(uhData==null){
                    uhData = elementData.addTable(unitHydrographName, PairedDataType.UHG_TABLE);
                }
                if(uhData!=null) {
                    uhData.setDescription(description);
                    uhData.setUnits(unitHydrographPatterns.units(), false);
                    // Values are stored at the project interval, the same interval used for the
                    // DSS read.
                    uhData.writeValues(getProject().getInterval(), hydrographData);
                    PairedDataContainer2.upgradeData(uhData);

                    subbasin.refresh();
                    subbasin.markModified();
                }
                else {
                    unitHydrographName = "";
                }
            }
        }
        return status;
    }

    /**
     * Spline-interpolate the table values to a new interval.
     *
     * @param tableValues values at the table interval
     * @param tableInterval interval of the table values
     * @param newInterval interval of the result
     * @param outValues receives the interpolated values
     * @param allowNegatives false to clip values below zero
     */
    private void interpolate2(HecDoubleArray tableValues, int tableInterval, int newInterval,
                              HecDoubleArray outValues, boolean allowNegatives){

        // Fits a cubic spline through the values up to lastDefined, at times 0, tableInterval,
        // 2*tableInterval and so on. It samples count+1 points every newInterval from time 0,
        // using integer division for count. For 5 values at interval 30 and newInterval 60, count
        // = 120/60+1 = 3, so the samples fall at 0, 60, 120 and 180.
        double [] finalValues;
        double [] time = new double[tableValues.lastDefined()+1];
        double [] values = new double[tableValues.lastDefined()+1];
        for(int i=0; i<=tableValues.lastDefined(); ++i) {
            values[i] = tableValues.element(i).value();
            time[i] = i*tableInterval;
        }
        int count = ((tableValues.lastDefined()*tableInterval)/newInterval) + 1;

        finalValues = new double[count+1];
        UnivariateInterpolator interpolator = new SplineInterpolator();
        // The library spline requires at least three points, the same minimum getPriority enforces
        // on the table.
        UnivariateFunction result = interpolator.interpolate(time, values);

        double injt = 0.0;
        for (int i = 0; i < (count + 1); i++) {
            try {
                if(allowNegatives) {
                    finalValues[i] = result.value(injt);
                }
                else{
                    finalValues[i] = Math.max(0.0, result.value(injt));
                }
            }
            catch(IllegalArgumentException iae){
                // Samples past the last knot make the spline throw an out-of-range exception, a
                // subclass of IllegalArgumentException, and are set to zero; in the example above,
                // the sample at 180 becomes 0.
                finalValues[i] = 0.0;
            }
            injt += newInterval;
        }

        // outValues is resized and filled in place, so callers receive results through the array
        // they passed.
        outValues.resize(count+1);
        for(int i=0; i<count+1; ++i){
            outValues.element(i).set(finalValues[i]);
         }
    }

    /**
     * Convert a unit hydrograph of one duration to the new interval.
     *
     * @param tableValues table values
     * @param tableInterval interval of the table values
     * @param tableDuration duration of the table
     * @param newInterval interval of the result
     * @param outValues receives the resampled values
     */
    private void resample(HecDoubleArray tableValues, int tableInterval, int tableDuration,
                          int newInterval, HecDoubleArray outValues){

        // Algorithm: lay copies of the table tableDuration apart, add the series
        // together, and interpolate to the new interval.
        // The series is extended with a trailing zero if it does not end in one.
        double [] encodedValues;

        // nValues counts values up to lastDefined. peakIndex ends on the first occurrence of the
        // largest value, because ties do not move it.
        int nValues = tableValues.lastDefined()+1;
        int peakIndex = 0;

        // A non-zero last value gets a zero appended, and nValues grows by one to include it.
        if(tableValues.element(nValues-1).value()!=0){
            encodedValues = new double[nValues + 1];

            // copy the values and find the peak:
            encodedValues[0] = tableValues.element(0).value();
            for (int i = 1; i < encodedValues.length - 1; i++) {
                encodedValues[i] = tableValues.element(i).value();
                if (tableValues.element(i).value() > tableValues.element(peakIndex).value()) {
                    peakIndex = i;
                }
            }

            // add trailing 0.0.
            encodedValues[encodedValues.length - 1] = 0.0;
            // Increase the length for trailing 0.0.
            ++nValues;
        }
        else {
            encodedValues = new double[nValues];
            // copy the values and find the peak:
            encodedValues[0] = tableValues.element(0).value();
            for (int i = 1; i < encodedValues.length; i++) {
                encodedValues[i] = tableValues.element(i).value();
                if (encodedValues[i] > encodedValues[peakIndex]) {
                    peakIndex = i;
                }
            }
        }

        // The base copy goes in at offset 0 of a sum sized for nValues steps; the loop below adds
        // further copies at multiples of tableDuration.
        TimeSeriesSum addedWaves = new TimeSeriesSum(tableInterval, tableInterval * nValues);
        addedWaves.add(0, encodedValues, tableInterval);

        // Extend the series with additional copies, more when the new interval
        // is greater than the table interval.
        int minuteDuration = tableDuration;

        // Number of extra copies: nValues+1 when newInterval is not larger than tableInterval,
        // otherwise nValues plus the truncated ratio plus one. For nValues 6, tableInterval 15 and
        // newInterval 60, that is 6+4+1 = 11.
        int nPeriods=nValues;

        if(newInterval>tableInterval){
            nPeriods+=(int)((double)newInterval/(double)tableInterval);
                nPeriods++;
        }
        else {
            ++nPeriods;
        }

        int timeOffset = 0;
        for(int i=0; i<nPeriods; ++i) {
            timeOffset += minuteDuration;
            addedWaves.add(timeOffset, encodedValues, tableInterval);
        }

        HecDoubleArray finalTimeSeries = new HecDoubleArray(addedWaves.getValues());

        HecDoubleArray finalOrdinates = new HecDoubleArray();
        // The summed series is interpolated to newInterval with negative samples clipped to zero.
        interpolate2(finalTimeSeries, tableInterval, newInterval, finalOrdinates, false);

        int nFinalValues = finalOrdinates.numberValidElements();
        TimeSeriesSum finalSeries = new TimeSeriesSum(newInterval, nFinalValues * newInterval);
        finalSeries.add(0, finalOrdinates.getDoubleArray(0, nFinalValues-1), newInterval);

        // Peak position in new steps, truncated. For peakIndex 3, tableInterval 15 and newInterval
        // 60, it is 45/60 = 0.
        int peakOrStop = (peakIndex * tableInterval) / newInterval;
        int count = (int) getPassesValue().getValue().value();

        // Zero passes applies subtractInterpolated to the series' own values directly. With
        // passes, smoothing runs only if the peak step is more than two steps before the end;
        // otherwise the unsmoothed values are used.
        if (count == 0) {
            finalSeries.subtractInterpolated(newInterval, finalSeries.copyFirst(nFinalValues), newInterval);
        } else {
            if(peakOrStop<nFinalValues-2) {
                double[] s0 = finalSeries.copyFirst(nFinalValues);

                // At least 1-pass requested
                for(int pass=0; pass<count; ++pass) {
                    // Each pass reads only the previous pass's array. Values after the peak,
                    // except the last, become the mean of three neighbours, and the last becomes
                    // the mean of the final two. For 0, 9, 6, 3, 0 with peak step 1, one pass
                    // gives 0, 9, 6, 3, 1.5.
                    double[] s = Arrays.copyOf(s0, s0.length);
                    for (int j = peakOrStop + 1; j < s0.length - 1; j++) {
                        s[j] = (s0[j - 1] + s0[j] + s0[j + 1]) / 3.0;
                    }
                    // trailing element:
                    s[s.length - 1] = (s0[s0.length - 2] + s0[s0.length - 1]) / 2.0;
                    s0 = Arrays.copyOf(s, s.length);
                }
                finalSeries = new TimeSeriesSum(newInterval, nFinalValues * newInterval);
                finalSeries.add(0, s0, newInterval);

                finalSeries.subtractInterpolated(newInterval, s0, newInterval);
             }
            else {
                double [] s0 = finalSeries.copyFirst(nFinalValues);
                finalSeries.subtractInterpolated(newInterval, s0, newInterval);
            }
        }
        double [] interOrdinates = finalSeries.getValues();

        // Scale by duration over new interval and find where the ordinates end.
        int zeroStop = -1;
        // Sets where the output is cut. After the peak step, once any positive value has appeared,
        // a first zero arms beganZero and a later zero sets zeroStop. A negative after the peak is
        // clipped to zero and sets zeroStop at once. With peak step 1 and scaled values 0, 4, 2,
        // 0, 0, 1, zeroStop is 4 and the output is 0, 4, 2, 0.
        boolean beganValues = false;
        boolean beganZero = false;
        // Scales by duration over new interval, so a duration of 120 with newInterval 60 doubles
        // every ordinate.
        double timeConversion = (double)tableDuration/(double)newInterval;
        for(int i=0; i<interOrdinates.length; ++i) {
            interOrdinates[i] *= timeConversion;

            if (interOrdinates[i] == 0.0) {
                if (i > peakOrStop) {
                    if (beganValues && !beganZero) {
                        beganZero = true;
                    } else if (beganValues && beganZero) {
                        if (zeroStop == -1) {
                            zeroStop = i;
                        }
                    }
                }
            } else if (interOrdinates[i] < 0.0) {
                interOrdinates[i] = 0.0;
                if (i > peakOrStop) {
                    if (zeroStop == -1) {
                        zeroStop = i;
                    }
                }
            } else {
                beganValues = true;
            }
        }
        if (zeroStop == -1) {
            zeroStop = interOrdinates.length;
        }

        if(outValues==null){
            outValues = new HecDoubleArray();
        }
        // outValues is resized to zeroStop and filled in place; with no cut point, the full summed
        // series is kept.
        outValues.resize(zeroStop);
        for(int i=0; i<zeroStop; ++i){
            outValues.set(i, interOrdinates[i]);
        }
    }

    /**
     * After the base notification, retitles every PassTable among a snapshot of the listeners
     * taken under their monitor, so the titles are set without holding that monitor.
     */
    private void refreshTransforms() {
        super.notifyListeners();
        List<Object> ll;
        synchronized (listeners){
            ll = new ArrayList<>(listeners);
        }
        ll.stream().filter(PassTable.class::isInstance).
                map(PassTable.class::cast).forEach(l -> l.setTitle(unitHydrographName));
    }

    @Override
    public int addData(String oldName, String newName, PairedDataType tablePart){
        // Adds one to the base count when the table type is the unit hydrograph type and oldName
        // matches the current name by the collator. This transform then switches to newName
        // through setUnitHydrographName.
        int count = super.addData(oldName, newName, tablePart);

        if(tablePart.equals(PairedDataType.UHG_TABLE)) {
            if (DataUtil.getCollator().equals(oldName, getUnitHydrographName())) {
                setUnitHydrographName(newName);
                count++;
            }
        }
        return count;
    }

    @Override
    public int addData(String oldName, PairedDataType tablePart) {
        // Same match as above, but it clears the name, which releases the adapter and leaves
        // tableCache null.
        int count = super.addData(oldName, tablePart);

        if(tablePart.equals(PairedDataType.UHG_TABLE)) {
            if (DataUtil.getCollator().equals(oldName, getUnitHydrographName())) {
                setUnitHydrographName("");
                count++;
            }
        }
        return count;
    }

    /**
     * Send the parameter changes to the Listener
     *
     * @param parameter The parameter that changed
     */
    @Override
    protected void notifyParameterChanged(Parameter<?> parameter) {
        // Commits through the base class, then hands each PassTable listener a new ParameterValue
        // for a NUMBER_PASSES change and ignores other entries. An owner that is not a
        // TabularParameter makes the cast throw ClassCastException.
        super.commit(parameter);

        List<Object> listenersCopy;
        synchronized(listeners){
            listenersCopy = new ArrayList<>(listeners);
        }
        ParameterValue pcopy = new ParameterValue((ParameterValue) parameter.getValue());
        TabularParameter tp = (TabularParameter) parameter.getOwner();

        listenersCopy.stream().filter(PassTable.class::isInstance)
               .map(PassTable.class::cast).forEach(l -> {
                   switch (tp) {
                       case NUMBER_PASSES:
                           l.handleChange(pcopy);
                           break;
                       default:
                           break;
                   }
               });
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        // Parameters not owned by a TabularParameter get an empty ParameterValue; NUMBER_PASSES
        // gets the passes value, and any other tabular entry throws.
        ParameterValue parameterValue = new ParameterValue();
        if (parameter.getOwner() instanceof TabularParameter) {
            TabularParameter type = (TabularParameter) parameter.getOwner();
            switch (type) {
                case NUMBER_PASSES:
                    parameterValue = getPassesValue();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = "+type);
            }
        }
        return parameterValue;
    }

    @Override
    public ParameterOwner transform(ModelParameter parameter) {
        // Returns this transform for tabular parameters and null for any other owner.
        TabularTransform tabularTransform = null;
        if (parameter.getOwner() instanceof TabularParameter) {
            tabularTransform =  this;
        }
        return tabularTransform;
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble data) {
        // Returns 1 when the passes count was stored and 0 for parameters owned by something else;
        // other tabular entries throw.
        int setFields = 0;
        if (parameter.getOwner() instanceof TabularParameter) {
            TabularParameter type = (TabularParameter) parameter.getOwner();
            switch (type) {
                case NUMBER_PASSES:
                    addValue(data);
                    ++setFields;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = "+type);
            }
        }
        return setFields;
    }

    @Override
    public List<ModelParameter> getInputs() {
        // This method exposes no inputs, outputs, series or outflows, and each of these calls
        // returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public List<ModelParameter> getOutputs() {
        return new ArrayList<>();
    }

    @Override
    public List<Parameter<?>> getSeriesList() {
        return new ArrayList<>();
    }

    @Override
    public List<ModelParameter> getOutflows() {
        return new ArrayList<>();
    }
}
