package hms.model.data;

import hms.model.ComputeLink;

/**
 * Responds to DataVariants being modified.
 */
public class DataVariantListener extends ComputeLink {

    /**
     * Does nothing by default; subclasses override it to react to variant changes.
     */
    public void onVariantChanged(DataVariant dataVariant) { }

}
