/*
 * Computes a reservoir's sediment trap efficiency from a Brune-style curve and holds the inputs
 * for it: an elevation at capacity, an annual inflow volume, two curve constants, and an optional
 * percent gage that scales the annual volume at each time step. erosionRate divides the storage
 * found at the capacity elevation by the scaled annual volume and turns that ratio into a trapped
 * fraction. The percent series starts null and is set only by prepareRun, so until then, or with
 * the gage off, the unscaled volume is used. Setters ignore unchanged text; a real change calls
 * notifyListeners and then the typed callback on each change listener.
 */
package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class BruneTrapSediment extends BasinElement {
    private final ParameterValue annualInflowVolume;
    private final ParameterValue constantA;
    private final ParameterValue constantB;
    /**
     * Its value is passed to the route element's lookupElevation, and that result becomes the
     * numerator of the volume ratio.
     */
    private final ParameterValue elevationAtCapacity;
    /**
     * Null when no gage name is set, or when no PERCENT entry had that name at the time it was
     * set; getPercentTable relies on this null to fall back to a name lookup.
     */
    private ReservoirPercentListener percentGage;
    private String percentGageName;
    private double[] percentSeries;   // values from the percent gage for the run
    /**
     * Read by validateTables and loadPercentSeries; a gage name alone does not turn scaling on.
     */
    private boolean usePercentGage;

    public BruneTrapSediment(Reservoir e) {
        super(e);

        int recordIndex = e.getIndex();

        usePercentGage = false;
        percentGageName = "";

        // Only elevation and annual volume receive the element's record index, here and in
        // setMode; the two constants never get one.
        elevationAtCapacity = new ParameterValue(-420.0, 8850.0, 2, UnitDimension.LENGTH_MEDIUM, "METERS", 
              "FEET");
        elevationAtCapacity.setIndex(recordIndex);

        annualInflowVolume = new ParameterValue(0.1, 10000000000.0, 2, UnitDimension.VOLUME_LARGE, "1000 M3", 
              "AC-FT");
        annualInflowVolume.setIndex(recordIndex);

        constantA = new ParameterValue(90.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
        constantB = new ParameterValue(4.0, 9.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
        percentGage = null;
    }

    /**
     * Copies the flag, name and four values, then builds its own listener on the entry of the same
     * name instead of sharing the source's; percentSeries stays null until prepareRun.
     */
    public BruneTrapSediment(BruneTrapSediment s, Reservoir e) {
        super(s, e);
        usePercentGage = s.isUsePercentGage();
        percentGageName = s.getPercentGageName();

        elevationAtCapacity = new ParameterValue(s.getElevationAtCapacity());
        annualInflowVolume = new ParameterValue(s.getAnnualInflowVolume());
        constantA = new ParameterValue(s.getConstantA());
        constantB = new ParameterValue(s.getConstantB());

        if ((percentGageName != null) && (percentGageName.length() > 0)) {
            DataEntry percentData = ProjectDataRegistry.getGageData().findEntry(percentGageName, GageType.PERCENT);
            if (percentData != null) {
               percentGage = new ReservoirPercentListener(this, percentData);
            }
        }
    }

    @Override
    public SedimentMethod getMethod() {
        return SedimentMethod.BRUNE_VARIABLE_TRAP;
    }

    @Override
    protected double erosionRate(TimeStep t, double gradation) {
        // Gradation is ignored and the clamped percent becomes a fraction, so 94.53 percent
        // returns 0.9453.
        return trapEfficiencyPercent(t) / 100.0;
    }

    // Brune curve: percent of the inflowing sediment that is trapped, clamped to 0..100
    private double trapEfficiencyPercent(TimeStep t) {
        // A zero divisor, from a percent of 0 at that step, with positive storage gives an
        // infinite ratio; the exponential term then drops to 0 and the result settles at A before
        // clamping.
        double volRatio = storageAtElevation() / effectiveCapacity(t);
        // Example: A=95, B=6 and a ratio of 1 give 95*(1-2*e^-6) = 95*0.99504 ≈ 94.53. A ratio of
        // 0.001 gives 0.001^0.35 ≈ 0.0891 and e^-0.535 ≈ 0.586, so 95*(1-1.172) is negative and is
        // clamped to 0.
        double trapPercent = constantA.getDouble() * (1.0 - 2.0 * 
              Math.exp(-constantB.getDouble() * Math.pow(volRatio, 0.35)));
        double p = Math.max(0.0, trapPercent);
        return Math.min(100.0, p);
    }

    private double storageAtElevation() {
        Reservoir e = getModel();
        double elev = elevationAtCapacity.getQuantity().value();
        // validateTables checks that this elevation lies inside the route's elevation array before
        // a run uses the lookup.
        return e.getRouteElement().lookupElevation(elev);
    }

    private double effectiveCapacity(TimeStep t) {
        // The annual volume is multiplied by 1000; the gage value is a percent, so 200 becomes
        // 200000, and a step value of 50 halves that to 100000.
        double inflow = annualInflowVolume.getQuantity().value() * 1000.0;
        if (percentSeries != null) {
            // t.getIndex() must fall inside the series, which spans the project's start to end at
            // its interval.
            double p = percentSeries[t.getIndex()];
            inflow *= p / 100.0;
        }
        return inflow;
    }

    @Override
    public void setMode(int value) {
        super.setMode(value);
        // Only elevation and annual volume follow the mode index; the constants keep whatever
        // index they had.
        elevationAtCapacity.setIndex(value);
        annualInflowVolume.setIndex(value);
    }

    @Override
    public int validateTables(MessageLog log) {
        // Each parameter is checked in turn: an invalid value reports one code and a nonzero
        // status another, and each report adds one to the count returned on top of the base
        // class's count.
        int errorCount = super.validateTables(log);

        Reservoir e = getModel();

        Object[] string = {e.getName()};

        ParameterValue v = getElevationAtCapacity();
        if (!v.isValid()) {
            log.report(46800, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (v.getStatus() != 0) {
            
            log.report(46801, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else {
            // The first array entry is treated as the lowest elevation and the last as the
            // highest, so a capacity elevation outside that span is rejected.
            double[] elevations = e.getRouteElement().getElevationArray();
            double value = v.getQuantity().value();
            if (value < elevations[0]) {
                log.report(46809, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else if (value > elevations[elevations.length-1]) {
                log.report(46810, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }

        v = getAnnualInflowVolume();
        if (!v.isValid()) {
            log.report(46802, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (v.getStatus() != 0) {
            log.report(46803, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        v = getConstantA();
        if (!v.isValid()) {
           log.report(46804, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
           errorCount++;
        } else if (v.getStatus() != 0) {
            log.report(46805, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        v = getConstantB();
        if (!v.isValid()) {
            log.report(46806, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (v.getStatus() != 0) {
            log.report(46807, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        // A percent gage is required only when the flag is on; the flag also governs loading of
        // the series at initialize.
        if (isUsePercentGage()) {
            String table = getPercentGageName();
            if ((table == null) || (table.isBlank())) {
                log.report(46811, string, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else {
                // Passing true lets a missing listener fall back to a name lookup, so an entry
                // added after the name was set still passes.
                DataEntry gage = getPercentTable(true);
                if (gage == null) {
                    // This message takes the gage name and the element name, where the other
                    // reports take only the element name.
                    Object[] args = {table, getModel().getName()};
                    log.report(46808, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        return errorCount;
    }

    /**
     * Uses the attached listener's entry; with no listener the call on null throws and is caught,
     * and the entry is then looked up by name only when reportMissing is true, otherwise null is
     * returned.
     */
    private DataEntry getPercentTable(boolean reportMissing) {
        DataEntry gage = null;
        try {
            gage = percentGage.getOwner2();
        } catch (NullPointerException ignore) {
            // no listener attached, so look the entry up by name
            if (reportMissing) {
                String name = getPercentGageName();
                gage = ProjectDataRegistry.getGageData().findEntry(name, GageType.PERCENT);
            }
        }
        return gage;
    }

    @Override
    public void prepareRun() {
        // The base class prepares first, then the percent series is reloaded for the current
        // project window on every run.
        super.prepareRun();
        loadPercentSeries();
    }

    private void loadPercentSeries() {
        String seriesName = getPercentGageName();
        // An empty or null name, or the flag switched off, clears the series, and efficiency then
        // uses the unscaled annual volume.
        if (isUsePercentGage() && seriesName != null && seriesName.length() > 0) {
            Project2 p = getProject();

            // The series covers project start to end at the project interval, matching the
            // time-step index that effectiveCapacity reads.
            LocalDateTime startTime = p.getStartTime().getLocalDateTime();
            LocalDateTime endTime = p.getEndTime().getLocalDateTime();
            int interval = p.getInterval();

            percentSeries = loadTemperatureSeries(seriesName, GageType.PERCENT, startTime, endTime, interval);
        } else {
            percentSeries = null;
        }
    }

    public synchronized ParameterValue getElevationAtCapacity() {
        // Callers receive a new ParameterValue built from the field and must go through the
        // setters to change this method's values.
        return new ParameterValue(elevationAtCapacity);
    }

    public synchronized void setElevationAtCapacity(HecDouble v) {
        // Comparing the text first means re-setting an unchanged value fires no notifications.
        if (elevationAtCapacity.getText().toString().equals(v.toString())) return;
        elevationAtCapacity.setValue(v);
        fireElevationChanged(elevationAtCapacity);
    }

    public synchronized int setElevationAtCapacity(String v) {
        if (elevationAtCapacity.getText().toString().equals(v)) return 0;
        // The text is parsed with the user's decimal separator setting; the return value is always
        // 0.
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        elevationAtCapacity.setValue(v, separator);
        fireElevationChanged(elevationAtCapacity);
        return 0;
    }

    public synchronized ParameterValue getAnnualInflowVolume() {
        return new ParameterValue(annualInflowVolume);
    }

    public synchronized void setAnnualInflowVolume(HecDouble v) {
        if (annualInflowVolume.getText().toString().equals(v.toString())) return;
        annualInflowVolume.setValue(v);
        fireAnnualInflowChanged(annualInflowVolume);
    }

    public synchronized int setAnnualInflowVolume(String v) {
        if (annualInflowVolume.getText().toString().equals(v)) return 0;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        annualInflowVolume.setValue(v, separator);
        fireAnnualInflowChanged(annualInflowVolume);
        return 0;
    }

    public synchronized ParameterValue getConstantA() {
        return new ParameterValue(constantA);
    }

    public synchronized void setConstantA(HecDouble v) {
        if (constantA.getText().toString().equals(v.toString())) return;
        constantA.setValue(v);
        fireConstantAChanged(constantA);
    }

    public synchronized int setConstantA(String v) {
        if (constantA.getText().toString().equals(v)) return 0;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        constantA.setValue(v, separator);
        fireConstantAChanged(constantA);
        return 0;
    }

    public synchronized ParameterValue getConstantB() {
        return new ParameterValue(constantB);
    }

    public synchronized void setConstantB(HecDouble v) {
        if (constantB.getText().toString().equals(v.toString())) return;
        constantB.setValue(v);
        fireConstantBChanged(constantB);
    }

    public synchronized int setConstantB(String v) {
        if (constantB.getText().toString().equals(v)) return 0;
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        constantB.setValue(v, separator);
        fireConstantBChanged(constantB);
        return 0;
    }

    public synchronized boolean isUsePercentGage() {
        return usePercentGage;
    }

    /**
     * @return {@code true} when the annual inflow volume is specified by the gage, {@code false} for the average.
     */
    public synchronized boolean getAnnualInflowVolumeMethod() {
        return isUsePercentGage();
    }

    public synchronized void notifyCapacityChanged(boolean v) {
        // Sets usePercentGage; an unchanged value returns without notifying anyone.
        if (usePercentGage == v) return;
        usePercentGage = v;
        fireUsePercentChanged(usePercentGage);
    }

    public synchronized String getPercentGageName() {
        return percentGageName;
    }

    public synchronized int setPercentGageName(String v) {
        // Names are compared ignoring case, so a change of case alone neither replaces the
        // listener nor notifies.
        if (percentGageName.compareToIgnoreCase(v) == 0) return 0;

        if (percentGage != null) {
            // The old listener is detached before any new one is made, so the element stops
            // hearing from the previous entry.
            percentGage.detach();
            percentGage = null;
        }

        percentGageName = v;
        if (percentGageName != null && percentGageName.length() > 0) {
            DataEntry percentData = ProjectDataRegistry.getGageData().findEntry(percentGageName, GageType.PERCENT);
            // With no PERCENT entry of that name yet, no listener is attached and getPercentTable
            // later looks the name up instead.
            if (percentData != null) {
               percentGage = new ReservoirPercentListener(this, percentData);
            }
        }

        firePercentGageNameChanged(percentGageName);
        return 0;
    }

    @Override
    public void applyControl(List<ParsedLine> iter) {
        // One scratch value parses each numeric line with fixed separator mode 2; its text then
        // goes to the String setter, which parses again with the user's separator setting.
        ParameterValue p = new ParameterValue();

        for (ParsedLine line : iter) {
            // Consumed lines are skipped and each recognized line is marked used, so the base
            // class sees only what is left.
            if (line.used) continue;

            if (line.key.equalsIgnoreCase("ElevationAtCapacity")) {
                p.setValue(line.value, 2);
                setElevationAtCapacity(p.getText());
                line.used = true;
            } else if (line.key.equalsIgnoreCase("AnnualInflowVolume")) {
                p.setValue(line.value, 2);
                setAnnualInflowVolume(p.getText());
                line.used = true;
            } else if (line.key.equalsIgnoreCase("ConstantA")) {
                p.setValue(line.value, 2);
                setConstantA(p.getText());
                line.used = true;
            } else if (line.key.equalsIgnoreCase("ConstantB")) {
                p.setValue(line.value, 2);
                setConstantB(p.getText());
                line.used = true;
            } else if (line.key.equalsIgnoreCase("UsePercentAnnualInflowGage")) {
                // Only Yes, in any case, turns the gage on; any other value turns it off.
                boolean on = line.value.equalsIgnoreCase("Yes");
                notifyCapacityChanged(on);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("PercentAnnualInflowGageName")) {
                setPercentGageName(line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("EndSedimentMethod")) {
                // The end marker stops this scan, but the whole list still goes to the base class
                // below.
                break;
            }
        }

        super.applyControl(iter);
    }

    @Override
    public void printDetails(PrintWriter out) {
        super.printDetails(out);
        ParameterValue v;
        v = getElevationAtCapacity();
        // Only valid values are printed; the flag line is always written and the name line only
        // when a name is set.
        if (v.isValid()) {
            out.println("     Elevation At Capacity: " + v.format(2));
        }

        v = getAnnualInflowVolume();
        if (v.isValid()) {
            out.println("     Annual Inflow Volume: " + v.format(2));
        }

        v = getConstantA();
        if (v.isValid()) {
            out.println("     Constant A: " + v.format(2));
        }

        v = getConstantB();
        if (v.isValid()) {
            out.println("     Constant B: " + v.format(2));
        }

        out.println("     Use Percent Annual Inflow Gage: " + (isUsePercentGage() ? "Yes" : "No"));
        String name = getPercentGageName();
        if (name != null && name.length() > 0) {
            out.println("     Percent Annual Inflow Gage Name: " + name);
        }

        out.println("     End Sediment Method: ");
    }

    @Override
    public int recordCount(String oldName, String newName, GageType type) {
        int count = super.recordCount(oldName, newName, type);

        // On a PERCENT rename that the matcher ties to this gage name, the name is replaced, which
        // re-attaches the listener when the new entry exists, and one reference is added to the
        // base count.
        if (type.equals(GageType.PERCENT)) {
            String watched = getPercentGageName();
            if (DataUtil.defaultMatcher().equals(oldName, watched)) {
                setPercentGageName(newName);
                count++;
            }
        }

        return count;
    }

    @Override
    public int recordCount(String name, GageType type) {
        int count = super.recordCount(name, type);

        // On removal of a matching PERCENT entry the name is cleared, which detaches the listener;
        // the flag is left as it was, so with it on validateTables then reports the blank name.
        if (type.equals(GageType.PERCENT)) {
            String percent = getPercentGageName();
            if (DataUtil.defaultMatcher().equals(name, percent)) {
                setPercentGageName("");
                count++;
            }
        }

        return count;
    }

    //-------------------------------------------------------------
    //--------------------- listeners
    //-------------------------------------------------------------
    private List<ReservoirChangeListener> getChangeListeners() {
        // Copies the change listeners while holding the lock on listeners, so the callbacks
        // themselves run outside that lock.
        List<ReservoirChangeListener> list = new ArrayList<>();
        synchronized (listeners) {
            for (ReservoirObserver o : listeners) {
                if (o instanceof ReservoirChangeListener) {
                    list.add((ReservoirChangeListener)o);
                }
            }
        }
        return list;
    }

    private void fireElevationChanged(ParameterValue v) {
        // Every fire method calls notifyListeners before the typed callbacks on the copied change
        // listeners.
        notifyListeners();
        for (ReservoirChangeListener l : getChangeListeners()) {
            l.onElevationChanged(v);
        }
    }

    private void fireAnnualInflowChanged(ParameterValue v) {
        notifyListeners();
        for (ReservoirChangeListener l : getChangeListeners()) {
            l.onAnnualInflowChanged(v);
        }
    }

    private void fireConstantAChanged(ParameterValue v) {
        notifyListeners();
        for (ReservoirChangeListener l : getChangeListeners()) {
            l.onConstantAChanged(v);
        }
    }

    private void fireConstantBChanged(ParameterValue v) {
        notifyListeners();
        for (ReservoirChangeListener l : getChangeListeners()) {
            l.onConstantBChanged(v);
        }
    }

    private void fireUsePercentChanged(boolean v) {
        notifyListeners();
        for (ReservoirChangeListener l : getChangeListeners()) {
        }
    }

    private void firePercentGageNameChanged(String v) {
        notifyListeners();
        for (ReservoirChangeListener l : getChangeListeners()) {
        }
    }
}
