/*
 * Refreshes one reach's rate cell from the basin model; PercolationChannelLossPanel queues it on
 * the event thread from setSelectedElement. It finds the row whose key matches the reach name and
 * writes the current rate to both the cache and the shown value.
 */
package hms.gui.basin2;

import hms.gui.table.editor.CachedTableModel;
import hms.model.basin.BasinModel;
import hms.model.basin.channelloss.PercolationChannelLoss;
import hms.model.data.DataUtil;

class RowValueUpdater implements Runnable {
        final String reachName;
        final PercolationChannelLossPanel panel;

        RowValueUpdater(PercolationChannelLossPanel panel, String modelName) {
                this.panel = panel;
                this.reachName = modelName;

        }

        @Override
        public void run() {

                // The panel may have been disposed between queueing and running.
                if (panel.disposed) return;

                //look up the reach in the basin model
                BasinModel elem = (BasinModel) panel.basinModel.findElementByName(reachName);
                // Nothing is updated if the reach no longer exists in the model.
                if (elem == null) return;

                //find the matching row
                CachedTableModel model = (CachedTableModel) panel.table.getModel();
                int rowCount = model.getRowCount();
                int i;
                for (i = 0; i < rowCount; i++) {
                        //table keys = first column = reach name
                        String key = (String) model.getValueAt(i, 0);
                        // Only the first row whose key compares equal under the collator is
                        // updated.
                        if (DataUtil.getCollator().compare(key, reachName) == 0) {
                                //update the loss param data from the model
                                PercolationChannelLoss loss = (PercolationChannelLoss) elem.getLoss();
                                if (loss.getRateValue().isDefined()) {
                                        // Writing the cache as well as the value keeps the
                                        // refreshed row from appearing modified.
                                        model.setCachedValue(loss.getRateValue().toString(), i, 1);
                                        model.setValueAt(loss.getRateValue().toString(), i, 1);
                                }
                                else {
                                        model.setCachedValue(new String(), i, 1);
                                        model.setValueAt(new String(), i, 1);
                                }

                                // Refuse to enter blank values
                                String val = (String) model.getValueAt(i, 1);
                                // If the cell ended up blank, the rate's own text form is written
                                // to the shown value only, not to the cache.
                                if (val.length() < 1)
                                        model.setValueAt(loss.getRateValue().toString(), i, 1);
                                panel.table.repaint();
                                return;
                        }
                }
        }
}
