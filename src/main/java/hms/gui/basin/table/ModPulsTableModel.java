/*
 * Presents Modified Puls routing rows as seven columns: reach name, initial type, initial
 * discharge, storage table, steps, elevation table and invert elevation. Header text depends on
 * the unit system. getValueAt and isCellEditable depend on each other. The discharge and invert
 * cells return null when they are not editable, and their editability is decided by reading
 * columns 1 and 5 through getValueAt. Those two columns never consult isCellEditable, so the calls
 * do not loop.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.table.editor.IntValue;
import hms.model.basin.routing.ModifiedPulsParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModPulsTableModel extends RowTableModel {

   ModPulsTableModel(ComputationBuilder builder) {
      super(builder);
   }

   @Override
   public void reload() {
      // unit system 1 uses the English column headers
      if(basinManager.getUnitSystem()==1){
         columnNames = new String[]{
                 Messages.getText("Global_ModPuls_Reach"),
                 Messages.getText("Global_ModPuls_InitialType"),
                 Messages.getText("Global_ModPuls_InitialDischarge_EN"),
                 Messages.getText("Global_ModPuls_Table"),
                 Messages.getText("Global_ModPuls_Steps"),
                 Messages.getText("Global_ModPuls_ElevTable"),
                 Messages.getText("Global_ModPuls_Invert_EN")
         };
      }else{
         columnNames = new String[]{
                 Messages.getText("Global_ModPuls_Reach"),
                 Messages.getText("Global_ModPuls_InitialType"),
                 Messages.getText("Global_ModPuls_InitialDischarge_SI"),
                 Messages.getText("Global_ModPuls_Table"),
                 Messages.getText("Global_ModPuls_Steps"),
                 Messages.getText("Global_ModPuls_ElevTable"),
                 Messages.getText("Global_ModPuls_Invert_SI")
         };
      }
      columnClasses = new Class[columnNames.length];
      Arrays.fill(columnClasses, String.class);
      super.reload();
   }

   @Override
   public List<String> getColumnNames(){
      // Returns the labels of the three numeric parameters: initial outflow, invert elevation and
      // number of steps.
      return new ArrayList<>(Arrays.asList(
              ModifiedPulsParam.INITIAL_OUTFLOW.getLabel(false),
              ModifiedPulsParam.INVERT_ELEV.getLabel(false),
              ModifiedPulsParam.NUMBER_STEPS.getLabel(false)));
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      ModPulsRow row = (ModPulsRow) items.get(rowIndex);
      if (0 == columnIndex) return row.getName();
      if(1 == columnIndex) return row.getInitialType();
      // A discharge cell that cannot be edited shows as empty instead of its stored value.
      if(2 == columnIndex) return isCellEditable(rowIndex, columnIndex)?row.getInitialOutflow():null;
      if(3 == columnIndex) return row.getStorageDischarge();
      // The subreach count goes through Double.valueOf and is truncated to an int, so 3.7 shows as
      // 3.
      if(4 == columnIndex) return new IntValue(Double.valueOf(row.getSubReaches()).intValue());
      if(5 == columnIndex) return row.getElevationDischarge();
      if(6 == columnIndex) return isCellEditable(rowIndex, columnIndex)?row.getInvertElevation():null;
      return null;
   }

   @Override
   public void setValueAt(Object value, int rowIndex, int columnIndex) {
      // Edits are stored as strings through String.valueOf, and column 0 and indexes above 6 are
      // ignored.
      ModPulsRow row = (ModPulsRow) items.get(rowIndex);
      if(1 == columnIndex) row.setInitialType(String.valueOf(value));
      else if(2 == columnIndex) row.setInitialOutflow(String.valueOf(value));
      else if(3 == columnIndex) row.setStorageDischarge(String.valueOf(value));
      else if(4 == columnIndex) row.setSubReaches(String.valueOf(value));
      else if(5 == columnIndex) row.setElevationDischarge(String.valueOf(value));
      else if(6 == columnIndex) row.setInvertElevation(String.valueOf(value));
   }

   @Override
   public boolean isCellModified(int rowIndex, int columnIndex) {
      ModPulsRow row = (ModPulsRow) items.get(rowIndex);
      if(0 == columnIndex) return false;
      if(1 == columnIndex) return row.isInitialTypeModified();
      if(2 == columnIndex) return row.isInitialOutflowModified();
      if(3 == columnIndex) return row.isStorageDischargeModified();
      if(4 == columnIndex) return row.isSubReachesModified();
      if(5 == columnIndex) return row.isElevationDischargeModified();
      if(6 == columnIndex) return row.isInvertElevationModified();
      return false;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      boolean editable = columnIndex!=0;
      if(columnIndex == 2) {
         // The match is case-insensitive against the localized text for discharge equal to inflow.
         // With that initial type, the discharge cell is locked and getValueAt returns null for
         // it.
         Object initialType = getValueAt(rowIndex, 1);
         //special handling for case where initial discharge is defined to be equal to inflow
         if(initialType!=null && initialType.toString().equalsIgnoreCase(Messages.getText("Global_KWave_Initial_DischargeEqualInflow"))){
            editable = false;
         }
      }
      else if(columnIndex == 6) {
         Object fromTable = getValueAt(rowIndex, 5);
         // Invert elevation is editable only when column 5 holds a real table name, that is,
         // non-null and not the localized no-name text. With the placeholder chosen, the invert
         // cell is locked and shows null.
         editable = fromTable!=null && !fromTable.toString().equals(Messages.getText("Global_ModPuls_TableNoName"));
      }
      return editable;
   }
}
