package hms.gui.datasource;

import hms.model.data.PairedDataView;
import hms.model.data.TimestampTracker;

/**
 * Follows the linked paired data: its views hear a rename through setPathname and a new DSS file
 * through setDescription, which rename the data source entry and change its path.
 */
class PairedDataWatcher extends PairedDataView {

    final PairedDataSource owner;

    PairedDataWatcher(PairedDataSource owner, TimestampTracker data) {
        super(data);
        this.owner = owner;
    }

    @Override
    public void setPathname(String name) {
        owner.setName(name);
    }

    @Override
    public void setDescription(String dssFile) {
        owner.setPath(dssFile);
    }
}
