/*
 * Supplies a source basin's flow as one fixed value, optionally scaled by a named percent pattern
 * that is resolved lazily and cached. computeFlow scales the parameter by the pattern at step
 * start and by the flow ratio and factor. applyFlow instead scales the flowValue snapshot taken by
 * reset by the pattern at step end. The pattern is found through a FlowMethodListener when one
 * exists, otherwise through the project data registry; reset, setPatternName and dispose clear the
 * cache. Setters work under a lock, then invalidate the basin and notify ConstantFlowListener
 * observers after releasing it.
 */
package hms.model.basin.flowmethod;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterKeys;
import hms.ParameterValue;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.model.TimeStep;
import hms.model.basin.SourceBasin;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.Project2;
import hms.model.ModelException2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides the properties for <u>Constant Flow</u> method of the Source Basin.
 * The constant flow may be scaled by an optional percent pattern.
 * @noinspection InstanceVariableOfConcreteClass
 */
public class ConstantFlowMethod extends FlowMethod {
    /**
     * Constant flow parameter, read and written under lock through its getter and setters.
     */
    private final ParameterValue flowParam;
    /**
     * Primary-unit flow captured by reset and used by applyFlow.
     */
    private double flowValue;
    private String patternName;
    /**
     * Cached pattern. Null means it has not been resolved yet or no pattern is named, so
     * getPattern looks it up again.
     */
    private AnnualPatternData pattern;
    /**
     * Tracks the named pattern's data. It is null when no name is set or the registry had no
     * pattern by that name.
     */
    private FlowMethodListener patternListener;

    /**
     * Constructs a <u>Constant Flow</u> method for the source basin.
     *
     * @param owner - the owning basin
     */
    public ConstantFlowMethod(final SourceBasin owner) {
        super(owner);

        final int count = owner.getUnitSystem();
        flowParam = new ParameterValue(ParameterKeys.CONSTANT_FLOW, count);
        patternName = "";
        pattern = null;
        patternListener = null;
    }

    /**
     * Constructs a computing <u>Constant Flow</u> method for the source basin,
     * copied from a template.
     *
     * @param method - the template to copy
     * @param gage   - the owning basin
     */
    public ConstantFlowMethod(final ConstantFlowMethod method, final SourceBasin gage) {
        super(method, gage);
        flowParam = new ParameterValue(method.flowParam);
        patternName = method.patternName;

        pattern = null;
        patternListener = null;
        // The cache stays empty and only a listener is built, on the template's resolved pattern.
        // If that pattern is missing, getPattern on the template reports the error and throws.
        if ((patternName != null) && (patternName.length() > 0)) {
            final AnnualPatternData db = method.getPattern();
            if (db != null) {
                patternListener = new FlowMethodListener(this, db);
            }
        }
    }

    @Override
    public hms.model.basin.FlowMethod getType() {
        return hms.model.basin.FlowMethod.CONSTANT_FLOW;
    }

    @Override
    public void dispose() {
        // Drops the cached pattern and releases the listener so it stops tracking the pattern
        // data.
        super.dispose();
        pattern = null;
        if (patternListener != null) {
            patternListener.release();
            patternListener = null;
        }
    }

