/*
 * Holds text copies of a Snyder transform's stream length, centroid length, weighted slope and
 * percent channel for table editing. Setters change only the copies and fire property changes, and
 * has...Changed compares each copy with the model's current value text. dispose writes the copies
 * back to the model. A SnyderRowListener2 created at construction pushes later transform changes
 * into the copies until refresh detaches it.
 */
package hms.gui.basin.table;

import hms.model.basin.transform.SnyderParameter;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.SnyderTransformListener;

public class SnyderRow2 extends SnyderMethodRecord {

    private String length;
    private String centroidLength;
    private String slope;
    private String channelization;
    private final SnyderTransformListener listener;

    public SnyderRow2(SnyderTransform transform) {
        super(transform);
        // Each field starts as the toString of the transform's value, the same form the
        // has...Changed checks compare against.
        length = transform.getStreamLengthValue().toString();
        centroidLength = transform.getCentroidLengthValue().toString();
        slope = transform.getWeightedSlopeValue().toString();
        channelization = transform.getPercentChannelValue().toString();
        listener = new SnyderRowListener2(this, transform);
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        final String old = this.length;
        this.length = length;
        // PropertyChangeSupport sends no event when the old and new strings are equal.
        changeSupport.firePropertyChange("length", old, this.length);
    }

    public boolean hasLengthChanged() {
        // The comparison is on text: if the model's value prints as "1", a copy holding "1.0"
        // counts as changed.
        return !this.length.equals(model.getStreamLengthValue().toString());
    }

    public String getCentroidLength() {
        return centroidLength;
    }

    public void setCentroidLength(String centroidLength) {
        final String old = this.centroidLength;
        this.centroidLength = centroidLength;
        changeSupport.firePropertyChange("centroidLength", old, this.centroidLength);
    }

    public boolean hasCentroidLengthChanged() {
        return !this.centroidLength.equals(model.getCentroidLengthValue().toString());
    }

    public String getSlope() {
        return slope;
    }

    public void setSlope(String slope) {
        final String old = this.slope;
        this.slope = slope;
        changeSupport.firePropertyChange("slope", old, this.slope);
    }

    public boolean hasSlopeChanged() {
        return !this.slope.equals(model.getWeightedSlopeValue().toString());
    }

    public String getChannelization() {
        return channelization;
    }

    public void setChannelization(String channelization) {
        final String old = this.channelization;
        this.channelization = channelization;
        changeSupport.firePropertyChange("channelization", old, this.channelization);
    }

    public boolean hasChannelizationChanged() {
        return !this.channelization.equals(model.getPercentChannelValue().toString());
    }

    @Override
    public void dispose() {
        // The base class is disposed first, before the four parameters are written.
        super.dispose();
        // A non-zero return from a setter leaves that parameter set to the empty string instead of
        // the edited text.
        if (model.setStreamLength(this.length) != 0) {
            model.setStreamLength("");
        }
        if (model.setCentroidLength(this.centroidLength) != 0) {
            model.setCentroidLength("");
        }
        if (model.setWeightedSlope(this.slope) != 0) {
            model.setWeightedSlope("");
        }
        if (model.setPercentChannel(this.channelization) != 0) {
            model.setPercentChannel("");
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Detaching stops transform changes from reaching this row; the edited copies are kept.
        listener.detach();
    }

    @Override
    public void setAttribute(String attribute, String value) {
        // Attributes are matched against the same parameter labels that
        // SnyderModel2.getColumnNames lists.
        if (attribute.equals(SnyderParameter.STREAM_LENGTH.getLabel(false))) {
            setLength(value);
        } else if (attribute.equals(SnyderParameter.CENTROID_LENGTH.getLabel(false))) {
            setCentroidLength(value);
        } else if (attribute.equals(SnyderParameter.WEIGHTED_SLOPE.getLabel(false))) {
            setSlope(value);
        } else if (attribute.equals(SnyderParameter.PERCENT_CHANNEL.getLabel(false))) {
            setChannelization(value);
        } else {
            // Any other label is rejected.
            throw new IllegalArgumentException("Invalid parameter = " + attribute);
        }
    }
}
