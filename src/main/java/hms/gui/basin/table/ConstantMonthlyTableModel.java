/*
 * Presents MonthlyConstant rows as a 13-column table, with column 0 for the subbasin name and
 * columns 1 through 12 for January through December. reload picks header text by unit system,
 * types every column as String, then runs the superclass reload. Reads go through the row's month
 * getters, and edits go through its setters as strings. isCellModified asks the row whether a
 * month's working text differs from the text of its stored record value. Every item is cast to
 * MonthlyConstant, so the item list must hold only that type.
 */
package hms.gui.basin.table;

import hms.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConstantMonthlyTableModel extends BasinElementTableModel2 {

    ConstantMonthlyTableModel(ComputationBuilder builder){
        super(builder);
    }

    /**
     * Sets the column names and classes for the current unit system.
     */
    @Override
    public void reload() {
        // Unit system 1 selects the English-unit header keys, and any other value selects the SI
        // keys. Both arrays hold 13 entries in the same order, which the column indexes in
        // getValueAt, setValueAt and isCellModified depend on.
        if(basinManager.getUnitSystem()==1){
            columnNames = new String[]{
                    Messages.getText("Global_ConstantMonthly_Subbasin"),
                    Messages.getText("Global_ConstantMonthly_Jan_En"),
                    Messages.getText("Global_ConstantMonthly_Feb_En"),
                    Messages.getText("Global_ConstantMonthly_March_En"),
                    Messages.getText("Global_ConstantMonthly_April_En"),
                    Messages.getText("Global_ConstantMonthly_May_En"),
                    Messages.getText("Global_ConstantMonthly_June_En"),
                    Messages.getText("Global_ConstantMonthly_July_En"),
                    Messages.getText("Global_ConstantMonthly_Aug_En"),
                    Messages.getText("Global_ConstantMonthly_Sep_En"),
                    Messages.getText("Global_ConstantMonthly_Oct_En"),
                    Messages.getText("Global_ConstantMonthly_Nov_En"),
                    Messages.getText("Global_ConstantMonthly_Dec_En")};
        }else{
            columnNames = new String[]{
                    Messages.getText("Global_ConstantMonthly_Subbasin"),
                    Messages.getText("Global_ConstantMonthly_Jan_SI"),
                    Messages.getText("Global_ConstantMonthly_Feb_SI"),
                    Messages.getText("Global_ConstantMonthly_March_SI"),
                    Messages.getText("Global_ConstantMonthly_April_SI"),
                    Messages.getText("Global_ConstantMonthly_May_SI"),
                    Messages.getText("Global_ConstantMonthly_June_SI"),
                    Messages.getText("Global_ConstantMonthly_July_SI"),
                    Messages.getText("Global_ConstantMonthly_Aug_SI"),
                    Messages.getText("Global_ConstantMonthly_Sep_SI"),
                    Messages.getText("Global_ConstantMonthly_Oct_SI"),
                    Messages.getText("Global_ConstantMonthly_Nov_SI"),
                    Messages.getText("Global_ConstantMonthly_Dec_SI")};
        }
        // columnClasses is sized from columnNames so both arrays stay the same length. Both are
        // filled before super.reload() so they are in place when the superclass reload runs.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    @Override
    public List<String> getColumnNames() {
        // Returns a new empty list on every call, whereas ModPulsTableModel returns its parameter
        // labels here.
        return new ArrayList<>();
    }

    // Populate the row content
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex indexes items directly, so an item of any other type raises ClassCastException.
        MonthlyConstant row = (MonthlyConstant) items.get(rowIndex);

        // Column index maps to month by position, so column 3 returns getMarch(). Any index above
        // 12 falls through to null.
        if(0 == columnIndex){
            return row.getName();
        }else if(1 == columnIndex){
            return row.getJanuary();
        }else if(2 == columnIndex){
            return row.getFebruary();
        }else if(3 == columnIndex){
            return row.getMarch();
        }else if(4 == columnIndex){
            return row.getApril();
        }else if(5 == columnIndex){
            return row.getMay();
        }else if(6 == columnIndex){
            return row.getJune();
        }else if(7 == columnIndex){
            return row.getJuly();
        }else if(8 == columnIndex){
            return row.getAugust();
        }else if(9 == columnIndex){
            return row.getSeptember();
        } else if(10 == columnIndex){
            return row.getOctober();
        } else if(11 == columnIndex){
            return row.getNovember();
        } else if(12 == columnIndex){
            return row.getDecember();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Values are stored through String.valueOf, so a null value becomes the text "null".
        // Column 0 and indexes above 12 are ignored, so the name cannot be edited from the table.
        MonthlyConstant row = (MonthlyConstant) items.get(rowIndex);
        if(1 == columnIndex) row.setJanuary(String.valueOf(value));
        else if(2 == columnIndex) row.setFebruary(String.valueOf(value));
        else if(3 == columnIndex) row.setMarch(String.valueOf(value));
        else if(4 == columnIndex) row.setApril(String.valueOf(value));
        else if(5 == columnIndex) row.setMay(String.valueOf(value));
        else if(6 == columnIndex) row.setJune(String.valueOf(value));
        else if(7 == columnIndex) row.setJuly(String.valueOf(value));
        else if(8 == columnIndex) row.setAugust(String.valueOf(value));
        else if(9 == columnIndex) row.setSeptember(String.valueOf(value));
        else if(10 == columnIndex) row.setOctober(String.valueOf(value));
        else if(11 == columnIndex) row.setNovember(String.valueOf(value));
        else if(12 == columnIndex) row.setDecember(String.valueOf(value));
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        MonthlyConstant row = (MonthlyConstant) items.get(rowIndex);
        // The name column is never reported as modified because it has no stored value to compare
        // against.
        if(0 == columnIndex) return false;
        if(1 == columnIndex) return row.isJanuaryModified();
        if(2 == columnIndex) return row.isFebruaryModified();
        if(3 == columnIndex) return row.isMarchModified();
        if(4 == columnIndex) return row.isAprilModified();
        if(5 == columnIndex) return row.isMayModified();
        if(6 == columnIndex) return row.isJuneModified();
        if(7 == columnIndex) return row.isJulyModified();
        if(8 == columnIndex) return row.isAugustModified();
        if(9 == columnIndex) return row.isSeptemberModified();
        if(10 == columnIndex) return row.isOctoberModified();
        if(11 == columnIndex) return row.isNovemberModified();
        if(12 == columnIndex) return row.isDecemberModified();
        return false;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every month column is editable, and the subbasin name column never is.
        return columnIndex!=0;
    }
}
