/*
 * Routes ReservoirEvent notifications to ReservoirEditor2's refresh methods, so each callback
 * re-reads only the widgets tied to the part of the reservoir that changed; the owner's widgets
 * must already exist when a callback runs.
 */
package hms.gui.reservoir;

import hec.heclib.util.HecDouble;

import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.ReservoirListener;
import hms.model.basin.reservoir.ReservoirVariable;
import hms.model.basin.reservoir.TableType;
import hms.model.data.PairedDataType;

class ReservoirModelListener extends ReservoirListener {
   final ReservoirEditor2 owner;

   ReservoirModelListener(ReservoirEditor2 owner, ReservoirEvent reservoir) {
      super(reservoir);
      this.owner = owner;
   }

   @Override
   public void onTableChanged(TableType table) {
      // The store options are refreshed first because the init and primary refreshes read the
      // selected type from storeCombo.
      owner.refreshStoreOptions();
      owner.refreshInitOptions();
      owner.refreshPrimaryOptions();
   }

   // The reservoir sends onStart for its storage tables, onEnd for its elevation tables, onReset
   // for its outflow tables and onFinish for its elevation-area table.
   @Override
   public void onEnd() {
      owner.refreshElevationStorageTable();
      owner.refreshElevationAreaTable();
      owner.refreshStageFlowTable();
   }

   @Override
   public void onFinish() {
      owner.refreshElevationAreaTable();
   }

   @Override
   public void onStart() {
      owner.refreshStorageOutflowTable();
      owner.refreshElevationStorageTable();
   }

   @Override
   public void onReset() {
      owner.refreshStorageOutflowTable();
      owner.refreshStageFlowTable();
   }

   @Override
   public void onRuleChanged(PairedDataType rule) {
      owner.refreshPrimaryOptions();
   }

   @Override
   public void onToggle(boolean initialState) {
      // The initial options depend on the route mode and store type, so the option list is rebuilt
      // and the current variable is reselected or replaced by outflow-equals-inflow.
      owner.refreshInitOptions();
   }

   @Override
   public void onVariableChanged(ReservoirVariable initVar, HecDouble d) {
      // The options are rebuilt before the value, because refreshInitValue takes its label and
      // units from the selection that refreshInitOptions leaves in initCombo.
      owner.refreshInitOptions();
      owner.refreshInitValue();
   }
}
