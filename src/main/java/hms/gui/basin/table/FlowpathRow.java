/*
 * Adds flow path length, slope and resistance coefficient, held as text, to the Clark time-area
 * row it extends. It follows the same pattern: setters fire property changes, Modified checks
 * compare the text with the model's values, and dispose writes the fields back and blanks any the
 * model rejects. A FlowpathBasinListener pushes model changes into these fields.
 */
package hms.gui.basin.table;

import hms.model.basin.transform.ClarkParameter;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ClarkListenerAdapter;

public class FlowpathRow
        extends ClarkTimeAreaRow {

    private String flowpathLength;
    private String flowpathSlope;
    private String resistanceCoefficient;

    private final ClarkListenerAdapter flowpathBasinListener;

    /**
     * The inherited basin field is set by super, which is why the listener is built only after it.
     */
    public FlowpathRow(ClarkTransform flowpath) {
        super(flowpath);

        flowpathLength = flowpath.getFlowpathLength().toString();
        flowpathSlope = flowpath.getFlowpathSlope().toString();
        resistanceCoefficient = flowpath.getResistanceCoefficient().toString();

        flowpathBasinListener = new FlowpathBasinListener(this, basin);
    }

    public String getFlowpathLength() {
        return flowpathLength;
    }

    public void setFlowpathLength(String newFlowLength) {
        String oldFlowpathLength = flowpathLength;
        flowpathLength = newFlowLength;
        changeSupport.firePropertyChange("flowpathLength",
                oldFlowpathLength, newFlowLength);
    }

    /**
     * The comparison is on text, so the same number typed another way still counts as modified.
     */
    public boolean flowpathLengthModified() {
        return !flowpathLength.equals(basin.getFlowpathLength().toString());
    }

    public String getFlowpathSlope() {
        return flowpathSlope;
    }

    public void setFlowpathSlope(String newFlowStd) {
        String oldFlowpathSlope = flowpathSlope;
        flowpathSlope = newFlowStd;
        changeSupport.firePropertyChange("flowpathSlope",
                oldFlowpathSlope, newFlowStd);
    }

    public boolean flowpathSlopeModified() {
        return !flowpathSlope.equals(basin.getFlowpathSlope().toString());
    }

    public String getResistanceCoefficient() {
        return resistanceCoefficient;
    }

    public void setResistanceCoefficient(String newResistanceCoefficient) {
        String oldResistanceCoefficient = resistanceCoefficient;
        resistanceCoefficient = newResistanceCoefficient;
        changeSupport.firePropertyChange("resistanceCoefficient",
                oldResistanceCoefficient, newResistanceCoefficient);
    }

    public boolean resistanceCoefficientModified() {
        return !resistanceCoefficient.equals(basin.getResistanceCoefficient().toString());
    }

    // Other names callers use for the accessors above; Kb is the resistance coefficient.
    public String getElementName() {
        return getName();
    }

    public void setLength(String newFlowLength) {
        setFlowpathLength(newFlowLength);
    }

    public void setSlope(String newFlowSlope) {
        setFlowpathSlope(newFlowSlope);
    }

    public void setKb(String newResistanceCoefficient) {
        setResistanceCoefficient(newResistanceCoefficient);
    }

    @Override
    public void dispose() {
        // super.dispose runs first, and these three fields are written afterwards. A nonzero
        // return from a setter blanks that field in the row.
        super.dispose();

        if (basin.setFlowpathLength(flowpathLength) != 0) {
            setFlowpathLength("");
        }

        if (basin.setFlowpathSlope(flowpathSlope) != 0) {
            setFlowpathSlope("");
        }

        if (basin.setResistanceCoefficient(resistanceCoefficient) != 0) {
            setResistanceCoefficient("");
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // The flow path listener is detached after super.refresh has run.
        flowpathBasinListener.detach();
    }

    @Override
    public void setAttribute(String parameter, String value) {
        // Keys are matched against ClarkParameter.getKey for length, slope and resistance
        // coefficient. Any other key throws IllegalArgumentException.
        if (parameter.equals(ClarkParameter.FLOW_PATH_LENGTH.getKey())) {
            setFlowpathLength(value);
        } else if (parameter.equals(ClarkParameter.FLOW_PATH_SLOPE.getKey())) {
            setFlowpathSlope(value);
        } else if (parameter.equals(ClarkParameter.RESISTANCE_COEFFICIENT.getKey())) {
            setResistanceCoefficient(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + parameter);
        }
    }
}
