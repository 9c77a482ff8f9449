package hms.model.basin.sediment;

/**
 * The gridded RHEM erosion of one grid cell: the cell's parameters, read once from the gridded
 * RHEM element, and the rain and runoff rates of the current time step, from which the cell's
 * erosion rate (mass per unit area per second) is computed.
 * <p>
 * The rate has two parts, each with the user's factor as its only coefficient:
 * <ul>
 * <li>splash and sheet erosion: the splash and sheet factor times the rain rate times the runoff
 * rate;</li>
 * <li>concentrated flow erosion: the concentrated flow factor times the excess of the flow's bed
 * shear stress over the critical shear stress. The flow depth builds up over the step from the
 * runoff rate, and the step is split into the given number of sub steps; the bed shear stress of
 * a sub step is the weight of the water column on the slope (density times gravity times depth
 * times slope).</li>
 * </ul>
 * Rain and runoff rates are depths (mm) per second, as the cell gives them.
 */
class ErosionData {

    /** Density of water, kg/m3, and the acceleration of gravity, m/s2. */
    private static final double WATER_DENSITY = 1000.0;
    private static final double GRAVITY = 9.81;
    /** Marks a grid value missing at the cell. */
    private static final double MISSING = -Float.MAX_VALUE;

    private double flowLength;
    private double slope;
    private double splash;
    private double concentrated;
    private double critical;
    private int steps = 1;

    private double timeStep;
    private double rainRate;
    private double runoffRate;

    private double erosionRate;

    /** Kept with the cell's parameters; the step's depth is taken from the runoff rate alone. */
    void setFlowLength(double flowLength) {
        this.flowLength = flowLength;
    }

    void setSlope(double slope) {
        this.slope = slope;
    }

    void setSplash(double splash) {
        this.splash = splash;
    }

    void setConcentrated(double concentrated) {
        this.concentrated = concentrated;
    }

    void setCritical(double critical) {
        this.critical = critical;
    }

    /** Fewer than one sub step counts as one. */
    void setSteps(int steps) {
        this.steps = Math.max(1, steps);
    }

    /** @param seconds the length of the time step */
    void setTimeStep(double seconds) {
        this.timeStep = seconds;
    }

    /** @param rate the rain rate of the step */
    void setFlowRate(double rate) {
        this.rainRate = rate;
    }

    /** @param rate the runoff rate of the step */
    void setFlowRate2(double rate) {
        this.runoffRate = rate;
    }

    /**
     * Ends the input of a step: the step's erosion rate is computed from the rates just set. A
     * cell whose slope grid has no value erodes nothing.
     */
    void clearBasin() {
        erosionRate = computeRate();
    }

    private double computeRate() {
        double rain = Math.max(0.0, rainRate);
        double runoff = Math.max(0.0, runoffRate);
        if (slope == MISSING || runoff <= 0.0) {
            return 0.0;
        }
        double sheet = splash * rain * runoff;

        double flow = 0.0;
        // Depth at the end of the step, m (rates are mm per second).
        double depth = runoff * Math.max(0.0, timeStep) / 1000.0;
        for (int i = 1; i <= steps; i++) {
            double shear = WATER_DENSITY * GRAVITY * depth * i / steps * slope;
            flow += concentrated * Math.max(0.0, shear - critical);
        }
        flow /= steps;
        return sheet + flow;
    }

    /** The erosion rate of the last step. */
    double getErosionRate() {
        return erosionRate;
    }

    /** Clears the computed rate and the step's rates before a run; the parameters stay. */
    void reset() {
        erosionRate = 0.0;
        rainRate = 0.0;
        runoffRate = 0.0;
    }
}
