package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

/**
 * Forwards gradation curve changes to the owner panel. A detached owner is ignored.
 */
class BasinListenerAdapter extends GradationCurveObserver {

    private BasinSedimentPanel owner;

    public BasinListenerAdapter(BasinSedimentPanel owner, GradationCurve observable) {
        super(observable);
        this.owner = owner;
    }

    /** The form the panel uses, naming itself as owner and as the panel that is updated. */
    public BasinListenerAdapter(BasinSedimentPanel owner, BasinSedimentPanel panel, GradationCurve observable) {
        this(panel, observable);
    }

    /**
     * After detach the owner is null, so later callbacks throw a NullPointerException that is
     * caught and ignored.
     */
    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    /**
     * Any name change reloads the curve selection.
     */
    @Override
    public void onCurveNameChanged(String s) {
        try {
            owner.updateGradeCurve(false);
        } catch (NullPointerException e) {
            // not a big deal
        }
    }

}
