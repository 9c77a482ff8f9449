package hms.model;

import hms.model.basin.BasinElement2;

/**
 * The element a compute works on, built afresh by ComputeElementFactory each time the basin
 * element is initialized for a compute.
 */
public class ComputeElement {

    private final BasinElement2 element;

    public ComputeElement(BasinElement2 element) {
        this.element = element;
    }

    /**
     * @return the basin element this compute element was built for.
     */
    public BasinElement2 getElement() {
        return element;
    }
}
