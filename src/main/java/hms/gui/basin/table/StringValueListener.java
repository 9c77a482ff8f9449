/*
 * Forwards crop-coefficient grid changes from the canopy model to a CanopyParameters row, updating
 * its grid name through the row's own setter so the grid column follows the model.
 */
package hms.gui.basin.table;

class StringValueListener extends hms.model.basin.canopy.CropCoefficientObserver {
    final CanopyParameters owner;

    StringValueListener(CanopyParameters coefficientObject, hms.model.basin.canopy.CropCoefficientCanopy2 cropCoefficientCanopy) {
        super(cropCoefficientCanopy);
        this.owner = coefficientObject;
    }

    @Override
    public void onCropCoefficientGridChanged(String gridName) {
        owner.setGridName(gridName);
    }
}
