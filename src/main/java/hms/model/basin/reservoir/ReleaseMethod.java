/*
 * Abstract release structure of a reservoir, reporting an undefined structure type until a
 * subclass overrides it; its helpers read settings from the reservoir element's model.
 */
package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.StructureType;
import hms.model.blend.BlendSettings;

public abstract class ReleaseMethod extends BasinElement {

    public ReleaseMethod(Reservoir element) {
        super(element);
    }

    public ReleaseMethod(ReleaseMethod other, Reservoir element) {
        super(other, element);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public StructureType getStructureType() {
        return StructureType.UNDEFINED_RELEASE;
    }

    /**
     * True when the reservoir element's model is enabled.
     */
    protected boolean fireUpdate() {
        return this.getReservoirElement().getModel().isEnabled();
    }

    protected BlendSettings getTableData() {
        return this.getReservoirElement().getModel().getBlendOptions();
    }
}
