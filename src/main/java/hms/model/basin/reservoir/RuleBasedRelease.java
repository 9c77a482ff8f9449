/*
 * Models a reservoir whose releases follow an ordered list of storage-zone rules. Each time step,
 * updateRouting reads the current pool value and calls selectRule, which picks the first rule
 * whose elevation curve is at or above that value. setRuleLimits then turns the chosen rule's
 * release actions into main and auxiliary flow bounds. A StepState is filled and passed to solve,
 * which moves adjustable gates until the outlet flow meets the rule target within those bounds.
 * applyLimits then tightens the bounds for downstream-flow actions and solves again. The changed
 * flag and needsUpdate let the run repeat passes while downstream-flow actions keep moving gates.
 */
package hms.model.basin.reservoir;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.ModelException2;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.AbstractSpillway;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.AdjustableGateControl;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.ChannelElement;
import hms.model.basin.hydraulics.GateControlComparator;
import hms.model.basin.hydraulics.GeneralOutlet;
import hms.model.data.PairedDataType;
import hms.model.data.SimulationTimeSeries;
import hms.ParameterValue;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuleBasedRelease extends ControlledOutflowRoute {

    // ------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------
    private final List<StorageZone> rules = new ArrayList<>();
    /**
     * Stays null until selectRule first succeeds; getActions and ruleValue dereference it, so
     * updateRouting must call selectRule before either.
     */
    private StorageZone activeRule = null;
    /**
     * mainMaxFlow through maxRateChange are recomputed by setRuleLimits only when the active rule
     * switches, so they persist across steps that keep the same rule.
     */
    private double mainMaxFlow;
    private double mainMinFlow;
    private double auxMaxFlow;
    private double auxMinFlow;
    private double maxRateChange;
    /**
     * Set when a downstream-flow solve moves a gate, and cleared by resetRouting and at the start
     * of applyRouting; needsUpdate reads it to decide whether another pass is needed.
     */
    private boolean changed;
    /**
     * Filled on the first getControllers call and reused afterward.
     */
    private List<AdjustableGateControl> controllers;

    // ------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------

    public RuleBasedRelease(Reservoir reservoir, SimulationTimeSeries elevTS, SimulationTimeSeries pvTS) {
        super(reservoir, elevTS, pvTS);
    }

    public RuleBasedRelease(RuleBasedRelease release, Reservoir reservoir, SimulationTimeSeries elevTS, SimulationTimeSeries pvTS) {
        super(release, reservoir, elevTS, pvTS);

        // Each rule is deep-copied with this release as its owner, so the copies never share
        // StorageZone objects with the source.
        for (StorageZone r : release.getRules()) rules.add(new StorageZone(r, this));
    }

    // ------------------------------------------------------------
    // BasinElement identity
    // ------------------------------------------------------------
    @Override
    public RouteMethod getRouteMode() {
        return RouteMethod.RULE_BASED;
    }

    /** The initial-condition parameters are those of the outflow structures route. */
    public static Parameter<?> create(String paramName, int unitSystem) {
        return ControlledOutflowRoute.copyParameter(paramName, unitSystem);
    }

    // ------------------------------------------------------------
    // Rule set access (ORDERED)
    // ------------------------------------------------------------

    public List<StorageZone> getRules() {
        return rules;
    }

    public int getRuleCount() {
        return rules.size();
    }

    /**
     * Rules are always added or removed at the end of the list, e.g. going from 3 to 5 appends
     * rules named "4" and "5", and going from 5 to 3 drops the last two.
     */
    public void setRuleCount(int count) {
        int current = getRuleCount();
        int delta = count - current;
        if (delta == 0) return;

        if (delta < 0) {
            // always remove the last rule
            for (int i = count; i < current; i++) {
                removeRule(getRules().get(getRuleCount() - 1));
            }
        } else {
            for (int i = current; i < count; i++) {
                addRule(newRule(i + 1));
            }
        }
    }

    /**
     * A rule equal to one already in the list is not added, and no listener is notified; the
     * method then returns false.
     */
    public boolean addRule(StorageZone r) {
        boolean exists = false;
        for (StorageZone rule : getRules())
            if (rule.equals(r)) {
                exists = true;
                break;
            }
        boolean added = false;
        if (!exists) {
            added = getRules().add(r);
            notifyAdded(r);
        }
        return added;
    }

    /**
     * Only the first equal rule is removed; listeners get onRemoved while it is still in the list
     * and onUpdated after it is gone.
     */
    public boolean removeRule(StorageZone r) {
        boolean removed = false;
        for (Iterator<StorageZone> iter = getRules().iterator(); iter.hasNext(); ) {
            final StorageZone rule = iter.next();
            if (rule.equals(r)) {
                notifyRemoved(r);
                iter.remove();
                notifyUpdated(r);
                removed = true;
                break;
            }
        }

        return removed;
    }

    public StorageZone newRule(int num) {
        String name = Integer.toString(num);
        return new StorageZone(this, name);
    }

    // ------------------------------------------------------------
    // Execution delegation
    // ------------------------------------------------------------

    private List<ReleaseRule> getActions() {
        // Only the active rule's actions are used here; hasDownstreamFlowRule scans every rule
        // instead.
        return getActiveRule().getZones();
    }

    // ------------------------------------------------------------
    // Model lifecycle
    // ------------------------------------------------------------

    @Override
    public void parseRoutingProperties(List<ParsedLine> parameter) {
        // The base class parses its own keys first and marks those lines used; each remaining
        // StorageZone line starts a rule named by its value, which reads its own settings from the
        // same list.
        super.parseRoutingProperties(parameter);

        for (ParsedLine pl : parameter) {
            if (pl.used) continue;
            if (!pl.key.equalsIgnoreCase("StorageZone")) continue;
            StorageZone nextRule = new StorageZone(this, pl.value);
            nextRule.readProperties(parameter);
            addRule(nextRule);
        }
    }

    /** The structures are copied as the outflow structures route copies them, and the rules as the copy constructor does. */
    @Override
    public synchronized void copyFrom(ReservoirEvent event) {
        // Events with a different route mode are ignored, leaving this release unchanged;
        // otherwise the current rules are fully replaced.
        if (event != null && event.getRouteMode().equals(getRouteMode())) {
            super.copyFrom(event);
            rules.clear();
            for (StorageZone r : ((RuleBasedRelease) event).getRules()) rules.add(new StorageZone(r, this));
        }
    }

    @Override
    public synchronized void printTo(PrintWriter output) {
        super.printTo(output);
        // The rules are written after the base properties and in list order, the same order
        // parseRoutingProperties rebuilds them in.
        for (StorageZone r : getRules()) r.write(output);
    }

    @Override
    public int validate() {
        int errors = super.validate();
        Reservoir r = getElement();
        Object[] parms = new Object[1];
        parms[0] = r.getName();
        List<StorageZone> rr = getRules();
        // Having no rules counts as one error; a rule with errors adds one message but all of its
        // errors to the count.
        if (rr.isEmpty()) {
            r.addMessage(46303, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else {
            for (StorageZone rule : rr) {
                int ruleErrors = rule.countErrors();
                if (ruleErrors > 0) {
                    r.addMessage(46304, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors += ruleErrors;
                }
            }
        }

        return errors;
    }

    @Override
    public void resetRouting() {
        super.resetRouting();
        setChanged(false);
    }

    @Override
    public void applyRouting(TimeStep t, boolean reset) {
        setChanged(false);
        super.applyRouting(t, reset);
    }

    @Override
    public void updateRouting(TimeStep timeStep) {
        //
        // Set up values for current step
        //
        final LocalDateTime time = timeStep.getTime();
        final int interval = timeStep.getIntervalMinutes();       // minutes
        // The value read from the elevation series is what selectRule and solve compare as
        // storage; selectRule throws ModelException2 when no rule covers it.
        final double storage = getElevationSeries().getValueAt(timeStep);
        selectRule(storage, time);
        //
        // Put values in the stepState structure
        //
        final StepState stepState = new StepState();
        // Converts the step length from minutes to seconds, e.g. a 15-minute step gives 900.
        stepState.minutes = interval * 60.0;
        final double ruleTarget = ruleValue(time);
        stepState.storage = storage;
        //
        // Initialize outlet structures for the current time
        //
        for (BasinElement element : getAllRoutes()) element.setTime(time);
        advanceTime(time);
        //
        // On the first iteration compute the outlet flows, otherwise use
        // the flows stored by the previous iteration.
        //
        final Reservoir r = getElement();
        // On the first pass the outlet flows are computed from the structures; later passes reuse
        // the flows stored by the previous pass.
        final int mode = r.getRun().getRunCount();
        if (mode == 1) {
            stepState.mainFlow = sumFlow(stepState, false);
            if (isDivided()) stepState.auxiliaryFlow = sumFlow(stepState, true);
            else stepState.auxiliaryFlow = 0.0;
        } else {
            stepState.mainFlow = getSecondarySeries().getValueAfter(timeStep);
            if (isDivided()) stepState.auxiliaryFlow = getAuxiliaryOutflow().getValueAfter(timeStep);
            else stepState.auxiliaryFlow = 0.0;
        }
        // Mean of the primary series at the start and end of the step.
        stepState.averageStage = (getPrimarySeries().getValueAt(timeStep) +
                getPrimarySeries().getValueAfter(timeStep)) / 2.0;

        //
        // Scale the storage by 1000
        //
        double targetFlow = getStorageSeries().getValueAt(timeStep) * 1000.0;
        stepState.targetFlow = targetFlow;

        //
        // Value of the active rule and its elevation
        //
        stepState.currentFlow = ruleTarget;
        // The structure curve is looked up at the rule value; solve uses the midpoint of this
        // result and the storage when it asks a gate to reach a flow.
        stepState.slope = lookupStageOutflow(stepState.currentFlow);

        //
        // Set the flag indicating we can do rule correction
        //
        if (mode == 1) {
            // Rule correction in solve is allowed only on the first pass and only for a positive
            // rule value.
            stepState.adjustable = stepState.currentFlow > 0.0;
        } else {
            stepState.adjustable = false;
        }

        //---------- COMPUTE MAIN BASIN FLOW ------------
        //
        // Find previous outflow and the outside limitations
        //
        final double stage = getSecondarySeries().getValueAt(timeStep);
        // This large negative value is the marker for "no value"; the previous auxiliary outflow
        // is added to the stage only when it is set.
        double sideStage = -3.4028234663852886E38;
        final boolean hasAux = r.isDivided();
        if (hasAux) sideStage = getAuxiliaryOutflow().getPreviousValue(timeStep);
        final double basinStage;
        if (sideStage != -3.4028234663852886E38) basinStage = stage + sideStage;
        else basinStage = stage;
        stepState.stage = basinStage;
        double min = mainMinFlow;
        double max = mainMaxFlow;
        // If the rule's minimum exceeds its maximum, both bounds collapse to the maximum, e.g. min
        // 50 and max 30 give 30 to 30.
        double lowLimit = Math.min(mainMaxFlow, min); // ensure min <= max
        double highLimit = Math.max(lowLimit, max); // in case min > max
        double mainMinRate = mainMinFlow;
        double mainMaxRate = mainMaxFlow;
        // The rate is scaled by the step length in hours, e.g. a rate of 100 with a 30-minute step
        // gives delta 50; with stage 200 and no other limits, the bounds become 150 to 250.
        if (maxRateChange != -3.4028234663852886E38) {
            double delta = maxRateChange * (interval / 60.0);
            mainMinRate = stage - delta;
            mainMaxRate = stage + delta;
            lowLimit = Math.min(mainMaxRate, Math.max(mainMinRate, lowLimit));
            highLimit = Math.max(lowLimit, Math.min(mainMaxRate, highLimit));
        }
        //
        // On the first iteration solve the main outlet within these bounds
        //
        stepState.lowerBound = lowLimit;
        stepState.upperBound = highLimit;
        if (mode == 1) {
            solve(stepState, timeStep, false);
        }
        //---------- COMPUTE AUX BASIN FLOW ------------
        double saveMinRate = 0.0;
        double saveMaxRate = 1.0e+20;
        if (hasAux) {
            min = auxMinFlow;
            max = auxMaxFlow;
            lowLimit = min;
            highLimit = Math.max(min, max);
            //
            // Calculate flow limits based on current rate
            //
            if (maxRateChange != -3.4028234663852886E38 && sideStage != -3.4028234663852886E38) {
                double delta = maxRateChange * (interval / 60.0);
                saveMinRate = sideStage - delta;
                saveMaxRate = sideStage + delta;
                lowLimit = Math.min(saveMaxRate, Math.max(saveMinRate, lowLimit));
                highLimit = Math.max(lowLimit, Math.min(saveMaxRate, highLimit));
            }
            stepState.lowerBound = lowLimit;
            stepState.upperBound = highLimit;
            if (mode == 1) {
                solve(stepState, timeStep, true);
            }
        }
        //
        // Set limits for the rule bounding.
        // Find limits based on rule and combine with
        // rate of change limits above.
        //
        min = mainMinFlow;
        max = mainMaxFlow;
        min = Math.max(min, mainMinRate);
        max = Math.min(max, mainMaxRate);
        lowLimit = Math.min(min, max);  // In case min > max
        highLimit = Math.max(lowLimit, max);
        stepState.lowerBound = lowLimit;
        stepState.upperBound = highLimit;
        //
        // Apply limits to the main outlet
        //
        applyLimits(timeStep, stepState, false);
        //
        // Apply limits to the auxiliary outlet
        //
        if (hasAux) {
            min = auxMinFlow;
            max = auxMaxFlow;
            min = Math.max(min, saveMinRate);
            max = Math.min(max, saveMaxRate);
            lowLimit = Math.min(min, max); // In case min > max
            highLimit = Math.max(lowLimit, max);
            stepState.lowerBound = lowLimit;
            stepState.upperBound = highLimit;
            applyLimits(timeStep, stepState, true);
        }
        // The base routing runs last, after the gates have been set by solve and applyLimits.
        super.updateRouting(timeStep);
    }

    private void setChanged(boolean flag) {
        changed = flag;
    }

    private boolean isChanged() {
        return changed;
    }

    @Override
    public boolean needsUpdate() {
        final Reservoir r = getElement();
        final int mode = r.getRun().getRunCount();

        // Only releases with downstream-flow actions ever request another pass; the first pass
        // always does, later passes only if a gate moved, and from run count 10 on a warning is
        // issued and no more passes are requested.
        if (hasDownstreamFlowRule()) {
            if (mode == 1) return true;
            if (isChanged()) {
                if (mode >= 10)
                    notifyError(46305, new Object[]{r.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                else return true;
            }
        }
        return false;
    }

    private boolean hasDownstreamFlowRule() {
        for (final StorageZone rule : getRules())
            for (final ReleaseRule action : rule.getZones())
                switch (action.getType()) {
                    case MINIMUM_DOWNSTREAM_FLOW:
                    case MAXIMUM_DOWNSTREAM_FLOW:
                    case SPECIFIED_DOWNSTREAM_FLOW:
                        return true;
                }
        return false;
    }

    /**
     * The bounds narrow across the active rule's downstream actions, because min and max carry
     * from one action to the next, and each action triggers its own solve on the given side.
     */
    private void applyLimits(TimeStep t, StepState s, boolean side) {
        double min = s.lowerBound;
        double max = s.upperBound;
        final Reservoir r = getElement();
        final int mode = r.getRun().getRunCount();
        for (final ReleaseRule action : getActions()) {
            String stationName = "";
            double adminMin = 0.0;
            double adminMax = 1.0e+20;
            double targetFlow;
            int travelTime;
            switch (action.getType()) {
                case MINIMUM_DOWNSTREAM_FLOW:
                    stationName = action.getDownstreamLocationName();
                    adminMin = action.getTargetFlow().getQuantity().value();
                    travelTime = action.getTravelTime().getMinutes();
                    break;
                case MAXIMUM_DOWNSTREAM_FLOW:
                    stationName = action.getDownstreamLocationName();
                    adminMax = action.getTargetFlow().getQuantity().value();
                    travelTime = action.getTravelTime().getMinutes();
                    break;
                case SPECIFIED_DOWNSTREAM_FLOW:
                    stationName = action.getDownstreamLocationName();
                    targetFlow = action.getTargetFlow().getQuantity().value();
                    double tolerance = action.getAllowableDeviation().getQuantity().value();
                    adminMin = Math.max(targetFlow - tolerance, 0.0);
                    adminMax = targetFlow + tolerance;
                    travelTime = action.getTravelTime().getMinutes();
                    break;
                default:
                    continue;
            }

            // Stations not on the downstream chain of this side, or not found in the basin model,
            // are skipped.
            if (!isDownstream(stationName, side)) continue;
            final hms.model.basin.BasinElement2 station = findElement(stationName);
            if (station == null) continue;
            double stationFlow;
            final double basinFlow;
            // Later passes read the station flow one travel time ahead; if that value is not
            // valid, or on the first pass, it is extrapolated instead.
            if (mode == 1) {
                stationFlow = estimateFlow(station, t, travelTime);
            } else {
                TimeStep tt = t.plusMinutes(travelTime);
                stationFlow = station.getOutflowSeries().getValueAfter(tt);

                if (!FileUtil.isValid(stationFlow))
                    stationFlow = estimateFlow(station, t, travelTime);
            }
            if (side) basinFlow = s.auxiliaryFlow;
            else basinFlow = s.mainFlow;
            // Bounds are shifted by the gap between the station and this outlet, e.g. a station
            // flow of 500, an outlet flow of 300 and a downstream minimum of 600 give a release
            // lower bound of 400.
            final double offset = stationFlow - basinFlow;
            min = Math.max(min, adminMin - offset);
            min = Math.max(min, 0.0);
            max = Math.min(max, adminMax - offset);
            max = Math.max(min, max);
            s.lowerBound = min;
            s.upperBound = max;
            // The gates on this side are restored to their state at the start of the step, so each
            // solve starts from the same settings.
            updateByType(t.getTime(), side);
            s.adjustable = s.currentFlow > 0.0;
            if (solve(s, t, side)) setChanged(true);
        }
    }

    // Extrapolates the station flow by a linear fit through the last three values
    private double estimateFlow(hms.model.basin.BasinElement2 station, TimeStep t, double ttime) {
        double stationFlow;
        // Before the third step there are too few past values to fit a line, so the current value
        // is used.
        if (t.getIndex() <= 2) {
            stationFlow = station.getOutflowSeries().getValueAt(t);
        } else {
            final int interval = station.getOutflowSeries().getInterval();
            final int npts = 3;
            final double[] x = new double[npts];
            final double[] y = new double[npts];
            double xdev = 0.0, ydev = 0.0;
            double xsqr = 0.0, xydev = 0.0;

            TimeStep t2;
            // The points are the station flows at t minus two intervals, t minus one interval and
            // t, at x = 0, interval and 2·interval.
            for (int i = 0; i < npts; ++i) {
                x[i] = i * interval;
                t2 = t.minusMinutes((npts - 1 - i) * interval);
                y[i] = station.getOutflowSeries().getValueAt(t2);
                xdev = xdev + x[i];
                xsqr = xsqr + x[i] * x[i];
                ydev = ydev + y[i];
                xydev = xydev + x[i] * y[i];
            }
            double slope = (xydev - (xdev * ydev) / npts) / (xsqr - (xdev * xdev) / npts);
            // The least-squares line is evaluated at x = ttime + 3·interval, e.g. flows 100, 110,
            // 120 with interval 60 give slope 1/6 and, with ttime 0, a result of 130; negative
            // results are clamped to 0.
            double z = ydev / npts - slope * (xdev / npts) + slope * (ttime + npts * interval);
            stationFlow = Math.max(z, 0.0);
        }
        return stationFlow;
    }

    private void advanceTime(LocalDateTime time) {
        // Saves each gate's state at the step start; updateByType restores it before every
        // downstream solve.
        for (AdjustableGateControl gc : getControllers()) gc.saveState(time);
    }

    private void updateByType(LocalDateTime time, boolean side) {
        for (AdjustableGateControl gc : getControllers()) {
            final HydraulicStructure s = gc.getStructure();
            if (s.getSettings().isDiversion() == side) gc.restoreState(time);
        }
    }

    /**
     * True when the named element lies downstream of the reservoir's main outlet (side false) or
     * of its auxiliary outlet (side true).
     */
    private boolean isDownstream(String name, boolean side) {
        final Reservoir r = getElement();
        // The walk starts at the first element below the chosen outlet, not at the reservoir
        // itself, and matches names exactly.
        hms.model.basin.BasinElement2 next = side ? r.getAuxiliaryBasin() : r.getDownstream();
        while (next != null) {
            if (next.getName().equals(name)) return true;
            next = next.getDownstream();
        }
        return false;
    }

    private hms.model.basin.BasinElement2 findElement(String element) {
        return getElement().getBasinModel().getElement(element);
    }

    private void selectRule(double lastStorage, LocalDateTime time) {
        boolean ruleFound = false;
        // The first rule in list order whose elevation curve at this time is at or above the value
        // wins, so the list order decides overlaps; rules with no elevation at this time are
        // skipped.
        for (final StorageZone rule : getRules()) {
            final double storageValue = rule.elevationAt(time);
            if (storageValue == -3.4028234663852886E38) continue;
            if (lastStorage <= storageValue) {
                if (!rule.equals(activeRule)) setRuleLimits(rule);
                activeRule = rule;
                ruleFound = true;
                break;
            }
        }
        // When no rule covers the value, an error is reported and the run stops by throwing; the
        // value is shown in ft after conversion when the unit system is 1, and in m otherwise.
        if (!ruleFound) {
            final Reservoir r = getElement();
            final Object[] parms = new Object[4];
            parms[0] = r.getName();
            final HecDouble v = new HecDouble(lastStorage, 2);
            if (r.getUnitSystem() == 1) {
                v.multiply(HecDataConversion.conversionFactor(100, 200));
                parms[2] = "ft";
            } else parms[2] = "m";
            parms[1] = v.toString();
            parms[3] = time.toString();
            r.addMessage(46300, parms, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2();
        }
    }

    private StorageZone getActiveRule() {
        return activeRule;
    }

    private void setRuleLimits(StorageZone rule) {
        ReleaseRule action;
        action = findAction(rule, ReservoirRuleType.MAXIMUM_RELEASE_MAIN);
        // Missing maximum and minimum actions default to 1.0e+20 and 0.0, so they do not restrict
        // the flow.
        if (action != null) mainMaxFlow = action.getTargetFlow().getQuantity().value();
        else mainMaxFlow = 1.0e+20;
        action = findAction(rule, ReservoirRuleType.MINIMUM_RELEASE_MAIN);
        if (action != null) mainMinFlow = action.getTargetFlow().getQuantity().value();
        else mainMinFlow = 0.0;
        // Specified main action
        action = findAction(rule, ReservoirRuleType.SPECIFIED_RELEASE_MAIN);
        // A specified release narrows the range to target ± allowed deviation, intersected with
        // any min/max, e.g. min 100, max 800, target 500, deviation 50 give 450 to 550; without a
        // deviation, min and max both equal the target.
        if (action != null) {
            double min = action.getTargetFlow().getQuantity().value();
            double max = min;
            ParameterValue tol = action.getAllowableDeviation();
            if (tol.hasValue()) {
                min = min - tol.getQuantity().value();
                max = max + tol.getQuantity().value();
            }
            mainMinFlow = Math.max(mainMinFlow, min);
            mainMaxFlow = Math.min(mainMaxFlow, max);
        }
        action = findAction(rule, ReservoirRuleType.MAXIMUM_RELEASE_AUXILIARY);
        if (action != null) auxMaxFlow = action.getTargetFlow().getQuantity().value();
        else auxMaxFlow = 1.0e+20;
        action = findAction(rule, ReservoirRuleType.MINIMUM_RELEASE_AUXILIARY);
        if (action != null) auxMinFlow = action.getTargetFlow().getQuantity().value();
        else auxMinFlow = 0.0;
        // Specified auxiliary action
        action = findAction(rule, ReservoirRuleType.SPECIFIED_RELEASE_AUXILIARY);
        if (action != null) {
            double min = action.getTargetFlow().getQuantity().value();
            double max = min;
            final ParameterValue tol = action.getAllowableDeviation();
            if (tol.hasValue()) {
                min = min - tol.getQuantity().value();
                max = max + tol.getQuantity().value();
            }
            auxMinFlow = Math.max(auxMinFlow, min);
            auxMaxFlow = Math.min(auxMaxFlow, max);
        }
        action = findAction(rule, ReservoirRuleType.MAX_RATE_FLOW_CHANGE);
        if (action != null) maxRateChange = action.getTargetFlow().getQuantity().value();
        else maxRateChange = -3.4028234663852886E38;
    }

    private ReleaseRule findAction(StorageZone rule, ReservoirRuleType type) {
        return rule.findZone(type);
    }

    private double ruleValue(LocalDateTime time) {
        double value = getActiveRule().storageAt(time);
        return value;
    }

    private List<AdjustableGateControl> getControllers() {
        // Gates are gathered from channel gate models, from each spillway gate (1-based indices)
        // and from general outlet models, then sorted with GateControlComparator, which sets the
        // order in which solve tries them.
        if (controllers == null) {
            controllers = new ArrayList<>();
            for (BasinElement be : super.getAllRoutes()) {
                if (be instanceof ChannelElement) {
                    if (((ChannelElement) be).getGateModel().getElement() instanceof AdjustableGateControl gc)
                        controllers.add(gc);
                } else if (be instanceof AbstractSpillway) {
                    final AbstractSpillway node = (AbstractSpillway) be;
                    final int count = node.getGateCount();
                    for (int i = 1; i <= count; ++i)
                        if (node.getGate(i).getElement() instanceof AdjustableGateControl gc)
                            controllers.add(gc);
                } else if (be instanceof GeneralOutlet
                        && ((GeneralOutlet) be).getOutletModel().getElement() instanceof AdjustableGateControl gc)
                    controllers.add(gc);
            }
            GateControlComparator gcc = new GateControlComparator();
            controllers.sort(gcc);
        }
        return controllers;
    }

    private boolean solve(StepState stepState, TimeStep timeStep, boolean side) {
        boolean adjust = false;
        // Below the limit returned by getUpperLimit(2), no gate is adjusted and the stored flow is
        // left untouched.
        if (stepState.storage < getUpperLimit(2)) return adjust;
        final LocalDateTime time = timeStep.getTime();
        final double totalUpstream = sumStorage(stepState, time, side);
        double adjustFlow = 0.0; // sum flow adjustment
        double sumFlow = 0.0;
        final List<AdjustableGateControl> gates = getControllers();
        boolean firstTime = true;
        final int itermax = 100;
        // Iteration 0 only measures the current flow, since adjustFlow is 0 and no gate moves;
        // later iterations compute a correction and clamp it to the bounds.
        for (int k = 0; k < itermax; ++k) {
            if (k > 0) {
                if (stepState.adjustable) {
                    // The mismatch from the rule value is spread over the step in seconds and
                    // damped by 0.9, and it is computed only when adjustable; otherwise only the
                    // clamps below can move the gates.
                    double error = stepState.targetFlow + stepState.minutes *
                            (stepState.averageStage - (stepState.stage + sumFlow) / 2.0);
                    adjustFlow = (error - stepState.currentFlow) / stepState.minutes * 0.9;
                    firstTime = false;
                }
                // The correction is first kept under 99% of the total that sumStorage reports for
                // this side, then forced inside the lower and upper bounds.
                if (sumFlow + adjustFlow > totalUpstream)
                    adjustFlow = 0.99 * (totalUpstream - sumFlow);
                if (sumFlow + adjustFlow > stepState.upperBound)
                    adjustFlow = stepState.upperBound - sumFlow;
                else if (sumFlow + adjustFlow < stepState.lowerBound)
                    adjustFlow = stepState.lowerBound - sumFlow;
            }

            if (Math.abs(adjustFlow) > 0.001) {
                // At most one gate moves per iteration: the first gate on this side, in sorted
                // order, that accepts the change.
                for (final AdjustableGateControl gate : gates) {
                    final HydraulicStructure as = gate.getStructure();
                    if (as.getSettings().isDiversion() != side) continue;
                    if (gate.adjustToFlow(time, 0.5 * (stepState.storage +
                            stepState.slope), adjustFlow)) {
                        adjust = true;
                        break;
                    }
                }
            }
            double previousFlow = sumFlow;
            sumFlow = sumFlow(stepState, side);
            // If any outlet cannot give a flow, the last good sum is kept and the loop stops.
            if (sumFlow == -3.4028234663852886E38) {
                sumFlow = previousFlow;
                break;
            }
            if (k > 0) {
                double error = stepState.targetFlow + stepState.minutes *
                        (stepState.averageStage - (stepState.stage + sumFlow) / 2.0);
                // The loop stops when the balance is within 0.1% of the rule value after a
                // correction, or when the flow changes by no more than a relative 1e-5 or an
                // absolute 0.001; otherwise the new flow is damped by 0.99.
                if (!firstTime && Math.abs(error - stepState.currentFlow) <
                        0.001 * stepState.currentFlow) {
                    break;
                }
                if (Math.abs(previousFlow - sumFlow) <= 1.0e-5 * sumFlow ||
                        Math.abs(previousFlow - sumFlow) < 0.001) {
                    break;
                }
                sumFlow = previousFlow + 0.99 * (sumFlow - previousFlow);
            }
        }
        if (side) getAuxiliaryOutflow().setCurrent(timeStep, sumFlow);
        else getSecondarySeries().setCurrent(timeStep, sumFlow);
        return adjust;
    }

    private double sumFlow(StepState stepState, boolean side) {
        final List<BasinElement> outlets = super.getAllRoutes();
        double flow = 0.0;
        if (!outlets.isEmpty()) {
            for (BasinElement outlet : outlets) {
                // Each outlet's offset is set from the other routes before its flow is read; any
                // outlet without a value makes the whole sum the marker, and having no outlets
                // gives 0.
                if (outlet.isDiversion() != side) continue;
                // Set the offset for the outlet
                outlet.setOffset(sumOtherRouteFlows(outlet));
                double value = outlet.getFlowForStage(stepState.storage);
                if (value == -3.4028234663852886E38) return -3.4028234663852886E38;
                flow = flow + value;
            }
        }
        return flow;
    }

    /**
     * Sums the structure values of this side's gates at the current storage; solve uses the total
     * only as a cap on its correction.
     */
    private double sumStorage(StepState stepState, LocalDateTime time, boolean side) {
        final List<AdjustableGateControl> gates = getControllers();
        double flow = 0.0;
        if (!gates.isEmpty()) {
            for (AdjustableGateControl gc : gates) {
                final HydraulicStructure s = gc.getStructure();
                if (s.getSettings().isDiversion() != side) continue;
                double value = s.getValueAt(stepState.storage, time);
                flow = flow + value;
            }
        }
        return flow;
    }

    private void notifyAdded(StorageZone rule) {
        // Listeners are read from a copy, and only RuleObserver instances are called; the element
        // is then notified in every case.
        getListenersCopy().stream().filter(RuleObserver.class::isInstance).map(RuleObserver.class::cast).forEach(o -> o.onAdded(rule));
        getElement().notifyDeleted();
    }

    private void notifyRemoved(StorageZone rule) {
        getListenersCopy().stream().filter(RuleObserver.class::isInstance).map(RuleObserver.class::cast).forEach(o -> o.onRemoved(rule));
        getElement().notifyDeleted();
    }

    private void notifyUpdated(StorageZone rule) {
        getListenersCopy().stream().filter(RuleObserver.class::isInstance).map(RuleObserver.class::cast).forEach(o -> o.onUpdated(rule));
        getElement().notifyDeleted();
    }

    /**
     * Replaces a pattern name used by the rules
     *
     * @param pathname is the current pattern name
     * @param part     is the new pattern name
     * @param type     is the PairedDataType
     * @return the number of replacements
     */
    @Override
    public int renameTable(String pathname, String part, PairedDataType type) {
        int parts = super.renameTable(pathname, part, type);
        for (StorageZone rule : rules) {
            // Only elevation-pattern renames touch the top elevation curve name, and only
            // storage-pattern renames touch the guide curve name; each match adds one to the
            // count.
            boolean typeIsElevation = PairedDataType.DAILY_ELEVATION_PATTERN.equals(type);

            boolean epMatch = pathname.equals(rule.getTopElevationCurveName());
            if (typeIsElevation && epMatch) {
                rule.setTopElevationCurveName(part);
                parts++;
            }

            boolean typeIsStorage = PairedDataType.STORAGE_PATTERN.equals(type);

            boolean dcMatch = pathname.equals(rule.getStorageGuideCurveName());
            if (typeIsStorage && dcMatch) {
                rule.setStorageGuideCurveName(part);
                parts++;
            }
        }
        return parts;
    }

    @Override
    public int clearTable(String pathname, PairedDataType type) {
        // Matching names are replaced with an empty name, so the count equals what renameTable
        // would report.
        return renameTable(pathname, "", type);
    }
}
