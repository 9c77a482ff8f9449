package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedDeficitConstant;

/**
 * Links the model to the {@code GriddedDeficitConstant} element that updates
 * when it gets notified that the element has been changed
 */
class DeficitRateListener extends DeficitStateListener {
    final DeficitRateEditor owner;

    /**
     * Creates the listener
     *
     * @param model The model to update when the {@code GriddedDeficitConstant} element changes
     * @param element The {@code GriddedDeficitConstant} element to observe
     */
    DeficitRateListener(DeficitRateEditor model, GriddedDeficitConstant element) {
        // The base class is given the element to observe. Each event goes to the editor's setter,
        // which fires its own property change.
        super(element);
        this.owner = model;
    }

    /** Called when the "initial deficit" gridded polygon name has changed.
     */
    @Override
    public void initialDeficitGridChanged( String gridPolygonName) {
        // The editor stores a null or NONE-label name as an empty string.
        owner.setInitialDeficitGridName(gridPolygonName);
    }

    /** Called when the "initial deficit" grid type has changed.
     */
    @Override
    public void initialDeficitTypeChanged(GridType initialDeficitType) {
        // The type is passed as its display name and parsed back by GridType.fromString in the
        // editor.
        owner.setInitialDeficitType(initialDeficitType.getDisplayName());
    }

    /** Called when the "initial deficit" scale value has changed.
     */
    @Override
    public void initialDeficitScaleChanged( ParameterValue abstractionRatio) {
        // The value goes through toString and then NumberUtils.parseNumber in the editor, so its
        // text form must parse as a number.
        owner.setInitialDeficitScale(abstractionRatio.toString());
    }

    /** Called when the "maximum deficit" gridded polygon name has changed.
     */
    @Override
    public void maximumDeficitGridChanged( String gridPolygonName) {
        owner.setMaximumDeficitGridName(gridPolygonName);
    }

    /** Called when the "maximum deficit" grid type has changed.
     */
    @Override
    public void maximumDeficitTypeChanged(GridType maximumDeficitType) {
        // The type is passed as its display name and parsed back by the editor.
        owner.setMaximumDeficitType(maximumDeficitType.getDisplayName());
    }

    /** Called when the "maximum deficit" scale value has changed.
     */
    @Override
    public void maximumDeficitScaleChanged( ParameterValue potentialAbstractionRatio) {
        owner.setMaximumDeficitScale(potentialAbstractionRatio.toString());
    }

    /** Called when the "constant rate" gridded polygon name has changed.
     */
    @Override
    public void percolationRateGridChanged( String gridPolygonName) {
        // Constant rate events feed the editor's constant rate group, which the editor writes back
        // as the percolation rate.
        owner.setConstantRateGridName(gridPolygonName);
    }

    /** Called when the "constant rate" grid type has changed.
     */
    @Override
    public void percolationRateTypeChanged(GridType constantRateType) {
        owner.setConstantRateType(constantRateType.getDisplayName());
    }

    /** Called when the "constant rate" scale value has changed.
     */
    @Override
    public void percolationRateScaleChanged( ParameterValue potentialAbstractionRatio) {
        // The value goes through toString and is parsed back into the constant rate scale.
        owner.setConstantRateScale(potentialAbstractionRatio.toString());
    }

    /** Called when the "percent impervious" gridded polygon name has changed.
     */
    @Override
    public void imperviousAreaGridChanged( String gridPolygonName) {
        // Percent impervious events feed the group the editor writes back through the impervious
        // area accessors.
        owner.setPercentImperviousGridName(gridPolygonName);
    }

    /** Called when the "percent impervious" grid type has changed.
     */
    @Override
    public void percentImperviousTypeChanged(GridType percentImperviousType) {
        owner.setPercentImperviousType(percentImperviousType.getDisplayName());
    }

    /** Called when the "percent impervious" scale value has changed.
     */
    @Override
    public void imperviousAreaScaleChanged( ParameterValue potentialAbstractionRatio) {
        // The value goes through toString and is parsed back into the percent impervious scale.
        owner.setPercentImperviousScale(potentialAbstractionRatio.toString());
    }
}
