package hms.gui.basin.table;

import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.SedimentRouter;

/**
 * Rereads the basin-level sediment settings into the model when the basin reports that its data
 * changed; each value goes through its setter, so the table hears the change.
 */
class ErosionBasinBinding extends BasinListener {
    final ErosionModel owner;

    ErosionBasinBinding(final ErosionModel owner, final DepositionContext basin) {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void onReportChange(final SedimentRouter reporting) {
        final DepositionContext basin = owner.basin;
        owner.setErosionLimit(basin.getErosionMethod().getType().getDisplayName());
        owner.setDepositionMethod(basin.getDepositionMethod().getType().getDisplayName());
        owner.setBedWidth(basin.getBedWidth().toString());
        owner.setBedDepth(basin.getBedDepth().toString());
        owner.setActiveLayerFactor(basin.getActiveLayerFactor().toString());
        owner.setGradationCurve(basin.getGradationCurve().getName());
        if (basin.usesTemperatureGage()) {
            owner.setTemperatureMethod(ErosionModel.GAGE_METHOD);
            owner.setTemperatureGage(basin.getTemperatureGage());
        } else {
            owner.setTemperatureMethod(ErosionModel.AVERAGE_METHOD);
            owner.setAverageTemperature(basin.getAverageTemperature().toString());
        }
    }
}
