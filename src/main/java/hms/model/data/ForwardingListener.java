/*
 * Listens to one gage entry and passes its name, file-path and reset events on to a target
 * DataSeriesModel, invalidating the matching part and then calling notifyChanged; window changes
 * only call notifyChanged. After release clears the target, each handler meets a null target, and
 * the caught NullPointerException makes it do nothing.
 */
package hms.model.data;

import hms.geo.CoordinateValue;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class ForwardingListener extends DataEntryListener {
    final DataSeriesModel owner;
    protected DataSeriesModel target;

    public ForwardingListener(final DataSeriesModel data, final DataEntry gage, final DataSeriesModel series) {
        super(gage);
        this.owner = data;
        this.target = series;
    }

    @Override
    public void release() {
        // The target is cleared before the base release, so events that arrive later find it null.
        this.target = null;
        super.release();
    }

    @Override
    public void onNameChanged2(final String name) {
        try {
            this.target.invalidateIndex(name);
            this.target.notifyChanged();
        }
        catch (NullPointerException ignored) {}
    }

    @Override
    public void onFilePathChanged(final String name) {
        try {
            this.target.invalidateTotal(name);
            this.target.notifyChanged();
        }
        catch (NullPointerException ignored) {}
    }

    @Override
    public void onReset() {
        try {
            this.target.invalidateAll();
            this.target.notifyChanged();
        }
        catch (NullPointerException ignored) {}
    }

    @Override
    public void onWindowChanged(final CoordinateValue v1, final CoordinateValue v2) {
        try {
            this.target.notifyChanged();
        }
        catch (NullPointerException ignored) {}
    }
}
