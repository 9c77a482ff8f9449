/*
 * Runnable that copies a model channel shape into the owner reach panel's shape combo box. Each of
 * the six handled ChannelShape constants maps to its own localized label. That label becomes the
 * selection if the combo shows something else, and is recorded as the combo's original value.
 * After the mapping the owner's enabled state is refreshed, and once the owner is disposed the
 * task does nothing.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.routing.ChannelShape;

/**
 * Holds the panel and the shape in final fields, so the task can be queued and run later against
 * that panel.
 */
class BasinShapeUpdater implements Runnable {
    final ChannelShape shape;
    final ReachEditPanel owner;
    BasinShapeUpdater(ReachEditPanel owner, ChannelShape shape) {
        this.owner = owner;
        this.shape = shape;
    }
    @Override
    public void run() {
        // The task may run after the panel has been torn down; the disposed flag stops it before
        // any component is touched.
        if (owner.disposed) { return; }
        String selected = (String) owner.shapeCombo.getSelectedItem();
        if (shape.equals(ChannelShape.CIRCULAR)) {
            // The comparison is by string content, so a label equal in text to the one from
            // Messages counts as already selected and setSelectedItem is skipped.
            if (selected.compareTo(Messages.getText("HMC_Circle_L")) != 0) {
                owner.shapeCombo.setSelectedItem(Messages.getText("HMC_Circle_L"));
            }
            owner.shapeCombo.setOriginalValue(Messages.getText("HMC_Circle_L"));
        } else if (shape.equals(ChannelShape.RECTANGULAR)) {
            if (selected.compareTo(Messages.getText("HMC_Rect_L")) != 0) {
                owner.shapeCombo.setSelectedItem(Messages.getText("HMC_Rect_L"));
            }
            owner.shapeCombo.setOriginalValue(Messages.getText("HMC_Rect_L"));
        } else if (shape.equals(ChannelShape.TRIANGULAR)) {
            if (selected.compareTo(Messages.getText("HMC_Trian_L")) != 0) {
                owner.shapeCombo.setSelectedItem(Messages.getText("HMC_Trian_L"));
            }
            owner.shapeCombo.setOriginalValue(Messages.getText("HMC_Trian_L"));
        } else if (shape.equals(ChannelShape.TRAPEZOID)) {
            if (selected.compareTo(Messages.getText("HMC_Trap_L")) != 0) {
                owner.shapeCombo.setSelectedItem(Messages.getText("HMC_Trap_L"));
            }
            owner.shapeCombo.setOriginalValue(Messages.getText("HMC_Trap_L"));
        } else if (shape.equals(ChannelShape.EIGHT_POINT)) {
            if (selected.compareTo(Messages.getText("HMC_8pt_L")) != 0) {
                owner.shapeCombo.setSelectedItem(Messages.getText("HMC_8pt_L"));
            }
            owner.shapeCombo.setOriginalValue(Messages.getText("HMC_8pt_L"));
        } else if (shape.equals(ChannelShape.TABULAR)) {
            if (selected.compareTo(Messages.getText("HMC_Tabular_L")) != 0) {
                owner.shapeCombo.setSelectedItem(Messages.getText("HMC_Tabular_L"));
            }
            owner.shapeCombo.setOriginalValue(Messages.getText("HMC_Tabular_L"));
        }
        // Reached for every shape, including one that matches none of the six branches, so the
        // owner recomputes its enabled inputs after each update.
        owner.updateEnabledState(true);
    }
}
