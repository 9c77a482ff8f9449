package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.data.SimulationTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * End Route method of a reservoir.
 * <p>The {@link #updateRouting(TimeStep)} method sets the outflow to the
 * inflow.</p>
 */
public class EndRouteMethod extends ReservoirEvent {

    /**
     * A pass-through route uses no table or initial variable, and outflow starts disabled until
     * readControl enables it.
     */
    public EndRouteMethod(Reservoir basin, SimulationTimeSeries inflow, SimulationTimeSeries outflow) {
        super(basin,inflow, outflow);
        this.tableType = TableType.UNSPECIFIED_TABLE;
        this.initialVariable = ReservoirVariable.UNSPECIFIED_VARIABLE;
        this.setOutflowEnabled(false);
    }

    public EndRouteMethod(ReservoirEvent other, Reservoir basin, SimulationTimeSeries inflow, SimulationTimeSeries outflow) {
        super(other,basin, inflow, outflow);
        this.tableType = TableType.UNSPECIFIED_TABLE;
        this.initialVariable = ReservoirVariable.UNSPECIFIED_VARIABLE;
        this.setOutflowEnabled(false);
    }
    
    @Override
    public int validate() {
        // do nothing
        return 0;
    }
    
    /**
     * Copies the inflow of the given time step to the outflow; no routing
     * occurs.
     * 
     * @param time the time step to route
     */
    @Override
    public void updateRouting(TimeStep time) {
        // Copies inflow to outflow one for one, e.g. an inflow of 12.0 gives an outflow of 12.0.
        double inflow = getPrimarySeries().getValueAfter(time);
        getSecondarySeries().setValueAfter(time,inflow);
    }

    /**
     * Currently is not implemented in this class.
     */
    @Override
    public void onDataChange(TimeStep clock) {
        // do nothing.
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public Set<TableType> getAvailableTableTypes() {
        return Collections.emptySet();
    }
    
    @Override
    public RouteMethod getRouteMode() {
        return RouteMethod.NONE;
    }

    @Override
    public void setIndex(int index) {
        super.setIndex(index);
    }
    @Override
    public void copyFrom(ReservoirEvent other) {
        // Copies only from a source with the same route type; a null source or another type leaves
        // this object unchanged.
        if (other == null || !other.getRouteMode().equals(this.getRouteMode())) {
            return;
        }
        super.copyFrom(other);
    }
    
    @Override
    public void resetRouting() {
        super.resetRouting();
    }
    
    /**
     * For {@link EndRouteMethod} this method sets the outflow equivalent
     * to the inflow value.
     * 
     * @param clock the {@link TimeStep} representing the current time step
     *              of the simulation
     * @param error true for the error/checks, false for error suppression
     */
    @Override
    public void applyRouting(TimeStep clock, boolean error) {
        // Warns when the configured method differs from NONE, but the outflow is still set equal
        // to the inflow.
        if (error) {
            if (getRouteType() != getRouteMode()) {
                this.notifyError(41640,
                        new Object[]
                        {super.getRouteType().getDisplayName(),
                        getElement().getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
        double inflow = getPrimarySeries().getValueAt(clock);
        getSecondarySeries().setValue(clock, inflow);
    }
    
    @Override
    public double getOutflow(TimeStep index) {
        return getSecondarySeries().getValueAt(index);
    }
    
    /**
     * Always returns zero rather than reading the inflow series.
     */
    @Override
    public double getInflow(TimeStep index) {
        return 0.0; 
    }
    
    @Override
    public void setRoutingState(TimeStep index, ReservoirVariable type, ParameterValue var) {
        // DO NOTHING
        return;
    }
    
    /**
     * This method reads the lines associated with the <em>End Route</em>
     * route method for a {@link Reservoir}.
     * 
     * @param text the name of the method
     * @param lines the lines associated with the type of rule
     * @return zero
     */
    @Override
    public int readRoutingRecords(String text, List<ParsedLine> lines) {
        // Unknown names become UNSPECIFIED, which differs from NONE and so falls through to the
        // generic route section reader.
        RouteMethod method = RouteMethod.fromName(text);
        this.setRouteType(method);
        if (getRouteType().equals(getRouteMode())) {
            // Marks only the first unused EndRoute line as used, so later readers skip it; other
            // lines are left for them.
            Iterator<ParsedLine> iter = lines.iterator();
            while (iter.hasNext()) {
                ParsedLine line = iter.next();
                if (!line.used && line.key.compareToIgnoreCase("EndRoute") == 0) {
                    line.used = true;
                    break;
                }
            }
            this.setOutflowEnabled(true);
            return 0;
        }
        this.parseRoutingProperties(lines);
        return 0;
    }

    /**
     * Write the reservoir using the {@link PrintWriter}.
     * 
     * @param out a {@link PrintWriter} stream
     * @return zero for no error
     */
    @Override
    public int printRoute(PrintWriter out) {
        // The base route text is written first, and the End Route line follows it.
        super.printRoute(out);
        out.println("  End Route:");
        return 0;
    }

    @Override
    public int loadTable() {
        return 0;
    }

    /**
     * @return a {@link List} of {@link Parameter} objects - this object returns
     * an empty list
     */
    @Override
    public List<Parameter<?>> getParameters() {
        return new ArrayList<Parameter<?>>();
    }

    /**
     * @return a {@link ParameterValue} object, this object returns an empty
     * instance
     */
    @Override
    public ParameterValue getValue(Parameter<?> parameter) {
        return new ParameterValue();
    }
    
    @Override
    public ParameterOwner transform(ModelParameter mmp) {
        return null;
    }

    @Override
    protected void applyValue(Parameter<?> source) {
        // Do nothing.
    }

    @Override
    public int applyDoubleValue(Parameter<?> param, HecDouble value) {
        return 0;
    }
}
