/*
 * Relays gage data-store changes to a DynamicCanopyTable by refilling its gage combo and checking
 * column 4 of every row. Additions and removals only reset rows whose gage is no longer listed,
 * while a rename also passes the old and new names so rows that used the old name follow the
 * rename.
 */
package hms.gui.basin.table;

class GageCanopyListener extends hms.model.data.gage.GageChangeEvent {
    final DynamicCanopyTable owner;

    GageCanopyListener(DynamicCanopyTable gageView, hms.model.data.gage.DataSource2 dataSource2) {
        super(dataSource2);
        this.owner = gageView;
    }

    @Override
    public void onAdded(hms.model.data.gage.DataEntry dataEntry) {
        owner.updateComboModel(owner.gageMethodCombo, owner::listCropCoefficientGages, 4, null, null);
    }

    @Override
    public void onRenamed(String halfD, hms.model.data.gage.DataEntry generaterayscount) {
        owner.updateComboModel(owner.gageMethodCombo, owner::listCropCoefficientGages, 4, halfD, generaterayscount.getName());
    }

    @Override
    public void onRemoved(hms.model.data.gage.DataEntry oncanvaslistener) {
        owner.updateComboModel(owner.gageMethodCombo, owner::listCropCoefficientGages, 4, null, null);
    }
}
