/*
 * Rebuilds the terrain choice list on the routing panel from the task manager's items. It keeps
 * only items that have a terrain file, sorts their names with the shared collator and puts the
 * localized none entry first. It then restores the prior selection and original value where it can
 * and re-enables the panel. Nothing happens once the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.geo.MathUtil;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class BasinTerrainRefresher implements Runnable {

  final routingConfigBox panel;
  BasinTerrainRefresher(routingConfigBox panel) {
    this.panel = panel;
 }

  @Override
  public void run() {
    if(this.panel.disposed) {
      ;
    } else {
      String selected = (String)this.panel.terrainCombo.getSelectedItem();
      // Read before the model is replaced, so the panel's recorded original value survives the
      // rebuild even when the old selection is no longer listed.
      String originalValue = this.panel.terrainCombo.getOriginalValue();
      List items = DataStore.getTaskManager().getItems();
      Vector names = new Vector();
      Iterator iterator = items.iterator();

      // collect the names of all entries that carry a terrain file
      while(true) {
        // The outer loop ends only through the return below, once the iterator is exhausted; the
        // inner do-while skips every item whose hasTerrainFile is false.
        MathUtil item;
        do {
          if(!iterator.hasNext()) {
            Collections.sort(names, DataUtil.getCollator());
            // Inserted after sorting so the none entry stays at index 0 whatever order the
            // collator gives the other names.
            names.add(0, Messages.getText("Basin_Terrain_None"));
            this.panel.terrainCombo.setModel(new DefaultComboBoxModel(names));
            if(selected != null && selected.length() > 0) {
              this.panel.terrainCombo.setSelectedItem(selected);
              if(this.panel.terrainCombo.getSelectedItem() == null) {
                this.panel.terrainCombo.setSelectedItem(Messages.getText("Basin_Terrain_None"));
                this.panel.terrainCombo.setOriginalValue(Messages.getText("Basin_Terrain_None"));
              }
            } else {
              this.panel.terrainCombo.setSelectedItem(Messages.getText("Basin_Terrain_None"));
              this.panel.terrainCombo.setOriginalValue(Messages.getText("Basin_Terrain_None"));
            }

            // Runs last and overrides the none value set above, so a non-empty original value
            // captured at the start is put back even when its item has left the list.
            if(originalValue != null && originalValue.length() > 0) {
              this.panel.terrainCombo.setOriginalValue(originalValue);
            }

            this.panel.updateEnabledState(true);
            return;
          }

          item = (MathUtil)iterator.next();
        } while(!item.hasTerrainFile());

        names.add(item.getName());
      }
    }
  }
}
