package hms.map;

import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.layer.LayerObserver;

/**
 * Brings the rows of the map layers form up to date with the basin's layer list. The list reports
 * a new layer through onChangeIndexed, a removed layer through onAdd and a moved layer through
 * onRemove (its notifyLayerAdded, notifyLayerInserted and notifyLayerRemoved).
 */
class RecordsHandler extends LayerObserver {
    final BasinDataPanel owner;
    private BasinDataPanel panel;

    RecordsHandler(BasinDataPanel o, BasinDataPanel panel, BasinLayers records) {
        super(records);
        owner = o;
        this.panel = panel;
    }

    /** Stops listening to the layer list. */
    void detach() {
        release();
        this.panel = null;
    }

    @Override public void onChangeIndexed(ElementGroup layer, int index) {
        if (panel != null) panel.scheduleRefresh();
    }

    @Override public void onAdd(ElementGroup layer) {
        if (panel != null) panel.removeRowLater(layer);
    }

    @Override public void onRemove(ElementGroup layer) {
        if (panel != null) panel.updateRowLater(layer);
    }

    @Override public void onShown(ElementGroup layer) {
        if (panel != null) panel.updateRowLater(layer);
    }

    @Override public void onHidden(ElementGroup layer) {
        if (panel != null) panel.updateRowLater(layer);
    }
}
