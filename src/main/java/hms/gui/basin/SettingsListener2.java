/*
 * Makes a MetGagePanel2 schedule a table refresh when the compute options' use-indexing flag
 * changes. After detach clears the panel reference, the call throws a NullPointerException that is
 * caught, so the event is ignored.
 */
package hms.gui.basin;

import hms.model.met.gridded.ComputeOptions;
import hms.model.met.gridded.PrecipListener;

class SettingsListener2 extends PrecipListener {
    public SettingsListener2(MetGagePanel2 panel, MetGagePanel2 panelRef, ComputeOptions computecontrol) {
        super(computecontrol);
        owner = panel;
        ownerRef = panelRef;
    }

    @Override
    public void detach() {
        super.detach();
        ownerRef = null;
    }

    @Override
    public void onUseIndexingChanged(boolean flag) {
        try {
            ownerRef.scheduleTableRefresh();
        }
        catch(NullPointerException nullpointerexception) { }
    }

    final MetGagePanel2 owner;
    private MetGagePanel2 ownerRef;
}
