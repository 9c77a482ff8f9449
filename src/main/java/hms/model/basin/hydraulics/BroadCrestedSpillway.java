/*
 * Computes the flow over a broad-crested reservoir spillway and keeps its one extra parameter, the
 * coefficient; the crest elevation, crest length and stage come from the spillway base. Free flow
 * is C × L × H^1.5 from the head above the crest, and submerged flow scales it down by the
 * tailwater-to-headwater head ratio. The coefficient is read from the basin file's
 * "SpillwayCoefficient" records, written back by writeDetails, and checked in getParameterCount.
 */
package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.Reservoir;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Broad-crested spillway: the free flow over the crest is C * L * H^1.5 for a head H above the
 * crest, reduced for tailwater submergence.
 */
public class BroadCrestedSpillway extends AbstractSpillway {

    /**
     * Template shared by every spillway: range 0 to 10, 4 decimals, in M^0.5/S for SI and FT^0.5/S
     * for US units.
     */
    private static final ModelParameter coefficientTemplate =
        new ModelParameter(
            BroadCrestedParameter.SPILLWAY_COEFFICIENT,
            new ParameterValue(
                0.0,
                10.0,
                4,
                UnitDimension.OTHER_DIMENSION,
                "M^0.5/S",
                "FT^0.5/S"));

    /** Searched by type name in createParameter. */
    private static final List<Parameter<?>> parameterTemplates = new ArrayList<>();

    static {
        parameterTemplates.add(coefficientTemplate);
    }

    private ModelParameter coefficientParameter;

    public BroadCrestedSpillway(Reservoir reservoir) {
        super(reservoir);
        // Each spillway builds its own parameter from the template in the reservoir's unit system.
        coefficientParameter = new ModelParameter(coefficientTemplate, reservoir.getUnitSystem());
    }

    public BroadCrestedSpillway(BroadCrestedSpillway source, Reservoir reservoir) {
        super(source, reservoir);
        coefficientParameter = new ModelParameter(source.coefficientParameter);
    }

    @Override
    public StructureType getStructureType() {
        return StructureType.BROAD_CRESTED_SPILLWAY;
    }

    public ParameterValue getCoefficient() {
        lock.lock();
        try {
            // The returned value is built while the lock is held, so it is not read in the middle
            // of an update.
            return new ParameterValue(coefficientParameter.getParams());
        } finally {
            lock.unlock();
        }
    }

    public int setCoefficient(HecDouble value) {
        return assignValue(coefficientParameter, value);
    }

    public int setCoefficient(String value) {
        return assignString(coefficientParameter, value);
    }

    /**
     * Sets the spillway coefficient from the third field of an imported spillway card.
     */
    public int setTopWidthText(String value) {
        return setCoefficient(value);
    }

    @Override
    protected void applyTo(Parameter<?> parameter) {
        // A change to any parameter fires the same change notice.
        notifyChanged();
    }

    /**
     * Free flow over the crest for the given headwater elevation; zero at or below the crest.
     */
    @Override
    protected double computeFreeFlow(double headwater) {
        // Example: headwater 102 m, crest 100 m, C 1.7 and L 10 m give head 2 and flow 1.7 × 10 ×
        // 2^1.5 ≈ 48.1 m^3/s.
        double head = headwater - getCrestElevation().getSiValue().value();
        if (head <= 0.0) {
            return 0.0;
        }
        double coefficient = coefficientParameter.getParams().getInternalValue().value();
        double length = getCrestLength().getSiValue().value();
        return coefficient * length * Math.pow(head, 1.5);
    }

    /**
     * Flow over the crest with the current stage as headwater and the given tailwater; a tailwater
     * above the crest reduces the free flow by (1 - (Ht/Hw)^1.5)^0.385.
     */
    @Override
    protected double computeSubmergedFlow(double tailwater) {
        double crest = getCrestElevation().getSiValue().value();
        double headwater = getStage();
        double free = computeFreeFlow(headwater);
        double downstreamHead = tailwater - crest;
        // Free flow above zero implies a headwater above the crest, so the divisor in the ratio
        // below is positive.
        if (free <= 0.0 || downstreamHead <= 0.0) {
            return free;
        }
        double ratio = downstreamHead / (headwater - crest);
        // Tailwater head at or above the headwater head stops the flow. Example: heads 2 and 1
        // give ratio 0.5, 0.5^1.5 ≈ 0.354, and (1 - 0.354)^0.385 ≈ 0.845 of the free flow.
        if (ratio >= 1.0) {
            return 0.0;
        }
        return free * Math.pow(1.0 - Math.pow(ratio, 1.5), 0.385);
    }

    @Override
    public int getParameterCount() {
        int errorCount = super.getParameterCount();
        ParameterValue coefficient = coefficientParameter.getParams();
        // An undefined or out-of-range coefficient posts one error, naming the structure number
        // and basin, and adds one to the base count.
        if (!coefficient.isDefined() || coefficient.checkRange() != 0) {
            Object[] args = new Object[] {Integer.toString(getStructureNumber()), getBasin().getName()};
            getBasinElement().postMessage(42207, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }
        return errorCount;
    }

    @Override
    public synchronized void copyFrom(BasinElement element) {
        super.copyFrom(element);
        // Only another broad-crested spillway supplies a coefficient; any other element leaves it
        // as it was.
        if (element instanceof BroadCrestedSpillway) {
            setCoefficient(((BroadCrestedSpillway) element).getCoefficient().getValue());
        }
    }

    @Override
    public synchronized void writeDetails(PrintWriter writer) {
        super.writeDetails(writer);
        writer.println("     Spillway Coefficient: " + coefficientParameter.getParams().format(2));
    }

    @Override
    public void readDetails(List<ParsedLine> lines) {
        for (ParsedLine line : lines) {
            // Every unused matching record is applied, parsed to 2 decimals, so the last one wins.
            if (!line.used && line.key.equalsIgnoreCase("SpillwayCoefficient")) {
                ParameterValue pv = new ParameterValue();
                pv.setValue(line.value, 2);
                setCoefficient(pv.getValue());
                line.used = true;
            }
        }
        // The base reads after the loop, when the coefficient records are already marked used.
        super.readDetails(lines);
    }

    /**
     * A copy of the named parameter template for the given structure; names are matched ignoring
     * case.
     */
    public static Parameter<?> createParameter(String name, int structure) {
        for (Parameter<?> template : parameterTemplates) {
            // The name match ignores case, and the copy takes the given structure number; a name
            // with no match throws.
            if (template.getTypeName().equalsIgnoreCase(name) && template instanceof ModelParameter) {
                return new ModelParameter((ModelParameter) template, structure);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid BroadCrestedSpillway parameter");
    }
}
