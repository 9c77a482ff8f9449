/*
 * When the watched gage entry is renamed, passes the new name to the owning InitialRateRow, which
 * then rebinds to that entry.
 */
package hms.gui.basin.table;

class PercentGageListener extends hms.model.data.gage.DataEntryListener {
    final InitialRateRow owner;

    PercentGageListener(InitialRateRow owner, hms.model.data.gage.DataEntry target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String name) {
        owner.setPercentGage(name);
    }
}
