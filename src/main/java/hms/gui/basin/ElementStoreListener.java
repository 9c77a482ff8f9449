/*
 * Listens to a paired data container and, for each diameter-percent table added, removed or
 * renamed, queues a reload of the sediment panel's grade curve list and initial grade curve
 * selection on the event thread. Detach nulls the panel so later events queue nothing.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

import javax.swing.SwingUtilities;

/**
 * Reloads the grade curve choices of the linear reservoir sediment panel when a diameter-percent
 * table is added, removed or renamed.
 */
class ElementStoreListener extends PairedDataListener {

    final ElementParamsPanel owner;
    private ElementParamsPanel panel;

    ElementStoreListener(ElementParamsPanel owner, ElementParamsPanel panel, PairedDataContainer2 store) {
        super(store);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data) {
        reload(data);
    }

    private void reload(PairedData data) {
        // Copied so the queued lambda keeps its panel even if detach nulls the field first; the
        // disposed check inside then decides.
        final ElementParamsPanel target = panel;
        if (target != null && data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            SwingUtilities.invokeLater(() -> {
                if (!target.disposed) {
                    target.loadGradeCurves();
                    target.updateInitGradeCurve(true);
                }
            });
        }
    }
}
