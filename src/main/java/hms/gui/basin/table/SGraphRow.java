/*
 * Buffers an S-graph transform's six numeric parameters as text for one table row, on top of the
 * name, method and change support inherited from GraphModel. The constructor copies each value
 * from the transform, setters replace the copy and fire a property change, and each is...Modified
 * method compares the copy with the transform's current value as text. An SGraphRowBinding pushes
 * model-side changes in, and dispose() writes the copies back to the transform.
 */
package hms.gui.basin.table;

import hms.model.basin.transform.SGraphBindingBase;
import hms.model.basin.transform.SGraphParameter;
import hms.model.basin.transform.SGraphTransform;

import java.util.Objects;

public class SGraphRow extends GraphModel {
    private String streamLength;
    private String centroidLength;
    private String streamSlope;
    private String roughnessCoefficient;
    private String mExponent;

    private String pExponent;
    private final SGraphBindingBase pathBinding;

    public SGraphRow(SGraphTransform graphTransform) {
        super(graphTransform);
        this.streamLength = graphTransform.getStreamLength().toString();
        this.centroidLength = graphTransform.getCentroidLength().toString();
        this.streamSlope = graphTransform.getStreamSlope().toString();
        this.roughnessCoefficient = graphTransform.getRoughness().toString();
        this.mExponent = graphTransform.getMExponent().toString();
        this.pExponent = graphTransform.getPExponent().toString();
        // Created after all six fields are set, so binding callbacks find every field filled.
        pathBinding = new SGraphRowBinding(this, graphTransform);
    }

    public String getStreamLength() {
        return streamLength;
    }

    /**
     * Each setter stores the new text and fires a property change named after the field through
     * changeSupport from GraphModel; the transform is untouched until dispose().
     */
    public void setStreamLength(String streamLength) {
        String oldValue = this.streamLength;
        this.streamLength = streamLength;
        changeSupport.firePropertyChange("streamLength", oldValue, streamLength);
    }

    public boolean isStreamLengthModified() {
        return !streamLength.equals(graph.getStreamLength().toString());
    }

    public String getCentroidLength() {
        return centroidLength;
    }

    public void setCentroidLength(String centroidLength) {
        String oldValue = this.centroidLength;
        this.centroidLength = centroidLength;
        changeSupport.firePropertyChange("centroidLength", oldValue, centroidLength);
    }

    public boolean isCentroidLengthModified() {
        // With Objects.equals a null buffer reads as modified rather than throwing.
        return !Objects.equals(centroidLength, graph.getCentroidLength().toString());
    }

    public String getStreamSlope() {
        return streamSlope;
    }

    public void setStreamSlope(String streamSlope) {
        String oldValue = this.streamSlope;
        this.streamSlope = streamSlope;
        changeSupport.firePropertyChange("streamSlope", oldValue, streamSlope);
    }

    public boolean isStreamSlopeModified() {
        return !Objects.equals(streamSlope, graph.getStreamSlope().toString());
    }

    public String getRoughnessCoefficient() {
        return roughnessCoefficient;
    }

    public void setRoughnessCoefficient(String roughnessCoefficient) {
        String oldValue = this.roughnessCoefficient;
        this.roughnessCoefficient = roughnessCoefficient;
        changeSupport.firePropertyChange("roughnessCoefficient", oldValue, roughnessCoefficient);
    }

    public boolean isRoughnessCoefficientModified() {
        return !Objects.equals(roughnessCoefficient, graph.getRoughness().toString());
    }

    public String getMExponent() {
        return mExponent;
    }

    public void setMExponent(String mExponent) {
        String oldValue = this.mExponent;
        this.mExponent = mExponent;
        changeSupport.firePropertyChange("mExponent", oldValue, mExponent);
    }

    public boolean isMExponentModified() {
        return !Objects.equals(mExponent, graph.getMExponent().toString());
    }

    public String getPExponent() {
        return pExponent;
    }

    public void setPExponent(String pExponent) {
        String oldValue = this.pExponent;
        this.pExponent = pExponent;
        changeSupport.firePropertyChange("pExponent", oldValue, pExponent);
    }

    public boolean isPExponentModified() {
        return !Objects.equals(pExponent, graph.getPExponent().toString());
    }

    @Override
    public void dispose() {
        // Base state is written first; then each parameter is assigned in turn, and a nonzero
        // status clears that buffer to an empty string, which fires a change event. For example,
        // if only assignStreamSlope fails, streamSlope becomes "" and the other five writes still
        // happen.
        super.dispose();
        if (graph.assignStreamLength(streamLength) != 0) setStreamLength("");
        if (graph.assignCentroidLength(centroidLength) != 0) setCentroidLength("");
        if (graph.assignStreamSlope(streamSlope) != 0) setStreamSlope("");
        if (graph.assignRoughness(roughnessCoefficient) != 0) setRoughnessCoefficient("");
        if (graph.assignMExponent(mExponent) != 0) setMExponent("");
        if (graph.assignPExponent(pExponent) != 0) setPExponent("");
    }

    @Override
    public void refresh() {
        super.refresh();
        pathBinding.refreshValues();
    }

    @Override
    public void setAttribute(String key, String value) {
        // Keys are SGraphParameter labels from getLabel(false), the same list
        // SGraphTableModel.getColumnNames returns; any other key throws IllegalArgumentException.
        if (key.equals(SGraphParameter.STREAM_LENGTH.getLabel(false))) {
            setStreamLength(value);
        } else if (key.equals(SGraphParameter.CENTROID_LENGTH.getLabel(false))) {
            setCentroidLength(value);
        } else if (key.equals(SGraphParameter.STREAM_SLOPE.getLabel(false))) {
            setStreamSlope(value);
        } else if (key.equals(SGraphParameter.ROUGHNESS.getLabel(false))) {
            setRoughnessCoefficient(value);
        } else if (key.equals(SGraphParameter.M_EXPONENT.getLabel(false))) {
            setMExponent(value);
        } else if (key.equals(SGraphParameter.P_EXPONENT.getLabel(false))) {
            setPExponent(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }
    }
}
