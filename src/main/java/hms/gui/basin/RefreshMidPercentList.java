/*
 * Refills the mid percent gage box from the project's percent gages and keeps the user's choice
 * where it can. The old selection and original value are read first, the model is replaced, and
 * then both are put back.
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

/**
 * Rebuilds the mid percent gage list from the project's percent gages while keeping the user's
 * current choice where possible.
 */
class RefreshMidPercentList implements Runnable {

   final MetGagePanel owner;

   RefreshMidPercentList(MetGagePanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      if (this.owner.disposed) return;
      // Read before setModel, because the new model replaces the current selection.
      String temp = (String)this.owner.midPercentGageBox.getSelectedItem();
      String sval = this.owner.midPercentGageBox.getOriginalValue();
      List<DataEntry> li = ProjectDataRegistry.getGageData().listGages(GageType.PERCENT);
      Vector<String> gages = new Vector<String>();
      for(int u = 0, size = li.size(); u < size; u++) {
         DataEntry entry = li.get(u);
         gages.add(entry.getName());
      }
      Collections.sort(gages, DataUtil.nameComparator());
      // Added after sorting so the none entry always stays first, at index 0.
      gages.add(0, Messages.get("ThreeLayerCloud_MidPercentGage_None"));
      this.owner.midPercentGageBox.setModel(new DefaultComboBoxModel<String>(gages));
      if(temp != null && temp.length() > 0) {
         this.owner.midPercentGageBox.setSelectedItem(temp);
         // A null selection after reselecting falls back to the none entry.
         if(this.owner.midPercentGageBox.getSelectedItem() == null) {
            this.owner.midPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_MidPercentGage_None"));
            this.owner.midPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_MidPercentGage_None"));
         }
      }
      else {
         this.owner.midPercentGageBox.setSelectedItem(Messages.get("ThreeLayerCloud_MidPercentGage_None"));
         this.owner.midPercentGageBox.setOriginalValue(Messages.get("ThreeLayerCloud_MidPercentGage_None"));
      }
      // A non-empty saved original value overrides the none value set above, so modification
      // checks still compare against the value from before the refresh.
      if(sval != null && sval.length() > 0) {
         this.owner.midPercentGageBox.setOriginalValue(sval);
      }
      this.owner.setGagesEnabled(true);
   }
}
