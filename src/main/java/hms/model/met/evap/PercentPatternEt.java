package hms.model.met.evap;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Evapotranspiration method that applies one constant daily rate to every compute interval,
 * optionally scaled by a named percent pattern.
 */
public class PercentPatternEt extends EtMethod {
    
    /**
     * Shared template for the constant rate: range 0 to 50, two decimal places, in MM/DAY or
     * IN/DAY; each instance clones it with its own index.
     */
    private static final hms.model.ModelParameter constantRateParam = new hms.model.ModelParameter(EtParameterType.CONSTANT_RATE, 
            new ParameterValue(0.0, 50.0, 2, UnitDimension.LENGTH_SHORT, "MM/DAY", "IN/DAY"));
    
    private static final List<Parameter<?>> parameters = new ArrayList<>();
    static {
        parameters.add(constantRateParam);
    }
    
    private final hms.model.ModelParameter etParameter;
    private double etRate;
    private String patternName;
    
    private hms.model.data.AnnualPatternData percentPattern = null;
    private boolean warnedMissing;
    
    // watcher to detect when the percent pattern data changes
    private PatternWatcher patternWatcher;
    
    public PercentPatternEt(int i, hms.model.met.SubbasinMet met) {
        super(i, met);
        // Clones the shared template so that each instance carries its own value and index.
        etParameter = new hms.model.ModelParameter(constantRateParam, i);
        // i is the met model's unit system: the rate is typed in its MM/DAY or IN/DAY
        etParameter.setUnitSystem(i);
        patternName = "";
        patternWatcher = null;
    }
    
    /**
     * Copy constructor.
     */
    public PercentPatternEt(PercentPatternEt r, SubbasinMet m) {
        super(r, m);
        etParameter = new hms.model.ModelParameter(r.getEtParameter());
        patternName = r.patternName;
        
        // attach watcher to the pattern data
        if (patternName!=null && patternName.length() > 0) {
            // A watcher is attached only if the named pattern can be found now; a missing pattern
            // leaves patternWatcher null without any error.
            hms.model.data.AnnualPatternData pattern = ProjectDataRegistry.getAnnualPatternData(patternName, PairedDataType.PERCENT_PATTERN);
            if (pattern != null) {
                patternWatcher = new PatternWatcher(this, pattern);
            }
        }
    }

    @Override
    public EtType getType() {
        return EtType.ANNUAL_EVAP;
    }
    
    @Override
    public void dispose() {
        // Detaching first stops the pattern data from calling invalidate on this disposed object
        // through its watcher.
        if (patternWatcher != null) {
            patternWatcher.detach();
            patternWatcher = null;
        }
        
        super.dispose();
    }
    
    @Override
    public Set<hms.model.met.MetGageType> getSourceMethods() {
        return Collections.emptySet();
    }

    @Override
    public void collectData(DataSource2 source) {
        super.collectData(source);
        
        if (patternName != null && patternName.length() > 0) {
            // Registers the pattern as a referenced data item only when a name is set; an empty
            // name adds no reference.
            source.addReference(new hms.model.data.GageReference(source, patternName, PairedDataType.PERCENT_PATTERN));
        }
    }

    /**
     * Handles data changes such as renames.
     * @param oldName name of the data to rename
     * @param newName new name of the data
     * @param dt data type
     * @return number of references changed
     */
    @Override
    public int importData(String oldName, String newName, PairedDataType dt) {
        int i = super.importData(oldName, newName, dt);
        
        if (dt.equals(PairedDataType.PERCENT_PATTERN)) {

            String n = getPatternName();
            // The name comparator decides the match, so a rename is picked up even when case
            // differs between the two names.
            if (n != null && n.length() > 0 && DataUtil.nameComparator().equals(oldName, n)) {
                // alters the internal name
                setPatternName(newName);
                // Counts the rename so the caller sees that this component held a reference.
                i++;
            }
        }

        return i;
    }
    
    public synchronized int evaluateAt(String stringValue) {
        return evaluate(getEtParameter(), stringValue);
    }
    
    public synchronized int evaluateValue(HecDouble hdValues) {
        return evaluate(getEtParameter(), hdValues);
    }
    
    /**
     * Sets the name of the percent pattern associated with this met.
     * <p>
     * If the new name is the same as the current setting, this method returns
     * immediately with no change.
     * </p>
     */
    public synchronized void setPatternName(String s) {
        // An unchanged name returns before the watcher and child updates run, so listeners are not
        // reset for nothing.
        if (patternName != null && s != null && DataUtil.nameComparator().compare(patternName, s) == 0) {
            return; // name is unchanged
        }
        patternName = s;
        
        // remove watcher from the old pattern data
        if (patternWatcher != null) {
            patternWatcher.detach();
            patternWatcher = null;
        }
        
        // attach watcher to the new data
        if (patternName!=null && patternName.length() > 0) {
            hms.model.data.AnnualPatternData pattern = ProjectDataRegistry.getAnnualPatternData(patternName, PairedDataType.PERCENT_PATTERN);
            if (pattern != null) {
                patternWatcher = new PatternWatcher(this, pattern);
            }
        }
        
        // Runs even when no pattern is found, so children always see the latest name, including
        // null or empty.
        notifyChildrenPattern(patternName);
    }
    
