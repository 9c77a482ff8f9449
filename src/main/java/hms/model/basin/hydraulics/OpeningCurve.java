package hms.model.basin.hydraulics;

import hms.ParameterValue;
import hms.model.basin.RatingTableHolder;

/**
 * Hydraulics of a weir opening (a lateral weir, a dam top): the flow over a crest of given
 * elevation and length,
 * Q = C * L * H^1.5 with H the head above the crest. When the water on the far side of the crest
 * rises above it the flow is reduced for submergence (Villemonte):
 * Qs = Q * (1 - (Ht / H)^1.5)^0.385, with Ht the tailwater head above the crest.
 */
public class OpeningCurve {

    /** marks an undefined value */
    private static final double UNDEFINED = -3.4028234663852886E38;

    private int unitSystem;
    private ParameterValue coefficient;
    private ParameterValue elevation;
    private ParameterValue length;

    private double crestCoefficient;
    private double crestElevation;
    private double crestLength;

    /**
     * @param unitSystem unit system of the values the opening is given
     */
    public OpeningCurve(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    /**
     * A copy with the same values.
     */
    public OpeningCurve(OpeningCurve other) {
        this.unitSystem = other.unitSystem;
        this.coefficient = other.coefficient == null ? null : new ParameterValue(other.coefficient);
        this.elevation = other.elevation == null ? null : new ParameterValue(other.elevation);
        this.length = other.length == null ? null : new ParameterValue(other.length);
        this.crestCoefficient = other.crestCoefficient;
        this.crestElevation = other.crestElevation;
        this.crestLength = other.crestLength;
    }

    public int getUnitSystem() {
        return this.unitSystem;
    }

    /**
     * Changes the unit system, converting the values held to it.
     */
    public void setUnitSystem(int system) {
        this.unitSystem = system;
        if (this.coefficient != null) {
            this.coefficient.setUnitSystem(system);
        }
        if (this.elevation != null) {
            this.elevation.setUnitSystem(system);
        }
        if (this.length != null) {
            this.length.setUnitSystem(system);
        }
    }

    /**
     * Takes the weir coefficient of the owning structure and readies it for the computation.
     */
    public void readParameters(ParameterValue coefficientValue) {
        setCoefficient(coefficientValue);
        this.crestCoefficient = coefficientValue == null ? 0.0 : coefficientValue.doubleValue();
    }

    /**
     * The share of the free flow over a crest that still passes with the far side at a stage:
     * 1 when the far side is at or below the crest, 0 when it is at or above the pool stage.
     *
     * @param stage pool stage
     * @param crest crest elevation
     * @param tailwaterStage water surface on the far side
     */
    public double weight(double stage, double crest, double tailwaterStage) {
        double head = stage - crest;
        if (head <= 0.0) {
            return 0.0;
        }
        return submerged(1.0, head, tailwaterStage == UNDEFINED ? 0.0 : tailwaterStage - crest);
    }

    public void setCoefficient(ParameterValue value) {
        this.coefficient = value;
    }

    public void setElevation(ParameterValue value) {
        this.elevation = value;
    }

    public void setLength(ParameterValue value) {
        this.length = value;
    }

    /** The crest elevation, under the dam top's name. */
    public void setTopElevation(ParameterValue value) {
        setElevation(value);
    }

    /** The crest length, under the dam top's name. */
    public void setTopLength(ParameterValue value) {
        setLength(value);
    }

    /**
     * Number of decimals of the values held.
     */
    public void setDecimals(int digits) {
        if (this.coefficient != null) {
            this.coefficient.setDecimals(digits);
        }
        if (this.elevation != null) {
            this.elevation.setDecimals(digits);
        }
        if (this.length != null) {
            this.length.setDecimals(digits);
        }
    }

    /** As initialize, under the dam top's name. */
    public void prepare() {
        initialize();
    }

    /**
     * Free flow over the crest at a stage.
     */
    public double valueAt(double stage) {
        return computeFlow(stage, UNDEFINED, null);
    }

    /**
     * Flow over a crest at a pool stage with the water on the far side at another stage.
     *
     * @param tailwaterStage water surface on the far side
     * @param crest crest elevation
     * @param stage pool stage
     */
    public double computeDischarge(double tailwaterStage, double crest, double stage) {
        if (stage == UNDEFINED) {
            return UNDEFINED;
        }
        double head = stage - crest;
        if (head <= 0.0) {
            return 0.0;
        }
        double free = this.crestCoefficient * this.crestLength * Math.pow(head, 1.5);
        return submerged(free, head, tailwaterStage == UNDEFINED ? 0.0 : tailwaterStage - crest);
    }

    /**
     * Takes the values of the coefficient, crest elevation and crest length for the computation.
     * Must run after they are set and before computeFlow.
     */
    public void initialize() {
        this.crestCoefficient = this.coefficient == null ? 0.0 : this.coefficient.doubleValue();
        this.crestElevation = this.elevation == null ? 0.0 : this.elevation.doubleValue();
        this.crestLength = this.length == null ? 0.0 : this.length.doubleValue();
    }

    /**
     * Flow over the crest at a stage.
     *
     * @param stage water surface on the channel side
     * @param tailwaterStage water surface on the far side, used when there is no tailwater rating
     * @param tailwater rating of the far side (flow to stage), or null
     * @return the flow, 0 when the stage is at or below the crest, undefined when the stage is
     */
    public double computeFlow(double stage, double tailwaterStage, RatingTableHolder tailwater) {
        if (stage == UNDEFINED) {
            return UNDEFINED;
        }
        double head = stage - this.crestElevation;
        if (head <= 0.0) {
            return 0.0;
        }
        double free = this.crestCoefficient * this.crestLength * Math.pow(head, 1.5);
        if (tailwater == null) {
            return tailwaterStage == UNDEFINED ? free : submerged(free, head, tailwaterStage - this.crestElevation);
        }
        // The tailwater stage depends on the flow over the crest: a few passes settle it.
        double flow = free;
        for (int i = 0; i < 20; i++) {
            double downstream = tailwater.lookupInverse(flow, false);
            if (downstream == UNDEFINED) {
                break;
            }
            double next = submerged(free, head, downstream - this.crestElevation);
            if (Math.abs(next - flow) < 1.0e-6 * Math.max(1.0, free)) {
                flow = next;
                break;
            }
            flow = next;
        }
        return flow;
    }

    private static double submerged(double free, double head, double tailwaterHead) {
        if (tailwaterHead <= 0.0) {
            return free;
        }
        if (tailwaterHead >= head) {
            return 0.0;
        }
        return free * Math.pow(1.0 - Math.pow(tailwaterHead / head, 1.5), 0.385);
    }
}
