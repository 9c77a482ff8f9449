package hms.model;

import hms.model.basin.BasinElement2;

/**
 * Builds the compute element of a basin element.
 */
public final class ComputeElementFactory {

    private ComputeElementFactory() {
    }

    /**
     * @param element the basin element to compute
     * @return a new compute element for it
     */
    public static ComputeElement create(BasinElement2 element) {
        return new ComputeElement(element);
    }
}