    @Override
    public synchronized void setIndex(int i) {
        super.setIndex(i);
        // Keeps the parameter index in step with the method index, which the constructor set from
        // the same value.
        etParameter.setIndex(i);
    }
    
    private hms.model.ModelParameter getEtParameter() {
        return etParameter;
    }
    
    // The annual ET editor's names for the rate and the row label.

    public ParameterValue getRate() {
        return getParameterValues();
    }

    public int applyRate(String text) {
        return evaluateAt(text);
    }

    public String getLabel() {
        return getSubbasinName();
    }

    public synchronized ParameterValue getParameterValues() {
        // Returns a new ParameterValue built from the current value, not the stored object.
        return new ParameterValue(getEtParameter().getValue());
    } 
    
    public synchronized String getPatternName() { 
        return patternName; 
    }
        
    @Override
    public MetComponentType getCategory() {
        return MetComponentType.ANNUAL_ET;
    }
    
    @Override
    public synchronized int writeSummary(PrintWriter w){
        w.println();
        w.println("     Begin Et: " + getType().toString());
        getEtParameter().writeSummary(w);
        
        if (patternName != null && patternName.length() > 0) {
            w.println("     Pattern Name: " + patternName);
        }
        
        w.println("     End Et:");
        return 0;
    }
    
    /**
     * Reads the Et properties from the parsed input lines.
     * 
     * @param data properties record
     */
    @Override
    public void readProperties(List<ParsedLine> data) {
        // Not ready while the fields are being filled, so nothing computes from a partial record.
        setNotificationsEnabled(false);
        ParameterValue newParameter = new ParameterValue();
        
        for (ParsedLine line : data) {
            // Lines already consumed by an earlier reader are skipped.
            if (line.used)
                continue;
            
            if (line.key.equalsIgnoreCase("ConstantEt")) {
                line.used = true;
                newParameter.parseValue(line.value, 2);
                // The parsed value goes through evaluate, the same path used by parameter changes,
                // rather than being stored directly.
                this.evaluateValue(newParameter.toHecDouble());

            } else if (line.key.equalsIgnoreCase("PatternName")) {
                // The field is set directly instead of through setPatternName, so no watcher is
                // attached and no children are notified while reading.
                this.patternName = line.value;
                line.used = true;

            } else if (line.key.equalsIgnoreCase("EndEt")) {
                // method is complete
                line.used = true;
                // EndEt ends this record, and later lines are left for the next reader.
                break;
            }
        }
        setNotificationsEnabled(true);
    }

