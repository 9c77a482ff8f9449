/*
 * Forwards each Snyder transform change to the matching SnyderRow2 setter as text, so the row's
 * copies and its property-change listeners follow edits made elsewhere. Method changes pass the
 * method's display name.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.SnyderTransformListener;

class SnyderRowListener2 extends SnyderTransformListener {

    final SnyderRow2 snyderRow;

    SnyderRowListener2(SnyderRow2 record2, SnyderTransform transform) {
        super(transform);
        this.snyderRow = record2;
    }

    @Override
    public void onStreamLengthChanged(ParameterValue length) {
        snyderRow.setLength(length.toString());
    }

    @Override
    public void onCentroidLengthChanged(ParameterValue centroidLength) {
        snyderRow.setCentroidLength(centroidLength.toString());
    }

    @Override
    public void onWeightedSlopeChanged(ParameterValue slope) {
        snyderRow.setSlope(slope.toString());
    }

    @Override
    public void onPercentChannelChanged(ParameterValue channelization) {
        snyderRow.setChannelization(channelization.toString());
    }

    @Override
    public void onMethodChanged(SnyderMethod newValue) {
        // Passes the method's display name rather than the enum value.
        snyderRow.setSnyderMethod(newValue.getDisplayName());
    }
}
