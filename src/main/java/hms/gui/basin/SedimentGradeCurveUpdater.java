/*
 * Applied on the event thread, it sets the grade curve box's selection and original value to the
 * same name. It falls back to the None entry when the name is empty or is not among the box's
 * items.
 */
package hms.gui.basin;

/**
 * Selects the initial grade curve captured when the task was queued; an empty or unknown name selects None.
 */
class SedimentGradeCurveUpdater implements Runnable {
    final BasinSedimentPanel owner;
    final String name;

    SedimentGradeCurveUpdater(BasinSedimentPanel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String none = hms.Messages.getText("HVR_InitGradeCurve_None");
        if (name != null && name.length() > 0) {
            owner.gradeCurveBox.setSelectedItem(name);
            owner.gradeCurveBox.setOriginalValue(name);
            // A name the box lacks leaves no selection, which is the signal to fall back.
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
