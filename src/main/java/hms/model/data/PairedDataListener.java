/*
 * Link owned by a PairedDataContainer2 with empty hooks for added, removed and renamed paired
 * data; refresh detaches it through ComputeLink.
 */
package hms.model.data;

import hms.model.ComputeLink;

public class PairedDataListener extends ComputeLink {
    public PairedDataListener(PairedDataContainer2 owner) {
        super(owner);
    }

    public void refresh() {
        super.detach();
    }

    public void onPairedDataAdded(PairedData pairedData) {
    }

    public void onPairedDataRemoved(PairedData pairedData) {
    }

    public void onPairedDataRenamed(String oldName, PairedData pairedData) {
    }
}
