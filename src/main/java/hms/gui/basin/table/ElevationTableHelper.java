/*
 * Listens to a paired-data container and keeps a ModPulsPanel's table choices in step with it.
 * Only storage-outflow and stage-flow tables trigger any work, and other types are ignored. On
 * add, the matching choice list is refreshed. On remove or rename, the list is refreshed and the
 * panel is also asked to replace a table name: with noNameTitle after removal, or with the new
 * name after renaming.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class ElevationTableHelper extends PairedDataListener
{
   final ModPulsPanel owner;

   ElevationTableHelper(ModPulsPanel owner, PairedDataContainer2 container) {
      super(container);
      this.owner = owner;
   }

   @Override
   public void onPairedDataAdded(PairedData in){
      if(in.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
         owner.refreshOutflowChoices();
      }
      else if(in.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
         owner.refreshStageFlowChoices();
      }
   }

   @Override
   public void onPairedDataRemoved(PairedData in){
      // A removed table's name is replaced by the panel's noNameTitle placeholder.
      if(in.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
         owner.refreshOutflowChoices();
         owner.replaceStageFlowTableName(in.getPatternName(), ModPulsPanel.noNameTitle);
      }
      else if(in.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
         owner.refreshStageFlowChoices();
         owner.replaceOutflowTableName(in.getPatternName(), ModPulsPanel.noNameTitle);
      }
   }

   @Override
   public void onPairedDataRenamed(String nwName, PairedData in){
      if(in.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
         owner.refreshOutflowChoices();
         owner.replaceStageFlowTableName(nwName, in.getPatternName());
      }
      else if(in.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
         owner.refreshStageFlowChoices();
         owner.replaceOutflowTableName(nwName, in.getPatternName());
      }
   }
}
