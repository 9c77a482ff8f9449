/*
 * Runnable that shows a routing index method in the owner reach panel's index method combo. It
 * sets both the selected item and the original value to the localized celerity entry or the flow
 * entry, and does nothing once the owner is disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.routing.IndexMethod;

class IndexMethodUpdater implements Runnable {
    final IndexMethod method;
    final ReachEditPanel owner;
    IndexMethodUpdater(ReachEditPanel owner, IndexMethod method) {
        this.owner = owner;
        this.method = method;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        if (method.equals(IndexMethod.INDEX_CELERITY)) {
            owner.indexMethodCombo.setSelectedItem(Messages.getText("HMC_IndexMethod_Celerity"));
            owner.indexMethodCombo.setOriginalValue(Messages.getText("HMC_IndexMethod_Celerity"));
        } else {
            owner.indexMethodCombo.setSelectedItem(Messages.getText("HMC_IndexMethod_Flow"));
            owner.indexMethodCombo.setOriginalValue(Messages.getText("HMC_IndexMethod_Flow"));
        }
    }
}
