/*
 * Forwards a gage name from the crop-coefficient method to a CanopyParameters row through its
 * setGageName, so the gage column follows the model.
 */
package hms.gui.basin.table;

class StringValueNotifier extends hms.model.basin.canopy.CoefficientSubbasinLink {
    final CanopyParameters owner;

    StringValueNotifier(CanopyParameters model, hms.model.basin.canopy.CropCoefficientMethod cropCoefficientMethod) {
        super(cropCoefficientMethod);
        this.owner = model;
    }

    @Override
    public void setGageName(String gageParameterName) {
        owner.setGageName(gageParameterName);
    }
}
