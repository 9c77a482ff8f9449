/*
 * Models a diversion that takes a constant flow, optionally scaled by an annual percent pattern,
 * out of the inflow at each time step. Setters change state under the inherited lock and notify
 * the basin and any DiverterListener2 listeners only after the lock is released. The pattern is
 * found by name, through a DiverterTableListener link or else the ProjectDataRegistry, and is
 * cached until the name changes or the run is reset. reset must run before computeStep, because it
 * copies the flow parameter's compute value into the working value that computeStep uses.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.ModelException2;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The constant diverter is a direct method of specifying a confined diversion. The constant value and the pattern can be
 * set here.
 */
public class ConstantDiverter extends DiversionFlowEvent {
    /**
     * constant diverter constant flow value.
     */
    private final ParameterValue flow2;

    /**
     * internal copy of the constant flow used during computation.
     */
    private double constantValue;

    /**
     * name of the percent pattern.
     */
    private String patternName;

    /**
     * cached copy of the percent pattern.
     */
    private AnnualPatternData cachedPattern;

    /**
     * listener for receiving events from the pattern
     */
    private DiverterTableListener patternLink;

    /**
     * Builds an empty diverter whose flow parameter uses the diversion's unit system, with no
     * pattern name, cache or link.
     */
    public ConstantDiverter(Diversion basin) {
        super(basin);

        int engUnits = basin.getUnitSystem();
        this.flow2 = new ParameterValue(ParameterKind.FLOW,
                engUnits);

        // default values
        this.patternName = "";
        this.cachedPattern = null;
        this.patternLink = null;
    }

    /**
     * Copies the flow parameter and pattern name by value but not the cache; a listener link is
     * made only when the source can resolve its pattern, so the copy keeps its own link to the
     * same table.
     */
    public ConstantDiverter(ConstantDiverter source, Diversion basin) {
        super(source, basin);

        // copy by value
        this.flow2 = new ParameterValue(source.flow2);
        this.patternName = source.patternName;

        // construct links to data
        this.cachedPattern = null;
        this.patternLink = null;
        if (patternName != null && patternName.length() > 0) {
            final AnnualPatternData curve = source.getPattern();
            if (curve != null) {
                this.patternLink = new DiverterTableListener(this, curve);
            }
        }
    }

    /**
     * Releases the pattern listener before the base class is disposed, so the pattern table no
     * longer holds a reference back to this diverter.
     */
    @Override
    public void dispose() {
        if (this.patternLink != null) {
            this.patternLink.release();
            this.patternLink = null;
        }
        this.cachedPattern = null;

        super.dispose();
    }

    /**
     * Copies only when the source is also a ConstantDiverter, and goes through the public setters
     * so that listeners hear of any value that differs.
     */
    @Override
    public synchronized void copyFrom(DiversionFlowEvent value) {
        super.copyFrom(value);
        if (value instanceof ConstantDiverter) {
            final ConstantDiverter source = (ConstantDiverter) value;
            this.setFlowValue(
                    source.getFlowValue()
                            .getValue());
            this.setPatternName(source.getPatternName());
        }
    }

    /**
     * Registers the pattern with the data source as a percent-pattern gage reference; if the
     * pattern resolves, the reference carries the table, and if lookup fails it falls back to a
     * reference by name alone.
     */
    @Override
    public void attachData(DataSource2 data) {
        super.attachData(data);

        // gage references
        if (patternName != null && patternName.length() > 0) {
            GageReference gref;
            try {
                final AnnualPatternData curve = getPattern();
                if (curve != null) {
                    gref = new GageReference(
                            data,
                            patternName,
                            hms.model.data.PairedDataType.PERCENT_PATTERN,
                            curve);
                }
                else {
                    gref = new GageReference(
                            data,
                            patternName,
                            hms.model.data.PairedDataType.PERCENT_PATTERN);
                }
            }
            catch (NullPointerException | ModelException2 e) {
                gref = new GageReference(
                        data,
                        patternName,
                        hms.model.data.PairedDataType.PERCENT_PATTERN);
            }
            data.addItem(gref);
        }
    }

    @Override
    public synchronized void setPrecision(int precision) {
        super.setPrecision(precision);
        this.flow2.setPrecision(precision);
    }

    /** The constant flow is typed in the diversion's units, as its limits are. */
    @Override
    public void setUnitSystem(int unitSystem) {
        super.setUnitSystem(unitSystem);
        this.flow2.setUnitSystem(unitSystem);
    }

