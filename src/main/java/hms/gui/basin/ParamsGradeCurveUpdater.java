/*
 * Runs on the event thread and sets the sediment parameters panel's grade curve box to a captured
 * name, recording the same item as the box's original value. A panel that is already disposed is
 * skipped.
 */
package hms.gui.basin;

import hms.Messages;

/**
 * Selects the initial grade curve captured when the task was queued; an empty or unknown name selects none.
 */
class ParamsGradeCurveUpdater implements Runnable {
    final BasinParametersPanel owner;
    final String name;

    ParamsGradeCurveUpdater(BasinParametersPanel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String none = Messages.getString("HUE_InitGradeCurve_None");
        if (name != null && name.length() > 0) {
            owner.gradeCurveBox.setSelectedItem(name);
            owner.gradeCurveBox.setOriginalValue(name);
            // If setting the name left no item selected, the none entry is shown and recorded
            // instead.
            if (owner.gradeCurveBox.getSelectedItem() == null) {
                owner.gradeCurveBox.setSelectedItem(none);
                owner.gradeCurveBox.setOriginalValue(none);
            }
        } else {
            owner.gradeCurveBox.setSelectedItem(none);
            owner.gradeCurveBox.setOriginalValue(none);
        }
    }
}
