/*
 * Watches a gage data entry for one basin element and marks that element stale when the entry's
 * name or file path changes or the entry is reset; detach also releases the element reference.
 */
package hms.model.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class ComponentDataListener extends DataEntryListener {
    private BasinElement2 component;

    ComponentDataListener(final BasinElement2 component, final DataEntry dataEntry) {
        super(dataEntry);
        this.component = component;
    }

    @Override
    public void detach() {
        super.detach();
        component = null;
    }

    @Override
    public void onNameChanged2(String name) {
        component.markStale();
    }

    @Override
    public void onFilePathChanged(String path) {
        component.markStale();
    }

    @Override
    public void onReset() {
        component.markStale();
    }
}