    @Override
    public int validate() {
        // Adds to the base count. An undefined flow is one error; otherwise any issue with its
        // value is one error.
        int instances = super.validate();
        Object[] args = new Object[1];
        args[0] = getBasin().getName();
        if (!getFlowParam().isDefined()) {
            getBasin().report(42160, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++instances;
        } else if (getFlowParam().countIssues() != 0) {
            getBasin().report(42161, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++instances;
        }

        if ((getPatternName() != null) && (getPatternName().length() > 0)) {
            AnnualPatternData pattern;
            // getPattern reports and throws when the name resolves to nothing, so the catch
            // returns the count plus one without reporting again.
            try {
                pattern = getPattern();
            } catch (ModelException2 e) {
                // getPattern has already reported the missing pattern.
                return instances + 1;
            }
            if (pattern == null) {
                Object[] pargs = new Object[3];
                pargs[0] = getPatternName();
                pargs[1] = getBasin().getName();
                pargs[2] = getBasin().getElementType().name();
                getBasin().report(42177, pargs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++instances;
            } else {
                // The pattern's own errors are added, then its data are read. A last defined index
                // below 1 is reported as one more error.
                instances += pattern.countErrors();
                HecTimeArray patternTimes = new HecTimeArray();
                HecDoubleArray patternValues = new HecDoubleArray();
                pattern.readData(patternTimes, patternValues);
                if (patternValues.lastDefined() < 1) {
                    Object[] pargs = new Object[2];
                    pargs[0] = getPatternName();
                    pargs[1] = getBasin().getName();
                    getBasin().report(42178, pargs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++instances;
                }
            }
        }
        return instances;
    }

    @Override
    public synchronized void setCount(final int value) {
        // Keeps the flow parameter's unit system in step with the base's.
        super.setCount(value);
        flowParam.setUnitSystem(value);
    }

    @Override
    public void reset() {
        // Takes a snapshot of the primary value for applyFlow and clears the cache, so the next
        // getPattern resolves the pattern again.
        flowValue = getFlowParam().getPrimary().value();
        pattern = null;
    }

    private AnnualPatternData getPattern() {
        // Resolves only when nothing is cached and a name is set. With no listener, the call
        // throws NullPointerException and the name is looked up in the registry instead. A name
        // that resolves to nothing is reported and ends in ModelException2; an empty name gives
        // null.
        if ((pattern == null) && (patternName != null) && (patternName.length() > 0)) {
            try {
                pattern = (AnnualPatternData) patternListener.getPairedData();
            } catch (NullPointerException e) {
                pattern = (AnnualPatternData) ProjectDataRegistry.getAElement(patternName, PairedDataType.PERCENT_PATTERN);
            }
            if (pattern == null) {
                Object[] args = new Object[3];
                args[0] = patternName;
                args[1] = getBasin().getName();
                args[2] = getBasin().getElementType().name();
                getBasin().report(42177, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2(ErrorProcessor.getMessage(42177, args));
            }
        }
        return pattern;
    }

    @Override
    public double computeFlow(final TimeStep tstep) {
        final AnnualPatternData db = getPattern();
        double value;
        // The flow is taken in the unit system of the outflow series: SI for 2, else English.
        if (getBasin().getOutflowSeries().getUnitSystem() == 2) {
            value = flowParam.getSiValue().value();
        } else {
            value = flowParam.getEnglishValue().value();
        }
        // With no pattern the percent is 100, so the value is unscaled. For example, a flow of 100
        // with a pattern value of 80 and a flow ratio of 1.5 gives 100 × 0.8 × 1.5 = 120.
        double pval = 100.0;
        if (db != null) {
            pval = percentOf(db, tstep.getStartTime(), 100.0);
        }
        value *= (pval / 100.0);
        double factor = 1.0;
        HecDouble hd = getFlowRatio().getValue();
        // The flow ratio counts only when defined and not 1.0. The factor is skipped when it
        // equals the large negative constant below or 1.0, so either value leaves the flow
        // unchanged.
        if (hd.isDefined() && (hd.value() != 1.0)) {
            factor *= hd.value();
        }
        double ratio = getFactor();
        if ((ratio != -3.4028234663852886E38) && (ratio != 1.0)) {
            factor *= ratio;
        }
        // apply factors
        value *= factor;
        return value;
    }

    @Override
    public void applyFlow(final TimeStep tstep) {
        // Unlike computeFlow, this uses the reset snapshot and the pattern at step end, and
        // applies no ratio or factor.
        double patternValue = 100.0;
        final AnnualPatternData db = getPattern();
        if (db != null) {
            patternValue = percentOf(db, tstep.getEndTime(), 100.0);
        }
        double flow = flowValue * (patternValue / 100.0);
        setFlow(flow);
    }

    @Override
    public void linkDataSet(final DataSource2 db) {
        super.linkDataSet(db);

        // A pattern reference is registered whenever a name is set, and it carries the resolved
        // data when available. A NullPointerException falls back to a reference by name only. A
        // name that resolves to nothing still makes getPattern throw ModelException2.
        if ((patternName != null) && (patternName.length() > 0)) {
            GageReference gr;
            try {
                AnnualPatternData ad = getPattern();
                if (ad != null) {
                    gr = new GageReference(db, patternName, PairedDataType.PERCENT_PATTERN, ad);
                } else {
                    gr = new GageReference(db, patternName, PairedDataType.PERCENT_PATTERN);
                }
            } catch (NullPointerException ne) {
                gr = new GageReference(db, patternName, PairedDataType.PERCENT_PATTERN);
            }
            db.addItem(gr);
        }
    }

    /**
     * Returns def only for null data; otherwise it returns the pattern's value at that time as
     * given.
     */
    private double percentOf(final AnnualPatternData data, final LocalDateTime time, final double def) {
        if (data == null) {
            return def;
        }
        return data.valueAt(time, 2);

    }

    // help refresh names
    @Override
    public int countReferences(final String oldName, final String newName, final PairedDataType type) {
        // On a percent-pattern rename, a name equal to oldName under the project collator is
        // switched to newName through setPatternName, which rebuilds the listener and notifies
        // observers. Each match adds one to the base count.
        int retVal = super.countReferences(oldName, newName, type);
        if (type.equals(PairedDataType.PERCENT_PATTERN)) {
            if (DataUtil.getCollator().equals(oldName, getPatternName())) {
                setPatternName(newName);
                ++retVal;
            }
        }
        return retVal;
    }

    @Override
    public int countReferences(final String name, final PairedDataType type) {
        // Removal variant: a matching name is cleared to an empty string, which leaves the method
        // with no pattern.
        int retVal = super.countReferences(name, type);
        if (type.equals(PairedDataType.PERCENT_PATTERN)) {
            if (DataUtil.getCollator().equals(name, getPatternName())) {
                setPatternName("");
                ++retVal;
            }
        }
        return retVal;
    }

    @Override
    public void readProperties(final List<ParsedLine> lines) {
        final ParameterValue pv = new ParameterValue();
        for (ParsedLine pl : lines) {
            if (pl.used) {
                continue;
            }
            // ConstantValue is accepted as a second key for the same parameter.
            if (pl.key.equalsIgnoreCase("ConstantFlow") || pl.key.equalsIgnoreCase("ConstantValue")) {
                pl.used = true;
                pv.setValue(pl.value, 2);
                setFlowParam(pv.getValue());
            } else if (pl.key.equalsIgnoreCase("PatternName")) {
                // The name is set directly, so no listener is built and no observer is notified.
                // getPattern later finds the pattern through the registry.
                patternName = pl.value;
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("EndFlowMethod")) {
                // Reading stops at EndFlowMethod, so records for later sections stay unclaimed.
                pl.used = true;
                break;
            }
        }
    }

    @Override
    public synchronized void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);

        // constant flow
        if (flowParam.isDefined()) {
            pw.println("     Constant Flow: " + flowParam.formatValue(2));
        } else {
            pw.println("     Constant Flow:");
        }

        // The pattern line is written only when a name is set.
        if ((patternName != null) && (patternName.length() > 0)) {
            pw.println("     Pattern Name: " + patternName);
        }
        pw.println("     End Flow Method:");
    }

    /**
     * Gets the Constant Flow parameter with units attached.
     *
     * @return a Constant Flow parameter
     */
    public ParameterValue getFlowParam() {
        // Returns a copy taken under the lock.
        lock.lock();
        try {
            return new ParameterValue(flowParam);

        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the Constant Flow parameter from a string value, written at the default precision.
     * If the value has been modified, {@link ConstantFlowListener}s are notified.
     *
     * @param retval - the new value
     * @return the result of setting the value, or 0 if no change occurred.
     */
    public int setFlowParam(final String retval) {
        boolean modified = false;
        lock.lock();
        try {
            // Text equal to the current value, ignoring case, is a no-op that returns 0.
            // Notification runs in finally after the unlock and only when modified was set, so
            // listeners never run under the lock and the no-op path notifies nobody.
            if (flowParam.toString().equalsIgnoreCase(retval)) {
                return 0;
            }
            modified = true;

            final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            return (flowParam.setValue(retval, separator));

        } finally {
            lock.unlock();

            if (modified) {
                notifyFlowChanged();
            }
        }
    }

    /**
     * Sets the Constant Flow parameter from a raw value.
     * If the value has been modified, {@link ConstantFlowListener}s are notified.
     *
     * @param retval - the new value
     * @return the result of setting the value, or 0 if no change occurred.
     */
    public int setFlowParam(final HecDouble retval) {
        boolean modified = false;
        lock.lock();
        try {
            // Equality is decided by FileUtil.matchesRecordValue; a match returns 0 with no
            // notification.
            if (FileUtil.matchesRecordValue(flowParam, retval)) {
                return 0;
            }
            modified = true;
            return (flowParam.setValue(retval));

        } finally {
            lock.unlock();

            if (modified) {
                notifyFlowChanged();
            }
        }
    }

    /**
     * Retrieves the name of the annual pattern used to factor the constant flow.
     *
     * @return the pattern name.
     */
    public String getPatternName() {
        lock.lock();
        try {
            return patternName;

        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the name of the annual pattern used to factor the constant flow.
     * {@link ConstantFlowListener}s are notified of the change.
     *
     * @param value string name of the pattern
     */
    public void setPatternName(final String value) {
        boolean modified = false;

        lock.lock();
        try {
            // Names are matched with the collator. When either name is null the comparison is
            // skipped and the new value is applied. Any change drops the cache, releases the old
            // listener, and builds a new one only if the registry knows the name.
            if ((patternName != null) && (value != null) && (DataUtil.getCollator().compare(patternName, value) == 0)) {
                return;
            }
            patternName = value;
            pattern = null;
            if (patternListener != null) {
                patternListener.release();
                patternListener = null;
            }
            if ((patternName != null) && (patternName.length() > 0)) {
                AnnualPatternData ad = (AnnualPatternData) ProjectDataRegistry.getAElement(patternName, PairedDataType.PERCENT_PATTERN);
                if (ad != null) {
                    patternListener = new FlowMethodListener(this, ad);
                }
            }
            modified = true;

        } finally {
            lock.unlock();

            if (modified) {
                notifyPatternChanged();
            }
        }
    }

    @Override
    public synchronized void copyFrom(final FlowMethod template) {
        // The base copy always happens for a non-null template. Flow and pattern are copied only
        // from another constant flow method, through the setters, so observers hear only of real
        // changes.
        if (template == null) {
            return;
        }

        super.copyFrom(template);
        if (template.getType().equals(getType())) {
            final ConstantFlowMethod method = (ConstantFlowMethod) template;
            setFlowParam(method.getFlowParam().getValue());
            setPatternName(method.getPatternName());
        }
    }

    private void notifyPatternChanged() {
        // The basin is invalidated before observers run. Observers are copied under their lock, so
        // callbacks may change the list.
        getBasin().invalidate();
        final List<?> temp;
        synchronized (observers) {
            temp = new ArrayList<>(observers);
        }
        temp.stream().filter(ConstantFlowListener.class::isInstance)
                .map(ConstantFlowListener.class::cast)
                .forEach(p -> p.onPatternChanged(patternName));
    }

    private void notifyFlowChanged() {
        getBasin().invalidate();
        final List<?> temp;
        synchronized (observers) {
            temp = new ArrayList<>(observers);
        }
        temp.stream().filter(ConstantFlowListener.class::isInstance)
                .map(ConstantFlowListener.class::cast)
                .forEach(p -> p.onFlowChanged(flowParam.getValue()));
    }

    /**
     * The flow argument is a period load (see AnnualSedimentLoadMethod.onStart). The result is the
     * coefficient that spreads that load evenly over the run. At a steady flow Q equal to the SI
     * constant flow, each routeSediment step of one interval yields
     * coefficient·(Q·1000)^(e+1)·interval·60/1e9 = load / stepCount, so stepCount steps sum to the
     * load. A constant flow of zero or less is reported as a warning and gives NaN.
     */
    @Override
    protected double computeRatingCoefficient(double flow, double exponent) {
        final double kilo = 1000.0;
        final double secondsPerMinute = 60.0;
        final double nano = 1E09;
        final Project2 project = getProject();
        final double levelFlow = getFlowParam().getSiValue().value();
        if (levelFlow <= 0.0) {
            Object[] args = new Object[1];
            args[0] = getBasin().getName();
            getBasin().report(42180, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return Double.NaN;
        }
        return (flow * nano) / (project.getStepCount()
                * Math.pow(levelFlow * kilo, exponent + 1)
                * (project.getInterval() * secondsPerMinute));
    }
}
