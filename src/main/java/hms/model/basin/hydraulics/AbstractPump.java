/*
 * Holds the settings and run state of a pump attached to a basin element, and decides from a water
 * stage and a date whether the pump runs. Settings are read from parsed project lines, checked for
 * missing or inconsistent values, and written back as text. They are changed through locked
 * setters that afterwards notify PumpListener observers. Run state is saved to and loaded from a
 * summary, and set by resetFlow when a run starts. It is then advanced either by updatePumpState,
 * or by saveCurrentState followed by updatePumpStateWithoutNotice, which judges against the saved
 * state.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.ParameterType;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.Reservoir;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.util.DateFormatter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractPump extends BasinElement {
    private static final Logger logger = Logger.getLogger(AbstractPump.class.getName());

    protected ParameterValue intakeElevation;
    protected ParameterValue dischargeElevation;
    protected ParameterValue switchOnElevation;
    protected ParameterValue switchOffElevation;
    protected ParameterValue minimumRunTime;
    protected ParameterValue minimumRestTime;
    protected ParameterValue numberOfPumps;
    /**
     * Current run state; it is set only by resetFlow and by the two update methods.
     */
    protected boolean on;
    /**
     * Snapshot of on taken by saveCurrentState; it is read only by updatePumpStateWithoutNotice.
     */
    protected boolean wasOn;

    /**
     * Run state read by loadSummary; it reaches on only when resetFlow starts a warmup.
     */
    private boolean pendingOn;
    /**
     * Date of the last switch, or null when none is known; the minimum run and rest times are
     * measured from it.
     */
    private LocalDateTime stateChangeTime;
    /**
     * Switch date read by loadSummary; a warmup reset copies it into stateChangeTime.
     */
    private LocalDateTime parsedStateChangeTime;
    /**
     * Set when a start is held back by the minimum rest time, so that the eventual start in
     * updatePumpState issues warning 42583 once and clears it.
     */
    private boolean onNoticePending;
    /**
     * Set when a stop is held back by the minimum run time; cleared once note 42584 is issued at
     * the eventual stop.
     */
    private boolean offNoticePending;

    /**
     * Every setting takes its unit system from the basin; only the pump count gets a starting
     * value, 1.
     */
    public AbstractPump(BasinElement2 basinContainer) {
        super(basinContainer);

        intakeElevation = new ParameterValue(ParameterType.ELEVATION, basin.getUnitSystem());
        dischargeElevation = new ParameterValue(ParameterType.ELEVATION, basin.getUnitSystem());
        switchOnElevation = new ParameterValue(ParameterType.SWITCH_ELEVATION, basin.getUnitSystem());
        switchOffElevation = new ParameterValue(ParameterType.SWITCH_ELEVATION, basin.getUnitSystem());
        minimumRunTime = new ParameterValue(ParameterType.DURATION, basin.getUnitSystem());
        minimumRestTime = new ParameterValue(ParameterType.DURATION, basin.getUnitSystem());
        numberOfPumps = new ParameterValue(ParameterType.COUNT, basin.getUnitSystem());
        numberOfPumps.setValue(1.0, 0);

        stateChangeTime = null;
        onNoticePending = false;
        offNoticePending = false;
    }

    /**
     * Builds a pump whose settings are new ParameterValue objects made from the brother's. The
     * switch date and notice flags start cleared; run state is not taken from the brother.
     */
    public AbstractPump(AbstractPump brother, BasinElement2 basinContainer) {
        super(brother, basinContainer);

        intakeElevation = new ParameterValue(brother.intakeElevation);
        dischargeElevation = new ParameterValue(brother.dischargeElevation);
        switchOnElevation = new ParameterValue(brother.switchOnElevation);
        switchOffElevation = new ParameterValue(brother.switchOffElevation);
        minimumRunTime = new ParameterValue(brother.minimumRunTime);
        minimumRestTime = new ParameterValue(brother.minimumRestTime);
        numberOfPumps = new ParameterValue(brother.numberOfPumps);
        stateChangeTime = null;
        onNoticePending = false;
        offNoticePending = false;
    }

    @Override
    public synchronized void onStatusChange(int direction) {
        super.onStatusChange(direction);
        intakeElevation.convertUnits(direction);
        dischargeElevation.convertUnits(direction);
        switchOnElevation.convertUnits(direction);
        switchOffElevation.convertUnits(direction);
        minimumRunTime.convertUnits(direction);
        minimumRestTime.convertUnits(direction);
    }

    @Override
    public int getParameterCount() {
        int errorCount = 0;
        Object[] tags = new Object[3];
        tags[0] = Integer.toString(getStructureNumber());
        // The kind tag reads diversion for a diversion element and reservoir for every other kind.
        if (getBasinElement().getElementType().equals(ElementType.DIVERSION)) {
            tags[1] = Messages.getString("Element_Diversion").toLowerCase(DataUtil.getLocale());
        } else {
            tags[1] = Messages.getString("Element_Reservoir").toLowerCase(DataUtil.getLocale());
        }

        tags[2] = getBasinElement().getName();

        // Required settings follow one pattern: a missing value and a value rejected by checkSign
        // each count as one error, never both for the same setting.
        if (!getNumberOfPumps().hasValue()) {
            getBasinElement().reportError(42587, tags, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (getNumberOfPumps().checkSign() != 0) {
            getBasinElement().reportError(42588, tags, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        if (!getIntakeElevation().hasValue()) {
            getBasinElement().reportError(42570, tags, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (getIntakeElevation().checkSign() != 0) {
            getBasinElement().reportError(42571, tags, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (getBasinElement() instanceof Reservoir) {
            try {
                hms.model.basin.reservoir.ControlledOutflowRoute reservoirNode =
                        (hms.model.basin.reservoir.ControlledOutflowRoute) ((Reservoir) getBasinElement()).getRouteElement();
                // Each bound is skipped when the route returns the value compared here. Otherwise
                // intake may lie outside the range by up to 0.0001 before an error is raised.
                // Example: with a minimum of 100.0, intake 99.99995 passes, while intake 99.99
                // reports 42591.
                double minElevation = reservoirNode.getMinimumElevation(2);
                if (minElevation != -3.4028234663852886E38D) {
                    if (minElevation - getIntakeElevation().getSiValue().value() > .0001d) {
                        getBasinElement().reportError(42591, tags, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        errorCount++;
                    }
                }
                double maxElevation = reservoirNode.getMaximumElevation(2);
                if (maxElevation != -3.4028234663852886E38D) {
                    if (getIntakeElevation().getSiValue().value() - maxElevation > .0001d) {
                        getBasinElement().reportError(42590, tags, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        errorCount++;
                    }
                }
            } catch (ClassCastException x) {
                logger.log(Level.WARNING, x,  x::getMessage);
            }
        }

        if (!getDischargeElevation().hasValue()) {
            getBasinElement().reportError(42572, tags, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (getDischargeElevation().checkSign() != 0) {
            getBasinElement().reportError(42573, tags, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        if (!getSwitchOnElevation().hasValue()) {
            getBasinElement().reportError(42574, tags, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (getSwitchOnElevation().checkSign() != 0) {
            getBasinElement().reportError(42575, tags, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        if (!getSwitchOffElevation().hasValue()) {
            getBasinElement().reportError(42576, tags, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (getSwitchOffElevation().checkSign() != 0) {
            getBasinElement().reportError(42577, tags, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        // Ordering checks compare the values as entered (doubleValue) and run only when both sides
        // are set. Example: intake 10, switch-off 12 and switch-on 15 raise none; switch-on 11
        // below switch-off 12 reports 42589.
        if (getSwitchOffElevation().hasValue()) {
            if (getIntakeElevation().hasValue()) {
                if (getSwitchOffElevation().doubleValue() < getIntakeElevation().doubleValue()) {
                    getBasinElement().reportError(42585, tags, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        if (getSwitchOnElevation().hasValue()) {
            if (getIntakeElevation().hasValue()) {
                if (getSwitchOnElevation().doubleValue() < getIntakeElevation().doubleValue()) {
                    getBasinElement().reportError(42586, tags, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        if (getSwitchOnElevation().hasValue()) {
            if (getSwitchOffElevation().hasValue()) {
                if (getSwitchOnElevation().doubleValue() < getSwitchOffElevation().doubleValue()) {
                    getBasinElement().reportError(42589, tags, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        // Minimum run and rest times are optional: a missing value is not an error, only a set
        // value that checkSign rejects.
        if (getMinimumRunTime().hasValue()) {
            if (getMinimumRunTime().checkSign() != 0) {
                getBasinElement().reportError(42579, tags, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }

        if (getMinimumRestTime().hasValue()) {
            if (getMinimumRestTime().checkSign() != 0) {
                getBasinElement().reportError(42581, tags, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }

        return errorCount;
    }

    @Override
    public synchronized void copyFrom(BasinElement element) {
        if (element instanceof AbstractPump) {
            AbstractPump aPump = (AbstractPump) element;
            super.copyFrom(element);
            setIntakeElevation(aPump.getIntakeElevation().getHecDouble());
            setDischargeElevation(aPump.getDischargeElevation().getHecDouble());
            setSwitchOnElevation(aPump.getSwitchOnElevation().getHecDouble());
            setSwitchOffElevation(aPump.getSwitchOffElevation().getHecDouble());
            setMinimumRunTime(aPump.getMinimumRunTime().getHecDouble());
            setMinimumRestTime(aPump.getMinimumRestTime().getHecDouble());
            setNumberOfPumps(aPump.getNumberOfPumps().getHecDouble());
        }
    }

    @Override
    public void readDetails(List<ParsedLine> parsedLines) {
        // One ParameterValue is reused for every line. It is parsed with setValue(value, 2), and
        // its HecDouble is handed to the matching setter.
        ParameterValue tempPV = new ParameterValue();
        for (ParsedLine line : parsedLines) {
            // Lines already used are skipped, and each line consumed here is marked used. Keys
            // match regardless of case; unknown keys stay unused for other readers.
            if (!line.used) {
                if (line.key.equalsIgnoreCase("PumpOutlet")) {
                    // Any outlet value other than Auxiliary, in any case, makes the pump not a
                    // diversion.
                    setDiversion(line.value.equalsIgnoreCase("Auxiliary"));
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("IntakeElevation") == 0) {
                    tempPV.setValue(line.value, 2);
                    setIntakeElevation(tempPV.getHecDouble());
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("DischargeElevation") == 0) {
                    tempPV.setValue(line.value, 2);
                    setDischargeElevation(tempPV.getHecDouble());
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Switch-OnElevation") == 0) {
                    tempPV.setValue(line.value, 2);
                    setSwitchOnElevation(tempPV.getHecDouble());
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Switch-OffElevation") == 0) {
                    tempPV.setValue(line.value, 2);
                    setSwitchOffElevation(tempPV.getHecDouble());
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("MinimumRunTime") == 0) {
                    tempPV.setValue(line.value, 2);
                    setMinimumRunTime(tempPV.getHecDouble());
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("MinimumRestTime") == 0) {
                    tempPV.setValue(line.value, 2);
                    setMinimumRestTime(tempPV.getHecDouble());
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("NumberOfPumps") == 0) {
                    tempPV.setValue(line.value, 2);
                    setNumberOfPumps(tempPV.getHecDouble());
                    line.used = true;
                }
            }
        }
    }

    @Override
    public StructureType getStructureType() {
        return StructureType.UNDEFINED_PUMP;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public int writeSummary(PrintWriter writer) {
        // Appends the pump block after the superclass summary; loadSummary reads this block back,
        // so its fields and end marker must stay in step with that parser.
        int number = super.writeSummary(writer);
        writer.println("    Pump ID: " + structureNumber);
        writer.println("      Pump State: " + (on ? "On" : "Off"));
        // A null date prints as null, which loadSummary maps back to null; any other date prints
        // in ISO form, which LocalDateTime.parse accepts.
        writer.println("      State Change Time: " + stateChangeTime);
        writer.println("    End Pump: " + structureNumber);
        return number;
    }

    @Override
    public int loadSummary(List<ParsedLine> parsedLines) {
        // Scans unused lines in three phases held in pull. Phase 0 looks for the PumpID equal to
        // this structure's number. Phase 1 reads state and switch date until EndPump, and phase 2
        // ignores the rest. A non-integer pump ID throws NumberFormatException. Values go to
        // pendingOn and parsedStateChangeTime, not to the live state.
        int number = super.loadSummary(parsedLines);
        // Cleared first so that a block without a StateChangeTime line restores no date left from
        // an earlier load.
        parsedStateChangeTime = null;
        int pull = 0;
        for (ParsedLine line : parsedLines) {
            if(line.used) continue;
            switch (pull) {
                case 0 -> {
                    if (line.key.equalsIgnoreCase("PumpID") && (Integer.parseInt(line.value) == structureNumber)) {
                        pull = 1;
                        line.used = true;
                    }
                }
                case 1 -> {
                    if (line.key.equalsIgnoreCase("PumpState")) {
                        pendingOn = line.value.equalsIgnoreCase("On");
                        line.used = true;
                    } else if (line.key.equalsIgnoreCase("StateChangeTime")) {
                        parsedStateChangeTime = line.value.equalsIgnoreCase("null") ? null : LocalDateTime.parse(line.value);
                        line.used = true;
                    } else if (line.key.equalsIgnoreCase("EndPump")) {
                        pull = 2;
                        line.used = true;
                    }
                }
            }
        }
        return number;
    }

    @Override
    public void resetFlow(TimeStep timeStep, boolean isWarmup) {
        super.resetFlow(timeStep, isWarmup);
        if (isWarmup) {
            stateChangeTime = parsedStateChangeTime;
            on = pendingOn;
            return;
        }
        stateChangeTime = null;
        on = false;
    }

    /**
     * Advances the run state for one stage and date, checked in order. Below the intake the pump
     * stops; a running pump stops at or below switch-off; an idle pump starts at or above
     * switch-on. Between switch-off and switch-on the state is kept, which gives the band its
     * hysteresis.
     */
    public void updatePumpState(double stage, LocalDateTime date) {
        // Stage below intake overrides every timing rule. Warning 42582 and a new switch date are
        // issued only if the pump was running.
        if (stage < intakeElevation.getSiValue().value()) {
            if (on) {
                // Tags are the structure number, the element kind, the element name and the
                // formatted date; here the kind name is not lower-cased.
                Object[] tags = new Object[4];
                tags[0] = Integer.toString(structureNumber);
                if (basin.getElementType().equals(ElementType.DIVERSION)) {
                    tags[1] = Messages.getString("Element_Diversion");
                } else {
                    tags[1] = Messages.getString("Element_Reservoir");
                }
                tags[2] = basin.getName();
                tags[3] = DateFormatter.format(date);

                ErrorProcessor.notifyError(42582, tags, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                stateChangeTime = date;
            }
            on = false;
        } else if (on) {
            if (stage <= switchOffElevation.getSiValue().value()) {
                // With no switch date or no minimum run time, the pump stops at once.
                if (stateChangeTime == null || !minimumRunTime.hasValue()) {
                    on = false;
                    stateChangeTime = date;
                } else {
                    // run and rest times are given in minutes
                    if (stateChangeTime.until(date, ChronoUnit.SECONDS) >= 60d * minimumRunTime.doubleValue()) {
                        // Reached when the seconds since the last switch reach 60 times the
                        // minimum run time. Example: 30 minutes and a switch at 10:00. A stage at
                        // 10:20 (1200 s) keeps the pump running and sets offNoticePending; one at
                        // 10:30 (1800 s) stops it and issues note 42584.
                        on = false;
                        stateChangeTime = date;

                        if (offNoticePending) {
                            Object[] tags = new Object[4];
                            tags[0] = Integer.toString(structureNumber);
                            if (basin.getElementType().equals(ElementType.DIVERSION)) {
                                tags[1] = Messages.getString("Element_Diversion");
                            } else {
                                tags[1] = Messages.getString("Element_Reservoir");
                            }

                            tags[2] = basin.getName();
                            tags[3] = DateFormatter.format(date);
                            ErrorProcessor.notifyError(42584, tags, ErrorLevel.NOTE,
                                    ErrorDestination.DISPLAYLIST);
                            offNoticePending = false;
                        }
                    } else {
                        // A held-back stop only flags the note; the pump keeps running and the
                        // switch date stays, so the wait continues.
                        offNoticePending = true;
                    }
                }
            }
        } else if (stage >= switchOnElevation.getSiValue().value()) {
            // An idle pump follows the same rule with the minimum rest time, and a held-back start
            // later yields warning 42583 rather than a note.
            if (stateChangeTime == null || !minimumRestTime.hasValue()) {
                on = true;
                stateChangeTime = date;
            } else {
                // Rest is measured from the last recorded switch date, which for an idle pump is
                // when it was last stopped.
                if (stateChangeTime.until(date, ChronoUnit.SECONDS) >= 60d * minimumRestTime.doubleValue()) {
                    on = true;
                    stateChangeTime = date;

                    if (onNoticePending) {
                        Object[] tags = new Object[4];
                        tags[0] = Integer.toString(structureNumber);
                        if (basin.getElementType().equals(ElementType.DIVERSION)) {
                            tags[1] = Messages.getString("Element_Diversion");
                        } else {
                            tags[1] = Messages.getString("Element_Reservoir");
                        }
                        tags[2] = basin.getName();
                        tags[3] = DateFormatter.format(date);
                        ErrorProcessor.notifyError(42583, tags, ErrorLevel.WARNING,
                                ErrorDestination.DISPLAYLIST);
                        onNoticePending = false;
                    }
                } else {
                    onNoticePending = true;
                }
            }
        }
    }

    /**
     * Copies on into wasOn; call it before updatePumpStateWithoutNotice, whose overrides read this
     * snapshot.
     */
    public void saveCurrentState() {
        wasOn = on;
    }

    /**
     * Applies the same switching rules as updatePumpState but issues no messages and never moves
     * the switch date. After those rules, the saved snapshot can override: a pump that was off
     * stays off while the stage is at or below switch-on. A pump that was on stays on while the
     * stage is at or above switch-off.
     */
    public void updatePumpStateWithoutNotice(double stage, LocalDateTime date) {
        if (stage < intakeElevation.getSiValue().value()) {
            on = false;
        } else if (on) {
            if (stage <= switchOffElevation.getSiValue().value()) {
                if (stateChangeTime != null && minimumRunTime.hasValue()) {
                    if (stateChangeTime.until(date, ChronoUnit.SECONDS) >= 60d * minimumRunTime.doubleValue()) {
                        on = false;
                    }
                } else {
                    on = false;
                }
            }
            // Example: switch-off 12, switch-on 15, wasOn false, on true, stage 14. The switch-off
            // rule keeps the pump on, then this check turns it off because 14 is at or below 15.
            if (!wasOn && (stage <= switchOnElevation.getSiValue().value())) {
                on = false;
            }
        } else {
            if (stage >= switchOnElevation.getSiValue().value())
                if (stateChangeTime == null || !minimumRestTime.hasValue())
                    on = true;
                else {
                    if (stateChangeTime.until(date, ChronoUnit.SECONDS) >= 60d * minimumRestTime.doubleValue()) {
                        on = true;
                    } else
                        onNoticePending = true;
                }
            // Example with the same levels: wasOn true, on false, stage 13. Nothing starts because
            // 13 is below switch-on, but 13 is at or above 12, so the pump is turned back on.
            if (wasOn && (stage >= switchOffElevation.getSiValue().value()))
                on = true;
        }
    }

    @Override
    public synchronized void writeDetails(PrintWriter writer) {
        writer.println();
        writer.println("     Pump: " + getStructureType().toString());
        writer.println("     Pump Outlet: " + (isDiversion() ? "Auxiliary" : "Main"));
        writer.println("     Number Of Pumps: " + numberOfPumps.format(2));
        writer.println("     Intake Elevation: " + intakeElevation.format(2));
        writer.println("     Discharge Elevation: " + dischargeElevation.format(2));
        writer.println("     Switch-On Elevation: " + switchOnElevation.format(2));
        writer.println("     Switch-Off Elevation: " + switchOffElevation.format(2));
        writer.println("     Minimum Run Time: " + minimumRunTime.format(2));
        writer.println("     Minimum Rest Time: " + minimumRestTime.format(2));
    }

    /**
     * Parses text in the project's current unit system. Text equal to the current value, ignoring
     * case, returns 0 with no notice. Otherwise it returns setValue's result and notifies intake
     * listeners, whatever that result is, because changed is set before setValue runs.
     */
    public int setIntakeElevation(String stringValue) {
        boolean changed = false;
        lock.lock();

        try {
            if (intakeElevation.toString().equalsIgnoreCase(stringValue))
                return 0;
            changed = true;
            int numerator = ProjectDataRegistry.getSettings().getUnitSystem();
            return intakeElevation.setValue(stringValue, numerator);
        } finally {
            lock.unlock();
            // Listeners are called only after the lock is released, and from finally, so the
            // notice is sent even if setValue throws.
            if (changed) fireUpdate();
        }
    }

    /**
     * Returns 0 without a notice when the HecDouble equals the stored one; otherwise it stores it
     * and notifies intake listeners.
     */
    public int setIntakeElevation(HecDouble hecDouble) {
        boolean changed = false;
        lock.lock();

        try {
            if (intakeElevation.getHecDouble().equals(hecDouble))
                return 0;
            changed = true;
            return intakeElevation.setValue(hecDouble);
        } finally {
            lock.unlock();
            if (changed) fireUpdate();
        }
    }

    /**
     * Builds a new ParameterValue from the field while holding the lock, so each caller gets its
     * own object.
     */
    public ParameterValue getIntakeElevation() {
        lock.lock();

        ParameterValue parameterValue;
        try {
            parameterValue = new ParameterValue(intakeElevation);
        } finally {
            lock.unlock();
        }

        return parameterValue;
    }

    /**
     * Same pattern as the intake text setter; a change notifies discharge listeners.
     */
    public int setDischargeElevation(String stringValue) {
        boolean changed = false;
        lock.lock();

        try {
            if (dischargeElevation.toString().equalsIgnoreCase(stringValue))
                return 0;
            changed = true;
            int numerator = ProjectDataRegistry.getSettings().getUnitSystem();
            return dischargeElevation.setValue(stringValue, numerator);
        } finally {
            lock.unlock();
            if (changed) notifyDischargeChanged();
        }
    }

    /**
     * Same pattern as the intake HecDouble setter, for the discharge elevation.
     */
    public int setDischargeElevation(HecDouble hecDouble) {
        boolean changed = false;
        lock.lock();

        try {
            if (dischargeElevation.getHecDouble().equals(hecDouble))
                return 0;
            changed = true;
            return dischargeElevation.setValue(hecDouble);
        } finally {
            lock.unlock();
            if (changed) notifyDischargeChanged();
        }
    }

    public ParameterValue getDischargeElevation() {
        lock.lock();

        ParameterValue parameterValue;
        try {
            parameterValue = new ParameterValue(dischargeElevation);
        } finally {
            lock.unlock();
        }

        return parameterValue;
    }

    /**
     * Same pattern as the intake text setter; a change notifies switch-on listeners.
     */
    public int setSwitchOnElevation(String stringValue) {
        boolean changed = false;
        lock.lock();

        try {
            if (switchOnElevation.toString().equalsIgnoreCase(stringValue))
                return 0;
            changed = true;
            int numerator = ProjectDataRegistry.getSettings().getUnitSystem();
            return switchOnElevation.setValue(stringValue, numerator);
        } finally {
            lock.unlock();
            if (changed) notifySwitchOnChanged();
        }
    }

    /**
     * Equal HecDouble returns 0; otherwise the value is stored and switch-on listeners are
     * notified.
     */
    public int setSwitchOnElevation(HecDouble hecDouble) {
        boolean changed = false;
        lock.lock();

        try {
            if (switchOnElevation.getHecDouble().equals(hecDouble))
                return 0;
            changed = true;
            return switchOnElevation.setValue(hecDouble);
        } finally {
            lock.unlock();
            if (changed) notifySwitchOnChanged();
        }
    }

    public ParameterValue getSwitchOnElevation() {
        lock.lock();

        ParameterValue parameterValue;
        try {
            parameterValue = new ParameterValue(switchOnElevation);
        } finally {
            lock.unlock();
        }

        return parameterValue;
    }

    /**
     * Same pattern as the intake text setter; a change notifies switch-off listeners.
     */
    public int setSwitchOffElevation(String stringValue) {
        boolean changed = false;
        lock.lock();

        try {
            if (switchOffElevation.toString().equalsIgnoreCase(stringValue))
                return 0;
            changed = true;
            int numerator = ProjectDataRegistry.getSettings().getUnitSystem();
            return switchOffElevation.setValue(stringValue, numerator);
        } finally {
            lock.unlock();
            if (changed) notifySwitchOffChanged();
        }
    }

    /**
     * Equal HecDouble returns 0; otherwise the value is stored and switch-off listeners are
     * notified.
     */
    public int setSwitchOffElevation(HecDouble hecDouble) {
        boolean changed = false;
        lock.lock();

        try {
            if (switchOffElevation.getHecDouble().equals(hecDouble))
                return 0;
            changed = true;
            return switchOffElevation.setValue(hecDouble);
        } finally {
            lock.unlock();
            if (changed) notifySwitchOffChanged();
        }
    }

    public ParameterValue getSwitchOffElevation() {
        lock.lock();

        ParameterValue parameterValue;
        try {
            parameterValue = new ParameterValue(switchOffElevation);
        } finally {
            lock.unlock();
        }

        return parameterValue;
    }

    /**
     * Text is parsed in the project unit system; updatePumpState reads the stored value as
     * minutes.
     */
    public int setMinimumRunTime(String stringValue) {
        boolean changed = false;
        lock.lock();

        try {
            if (minimumRunTime.toString().equalsIgnoreCase(stringValue))
                return 0;
            changed = true;
            int numerator = ProjectDataRegistry.getSettings().getUnitSystem();
            return minimumRunTime.setValue(stringValue, numerator);
        } finally {
            lock.unlock();
            if (changed) notifyMinimumRunChanged();
        }
    }

    /**
     * Equal HecDouble returns 0; otherwise the value is stored and minimum-run listeners are
     * notified.
     */
    public int setMinimumRunTime(HecDouble hecDouble) {
        boolean changed = false;
        lock.lock();

        try {
            if (minimumRunTime.getHecDouble().equals(hecDouble))
                return 0;
            changed = true;
            return minimumRunTime.setValue(hecDouble);
        } finally {
            lock.unlock();
            if (changed) notifyMinimumRunChanged();
        }
    }

    public ParameterValue getMinimumRunTime() {
        lock.lock();

        ParameterValue parameterValue;
        try {
            parameterValue = new ParameterValue(minimumRunTime);
        } finally {
            lock.unlock();
        }

        return parameterValue;
    }

    /**
     * Text is parsed in the project unit system; the stored value is read as minutes when an idle
     * pump waits to start.
     */
    public int setMinimumRestTime(String stringValue) {
        boolean changed = false;
        lock.lock();

        try {
            if (minimumRestTime.toString().equalsIgnoreCase(stringValue))
                return 0;
            changed = true;
            int numerator = ProjectDataRegistry.getSettings().getUnitSystem();
            return minimumRestTime.setValue(stringValue, numerator);
        } finally {
            lock.unlock();
            if (changed) notifyMinimumRestChanged();
        }
    }

    /**
     * Equal HecDouble returns 0; otherwise the value is stored and minimum-rest listeners are
     * notified.
     */
    public int setMinimumRestTime(HecDouble hecDouble) {
        boolean changed = false;
        lock.lock();

        try {
            if (minimumRestTime.getHecDouble().equals(hecDouble))
                return 0;
            changed = true;
            return minimumRestTime.setValue(hecDouble);
        } finally {
            lock.unlock();
            if (changed) notifyMinimumRestChanged();
        }
    }

    public ParameterValue getMinimumRestTime() {
        lock.lock();

        ParameterValue parameterValue;
        try {
            parameterValue = new ParameterValue(minimumRestTime);
        } finally {
            lock.unlock();
        }

        return parameterValue;
    }

    /**
     * The count is parsed like the other settings, with the project unit system, and a change
     * notifies pump-count listeners.
     */
    public int setNumberOfPumps(String stringValue) {
        boolean changed = false;
        lock.lock();

        try {
            if (numberOfPumps.toString().equalsIgnoreCase(stringValue))
                return 0;
            changed = true;
            int numerator = ProjectDataRegistry.getSettings().getUnitSystem();
            return numberOfPumps.setValue(stringValue, numerator);
        } finally {
            lock.unlock();
            if (changed) notifyNumberOfPumpsChanged();
        }
    }

    /**
     * Equal HecDouble returns 0; otherwise the count is stored and pump-count listeners are
     * notified.
     */
    public int setNumberOfPumps(HecDouble hecDouble) {
        boolean changed = false;
        lock.lock();

        try {
            if (numberOfPumps.getHecDouble().equals(hecDouble))
                return 0;
            changed = true;
            return numberOfPumps.setValue(hecDouble);
        } finally {
            lock.unlock();
            if (changed) notifyNumberOfPumpsChanged();
        }
    }

    // The pump values under the names the pump editor uses.

    public ParameterValue getNumberOfUnits() {
        return getNumberOfPumps();
    }

    public int setNumberOfUnits(String stringValue) {
        return setNumberOfPumps(stringValue);
    }

    public ParameterValue getOutletElevation() {
        return getDischargeElevation();
    }

    public int setOutletElevation(String stringValue) {
        return setDischargeElevation(stringValue);
    }

    public ParameterValue getOnElevation() {
        return getSwitchOnElevation();
    }

    public int setOnElevation(String stringValue) {
        return setSwitchOnElevation(stringValue);
    }

    public ParameterValue getOffElevation() {
        return getSwitchOffElevation();
    }

    public int setOffElevation(String stringValue) {
        return setSwitchOffElevation(stringValue);
    }

    public ParameterValue getMinRunTime() {
        return getMinimumRunTime();
    }

    public int setMinRunTime(String stringValue) {
        return setMinimumRunTime(stringValue);
    }

    public ParameterValue getMinRestTime() {
        return getMinimumRestTime();
    }

    public int setMinRestTime(String stringValue) {
        return setMinimumRestTime(stringValue);
    }

    /**
     * Builds a new ParameterValue from the count under the lock; the alias getNumberOfUnits
     * returns the same result.
     */
    public ParameterValue getNumberOfPumps() {
        lock.lock();

        ParameterValue parameterValue;
        try {
            parameterValue = new ParameterValue(numberOfPumps);
        } finally {
            lock.unlock();
        }

        return parameterValue;
    }

    /**
     * Raises the general change notice, then tells each PumpListener the new intake elevation.
     * Listeners are copied under the listeners monitor, so the callbacks loop over a copy that
     * later registrations cannot disturb. Every listener receives the same ParameterValue, built
     * once.
     */
    private void fireUpdate() {
        notifyChanged();
        List<StructureObserver> listenerList;
        synchronized(listeners) {
            listenerList = new ArrayList<>(listeners);
        }
        ParameterValue data = new ParameterValue(intakeElevation);
        // Observers that are not PumpListener instances get only the general notice from
        // notifyChanged.
        listenerList.stream().filter(PumpListener.class::isInstance).map(PumpListener.class::cast).forEach(l -> l.onIntakeElevationChanged(data));
    }

    /**
     * Same steps as fireUpdate, sending the discharge elevation.
     */
    private void notifyDischargeChanged() {
        notifyChanged();
        List<StructureObserver> listenerList;
        synchronized(listeners) {
            listenerList = new ArrayList<>(listeners);
        }
        ParameterValue data = new ParameterValue(dischargeElevation);
        listenerList.stream().filter(PumpListener.class::isInstance).map(PumpListener.class::cast).forEach(l -> l.onDischargeElevationChanged(data));
    }

    /**
     * Same steps as fireUpdate, sending the switch-on elevation.
     */
    private void notifySwitchOnChanged() {
        notifyChanged();
        List<StructureObserver> listenerList;
        synchronized(listeners) {
            listenerList = new ArrayList<>(listeners);
        }
        ParameterValue data = new ParameterValue(switchOnElevation);
        listenerList.stream().filter(PumpListener.class::isInstance).map(PumpListener.class::cast).forEach(l -> l.onSwitchOnElevationChanged(data));
    }

    /**
     * Same steps as fireUpdate, sending the switch-off elevation.
     */
    private void notifySwitchOffChanged() {
        notifyChanged();
        List<StructureObserver> listenerList;
        synchronized(listeners) {
            listenerList = new ArrayList<>(listeners);
        }
        ParameterValue data = new ParameterValue(switchOffElevation);
        listenerList.stream().filter(PumpListener.class::isInstance).map(PumpListener.class::cast).forEach(l -> l.onSwitchOffElevationChanged(data));
    }

    /**
     * Same steps as fireUpdate, sending the minimum run time.
     */
    private void notifyMinimumRunChanged() {
        notifyChanged();
        List<StructureObserver> listenerList;
        synchronized(listeners) {
            listenerList = new ArrayList<>(listeners);
        }
        ParameterValue data = new ParameterValue(minimumRunTime);
        listenerList.stream().filter(PumpListener.class::isInstance).map(PumpListener.class::cast).forEach(l -> l.onMinimumRunTimeChanged(data));
    }

    /**
     * Same steps as fireUpdate, sending the minimum rest time.
     */
    private void notifyMinimumRestChanged() {
        notifyChanged();
        List<StructureObserver> listenerList;
        synchronized(listeners) {
            listenerList = new ArrayList<>(listeners);
        }
        ParameterValue data = new ParameterValue(minimumRestTime);
        listenerList.stream().filter(PumpListener.class::isInstance).map(PumpListener.class::cast).forEach(l -> l.onMinimumRestTimeChanged(data));
    }

    /**
     * Same steps as fireUpdate, sending the pump count.
     */
    private void notifyNumberOfPumpsChanged() {
        notifyChanged();
        List<StructureObserver> listenerList;
        synchronized(listeners) {
            listenerList = new ArrayList<>(listeners);
        }
        ParameterValue data = new ParameterValue(numberOfPumps);
        listenerList.stream().filter(PumpListener.class::isInstance).map(PumpListener.class::cast).forEach(l -> l.onNumberOfPumpsChanged(data));
    }
}
