package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.Parameters;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.RouteMethod;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines fields and flow computations common to gate operations.
 *
 */
public abstract class AbstractGateOperation implements HydraulicStructure
{
    /**
     * The gate value.
     */
    protected ParameterValue valueQuantity;

    /**
     * The output value.
     */
    protected ParameterValue outputQuantity;

    /**
     * The gate target.
     */
    protected ParameterValue targetQuantity;

    /** The reference to the parent model data. */
    protected BasinElement structure;

    /**
     * The gate control implementation.
     */
    protected HydraulicElement gateControl;

    /**
     * The collection of listeners associated with this operation.
     */
    private final List<GateControlListener> listeners;

    /**
     * The gate index.
     */
    protected int index;

    /**
     * The elevation of the gate's invert.
     */
    protected double elevation;

    /**
     * The width of an opening for the gate.
     */
    protected double width;

    /**
     * The weir coefficient.
     */
    protected double coefficient;

    /**
     * The base rate.
     */
    protected double baseRate;

    /**
     * The scale applied in the spill flow equation.
     */
    protected double scale;

    /**
     * The factor applied to the computed flow.
     */
    protected double factor;

    /** The flow regime flag. */
    private boolean adjusted;

    /**
     * Creates an abstract gate operation.
     *
     * @param st The reference to the parameter settings.
     */
    protected AbstractGateOperation(BasinElement st)
    {
        // The value and target are created for the reservoir index; the gate index starts at 0,
        // and gateControl stays null until changeControlType runs.
        structure = st;
        index = 0;
        Reservoir rv = st.getReservoirElement();
        int rvIndex = rv.getIndex();
        valueQuantity = new ParameterValue(Parameters.GATE_VALUE, rvIndex);
        targetQuantity = new ParameterValue(Parameters.GATE_TARGET, rvIndex);
        listeners = new ArrayList<>();
    }

    /**
     * Clones the given operation.
     *
     * @param opx The operation to clone.
     * @param st The reference to the parameter settings.
     */
    protected AbstractGateOperation(AbstractGateOperation opx, BasinElement st)
    {
        structure = st;
        index = opx.getIndex();
        valueQuantity = new ParameterValue(opx.valueQuantity);
        targetQuantity = new ParameterValue(opx.targetQuantity);
        listeners = new ArrayList<>();

        // The copied control is bound to this new operation, but the listeners are not copied.
        if (opx.gateControl != null)
        {
            gateControl = copyControl(opx.gateControl);
        }
    }

    /**
     * Detaches all listeners from this object and releases the associated
     * resources.
     */
    void releaseListeners()
    {
        // Detach all listeners.
        if (!listeners.isEmpty())
        {
            synchronized (listeners)
            {
                // Iterate over a copy, because detach calls removeListener on this same list.
                for (GateControlListener e : new ArrayList<>(listeners))
                {
                    e.detach();
                }
                listeners.clear();
            }
        }

        // Detach the listeners of the control.
        if (gateControl != null)
        {
            gateControl.detachListeners();
        }
    }