    @Override
    public void onProjectChanged(Project2 p) {

        int computeInterval = p.getComputeInterval();
        double minutesPerDay = 24. * 60.;
        // Turns the daily rate into an amount for one interval; for example, 5 mm/day at a
        // 60-minute interval gives 5*60/1440 = 0.208 mm.
        double unit = etRate * computeInterval / minutesPerDay;  // rate to apply to each interval
        // This local shadows the field, so the missing-value warning is issued at most once per
        // call and does not depend on the compute state.
        boolean warnedMissing = false;
        
        LocalDateTime now = p.getEndTime().getLocalDateTime();
        // Writes every interval whose end is before the project end time.
        for (TimeStep cts = TimeStep.first(p); cts.end().isBefore(now); cts = cts.next()) {
            
            double rate = unit;
            if (percentPattern != null) {

                double percent = percentPattern.getPercent(cts, 2);
                // This sentinel marks a missing pattern value; the interval then keeps the
                // unscaled rate and only a warning is given.
                if (percent == -3.4028234663852886E38) {
                    if (!warnedMissing) {
                        notifyError(23054, new Object[]{patternName, getMethodName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                    warnedMissing = true;
                } else {
                    // For example, a pattern value of 80 scales the rate by 0.8.
                    percent /= 100.; // convert percent to ratio
                    rate *= percent;
                }
            }
            
            getSeriesSource().setValue(cts, rate);
        }
        
        // Flush after the loop so every buffered value is written together.
        getSeriesSource().flush();
    }
    
    @Override
    public int computeForUnit(TimeStep ts) {
        
        int computeInterval = ts.getMinutes();
        double minutesPerDay = 24. * 60.;
        
        // Uses the time step's own length, so steps of different size still share the same daily
        // rate.
        double dval = etRate * (double)computeInterval / minutesPerDay;
        
        if (percentPattern != null) {
            double percent = percentPattern.getPercent(ts, 2);
            if (percent == -3.4028234663852886E38) {
                // warnedMissing is reset in runWithCheck, so this warning appears once per run.
                if (!warnedMissing) {
                    notifyError(23054, new Object[]{patternName, getMethodName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
                warnedMissing = true;
            } else {
                percent /= 100.; // convert percent to ratio
                dval *= percent;
            }
        }
        
        setUnitValue(ts, dval);
        return 0;
    }

    @Override
    public void onUnitChanged(TimeStep ts) { }
    
    /**
     * Returns the number of problems found; 0 means the method is usable.
     */
    @Override
    public int validate() {
        
        int nerrors = 0;

        Object args[] = new Object[] {getMethodName()};

        // ensure parameters are set
        // no parameters may be undefined or constant rates undefined
        ParameterValue pv = getEtParameter().getValue();

        if (!pv.isDefined()) {
            notifyError(23050, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            nerrors++;
        } else if (pv.getCount() != 0) {
            notifyError(23051, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            nerrors++;
        }

        // if the data pattern is set, does it exist?
        if (patternName != null && patternName.length() > 0) {
            if (ProjectDataRegistry.getAElement(patternName, PairedDataType.PERCENT_PATTERN) == null) {
                notifyError(23052, new Object[]{patternName, getMethodName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                nerrors++;
            } else {
                // Check pattern for valid data
                hms.model.data.AnnualPatternData pattern = ProjectDataRegistry.getAnnualPatternData(patternName, PairedDataType.PERCENT_PATTERN);
                int lpct = 0;
                if (pattern != null) {
                    // The pattern's count is added to the error total.
                    nerrors += pattern.countErrors();
                    
                    HecTimeArray hta = new HecTimeArray();
                    HecDoubleArray hda = new HecDoubleArray();
                    pattern.load(hta, hda);
                    
                    lpct = hda.lastDefined();
                }
                // A pattern with no defined value after the first entry is reported as lacking
                // data.
                if (lpct < 1) {
                    notifyError(23053, new Object[]{patternName, getMethodName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    nerrors++;
                }
            }
        }
        
        return nerrors;
    }

    /**
     * Called by the pattern watcher when the percent pattern changes; the held pattern is dropped
     * and read again by the next runWithCheck.
     */
    public void invalidate() {
        percentPattern = null;
        warnedMissing = false;
    }

    @Override
    public int runWithCheck() {
        // Caches the rate and the pattern before the compute loop, so later edits do not change a
        // run that is already going.
        etRate = getParameterValues().getSiValue().value();
        if (patternName != null && patternName.length() > 0) {
            percentPattern = ProjectDataRegistry.getAnnualPatternData(patternName, PairedDataType.PERCENT_PATTERN);
            if (percentPattern == null) {
                notifyError(23052, new Object[]{patternName, getMethodName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                // Reported to the display list and then thrown, which stops the run.
                throw new ModelException2(HmsModelData.getMessage(23052, new Object[]{patternName, getMethodName()}));
            }
        } else {
            percentPattern = null;
        }
        
        // Re-arms the one-time missing-value warning used by computeForUnit.
        warnedMissing = false;
        return super.runWithCheck();
    }
    
    /**
     * Handler for when a parameter value has changed.
     * Sets the parameter to the new value.
     * @param x
     * @param v
     * @return count of changed parameters, if any 
     */
    @Override
    public int applyParameterValue(Parameter<?> x, HecDouble v) {

        int nchanged = super.applyParameterValue(x, v);

        if (x.getKey() instanceof EtParameterType) {
            // change local value to match parameter
            EtParameterType ptype = (EtParameterType)x.getKey();

            switch (ptype) {
                case CONSTANT_RATE:
                    evaluateValue(v);
                    nchanged++;
                    break;

                default:
                    // Only CONSTANT_RATE applies to this method; any other Et parameter type is
                    // treated as a caller error.
                    throw new IllegalArgumentException("parameter type = " + ptype);
            }
        }

        return nchanged;
    }
    
    /**
     * Collects the listeners that are Et child components.
     */
    private List<EtComponent2> getChildComponents() {
        List<EtComponent2> children = new ArrayList<>();
        for (hms.model.met.MetListener l : getListeners()) {
            if (l instanceof EtComponent2) {
                EtComponent2 comp = (EtComponent2)l;
                children.add(comp);
            }
        }
        return children;
    }
    
    /**
     * Propagates the parameter down to the child components.
     * @param x 
     */
    @Override
    protected void valueChanged(Parameter<?> x) {
        
        // Each child gets this one new copy rather than the parameter's own value object.
        ParameterValue pv = new ParameterValue((ParameterValue)x.getValue());
        EtParameterType etType = (EtParameterType)x.getKey();
        
        // update child components
        for (EtComponent2 comp : getChildComponents()) {

            // Only CONSTANT_RATE is handled; any other type leaves the children unchanged, but the
            // listeners are still reset.
            switch (etType) {
                case CONSTANT_RATE:
                    comp.applyParameters(pv);
                    break;
            }
        }
        
        resetListeners();
    }
    
    private void notifyChildrenPattern(String patternName) {

        // Listeners are reset before the children receive the name.
        resetListeners();
        for (EtComponent2 comp : getChildComponents()) {
            comp.applyName(patternName);
        }
    }

}
