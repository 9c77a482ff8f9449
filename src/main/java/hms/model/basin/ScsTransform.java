package hms.model.basin;

import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;
import hms.model.data.TimeStepPatternData;

/**
 * Listens to a paired data object referenced by the basin model.
 */
class ScsTransform extends PairedDataView implements Releasable {

    /**
     * Basin associated with this basinListerner.
     **/
    final BasinModel3 owner;

    /**
     * Constructor to process change events from an annual pattern
     * owned by the basin model.
     *
     * @param model The basin object used as the parent to message
     * to other models as appropriate.
     * @param view An annual pattern data container.
     */
    public ScsTransform(BasinModel3 model, AnnualPatternData view) {
        // The three constructors differ only in the view type passed to PairedDataView. Java picks
        // the overload from the argument's static type.
        super(view);
        this.owner = model;
    }

    /**
     * Constructor to process change events from a time step pattern
     * owned by the basin model.
     *
     * @param model The basin object used as the parent to message
     * to other models as appropriate.
     * @param view A time step pattern data container.
     */
    public ScsTransform(BasinModel3 model, TimeStepPatternData view) {
        super(view);
        this.owner = model;
    }

    /**
     * Constructor to process change events from a data container
     * owned by the basin model.
     *
     * @param model The basin object used as the parent to message
     * to other models as appropriate.
     * @param view A data container.
     */
    public ScsTransform(BasinModel3 model, DataObserver view) {
        super(view);
        this.owner = model;
    }

    /**
     * Releases this listener.
     */
    @Override
    public void release() {
        // Release only delegates to the superclass; the final owner reference stays set.
        super.detach();
    }
}
