/*
 * Compute link that DataVariantManager calls through onVariantChanged after addVariant; the base
 * method does nothing.
 */
package hms.model.data;

import hms.model.ComputeLink;
import hms.model.ModelBase;

/**
 * Responds to DataVariants being modified.
 */
public class DataVariantListener extends ComputeLink {

    public DataVariantListener(ModelBase owner) {
        super(owner);
    }

    public void onVariantChanged(DataVariant dataVariant) { }

}
