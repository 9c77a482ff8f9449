package hms.model.basin.canopy;

/**
 * Adds no behaviour of its own; everything comes from CropCoefficientObserver.
 */
public class VariableGridCanopyLink extends CropCoefficientObserver {

    /**
     * Constructor
     *
     * @param parent VariableGridCanopy The parent that has the dynamic link
     * to change the stored time series.
     */
    public VariableGridCanopyLink(VariableGridCanopy parent) {
        super(parent);
    }

}
