package hms.model.basin.reservoir;

import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.data.SimulationTimeSeries;

import java.io.PrintWriter;

/**
 * Chen variable trap efficiency sediment method.
 */
public class ChenVariableTrap extends BasinElement {

    /**
     *
     * @see #isExponentialDecay()
     */
    private boolean useExponentialDecay;

    /**
     * Constructs a Chen-based calculation method
     *
     * @param model The reservoir
     */
    public ChenVariableTrap(Reservoir model) {
        super(model);
        // Exponential decay is on by default; the copy constructor keeps the source's choice.
        useExponentialDecay = true;
    }

    /**
     * Creates a Chen method based upon an existing one, copying its processing details.
     *
     * @param source The object with the methods that copied
     * @param model Object to assign
     */
    public ChenVariableTrap(ChenVariableTrap source, Reservoir model) {
        super(source, model);
        useExponentialDecay = source.useExponentialDecay;
    }

    /**
     * Indicates the type of sediment entrainment method that this method object describes
     *
     * @return The method type
     */
    @Override
    public SedimentMethod getMethod() {
        return SedimentMethod.CHEN_VARIABLE_TRAP;
    }


    /**
     * Writes the super class's details and the end line.
     *
     * @param writer The writer to use
     */
    @Override
    public void printDetails(PrintWriter writer) {
        super.printDetails(writer);
        writer.println("     End Sediment Method: ");
    }


    /**
     * Computes the trap efficiency using the
     * variable proposed by Chen
     *
     * @param time     Date and duration simulation interval
     * @param waterVol The water volume
     * @return The fraction retained
     */
    @Override
    public double erosionRate(TimeStep time, double waterVol) {

        // capacity is the fall velocity of the grade (waterVol is its diameter) at the water
        // temperature of the interval.
        double capacity = computeErosion(waterVol, getWaterTemperature(time));

        double trapEfficiency;
        double sedimentDepth = getSedimentDepth(time);
        // With no sediment depth nothing limits trapping, so the efficiency is 1.
        if (sedimentDepth > 0.) {
            double sedimentCapacity = getSedimentCapacity(time);
            double percentFilled = 0.;

            // A zero capacity leaves percentFilled at 0, which is then raised to .001 so the
            // division below is defined.
            if (sedimentCapacity > 0.) {
                percentFilled = sedimentDepth / sedimentCapacity;
            }
            // Setting a small value
            if (percentFilled == 0.)
                percentFilled = .001;
            // A ratio of 1 or more caps the efficiency at 1. Below 1, ratio 0.5 gives 1 - e^-0.5 ≈
            // 0.39 with exponential decay, or 0.5 without.
            double ratio = capacity / percentFilled;
            if (ratio < 1.) {
                if (isExponentialDecay()) {
                    trapEfficiency = 1. - Math.exp(-ratio);
                } else {
                    trapEfficiency = ratio;
                }
            } else
                trapEfficiency = 1.;
        } else
            trapEfficiency = 1.;
        return trapEfficiency;
    }

    /**
     * Average of the main series over the interval, plus the average of the
     * auxiliary series when the reservoir is divided.
     *
     * @param time The time of the distribution to seek
     * @return The sediment depth sought
     */
    private double getSedimentDepth(TimeStep time) {
        SimulationTimeSeries mainSet = getModel().getDataSet();
        SimulationTimeSeries auxSet = getModel().getRouteInflow();
        // Average of the values at the start of the interval and after it: 2 and 4 give 3.
        double mainDepth = .5 * (mainSet.getValueAt(time)
                + mainSet.getValueAfter(time));
        double auxiliaryDepth = 0.;
        // The auxiliary series counts only for a divided reservoir.
        if (getModel().isDivided())
            auxiliaryDepth = .5 * (auxSet.getValueAt(time)
                    + auxSet.getValueAfter(time));
        double sedimentDepth = mainDepth + auxiliaryDepth;
        return sedimentDepth;
    }

    /**
     * 1000 times the average area value for the current interval.
     *
     * @param time Data and duration period
     * @return The sediment capacity
     */
    private double getSedimentCapacity(TimeStep time) {
        SimulationTimeSeries areaSet =
                getModel().getRouteElement().getAreaSeries();
        // Areas 2 and 4 give 1000 × 0.5 × 6 = 3000.
        double sedimentCapacity = (1000. * .5
                * (areaSet.getValueAt(time) + areaSet.getValueAfter(time)));
        return sedimentCapacity;
    }

    /**
     * @return Whether the trap efficiency uses exponential decay
     */
    public boolean isExponentialDecay() {
        return useExponentialDecay;
    }
}
