/*
 * Relays precipitation data store events to a MetGagePanel2: a gage series removed, added or
 * changed each makes the panel reload. The DataContext goes to the superclass. Once detach clears
 * the reference the callbacks use, each callback meets null, catches the NullPointerException and
 * does nothing.
 */
package hms.gui.basin;

import hms.model.data.DataSeriesModel;
import hms.model.data.DataContext;
import hms.model.data.PrecipGageObserver;

class DataStoreListener extends PrecipGageObserver {
    public DataStoreListener(MetGagePanel2 panel, MetGagePanel2 panelRef, DataContext context) {
        super(context);
        owner = panel;
        ownerRef = panelRef;
    }

    @Override
    public void detach() {
        super.detach();
        ownerRef = null;
    }

    @Override
    public void onGageRemoved(DataSeriesModel abstractpaireddata) {
        try {
            ownerRef.reload();
        }
        catch(NullPointerException nullpointerexception) { }
    }

    @Override
    public void onGageAdded(DataSeriesModel abstractpaireddata) {
        try {
            ownerRef.reload();
        }
        catch(NullPointerException nullpointerexception) { }
    }

    @Override
    public void onDataChanged(DataSeriesModel abstractpaireddata) {
        try {
            ownerRef.reload();
        }
        catch(NullPointerException nullpointerexception) { }
    }

    /**
     * Set from the constructor's first argument and, unlike ownerRef, not cleared by detach.
     */
    final MetGagePanel2 owner;
    private MetGagePanel2 ownerRef;
}
