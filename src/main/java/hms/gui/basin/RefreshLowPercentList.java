/*
 * Rebuilds the owner's lowPercentGageBox from the percent gages in the project registry, keeping
 * the current selection and the recorded original value across the rebuild, then re-enables the
 * gage controls. Gage names are sorted with DataUtil's name comparator, and the None entry is
 * inserted ahead of them.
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

class RefreshLowPercentList implements Runnable {

   final MetGagePanel owner;

   RefreshLowPercentList(MetGagePanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      if (this.owner.disposed) return;
      // Captured before setModel, because the new model replaces both the list and its selection.
      String temp = (String)this.owner.lowPercentGageBox.getSelectedItem();
      String sval = this.owner.lowPercentGageBox.getOriginalValue();
      List<DataEntry> li = ProjectDataRegistry.getGageData().listGages(GageType.PERCENT);
      Vector<String> gages = new Vector<String>();
      for(int u = 0, size = li.size(); u < size; u++) {
         DataEntry entry = li.get(u);
         gages.add(entry.getName());
      }
      Collections.sort(gages, DataUtil.nameComparator());
      // For example, three percent gages give a four-entry model with None at index 0.
      gages.add(0, Messages.get("ThreeLayerCloud_LowPercentGage_None"));
      this.owner.lowPercentGageBox.setModel(new DefaultComboBoxModel<String>(gages));
      if(temp != null && temp.length() > 0) {
         this.owner.lowPercentGageBox.setSelectedItem(temp);
         if(this.owner.lowPercentGageBox.getSelectedItem() == null) {
            this.owner.lowPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_LowPercentGage_None"));
            this.owner.lowPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_LowPercentGage_None"));
         }
      }
      else {
         this.owner.lowPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_LowPercentGage_None"));
         this.owner.lowPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_LowPercentGage_None"));
      }
      // A saved non-empty original value overrides any None written above, so the selection may
      // fall back to None while the original value is kept.
      if(sval != null && sval.length() > 0) {
         this.owner.lowPercentGageBox.setOriginalValue(sval);
      }
      this.owner.setGagesEnabled(true);
   }
}
