package hms.model.basin.reservoir;

import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ValueArray;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Sediment method where inflow is added to the bottom sediment and the outflowing series are
 * assigned fresh arrays.
 */
public class SedimentRouting extends SedimentMethod2 {
    public SedimentRouting(Reservoir model) {
        super(model);
    }

    public SedimentRouting(final SedimentMethod2 methodBase, final Reservoir model) {
        super(methodBase, model);
    }

    /**
     * @return The sediment method that this sediment method represents.
     */
    @Override
    public SedimentMethod getMethod() {
        return SedimentMethod.ZERO;
    }

    /**
     * Sets the engine-mode for sediment processing
     *
     * @param mode Calculation order
     */
    @Override
    public void setMode(int mode) {
    }

    /**
     * Reports no errors.
     *
     * @param messageLog Error container
     * @return Total number of detected errors in the item
     */
    @Override
    public int validateTables(MessageLog messageLog) {
        // There are no tables to check, so no errors are reported.
        return 0;
    }

    /**
     * Adds the inflowing sediment to the stored sediment, clears the
     * outflowing series and, when requested, passes the deposited sediment
     * on to the route element.
     */
    @Override
    protected void updateSediment(TimeStep step) {

        DivertedSedimentSeries cc = getCcSeries();
        DivertedSedimentSeries ag = getAgSeries();
        // the volume leaving the reservoir, beside the load leaving it (not the combined inflow's volume)
        InflowSeriesSet ip = getModel().getOutflowSediment();
        // Without the ag series nothing is written for this step, not even the suspended series.
        if (ag == null) {
            return;
        }
        DivertedSedimentSeries ax = getAuxiliarySeries(),
                zc = getSuspendedSeries(), bc = getBottomSeries();
        ValueArray temp = new ValueArray(getGrid());
        zc.assign(step, temp);
        ValueArray input = cc.readAssigned(step),
                stock = bc.readAccumulated(step);
        // Inflow for the step is added to the accumulated bottom sediment, which is stored back
        // for the same step.
        stock.addAll(input);
        bc.assign(step, stock);
        // One fresh array is shared by the ag, auxiliary and inflow series assignments.
        input = new ValueArray(getGrid());
        ag.assign(step, input);
        if (ax != null) {
            ax.assign(step, input);
        }
        if (ip != null) {
            ip.assign(step, input);
        }
        // The deposit is handed to the route element only when capacity updating is on.
        if (isUpdateReservoirCapacity()) {
            double squares = getModel().getRouteElement()
                    .getElevationSeriesOut().getValueAt(step);
            ValueArray delta = new ValueArray(getGrid()), mass = new ValueArray(
                    getGrid());
            ValueArray soilfraction = bc.readAccumulated(step);
            int size = getGrid().getGrainCount();
            // Per size class, stock minus the bottom series read again, clamped at zero: 5 minus 3
            // gives 2, and 3 minus 5 gives 0.
            for (int sizeClass = 0; sizeClass < size; sizeClass++) {
                double updatemass = Math.max(stock.getClassMass(sizeClass)
                        - soilfraction.getClassMass(sizeClass), 0.);
                delta.setMass(sizeClass, updatemass);
            }
            getModel().getRouteElement().distributeSoilFraction(delta, squares,
                    step.getTime(), mass);
        }
    }

    /**
     * Passes the list to the super class when it holds an unused end line.
     *
     * @param controlLines The set of values for control identifiers
     */
    @Override
    public void applyControl(List<ParsedLine> controlLines) {
        // The whole list goes to the super class only if an unused end line exists; otherwise
        // nothing is applied.
        for (ParsedLine pl : controlLines) {
            if (!pl.used && pl.key.equalsIgnoreCase("EndSedimentMethod")) {
                super.applyControl(controlLines);
                break;
            }
        }
    }

    /**
     * Copies another instance of this class's details into in instance of
     * this class.
     *
     * @param source The item to copy
     */
    @Override
    public void copyFrom(SedimentMethod2 source) {
    }

    /**
     * Writes the sediment parameter settings.
     *
     * @param writer The stream container to which to write
     */
    @Override
    public void printDetails(PrintWriter writer) {
        super.printDetails(writer);
        writer.println("     End Sediment Method: ");
    }

    /**
     * Reads nothing.
     *
     * @param s The parsed lines
     * @return Total number of detected errors in the item
     */
    @Override
    public int applyRecords(List<ParsedLine> s) {
        return 0;
    }

    /**
     * Accumulates an empty sediment array into the bottom series.
     *
     * @param time   The interval where routing occurs
     * @param silent Warning message control
     * @return Total number of detected errors in the item
     */
    @Override
    public int applyDeposition(TimeStep time, boolean silent) {
        // Accumulates a cleared array, so the bottom series is updated for this step with nothing
        // added.
        ValueArray bc = new ValueArray(getGrid());
        bc.clear();
        getBottomSeries().accumulate(time, bc);

        return 0;
    }

    /**
     * Writes the super class's summary and the end line.
     *
     * @param writer The stream container to which to write
     * @return Total number of detected errors in the item
     */
    @Override
    public int printSummary(PrintWriter writer) {
        super.printSummary(writer);
        writer.println("  End Sediment:");
        return 0;
    }
}
