package hms.gui.basin.table;

/**
 * Mirrors storage changes on a surface subbasin element into its SurfaceEditorBase row as text,
 * going through the row's setters so each change also fires a property change. onChange sets the
 * row's infiltration method to the name of the element's current infiltration method type.
 */
class StorageParameterListener extends hms.model.basin.surface.SubbasinListener {
    final SurfaceEditorBase owner;

    StorageParameterListener(SurfaceEditorBase model, hms.model.basin.surface.SubbasinElement element) {
        super(element);
        this.owner = model;
    }

    @Override
    public void onInitialStorage(hms.ParameterValue parameterValue) {
        owner.setInitialStorage(parameterValue.toString());
    }

    @Override
    public void onStorageCapacity(hms.ParameterValue parameterValue) {
        owner.setMaximumStorage(parameterValue.toString());
    }

    @Override
    public void onChange() {
        owner.setInfiltrationLimit(owner.parameter.getInfiltrationMethod().getType().getName());
    }
}
