/*
 * Recomputes the save, print, export, delete, select-all, new-element, connect-element, zoom and
 * pan items. Everything starts disabled, while zoom and pan first follow whether a project is
 * open. With a project open, save and the two element-editing items need project files to be
 * saveable, and print and export are always enabled. Delete then needs a selection, and the basin
 * model decides zoom, pan and select all.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

class ToolbarEnabler implements Runnable {

    final MainFrame frame;

    ToolbarEnabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {

        frame.saveItem.setEnabled(false);
        frame.printItem.setEnabled(false);
        frame.exportItem.setEnabled(false);
        frame.deleteItem.setEnabled(false);
        frame.selectAllItem.setEnabled(false);
        frame.newElementItem.setEnabled(false);
        frame.connectElementItem.setEnabled(false);

        // Zoom and pan get a provisional value here; when a project is open they are overwritten
        // below from the basin's spatial properties.
        frame.zoomInItem.setEnabled(MainToolbar.hasOpenProject());
        frame.zoomOutItem.setEnabled(MainToolbar.hasOpenProject());
        frame.panItem.setEnabled(MainToolbar.hasOpenProject());

        if (MainToolbar.hasOpenProject()) {

            if (ErrorProcessor.canProjectFilesBeSaved()) {
                frame.saveItem.setEnabled(true);
                frame.newElementItem.setEnabled(true);
                frame.connectElementItem.setEnabled(true);
            }

            frame.printItem.setEnabled(true);
            frame.exportItem.setEnabled(true);
            // Delete needs at least one selected element, independent of whether files can be
            // saved.
            if (ProjectDataRegistry.getSelectionCount() > 0) {
                frame.deleteItem.setEnabled(true);
            }

            final BasinModel3 recBas;
            final BasinModel2 bm;
            recBas = ProjectDataRegistry.getBasinRecord();
            bm = recBas.acquireModel();

            // The finally block releases the record even if reading the model's spatial properties
            // or elements throws.
            try {
                frame.zoomInItem.setEnabled(bm.getSpatialProperties().isDefined());
                frame.zoomOutItem.setEnabled(bm.getSpatialProperties().isDefined());
                frame.panItem.setEnabled(bm.getSpatialProperties().isDefined());

                // Select all requires at least one element in the basin model.
                if (bm.getElements().size() > 0) {
                    frame.selectAllItem.setEnabled(true);
                }
            } finally {
                recBas.release();
            }
        }

    }

}
