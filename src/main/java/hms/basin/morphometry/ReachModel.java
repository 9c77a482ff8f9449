/*
 * Bundles the two reach stores built for one basin with that basin's system of units, so callers
 * reach both through one object. The constructor subscribes to the ReachStore2 and re-fires only
 * its "complete" events to this model's own listeners. refresh passes through to both stores, and
 * equality compares the units and both stores.
 */
package hms.basin.morphometry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

import javax.measure.spi.SystemOfUnits;

import hms.model.basin.BasinModel2;

public class ReachModel {
    private final SystemOfUnits units;
    private final ReachStore2 store;
    private final ReachStore reachStore;
    /**
     * Holds this model's own listeners, separate from the ones registered on either store.
     */
    private final PropertyChangeSupport changeSupport;

    private ReachModel(BasinModel2 basin) {
        this.store = ReachStore2.of(basin);
        this.reachStore = ReachStore.of(basin);
        this.units = basin.getSystemOfUnits();
        this.changeSupport = new PropertyChangeSupport(this);

        store.addListener(event -> {
            if (event.getPropertyName().equals("complete")) {
                // Fixed old and new values of 0 and 1 are used because PropertyChangeSupport drops
                // an event whose old and new values are equal and non-null; distinct values make
                // every relayed event reach listeners.
                changeSupport.firePropertyChange("complete", 0, 1);
            }
        });
    }

    public static ReachModel of(BasinModel2 basin) {
        return new ReachModel(basin);
    }

    public void refresh() {
        store.refresh();
        reachStore.refresh();
    }

    public ReachStore2 getStore() {
        return store;
    }

    /** The store of computed subbasins, under the name the subbasin editors use. */
    public ReachStore2 getSubbasinCache() {
        return store;
    }

    public ReachStore getReachStore() {
        return reachStore;
    }

    public SystemOfUnits getUnits() {
        return units;
    }

    /**
     * Equal only when units, store and reach store all match. The stores themselves compare by basin.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ReachModel that = (ReachModel) obj;
        return units.equals(that.units) && store.equals(that.store) && reachStore.equals(that.reachStore);
    }

    @Override
    public int hashCode() {
        return Objects.hash(units, store, reachStore);
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
