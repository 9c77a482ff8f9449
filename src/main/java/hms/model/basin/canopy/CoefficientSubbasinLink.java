package hms.model.basin.canopy;

/**
 * A link between the coefficient canopy parent and the subbasin child.
 *
 *
 */
public class CoefficientSubbasinLink extends CropCoeffChild {

    /**
     * Constructor
     *
     * @param parent
     */
    public CoefficientSubbasinLink(CropCoefficientMethod parent) {
        // Both update and setGageName do nothing, so calls from the parent have no effect here.
        super(parent);
    }

    /**
     * Called when the parent updates its basin; does nothing here.
     */
    public void update() {
    }


    /**
     * Sets the source gage from the parent
     *
     * @param gageName Gage name from canopy parent.
     */
    public void setGageName(String gageName) {}

}
