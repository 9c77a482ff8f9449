/*
 * Answers a name change and a general change of the watched element alike, by asking the soil
 * moisture account to rebuild itself.
 */
package hms.model.basin.loss;

import hms.model.basin.BasinHandlerParent;
import hms.model.basin.BasinHandlerBaseParent;

class BasinEventHandler extends BasinHandlerBaseParent {
    protected SoilMoistureAccount model;

    public BasinEventHandler(BasinHandlerParent element, SoilMoistureAccount model) {
        super(element);
        this.model = model;
    }

    @Override
    public void onNameChanged(String oldName) {
        this.model.rebuild();
    }

    @Override
    public void onChanged() {
        this.model.rebuild();
    }
}
