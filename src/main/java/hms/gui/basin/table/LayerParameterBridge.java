package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.loss.LayeredGreenAmpt;
import hms.model.basin.loss.LossRateListener;

/**
 * Pushes parameter changes of the loss model into the table row.
 */
class LayerParameterBridge extends LossRateListener {

    /**
     * The row whose constructor created this bridge. Each row has exactly one.
     */
    final LayeredGreenAmptRow owner;

    /**
     * This class alone fixes which callback fills which row field. Changing one line moves a model
     * value into a different column.
     */
    LayerParameterBridge(LayeredGreenAmptRow owner, LayeredGreenAmpt model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onDecayChanged(ParameterValue value) {
        // Each callback passes the value's toString to one row setter. That setter fires a
        // property change, so row listeners see the update unless the text is unchanged.
        owner.setHydraulicConductivity(value.toString());
    }

    @Override
    public void onDeficitChanged(ParameterValue value) {
        owner.setWettingFrontSuction(value.toString());
    }

    @Override
    public void onSeepageChanged(ParameterValue value) {
        owner.setFieldCapacity1(value.toString());
    }

    @Override
    public void onPercolationChanged(ParameterValue value) {
        owner.setInitialContent1(value.toString());
    }

    @Override
    public void onWettingChanged(ParameterValue value) {
        owner.setSaturatedContent1(value.toString());
    }

    @Override
    public void onConductivityChanged(ParameterValue value) {
        owner.setThickness1(value.toString());
    }

    @Override
    public void onLayerOneChanged(ParameterValue value) {
        owner.setFieldCapacity2(value.toString());
    }

    @Override
    public void onLayerTwoChanged(ParameterValue value) {
        owner.setInitialContent2(value.toString());
    }

    @Override
    public void onThicknessChanged(ParameterValue value) {
        owner.setSaturatedContent2(value.toString());
    }

    @Override
    public void onWiltingPointChanged(ParameterValue value) {
        owner.setThickness2(value.toString());
    }

    @Override
    public void onFieldCapacityChanged(ParameterValue value) {
        owner.setMaximumPercolationRate(value.toString());
    }

    @Override
    public void onInitialContentChanged(ParameterValue value) {
        owner.setMaximumSeepageRate(value.toString());
    }

    @Override
    public void onSaturatedContentChanged(ParameterValue value) {
        owner.setMinimumDryDuration(value.toString());
    }

    @Override
    public void onImperviousChanged(ParameterValue value) {
        owner.setWiltingPoint1(value.toString());
    }

    @Override
    public void onScaleFactorChanged(ParameterValue value) {
        owner.setWiltingPoint2(value.toString());
    }

    @Override
    public void onPercentImperviousChanged(ParameterValue value) {
        owner.setPercentImperviousArea(value.toString());
    }
}
