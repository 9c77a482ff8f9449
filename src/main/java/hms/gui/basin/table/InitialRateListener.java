package hms.gui.basin.table;

/**
 * Copies rate and gage-name changes from the dynamic surface into the row's buffered values.
 */
class InitialRateListener extends hms.model.basin.surface.DynamicSurfaceListener {
    final InitialRateRow owner;

    InitialRateListener(InitialRateRow owner, hms.model.basin.surface.DynamicSurface values) {
        super(values);
        this.owner = owner;
    }

    @Override
    public void onInitialRateChanged(hms.ParameterValue v) {
        owner.setInitialRate((v.toString()));
    }

    @Override
    public void onPercentGageChanged(String g) {
        owner.setPercentGage(g);
    }
}
