/*
 * Copies callback values from a gridded soil-moisture listener into one BasinInitialConditions
 * row, so each callback fills exactly one column of that row. Grid-type callbacks store the type's
 * display name as an init type, and string callbacks store a grid name. ParameterValue callbacks
 * store the value's text as an initial amount. The callback names do not follow the column they
 * feed: onBasinStart sets max infiltration, setRange sets the GW1 initial value and onStepEnd sets
 * the GW2 coefficient type. Read each body, not the callback name, before changing a mapping.
 */
package hms.gui.basin.table;

class BasinForwarder extends hms.model.basin.loss.GriddedModelListener {
    /**
     * Row view that receives every forwarded value; each override writes one of its setters and
     * nothing else.
     */
    final BasinInitialConditions model;

    BasinForwarder(BasinInitialConditions model, hms.model.basin.loss.GriddedSoilMoistureAccount modelAdapter) {
        // The adapter goes to the superclass, which owns the link to the soil-moisture model; this
        // class only keeps the row it writes into.
        super(modelAdapter);
        this.model = model;
    }

    @Override
    public void onBasinStart(hms.model.basin.GridType type) {
        model.setMaxInfiltrationInitType(type.getDisplayName());
    }

    @Override
    public void setTitle(String title) {
        model.setMaxInfiltrationGridName(title);
    }

    @Override
    public void setQuantity(hms.ParameterValue v) {
        // Initial amounts arrive as ParameterValue objects but the row stores text, so the value
        // is converted with toString before it is stored.
        model.setInitialSoilPercent(v.toString());
    }

    @Override
    public void onReachStart(hms.model.basin.GridType type) {
        model.setSoilStorageInitType(type.getDisplayName());
    }

    @Override
    public void setLabel(String label) {
        model.setSoilStorageGridName(label);
    }

    @Override
    public void onReachEnd(hms.model.basin.GridType type) {
        model.setTensionStorageInitType(type.getDisplayName());
    }

    @Override
    public void setDescription(String description) {
        model.setTensionStorageGridName(description);
    }

    @Override
    public void onBasinEnd(hms.model.basin.GridType type) {
        model.setSoilPercolationInitType(type.getDisplayName());
    }

    @Override
    public void setRange(hms.ParameterValue v) {
        model.setGw1Initial(v.toString());
    }

    @Override
    public void onElementStart(hms.model.basin.GridType type) {
        model.setGw1StorageInitType(type.getDisplayName());
    }

    @Override
    public void setSource(String value) {
        model.setGw1StorageGridName(value);
    }

    @Override
    public void onElementEnd(hms.model.basin.GridType type) {
        model.setGw1PercolationInitType(type.getDisplayName());
    }

    @Override
    public void setNote(String value) {
        model.setGw1PercolationGridName(value);
    }

    @Override
    public void onLayerStart(hms.model.basin.GridType type) {
        model.setGw1CoefficientInitType(type.getDisplayName());
    }

    @Override
    public void setCode(String value) {
        model.setGw1CoefficientGridName(value);
    }

    @Override
    public void setLimit(hms.ParameterValue v) {
        model.setGw2Initial(v.toString());
    }

    @Override
    public void onLayerEnd(hms.model.basin.GridType type) {
        model.setGw2StorageInitType(type.getDisplayName());
    }

    @Override
    public void setKey(String value) {
        model.setGw2StorageGridName(value);
    }

    @Override
    public void onStepStart(hms.model.basin.GridType type) {
        model.setGw2PercolationInitType(type.getDisplayName());
    }

    @Override
    public void setRole(String value) {
        model.setGw2PercolationGridName(value);
    }

    @Override
    public void onStepEnd(hms.model.basin.GridType type) {
        model.setGw2CoefficientInitType(type.getDisplayName());
    }

    @Override
    public void setKind(String value) {
        model.setGw2CoefficientGridName(value);
    }
}
