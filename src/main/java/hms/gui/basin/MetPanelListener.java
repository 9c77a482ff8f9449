/*
 * Watches the gridded compute options and, when the use-indexing flag changes, asks the
 * SubbasinNodePanel to rebuild its table, since the index column comes or goes with that flag.
 * After detach the panel reference is null and the callback quietly does nothing.
 */
package hms.gui.basin;

import hms.model.met.gridded.ComputeOptions;
import hms.model.met.gridded.PrecipListener;

class MetPanelListener extends PrecipListener {
    public MetPanelListener(SubbasinNodePanel subbasinnodepanel, SubbasinNodePanel subbasinnodepanelref, ComputeOptions computecontrol) {
        super(computecontrol);
        owner = subbasinnodepanel;
        ownerRef = subbasinnodepanelref;
    }

    @Override
    public void detach() {
        super.detach();
        ownerRef = null;
    }

    @Override
    public void onUseIndexingChanged(boolean flag) {
        try {
            ownerRef.scheduleRebuild();
        }
        catch(NullPointerException nullpointerexception) { }
    }

    final SubbasinNodePanel owner;
    private SubbasinNodePanel ownerRef;
}
