/*
 * Refreshes one reach's row in the constant channel loss table from that reach's current
 * ConstantChannelLoss, queued by setSelectedElement to run on the Swing event thread. It returns
 * early when the panel is disposed or the reach no longer exists, then finds the first row whose
 * name collates equal and rewrites columns 1 and 2 in both cache and display.
 */
package hms.gui.basin2;

import hms.gui.table.editor.CachedTableModel;
import hms.model.basin.BasinModel;
import hms.model.basin.channelloss.ConstantChannelLoss;
import hms.model.data.DataUtil;

class RowUpdater
         implements Runnable {

   final String reachName;
         
   final ConstantChannelLossPanel panel;
   
   RowUpdater(ConstantChannelLossPanel panel, String reachName) {
      this.panel = panel;
      this.reachName = reachName;
   }
   
   @Override
   public void run() {
      if (panel.disposed)
         return;
      BasinModel elt = (BasinModel) panel.basinModel.findElementByName(reachName);
      if (elt == null)
         return;
      CachedTableModel model = (CachedTableModel) panel.table.getModel();
      int rows = model.getRowCount();
      for (int row = 0; row < rows; row++) {
         String name = (String) model.getValueAt(row, 0);
         
         if (DataUtil.getCollator().compare(name, reachName) != 0)
            continue;
         
         ConstantChannelLoss loss = (ConstantChannelLoss) elt.getLoss();
        
         if (loss.getRateValue().isDefined()) {
            model.setCachedValue(loss.getRateValue().toString(), row, 1);
            model.setValueAt(loss.getRateValue().toString(), row, 1);
         }
         else {
            model.setCachedValue(new String(), row, 1);
            model.setValueAt(new String(), row, 1);
         }
         // When column 1 ended up empty, the display takes the rate value's own text while the
         // cache keeps the empty string, so the two can differ; column 2 is handled the same way
         // below.
         if (((String)model.getValueAt(row, 1)).length() < 1)
            model.setValueAt(loss.getRateValue().toString(), row, 1);

         if (loss.getFractionValue().isDefined()) {
            model.setCachedValue(loss.getFractionValue().toString(), row, 2);
            model.setValueAt(loss.getFractionValue().toString(), row, 2);
         }
         else {
            model.setCachedValue(new String(), row, 2);
            model.setValueAt(new String(), row, 2);
         }
         if (((String)model.getValueAt(row, 2)).length() < 1)
            model.setValueAt(loss.getFractionValue().toString(), row, 2);

         panel.table.repaint();
         break;
      }
   }

}
