/*
 * Extends the Snyder method record with the Tp and Cp values of one Snyder transform, cached as
 * text. Tp is shown as lag time and Cp as flowpath slope. A SnyderRowListener pushes model changes
 * into the setters, which fire property changes through the inherited changeSupport. dispose
 * writes both values back after the inherited dispose, and refresh detaches the listener.
 */
package hms.gui.basin.table;

import hms.model.basin.transform.SnyderParameter;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.SnyderTransformListener;

public class SnyderRow extends SnyderMethodRecord {
    private String lagTime;
    /**
     * Holds the Cp value's text, as the constructor and setAttribute show.
     */
    private String flowpathSlope;

    private final SnyderTransformListener listener;

    public SnyderRow(SnyderTransform basin) {
        super(basin);
        lagTime = basin.getTpValue().toString();
        flowpathSlope = basin.getCpValue().toString();
        listener = new SnyderRowListener(this, basin);
    }

    public String getLagTime() {
        return this.lagTime;
    }

    public void setLagTime(String lagTime) {
        final String oldLagTime = this.lagTime;
        this.lagTime = lagTime;
        changeSupport.firePropertyChange("lagTime", oldLagTime, lagTime);
    }

    public boolean hasLagTimeChanged(){
        // Text comparison against the model's current Tp; lagTime must be non-null.
        return !this.lagTime.equals(model.getTpValue().toString());
    }

    public String getFlowpathSlope() {
        return this.flowpathSlope;
    }

    public void setFlowpathSlope(String flowpathSlope) {
        final String oldFlowpathSlope = this.flowpathSlope;
        this.flowpathSlope = flowpathSlope;
        changeSupport.firePropertyChange("flowpathSlope", oldFlowpathSlope, flowpathSlope);
    }

    public boolean hasFlowpathSlopeChanged(){
        return !this.flowpathSlope.equals(model.getCpValue().toString());
    }

    @Override
    public void dispose() {
        // The inherited record is written back first, then Tp and Cp. A nonzero status from either
        // setter leads to a second call with the empty string.
        super.dispose();

        if (0 != model.setTp(this.lagTime)) {
            model.setTp("");
        }
        if (0 != model.setCp(this.flowpathSlope)) {
            model.setCp("");
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // After the inherited refresh, stops this row from following Tp, Cp and method changes.
        listener.detach();
    }

    @Override
    public void setAttribute(String name, String value) {
        // Only the TP and CP labels are accepted; the method cannot be set through this path, and
        // any other name throws.
        if (name.equals(SnyderParameter.TP.getLabel(false))) {
            setLagTime(value);
        } else if (name.equals(SnyderParameter.CP.getLabel(false))) {
            setFlowpathSlope(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + name);
        }
    }
}
