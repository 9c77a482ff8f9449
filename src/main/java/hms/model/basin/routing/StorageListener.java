package hms.model.basin.routing;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

/**
 * Class for adapter that receives changes to a storage paired data. Each change marks the owning element as having
 * been modified.
 */
public class StorageListener extends PairedDataView {

    private BasinElement storage;

    public StorageListener(BasinElement storage, DataObserver observer) {
        super(observer);
        this.storage = storage;
    }

    @Override
    public void detach() {
        super.detach();
        this.storage = null;
    }

    /**
     * Each change to the paired data marks the element changed, whatever the new value is.
     */
    @Override
    public void clearAll() {
        this.storage.refreshContext();

    }

    @Override
    public void setDescription(String val) {
        this.storage.refreshContext();
    }

    @Override
    public void setUnits(String values) {
        this.storage.refreshContext();
    }

    @Override
    public void setNameAndDescription(String name, String description) {
        this.storage.refreshContext();
    }

    @Override
    public void setUnitSystem(int newSystem) {
        this.storage.refreshContext();
    }

}
