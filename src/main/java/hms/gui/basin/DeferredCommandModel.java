/*
 * Forwards sediment-efficiency change notifications to a DpePanel: a change to all values reloads
 * the whole panel, while a change at one index refreshes just that grade's field. After detach()
 * drops the panel reference, later callbacks dereference null, and the caught NullPointerException
 * makes them do nothing.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.diverter.EfficiencySediment;
import hms.model.basin.diverter.EfficiencyListener;

class DeferredCommandModel extends EfficiencyListener {
    final DpePanel owner;
    private DpePanel model;

    public DeferredCommandModel(DpePanel owner, DpePanel model, EfficiencySediment efficiency) {
        super(efficiency);
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void detach() {
        super.detach();
        model = null;
    }

    @Override
    public void onEfficienciesChanged(ParameterValue[] values) {
        try {
            model.reload();
        } catch (NullPointerException ignored) {
            ;
        }

    }

    @Override
    public void onEfficiencyChanged(int index, ParameterValue value) {
        try {
            // Indexes 0 to 5 map in turn to clay, silt, sand, gravel, cobble and boulder; any
            // other index is ignored.
            if (index == 0) {
                model.updateClay();
            } else if (index == 1) {
                model.updateSilt();
            } else if (index == 2) {
                model.updateSand();
            } else if (index == 3) {
                model.updateGravel();
            } else if (index == 4) {
                model.updateCobble();
            } else if (index == 5) {
                model.updateBoulder();
            }
        } catch (NullPointerException ignored) {
            ;
        }

    }
}
