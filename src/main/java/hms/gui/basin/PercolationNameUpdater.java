/*
 * Runnable that brings an ElementReachPanel's loss method box in line with a BasinFlag on the
 * Swing event thread, returning early if the panel is disposed. CONSTANT maps to the HCC_Name
 * message text, PERCOLATION to HPL_Name, and every other flag to HCN_Name.
 */
package hms.gui.basin;

import hms.model.basin.channelloss.BasinFlag;

class PercolationNameUpdater implements Runnable {
    final BasinFlag	type;
    final ElementReachPanel owner;
    
    PercolationNameUpdater(ElementReachPanel owner, BasinFlag type)
    {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void run()
    {
        if (owner.disposed == true)
            return;
        // The selected item is cast to String and then compared with equals, so the box must have
        // a String selected.
        String currEntry = (String) owner.lossMethodBox.getSelectedItem();
        if (type.equals(BasinFlag.CONSTANT))
            {
                // The item is selected only when it differs from the current entry, but
                // setSelectedName is called in every branch, even when the selection already
                // matches.
                if (!currEntry.equals(hms.Messages.getText("HCC_Name")))
                    owner.lossMethodBox.setSelectedItem(hms.Messages.getText("HCC_Name"));
            owner.lossMethodBox.setSelectedName(hms.Messages.getText("HCC_Name"));
            }
        else if (type.equals(BasinFlag.PERCOLATION))
            {
                if (!currEntry.equals(hms.Messages.getText("HPL_Name")))
                    owner.lossMethodBox.setSelectedItem(hms.Messages.getText("HPL_Name"));
            owner.lossMethodBox.setSelectedName(hms.Messages.getText("HPL_Name"));
            }
        else
            {
                if (!currEntry.equals(hms.Messages.getText("HCN_Name")))
                    owner.lossMethodBox.setSelectedItem(hms.Messages.getText("HCN_Name"));
            owner.lossMethodBox.setSelectedName(hms.Messages.getText("HCN_Name"));
            }
    }
}
