/*
 * Makes a MetGagePanel2 reload whenever a gage entry in the DataSource2 is added, removed or
 * renamed. The source goes to the superclass. After detach clears the panel reference, each
 * callback throws a NullPointerException inside itself, which is caught and ignored.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;

class GageListListener extends GageChangeEvent {
    public GageListListener(MetGagePanel2 panel, MetGagePanel2 panelRef, DataSource2 source) {
        super(source);
        owner = panel;
        ownerRef = panelRef;
    }

    @Override
    public void detach() {
        super.detach();
        ownerRef = null;
    }

    @Override
    public void onAdded(DataEntry dataentry) {
        try {
            ownerRef.reload();
        }
        catch(NullPointerException nullpointerexception) { }
    }

    @Override
    public void onRemoved(DataEntry dataentry) {
        try {
            ownerRef.reload();
        }
        catch(NullPointerException nullpointerexception) { }
    }

    @Override
    public void onRenamed(String s, DataEntry dataentry) {
        // Neither the old name s nor the entry is used; the whole list is reloaded.
        try {
            ownerRef.reload();
        }
        catch(NullPointerException nullpointerexception) { }
    }

    final MetGagePanel2 owner;
    private MetGagePanel2 ownerRef;
}
