/*
 * Forwards each change notification from a GriddedSoilMoistureAccount to one reload method on a
 * GroundwaterLossPanel, so the matching widget is refreshed from the model. The GridType callbacks
 * reload type combos, and the String and ParameterValue callbacks reload grid selectors or value
 * fields. The argument passed to each callback is ignored, because every reload method reads the
 * current value from the model itself. The panel creates one listener in its constructor and calls
 * detach on it in dispose.
 */
package hms.gui.loss.editor;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedModelListener;
import hms.model.basin.loss.GriddedSoilMoistureAccount;

class GroundwaterLossListener extends GriddedModelListener {
    /**
     * The panel whose load methods each callback calls. It is also the object that detaches this
     * listener when it is disposed.
     */
    final GroundwaterLossPanel panel;

    GroundwaterLossListener(GroundwaterLossPanel owner, GriddedSoilMoistureAccount basinModel) {
        // The model goes to GriddedModelListener, and this class keeps only the panel.
        super(basinModel);
        this.panel = owner;
    }

    @Override
    public void onBasinStart(GridType newValue) {
        this.panel.loadMaxInfilType();
    }

    @Override
    public void onReachStart(GridType newValue) {
        this.panel.loadMaxSoilType();
    }

    @Override
    public void onReachEnd(GridType newValue) {
        this.panel.loadTensionType();
    }

    @Override
    public void onBasinEnd(GridType newValue) {
        this.panel.loadSoilPercType();
    }

    @Override
    public void onElementStart(GridType newValue) {
        this.panel.loadMaxGw1Type();
    }

    @Override
    public void onElementEnd(GridType newValue) {
        this.panel.loadPercGw1Type();
    }

    @Override
    public void onLayerStart(GridType newValue) {
        this.panel.loadResGw1Type();
    }

    @Override
    public void onLayerEnd(GridType newValue) {
        this.panel.loadMaxGw2Type();
    }

    @Override
    public void onStepStart(GridType newValue) {
        this.panel.loadPercGw2Type();
    }

    @Override
    public void onStepEnd(GridType newValue) {
        this.panel.loadResGw2Type();
    }

    @Override
    public void setTitle(String newValue) {
        this.panel.loadMaxInfilField();
    }

    @Override
    public void setQuantity(ParameterValue newValue) {
        this.panel.loadSoilField();
    }

    @Override
    public void setLabel(String newValue) {
        this.panel.loadMaxSoilField();
    }

    @Override
    public void setDescription(String newValue) {
        this.panel.loadTensionField();
    }

    @Override
    public void setUnits(String newValue) {
        this.panel.loadSoilPercField();
    }

    @Override
    public void setRange(ParameterValue newValue) {
        this.panel.loadGw1Field();
    }

    @Override
    public void setSource(String newValue) {
        this.panel.loadMaxGw1Field();
    }

    @Override
    public void setNote(String newValue) {
        this.panel.loadPercGw1Field();
    }

    @Override
    public void setCode(String newValue) {
        this.panel.loadResGw1Field();
    }

    @Override
    public void setLimit(ParameterValue newValue) {
        this.panel.loadGw2Field();
    }

    @Override
    public void setKey(String newValue) {
        this.panel.loadMaxGw2Field();
    }

    @Override
    public void setRole(String newValue) {
        this.panel.loadPercGw2Field();
    }

    @Override
    public void setKind(String newValue) {
        this.panel.loadResGw2Field();
    }
}