    /**
     * Returns a new ParameterValue taken under the lock, so callers never hold the live flow
     * parameter.
     */
    public ParameterValue getFlowValue() {
        this.lock.lock();
        try {
            return new ParameterValue(this.flow2);
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * Returns 0 with no notification when the text matches the current formatted value, ignoring
     * case; otherwise it parses with the registry's decimal separator and returns the parser's
     * result. Listeners are notified whenever the text differed, whatever the parse returned.
     */
    public int setFlowText2(String text) {
        int result = 0;
        boolean notify = false;
        this.lock.lock();
        try {
            if (flow2.toString()
                    .equalsIgnoreCase(text)) {
                return 0;
            }
            notify = true;
            final int separator = ProjectDataRegistry.getSettings()
                    .getDecimalSeparator();
            result = flow2.parse(text, separator);
        }
        finally {
            this.lock.unlock();

            // Fired inside finally but after unlock, so listeners run without this diverter's lock
            // held, even when parsing throws.
            if (notify) {
                this.fireFlowChanged();
            }
        }
        return result;
    }

    /**
     * Same compare, set, then notify sequence as setFlowText2, but for a numeric value; an equal
     * value as judged by FileUtil.matchesRecordValue returns 0 silently.
     */
    public int setFlowValue(HecDouble value) {
        int result = 0;
        boolean notify = false;
        this.lock.lock();
        try {
            if (FileUtil.matchesRecordValue(
                    flow2,
                    value)) {
                return 0;
            }
            notify = true;
            result = flow2.setValue(value);
        }
        finally {
            this.lock.unlock();

            if (notify) {
                this.fireFlowChanged();
            }
        }
        return result;
    }

    public String getPatternName() {
        this.lock.lock();
        try {
            return this.patternName;
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * A collator-equal name returns with no change. A null on either side always counts as a
     * change, and so does an empty name.
     */
    public void setPatternName(String value) {
        boolean notify = false;
        this.lock.lock();
        try {
            if (patternName != null && value != null && DataUtil.getCollator()
                    .compare(
                            this.patternName,
                            value) == 0) {
                return;
            }

            this.patternName = value;
            // The cache and old link are dropped before the new name is resolved, so a stale table
            // is never used for the new name.
            this.cachedPattern = null;
            if (patternLink != null) {
                patternLink.release();
                patternLink = null;
            }

            if (patternName != null && patternName.length() > 0) {
                final AnnualPatternData target = ProjectDataRegistry.getAnnualPatternData(
                        this.patternName,
                        hms.model.data.PairedDataType.PERCENT_PATTERN);
                // If the registry has no such pattern, no link is kept, yet the name is still
                // stored and listeners are still notified.
                if (target != null) {
                    this.patternLink = new DiverterTableListener(
                            this,
                            target);
                }
            }
            notify = true;
        }
        finally {
            this.lock.unlock();
            if (notify) {
                this.fireNameChanged();
            }
        }
    }

    @Override
    public int validate() {
        // Returns the base error count plus one for each problem found here; each problem is also
        // reported to the display list.
        int errors = super.validate();
        final Object[] args = new Object[1];
        args[0] = getBasin().getName();

        // check base input data
        if (!getFlowValue().isDefined()) {
            notifyError(
                    44875,
                    args,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++errors;
        }
        else if (getFlowValue().validate() != 0) {
            notifyError(
                    44876,
                    args,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++errors;
        }

        if (getPatternName() != null && getPatternName().length() > 0) {
            final AnnualPatternData table;
            try {
                // getPattern throws after reporting a missing pattern itself, so one error is
                // added and the remaining pattern checks are skipped.
                table = getPattern();
            }
            catch (ModelException2 e) {
                // getPattern has already reported the missing pattern.
                return errors + 1;
            }
            if (table == null) {
                final Object[] args2 = new Object[3];
                args2[0] = getPatternName();
                args2[1] = getBasin().getName();
                args2[2] = getBasin().getBasinModel()
                        .name();
                notifyError(
                        44877,
                        args2,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                ++errors;
            }
            else {
                // The table's own error count is added, then its values are read to check that it
                // holds defined data.
                errors += table.countErrors();
                final HecTimeArray simTimes = new HecTimeArray();
                final HecDoubleArray simValues = new HecDoubleArray();
                table.readData(
                        simTimes,
                        simValues);
                // The pattern is rejected with 44878 when the last defined index of its values is
                // below 1.
                if (simValues.lastDefined() < 1) {
                    final Object[] args2 = new Object[2];
                    args2[0] = getPatternName();
                    args2[1] = getBasin().getName();
                    notifyError(
                            44878,
                            args2,
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    ++errors;
                }
            }
        }

        return errors;
    }

    /**
     * This method tries to use the listener to get the pattern. If there is no listener, it looks the pattern up by
     * name.
     */
    private AnnualPatternData getPattern() {
        // The cached table is reused until reset or setPatternName clears it. An empty or null
        // name returns null with no error, and computeStep then treats that as having no pattern.
        if (cachedPattern == null && patternName != null && patternName.length() > 0) {
            try {
                // A null link raises NullPointerException here, which sends the lookup to the
                // registry by name, as happens after readProperties sets the name directly.
                cachedPattern = (AnnualPatternData) patternLink.getPairedData();
            }
            catch (NullPointerException e) {
                cachedPattern = ProjectDataRegistry.getAnnualPatternData(
                        patternName,
                        hms.model.data.PairedDataType.PERCENT_PATTERN);
            }

            // Neither the link nor the registry found the pattern, so the error is reported on the
            // basin and computation stops with a ModelException2.
            if (cachedPattern == null) {
                // Didn't find it either
                Object[] oa = new Object[3];
                oa[0] = patternName;
                oa[1] = getBasin().getName();
                oa[2] = getBasin().getBasinModel()
                        .name();
                getBasin().notifyError(
                        44877,
                        oa,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);

                throw new ModelException2(
                        ErrorProcessor.getMessage(
                                42177,
                                oa));
            }
        }
        return cachedPattern;
    }

    @Override
    public synchronized void printDetails(PrintWriter pdsFile) {
        super.printDetails(pdsFile);
        // The flow is written with two decimals when defined; otherwise the label is written with
        // no value.
        if (flow2.isDefined()) {
            pdsFile.println("     Constant Flow: " + flow2.format(2));
        }
        else {
            pdsFile.println("     Constant Flow:");
        }

        if (patternName != null && patternName.length() > 0) {
            pdsFile.println("     Pattern Name: " + patternName);
        }

        pdsFile.println("     End Diverter:");
    }

    @Override
    public void readProperties(List<ParsedLine> lines) {
        // Reads only lines the base class left unused and stops at the first EndDiverter, leaving
        // later lines for other readers.
        super.readProperties(lines);

        final ParameterValue base = new ParameterValue();

        for (final ParsedLine tmpLine : lines) {
            if (tmpLine.used) {
                continue;
            }
            if (tmpLine.key.equalsIgnoreCase("ConstantFlow")) {
                tmpLine.used = true;
                // The flow is set through setFlowValue, so listeners are notified if it differs
                // from the current value.
                base.parse(tmpLine.value, 2);
                setFlowValue(base.getValue());
            }

            else if (tmpLine.key.equalsIgnoreCase("PatternName")) {
                // Assigned directly rather than through setPatternName, so no link is built and no
                // listeners are notified; getPattern later resolves the name through the registry.
                patternName = tmpLine.value;
                tmpLine.used = true;
            }

            else if (tmpLine.key.equalsIgnoreCase("EndDiverter")) {
                tmpLine.used = true;
                break;
            }
        }
    }

    @Override
    public void computeStep(TimeStep time) {
        double inflow = getContext().getValueAfter(time);
        // marker for an undefined inflow value
        if (inflow == -3.4028234663852886E38) {

            // A missing inflow halts the run with error 44880 unless the basin model maps missing
            // flow to zero; in that case a 44881 warning is issued and the step continues with
            // zero inflow.
            if (!getBasin().getBasinModel()
                    .isMissingFlowToZero()) {
                final Object[] errorArgs = new Object[2];
                errorArgs[0] = getBasin().getName();
                errorArgs[1] = time.getTimeString();
                ErrorProcessor.notifyError(
                        44880,
                        errorArgs,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);

                throw new ModelException2(
                        ErrorProcessor.getMessage(
                                44880,
                                errorArgs));
            }

            final Object[] errorArgs = new Object[2];
            errorArgs[0] = getBasin().getName();
            errorArgs[1] = time.getTimeString();
            ErrorProcessor.notifyError(
                    44881,
                    errorArgs,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);

            inflow = 0.0;
        }

        // With no pattern the factor stays at 100, so the full constant is diverted. For example,
        // a constant of 50 with a pattern value of 40 gives 40 / 100 × 50 = 20 as the diversion
        // amount handed to splitFlow.
        double factor = 100.0;
        // The second getPattern call returns the table cached by the first, so no second lookup or
        // error occurs.
        if (getPattern() != null) {
            factor = this.patternFactor(
                    getPattern(),
                    time,
                    100.0);
        }

        this.splitFlow(
                inflow,
                factor / 100.0 * this.constantValue);
    }

    /**
     * When a percent pattern called name is the one in use, the diverter takes value as its new
     * pattern name, which rebuilds the link and notifies listeners, and adds one to the count.
     */
    @Override
    public int loadTable(String name,
            String value,
            hms.model.data.PairedDataType type) {
        int count = super.loadTable(
                name,
                value,
                type);
        if (type.equals(hms.model.data.PairedDataType.PERCENT_PATTERN) && DataUtil.getCollator()
                .equals(
                        name,
                        this.getPatternName())) {
            this.setPatternName(value);
            ++count;
        }
        return count;
    }

    /**
     * When the percent pattern called name is the one in use, the pattern name is cleared, which
     * drops the link and cache, and one is added to the count.
     */
    @Override
    public int loadTableByName(String name,
            hms.model.data.PairedDataType type) {
        int count = super.loadTableByName(
                name,
                type);
        if (type.equals(hms.model.data.PairedDataType.PERCENT_PATTERN) && DataUtil.getCollator()
                .equals(
                        name,
                        this.getPatternName())) {
            this.setPatternName("");
            ++count;
        }

        return count;
    }

    /**
     * get the diversion factor for percent pattern data
     */
    private double patternFactor(AnnualPatternData table,
            TimeStep timeWindow,
            double defValue) {
        // defValue is returned only for a null table; otherwise the table's value at the time step
        // is the percent used.
        if (table == null) {
            return defValue;
        }
        else {
            return table.valueAt(
                    timeWindow,
                    2);
        }
    }

    @Override
    public DiversionCapEvent getType() {
        return DiversionCapEvent.CONSTANT;
    }

    @Override
    public void reset() {
        // Takes the compute value of a copy of the flow parameter, so the value used during the
        // run is fixed at reset; the cache is cleared so the pattern is resolved again.
        super.reset();
        this.constantValue = this.getFlowValue()
                .getComputeValue()
                .value();
        this.cachedPattern = null;
    }

    @Override
    public void update(TimeStep time,
            boolean updateFirstTimeStep) {
        // On the first time step only, warns when the method read from the file differs from this
        // diverter's type.
        if (updateFirstTimeStep && this.getCurrentType() != this.getType()) {
            Object[] args = new Object[2];
            args[0] = getCurrentType()
                    .getDisplayName();
            args[1] = this.getBasin()
                    .getName();
            this.notifyError(
                    44880,
                    args,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }
    }

    @Override
    public int parseSection(String name,
            List<ParsedLine> records) {
        // The section label sets the current type. A matching label marks the first unused
        // EndDiverter line as used and activates this diverter; any other label hands the records
        // to consumeRecords. The method always returns 0.
        this.setCurrentType(
                DiversionCapEvent.fromLabel(name));
        if (this.getCurrentType()
                .equals(
                        this.getType())) {
            for (ParsedLine line : records) {
                if ((!line.used) && (line.key.compareToIgnoreCase(
                        "EndDiverter"))==0)
                {
                    line.used = true;
                    break;
                }
            }
            this.setActive(true);
        }
        else {
            this.consumeRecords(records);
        }
        return 0;
    }

    @Override
    public int writeSummary(PrintWriter writer) {
        // Writes the base summary, then the end marker; the method always returns 0.
        super.writeSummary(writer);
        writer.println("  End Diverter:");
        return 0;
    }

    /**
     * The basin's diverter series is notified first, then each DiverterListener2 listener gets the
     * current pattern name, read without the lock.
     */
    private void fireNameChanged() {
        this.getBasin()
                .notifyDiverterSeries();

        this.getListeners().stream()
                .filter(DiverterListener2.class::isInstance)
                .map(DiverterListener2.class::cast)
                .forEach(l -> l.onNameChanged(this.patternName));
    }

    @Override
    protected void notifyChange(Parameter<?> param) {
        // Forwards parameter changes to the inherited propagate method.
        super.propagate(param);
    }

    /**
     * Mirrors fireNameChanged, but passes the flow parameter's current value to each
     * DiverterListener2 listener.
     */
    private void fireFlowChanged() {
        this.getBasin()
                .notifyDiverterSeries();

        this.getListeners().stream()
                .filter(DiverterListener2.class::isInstance)
                .map(DiverterListener2.class::cast)
                .forEach(l -> l.onFlowChanged(this.flow2.getValue()));
    }
}