    /**
     * Returns a copy of the listeners.
     *
     * @return A copy of the listeners.
     */
    List<GateControlListener> copyListeners()
    {
        synchronized (listeners)
        {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Adds a listener to the operation.
     *
     * @param lsn The listener to add.
     */
    void addListener(GateControlListener lsn)
    {
        synchronized (listeners)
        {
            listeners.add(lsn);
        }
    }

    /**
     * Removes the listener from the operation.
     *
     * @param lsn The listener to remove.
     */
    void removeListener(GateControlListener lsn)
    {
        synchronized (listeners)
        {
            listeners.remove(lsn);
        }
    }

    /**
     * Returns the basin index.
     *
     * @return The basin index.
     */
    @Override
    public int validate()
    {
        return getBasin().getIndex();
    }

    /**
     * Returns the controlling object.
     *
     * @return The controlling object.
     */
    @Override
    public HydraulicElement getElement()
    {
        return gateControl;
    }

    /**
     * Returns the reference to the parameter settings object.
     *
     * @return The reference to the parameter settings object.
     */
    @Override
    public BasinElement getSettings()
    {
        return structure;
    }

    /**
     * Gets back the basin data.
     *
     * @return The reference to the basin data.
     */
    @Override
    public Reservoir getBasin()
    {
        return structure.getReservoirElement();
    }

    /**
     * Returns the gate index.
     *
     * @return The gate index.
     */
    @Override
    public int getIndex()
    {
        return index;
    }

    /**
     * Returns the gate control in effect.
     *
     * @param type The type of gate control to be used.
     * @return The gate control object.
     */
    public HydraulicElement changeControlType(GateControlMethod type)
    {
        // Same method already applied
        if (gateControl != null)
        {
            // Asking for the current method returns the existing control unchanged, without
            // sending any notification.
            if (gateControl.getControlMethod().equals(type))
            {
                return gateControl;
            }

            // Detach the old control.
            gateControl.detachListeners();
            gateControl = null;
        }

        switch (type)
        {

        case PERCENT_ANNUAL_PATTERN:
            gateControl = new GateControl(this);
            break;

        case PERCENT_TIME_SERIES:
            gateControl = new PercentGateControl(this);
            break;

        case FIXED_OPENING:
            gateControl = new FixedOpeningGateControl(this);
            break;

        // Rule based only
        case ADJUSTABLE_GATE_CONTROL:
            // getControlMethods offers this type only for rule based routing, but nothing here
            // checks that.
            gateControl = new AdjustableGateControl(this);
            break;

        default:
            throw new IllegalArgumentException("Invalid gate control type: "
                    + type);
        }

        notifyControlChanged(gateControl);
        return gateControl;
    }

    /**
     * Returns a copy of the given control mechanism.
     *
     * @param other The control mechanism to copy.
     * @return The copy.
     */
    protected HydraulicElement copyControl(HydraulicElement other)
    {
        HydraulicElement ce;

        switch (other.getControlMethod())
        {
        case PERCENT_ANNUAL_PATTERN:
            ce = new GateControl((GateControl) other, this);
            break;

        case PERCENT_TIME_SERIES:
            ce = new PercentGateControl((PercentGateControl) other, this);
            break;

        case FIXED_OPENING:
            ce = new FixedOpeningGateControl((FixedOpeningGateControl) other,
                    this);
            break;

        case ADJUSTABLE_GATE_CONTROL:
            ce = new AdjustableGateControl((AdjustableGateControl) other, this);
            break;

        default:
            throw new IllegalArgumentException("Invalid gate control type: "
                    + other.getControlMethod());
        }

        return ce;
    }

    /**
     * Returns the available control methods.
     *
     * @return The available control methods.
     */
    @Override
    public List<GateControlMethod> getControlMethods()
    {
        List<GateControlMethod> gcms = new ArrayList<>();

        // The adjustable control is listed first, and only when routing is rule based.
        if (RouteMethod.RULE_BASED.equals(structure.getRouteMethod()))
        {
            gcms.add(GateControlMethod.ADJUSTABLE_GATE_CONTROL);
        }

        gcms.add(GateControlMethod.FIXED_OPENING);
        gcms.add(GateControlMethod.PERCENT_ANNUAL_PATTERN);
        gcms.add(GateControlMethod.PERCENT_TIME_SERIES);
        return gcms;
    }

    /**
     * Sets the new value from text.
     *
     * @param d The new value as text.
     * @return 0 if unchanged, otherwise the status of the assignment.
     */
    public int setValueFromText(String d)
    {
        // Text equal to the current value, ignoring case, is a no-op that sends no notification.
        if (valueQuantity.toString().compareToIgnoreCase(d) == 0)
        {
            return 0;
        }

        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int iret = valueQuantity.setFromText(d, separator);
        // Listeners are reset and notified even when the assignment status reports a failure.
        notifyValueChanged(valueQuantity);
        return iret;
    }

    /**
     * Sets a new value for this gate.
     *
     * @param d The new value.
     * @return 0 if unchanged, otherwise the status of the assignment.
     */
    public int setValue(HecDouble d)
    {
        if (FileUtil.isSameValue(valueQuantity.getValue(), d))
        {
            return 0;
        }

        int iret = valueQuantity.getHecDouble().set(d);
        notifyValueChanged(valueQuantity);
        return iret;
    }

    /**
     * Returns the gate value.
     *
     * @return The gate value.
     */
    public ParameterValue getValue()
    {
        return valueQuantity;
    }

    /**
     * Sets the target from text.
     *
     * @param d The new value to set.
     * @return 0 if unchanged, otherwise the status of the assignment.
     */
    public int setTargetFromText(String d)
    {
        if (targetQuantity.toString().compareToIgnoreCase(d) == 0)
        {
            return 0;
        }

        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int iret = targetQuantity.setFromText(d, separator);
        notifyTargetChanged(targetQuantity);
        return iret;
    }

    /**
     * Sets the target.
     *
     * @param d The new value to set.
     * @return 0 if unchanged, otherwise the status of the assignment.
     */
    public int setTarget(HecDouble d)
    {
        if (FileUtil.isSameValue(targetQuantity.getValue(), d))
        {
            return 0;
        }

        int iret = targetQuantity.getHecDouble().set(d);
        notifyTargetChanged(targetQuantity);
        return iret;
    }

    /**
     * Returns the target.
     * @return The target.
     */
    public ParameterValue getTarget()
    {
        return targetQuantity;
    }

    /**
     * Passes a data change on to the gate control.
     *
     * @param alt The time step.
     * @param quick Processing status.
     */
    public void setOperation(TimeStep alt, boolean quick)
    {
        getElement().onDataChanged(alt, quick);
    }

    /**
     * Resets the gate control.
     */
    public void refreshControl()
    {
        getElement().onReset();
    }

    /**
     * Returns a copy of the time series of the gate control.
     *
     * @return The time series.
     */
    public List<HmsTimeSeries> getTimeSeries()
    {
       return new ArrayList<>(getElement().getTimeSeries());
    }

    /**
     * Calculates the discharge corresponding to the surface water elevation
     * with the tailwater one unit below the gate invert.
     *
     * @param sweAsLong The surface water elevation.
     * @return The calculated discharge.
     */
    public double computeDischarge(double sweAsLong)
    {
        // Placing the tailwater one unit below the invert means tw > invert is false, so the
        // free-flow path with zero submergence is used.
        return computeFlow(sweAsLong, elevation - 1.);
    }

    /**
     * Calculates the discharge corresponding to the surface water elevation.
     *
     * @param sweAsLong The surface water elevation.
     * @param tailwater The tailwater elevation.
     * @return The calculated discharge.
     */
    public double computeDischargeAt(double sweAsLong, double tailwater)
    {
        return computeFlow(sweAsLong, tailwater);
    }

    /**
     * Calculates the discharge corresponding to the surface water elevation
     * and tailwater elevation that are passed in.
     *
     * @param sweAsLong The surface water elevation.
     * @param tw The tailwater elevation.
     * @return The calculated discharge.
     */
    private double computeFlow(double sweAsLong, double tw)
    {
        final double invert = elevation;

        double flow = 0., gate = 0.;
        double coeffAdjust = 1.;
        double submergence = 0.;

        // check if the tailwater is above the bottom of gate
        double head = sweAsLong - invert;

        // When the tailwater is above the invert, the head is measured against the tailwater and
        // the coefficient is scaled by sqrt(3).
        if (tw > invert)
        {
            coeffAdjust = Math.pow(3., 0.5);
            head = sweAsLong - tw;

            if (sweAsLong > invert)
            {
                submergence = (tw - invert) / (sweAsLong - invert);
            }
            else
            {
                // A headwater at or below the invert counts as fully submerged, but then the head
                // is not positive and the flow stays 0.
                submergence = 1.;
            }
        }

        if (head > 0.)
        {
            // A zero or negative opening gives zero flow.
            gate = gateControl.getValueAt(getSettings().getTime());

            if (gate > 0)
            {
                final double ratio = head / gate;
                double cree = 0.;

                if (ratio > 1.)
                {
                    // Between submergence 0.67 and 0.80 the free and spill flows are blended; at
                    // 0.80 and above only spill flow applies. For example, 0.735 gives an even
                    // mix.
                    if (submergence < 0.80)
                    {
                        cree = computeFreeFlow(coeffAdjust, head, gate);
                    }

                    if (submergence > 0.67)
                    {
                        final double crse = computeSpillFlow(head, gate);

                        if (submergence < 0.80)
                        {
                            // blend free flow and spill flow
                            cree = interpolate(submergence, 0.67, 0.80, cree, crse);
                        }
                        else
                        {
                            cree = crse;
                        }
                    }
                }

                double cwse = 0.;

                // Below a head-to-opening ratio of 1 only submerged flow applies, and above 1.25
                // only the free or spill result. For example, a ratio of 1.125 is half of each.
                if (ratio < 1.25)
                {
                    cwse = computeSubmergedFlow(submergence, sweAsLong, tw);

                    if (ratio > 1.)
                    {
                        // blend submerged flow and the flow above
                        cwse = interpolate(ratio, 1., 1.25, cwse, cree);
                        // adjusted is true whenever the free or spill path contributes, and it is
                        // what isActive reports.
                        setAdjusted(true);
                    }
                    else
                    {
                        setAdjusted(false);
                    }
                }
                else
                {
                    cwse = cree;
                    setAdjusted(true);
                }

                // now multiply by the flow factor to get actual flow
                flow = cwse * factor;

            }
        }

        return flow;
    }

    /**
     * Calculates the output corresponding to the state of the controller
     * and surface water elevation that are passed in.
     *
     * @param sweAsLong The surface water elevation.
     * @param date The time for which the state of the gate has to be determined.
     * @return The calculated discharge.
     */
    @Override
    public double getValueAt(double sweAsLong, LocalDateTime date)
    {
        final double flow;

        // The adjustable control's percent is overridden only for this one computation, then put
        // back, so the stored state at that date is unchanged.
        if (getElement() instanceof AdjustableGateControl adjc)
        {
            adjc.saveState(date);
            adjc.setPercentAt(date, getValue(sweAsLong));
            flow = computeDischarge(sweAsLong);
            adjc.restoreState(date);
        }
        else
        {
            flow = computeDischarge(sweAsLong);
        }

        return flow;
    }


    /**
     * Calculates the gate opening corresponding the surface water elevation
     * when the gate is adjustable; otherwise the gate is fully open.
     *
     * @param sweAsLong The surface water elevation value.
     * @return The calculated gate opening (%).
     */
    @Override
    public double getValue(double sweAsLong)
    {
        double value = 100.;

        if (getElement() instanceof AdjustableGateControl adjc)
        {
            double dist = sweAsLong - elevation;
            double head = 1.25;
            double gate = adjc.getMaxOpening().getSiValue().value();
            // The opening is capped at 100%. For example, a distance of 1.0 with a maximum opening
            // of 2.0 gives 1.0 / 1.25 / 2.0 = 0.4, which is 40%. A water level below the invert
            // gives a negative percent.
            double percent = Math.min(dist / head / gate, 1.);
            value *= percent;
        }

        return value;
    }


    @Override
    public boolean isActive()
    {
        return adjusted;
    }

    /**
     * Sets the adjusted flag.
     *
     * @param b The adjusted flag.
     */
    private void setAdjusted(boolean b)
    {
        adjusted = b;
    }

    /**
     * Free flow equation.
     *
     * @param coeffAdjust The scaling of the coefficient.
     * @param elevation The head.
     * @param gate The gate opening.
     * @return The free flow.
     */
    protected abstract double computeFreeFlow(double coeffAdjust, double elevation, double gate);

    /**
     * Submerged flow equation.
     *
     * @param submergence The submergence.
     * @param uheadwaterelev The headwater elevation.
     * @param tw The tailwater elevation.
     * @return The submerged flow.
     */
    protected abstract double computeSubmergedFlow(double submergence, double uheadwaterelev, double tw);

    /**
     * Returns a base factor.
     *
     * @return The base factor.
     */
    protected double getBaseFactor()
    {
        return 1.0;
    }

    /**
     * Spill flow equation.
     *
     * @param head The head.
     * @param gateOpening The gate opening.
     * @return The calculated flow.
     */
    private double computeSpillFlow(double head, double gateOpening)
    {
        double crse = 0.;

        if(head > 0.)
        {
            // Approximately sqrt(2g) in SI units
            final double mcoeffAdjust = 4.42869;
            // Flow grows with the square root of the head, so four times the head gives twice the
            // flow.
            crse = coefficient * scale * gateOpening * mcoeffAdjust * Math.pow(head, 0.5);
        }

        return crse;
    }

    /**
     * Interpolates the given value along the range [px, py].
     *
     * @param x The value for which the interpolated result must be found.
     * @param px The beginning value of the range.
     * @param py The ending value of the range.
     * @param cpx The result at the beginning of the range.
     * @param cpy The result at the end of the range.
     * @return The interpolated value.
     */
    private double interpolate(double x, double px, double py, double cpx, double cpy)
    {
        double result = cpx + ((x - px) / (py - px)) * (cpy - cpx);
        return result;
    }

    /**
     * Passes a text update on to the gate control.
     *
     * @param param The parameter.
     * @param attr The value.
     * @param time The time.
     */
    public void onTextUpdate(String param, String attr, String time)
    {
        getElement().onTextUpdate(param, attr, time);
    }

    /**
     * Passes a time window change on to the gate control.
     *
     * @param tb The beginning of the run.
     * @param te The ending of the run.
     * @param cdt The computational interval.
     */
    public void onTimeWindowChanged(LocalDateTime tb, LocalDateTime te, int cdt)
    {
        getElement().onTimeWindowChanged(tb, te, cdt);
    }

    /**
     * Appends the structure and gate identification to the given title.
     *
     * @param utf The provided title.
     * @return The parameter name.
     */
    @Override
    public String getParameter(String utf)
    {
        final StringBuilder sb = new StringBuilder(utf);
        final BasinElement st = getSettings();

        // An outlet name carries only the structure number; a spillway name also gets the gate
        // index; any other structure leaves the title unchanged.
        if (st instanceof Conduit)
        {
            // The gate index is ignored
            sb.append("-OUTLET-").append(st.getStructureNumber());
        }
        else if (st instanceof AbstractSpillway)
        {
            sb.append("-SPILL-").append(st.getStructureNumber());
            sb.append("-GATE-").append(getIndex());
        }

        return sb.toString();
    }

    /**
     * Broadcast a reset to all listeners.
     */
    protected void notifyReset()
    {
        List<GateControlListener> vec = copyListeners();
        vec.forEach(e -> e.reset());
    }

    /**
     * Implementation of the reset operation.
     */
    @Override
    public void reset()
    {
        notifyReset();
        // Every listener is reset first, then every listener is refreshed.
        List<GateControlListener> vec = copyListeners();
        vec.forEach(e -> e.onRefresh());
    }

    /**
     * Broadcast a change in controlling to all listeners.
     * @param hce The newly formed gate control element.
     */
    private void notifyControlChanged(HydraulicElement hce)
    {
        // Each change notification resets the listeners before delivering the specific event.
        notifyReset();
        List<GateControlListener> vec = copyListeners();
        vec.forEach(e -> e.onControlChanged(hce));
    }

    /**
     * Broadcast a value change to all listeners.
     * @param pv The value changed.
     */
    private void notifyValueChanged(ParameterValue pv)
    {
        notifyReset();
        List<GateControlListener> vec = copyListeners();
        vec.forEach(e -> e.onValueChanged(pv));
    }

    /**
     * Broadcast a target change to all listeners.
     * @param pv The target changed.
     */
    private void notifyTargetChanged(ParameterValue pv)
    {
        notifyReset();
        List<GateControlListener> vec = copyListeners();
        vec.forEach(e -> e.onTargetChanged(pv));
    }
}
