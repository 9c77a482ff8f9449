/*
 * Base for loss-model elements: keeps the parent with the superclass and the soil moisture account
 * for subclasses.
 */
package hms.model.basin.loss;

import hms.model.basin.BasinParent;
import hms.model.basin.BasinElementBaseParent;

class BasinElementBase extends BasinElementBaseParent {

    protected SoilMoistureAccount model;

    public BasinElementBase(BasinParent parent, SoilMoistureAccount model) {
        super(parent);
        this.model = model;
    }
}
