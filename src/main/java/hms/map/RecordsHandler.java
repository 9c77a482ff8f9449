package hms.map;

import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.layer.LayerObserver;

/**
 * Brings the rows of the map layers form up to date with the basin's layer list. The list reports
 * a new layer through onAdded, a removed layer through onRemoved and a moved layer through
 * onMoved (its notifyLayerAdded, notifyLayerRemoved and notifyLayerMoved).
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

    @Override public void onAdded(ElementGroup layer, int index) {
        if (panel != null) panel.scheduleRefresh();
    }

    @Override public void onRemoved(ElementGroup layer) {
        if (panel != null) panel.removeRowLater(layer);
    }

    @Override public void onMoved(ElementGroup layer) {
        if (panel != null) panel.updateRowLater(layer);
    }

    @Override public void onShown(ElementGroup layer) {
        if (panel != null) panel.updateRowLater(layer);
    }

    @Override public void onHidden(ElementGroup layer) {
        if (panel != null) panel.updateRowLater(layer);
    }
}
