/*
 * Rebuilds the owner's lowAltGageBox from the altitude gages in the project registry, keeping the
 * user's selection and the recorded original value across the rebuild, then re-enables the gage
 * controls. Names are sorted with DataUtil's name comparator, and the None entry is put first.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class RefreshUpperAltList implements Runnable {

   final MetGagePanel owner;

   RefreshUpperAltList(MetGagePanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      if (this.owner.disposed) return;
      // Read both before setModel, since the new model replaces the list and its selection.
      String temp = (String)this.owner.lowAltGageBox.getSelectedItem();
      String sval = this.owner.lowAltGageBox.getOriginalValue();
      List<DataEntry> li = ProjectDataRegistry.getGageData().listGages(GageType.ALTITUDE);
      Vector<String> gages = new Vector<String>();
      for(int u = 0, size = li.size(); u < size; u++) {
         DataEntry entry = li.get(u);
         gages.add(entry.getName());
      }
      Collections.sort(gages, DataUtil.nameComparator());
      // For example, two altitude gages give a three-entry model with None at index 0.
      gages.add(0, Messages.get("ThreeLayerCloud_LowAltGage_None"));
      this.owner.lowAltGageBox.setModel(new DefaultComboBoxModel<String>(gages));
      if(temp != null && temp.length() > 0) {
         this.owner.lowAltGageBox.setSelectedItem(temp);
         if(this.owner.lowAltGageBox.getSelectedItem() == null) {
            this.owner.lowAltGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_LowAltGage_None"));
            this.owner.lowAltGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_LowAltGage_None"));
         }
      }
      else {
         this.owner.lowAltGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_LowAltGage_None"));
         this.owner.lowAltGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_LowAltGage_None"));
      }
      // A saved non-empty original value wins over any None written above, so the selection can
      // fall back to None while the original value survives.
      if(sval != null && sval.length() > 0) {
         this.owner.lowAltGageBox.setOriginalValue(sval);
      }
      this.owner.setGagesEnabled(true);
   }
}
