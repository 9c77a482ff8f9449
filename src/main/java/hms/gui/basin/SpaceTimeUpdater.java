/*
 * Runnable that shows a space-time method in the owner reach panel's space-time combo. It sets
 * both the selected item and the original value to the localized entry for SPEC_DX_DT,
 * SPEC_DX_AUTO_DT or AUTO_DX_DT, and does nothing once the owner is disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.routing.SpaceTimeMethod;

class SpaceTimeUpdater implements Runnable {
    final SpaceTimeMethod method;
    final ReachEditPanel owner;
    SpaceTimeUpdater(ReachEditPanel owner, SpaceTimeMethod method) {
        this.owner = owner;
        this.method = method;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        if (method.equals(SpaceTimeMethod.SPEC_DX_DT)) {
            owner.spaceTimeCombo.setSelectedItem(Messages.getText("HMC_SpaceTime_SpecDX_SpecDT"));
            owner.spaceTimeCombo.setOriginalValue(Messages.getText("HMC_SpaceTime_SpecDX_SpecDT"));
        } else if (method.equals(SpaceTimeMethod.SPEC_DX_AUTO_DT)) {
            owner.spaceTimeCombo.setSelectedItem(Messages.getText("HMC_SpaceTime_SpecDX_AutoDT"));
            owner.spaceTimeCombo.setOriginalValue(Messages.getText("HMC_SpaceTime_SpecDX_AutoDT"));
        } else if (method.equals(SpaceTimeMethod.AUTO_DX_DT)) {
            owner.spaceTimeCombo.setSelectedItem(Messages.getText("HMC_SpaceTime_AutoDX_AutoDT"));
            owner.spaceTimeCombo.setOriginalValue(Messages.getText("HMC_SpaceTime_AutoDX_AutoDT"));
        } else {
            owner.spaceTimeCombo.setSelectedItem(Messages.getText("HMC_SpaceTime_AutoDX_AutoDT"));
            owner.spaceTimeCombo.setOriginalValue(Messages.getText("HMC_SpaceTime_AutoDX_AutoDT"));
        }
    }
}
