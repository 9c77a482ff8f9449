/*
 * Turns each LossRateListener callback from the LayeredGreenAmpt model into a call to the matching
 * string setter on the owning LayeredGreenAmptRow. That setter then fires the row's
 * property-change event. There is one override for each of the row's sixteen parameter fields, and
 * each stores value.toString(), so the row keeps the model's text form. A null ParameterValue
 * would throw NullPointerException at toString. The row creates this bridge at the end of its
 * constructor and calls detach on it in refresh.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.loss.LayeredGreenAmpt;
import hms.model.basin.loss.LossRateListener;

/**
 * Pushes parameter changes of the loss model into the table row.
 */
class LayerParameterBridge extends LossRateListener {

    /**
     * The row whose fields are overwritten; set once at construction.
     */
    final LayeredGreenAmptRow owner;

    /**
     * The model goes to the LossRateListener constructor and the owner is kept for the callbacks.
     */
    LayerParameterBridge(LayeredGreenAmptRow owner, LayeredGreenAmpt model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onHydraulicConductivityChanged(ParameterValue value) {
        // Going through the setter rather than the field makes a model-side change fire the same
        // property event as a user edit.
        owner.setHydraulicConductivity(value.toString());
    }

    @Override
    public void onWettingFrontSuctionChanged(ParameterValue value) {
        owner.setWettingFrontSuction(value.toString());
    }

    @Override
    public void onLayerOneFieldCapacityChanged(ParameterValue value) {
        owner.setFieldCapacity1(value.toString());
    }

    @Override
    public void onLayerOneInitialContentChanged(ParameterValue value) {
        owner.setInitialContent1(value.toString());
    }

    @Override
    public void onLayerOneSaturatedContentChanged(ParameterValue value) {
        owner.setSaturatedContent1(value.toString());
    }

    @Override
    public void onLayerOneThicknessChanged(ParameterValue value) {
        owner.setThickness1(value.toString());
    }

    @Override
    public void onLayerTwoFieldCapacityChanged(ParameterValue value) {
        owner.setFieldCapacity2(value.toString());
    }

    @Override
    public void onLayerTwoInitialContentChanged(ParameterValue value) {
        owner.setInitialContent2(value.toString());
    }

    @Override
    public void onLayerTwoSaturatedContentChanged(ParameterValue value) {
        owner.setSaturatedContent2(value.toString());
    }

    @Override
    public void onLayerTwoThicknessChanged(ParameterValue value) {
        owner.setThickness2(value.toString());
    }

    @Override
    public void onMaximumPercolationChanged(ParameterValue value) {
        owner.setMaximumPercolationRate(value.toString());
    }

    @Override
    public void onMaximumSeepageChanged(ParameterValue value) {
        owner.setMaximumSeepageRate(value.toString());
    }

    @Override
    public void onMinimumDryDurationChanged(ParameterValue value) {
        owner.setMinimumDryDuration(value.toString());
    }

    @Override
    public void onLayerOneWiltingPointChanged(ParameterValue value) {
        owner.setWiltingPoint1(value.toString());
    }

    @Override
    public void onLayerTwoWiltingPointChanged(ParameterValue value) {
        owner.setWiltingPoint2(value.toString());
    }

    @Override
    public void onPercentImperviousChanged(ParameterValue value) {
        // Percent impervious is stored in text form like the others, even though the row's dispose
        // sends it to setImperviousPercent rather than a parse method.
        owner.setPercentImperviousArea(value.toString());
    }
}
