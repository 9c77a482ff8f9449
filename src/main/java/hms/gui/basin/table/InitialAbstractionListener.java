package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.GriddedScsListener;

/**
 * Links the model to the {@code GriddedScsLoss} element that updates
 * when it gets notified that the element has been changed
 */
class InitialAbstractionListener extends GriddedScsListener {
    final InitialAbstractionModel owner;

    /**
     * Creates the model
     *
     * @param model The model to update when the {@code GriddedScsLoss} element changes
     * @param element The {@code GriddedScsLoss} element to observe
     */
    InitialAbstractionListener(InitialAbstractionModel model, GriddedScsLoss element) {
        // The base class is given the element to observe. Each event is forwarded to the model's
        // setter, which fires its own property change.
        super(element);
        this.owner = model;
    }

    @Override
    public void onCurveNumberTypeChanged(GridType curveNumberType) {
        // The type is passed as its display name, and setInitType parses it back with
        // GridType.fromString.
        this.owner.setInitType(curveNumberType.getDisplayName());
    }

    @Override
    public void onCurveNumberGridChanged(String gridName) {
        this.owner.setGridName(gridName);
    }

    @Override
    public void onInitialAbstractionChanged(ParameterValue initialAbstractionValue) {
        // The value goes through toString and then NumberUtils.parseNumber, so its text form must
        // parse as a number.
        this.owner.setInitialAbstractionRatio(initialAbstractionValue.toString());
    }

    @Override
    public void onPotentialRetentionChanged(ParameterValue potentialRetentionValue) {
        this.owner.setPotentialRetentionScale(potentialRetentionValue.toString());
    }
}
