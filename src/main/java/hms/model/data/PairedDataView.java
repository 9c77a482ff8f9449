/*
 * Timestamp listener whose owner is the watched record; getPairedData casts that owner, and every
 * setter and change hook is empty here.
 */
package hms.model.data;

public class PairedDataView extends TimestampListener {
    public PairedDataView(TimestampTracker owner) {
        super(owner);
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Throws ClassCastException if the owner is a tracker that is not PairedData.
     */
    public PairedData getPairedData() {
        return (PairedData) this.getOwner();
    }

    /** The record this view watches (null once detached). */
    public TimestampTracker getDataModel() {
        return this.getOwner();
    }

    public void setPathname(String pathname) {
    }

    @Override
    public void onPathChanged(String pathname) {
    }

    public void clearAll() {
    }

    public void setDescription(String description) {
    }

    public void setUnits(String units) {
    }

    public void setNameAndDescription(String name, String description) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setUnitSystem(int unitSystem) {
    }
}
