/*
 * Maps rows of BoundedRecessionModel objects onto seventeen string columns: the name, the initial
 * type, the two initial values, the recession constant and the twelve months. Reads, writes and
 * modified flags dispatch by column index to the row's matching getter, setter or isXModified
 * method. Editability ties the two initial-value columns to the type in column 1: only the value
 * matching the chosen type can be edited, and getValueAt shows the other as null. reload builds
 * the names and classes for the current unit system before delegating to the base class.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.recession.BoundedParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * creates the table model for the Bounded Recession method.
 * <p>
 * Subbasin | Initial | Initial Discharge Per Area | Initial Discharge | Recession Constant
 * | Jan | Feb | Mar | April | May | June | July | August | September | October | Nov | Dec
 */
public class BoundedRecessionTableModel extends BasinElementTableModel2 {

    BoundedRecessionTableModel(ComputationBuilder builder) {
        super(builder);
    }

    @Override
    public void reload() {
        // Unit system 1 selects the _En label keys and other values select the _SI keys. The order
        // of this array fixes the column indexes used by getValueAt, setValueAt, isCellModified
        // and isCellEditable, so reordering it means changing all four.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{
                Messages.getString("Global_BoundedRecession_Subbasin"), //column 0
                Messages.getString("Global_BoundedRecession_Initial"), //column 1
                Messages.getString("Global_BoundedRecession_InitialFlowPerArea_EN"), //column 2
                Messages.getString("Global_BoundedRecession_InitialFlow_EN"), //column 3
                Messages.getString("Global_BoundedRecession_BoundedRecessionConstant"), //column 4
                Messages.getString("Global_BoundedRecession_Jan_En"),                    //column 5
                Messages.getString("Global_BoundedRecession_Feb_En"),                    //column 6
                Messages.getString("Global_BoundedRecession_March_En"),                  //column 7
                Messages.getString("Global_BoundedRecession_April_En"),                //column 8
                Messages.getString("Global_BoundedRecession_May_En"),                    //column 9
                Messages.getString("Global_BoundedRecession_June_En"),                   //column 10
                Messages.getString("Global_BoundedRecession_July_En"),                   //column 11
                Messages.getString("Global_BoundedRecession_Aug_En"),                    //column 12
                Messages.getString("Global_BoundedRecession_Sep_En"),                   //column 13
                Messages.getString("Global_BoundedRecession_Oct_En"),                   //column 14
                Messages.getString("Global_BoundedRecession_Nov_En"),                   //column 15
                Messages.getString("Global_BoundedRecession_Dec_En")                    //column 16
            };
        } else {
            columnNames = new String[]{
                Messages.getString("Global_BoundedRecession_Subbasin"), //column 0
                Messages.getString("Global_BoundedRecession_Initial"), //column 1
                Messages.getString("Global_BoundedRecession_InitialFlowPerArea_SI"), //column 2
                Messages.getString("Global_BoundedRecession_InitialFlow_SI"), //column 3
                Messages.getString("Global_BoundedRecession_BoundedRecessionConstant"), //column 4
                Messages.getString("Global_BoundedRecession_Jan_SI"),                    //column 5
                Messages.getString("Global_BoundedRecession_Feb_SI"),                    //column 6
                Messages.getString("Global_BoundedRecession_March_SI"),                  //column 7
                Messages.getString("Global_BoundedRecession_April_SI"),                //column 8
                Messages.getString("Global_BoundedRecession_May_SI"),                    //column 9
                Messages.getString("Global_BoundedRecession_June_SI"),                   //column 10
                Messages.getString("Global_BoundedRecession_July_SI"),                   //column 11
                Messages.getString("Global_BoundedRecession_Aug_SI"),                    //column 12
                Messages.getString("Global_BoundedRecession_Sep_SI"),                   //column 13
                Messages.getString("Global_BoundedRecession_Oct_SI"),                   //column 14
                Messages.getString("Global_BoundedRecession_Nov_SI"),                   //column 15
                Messages.getString("Global_BoundedRecession_Dec_SI")                    //column 16
            };
        }
        // Every column is typed as String, including the name and type columns; both arrays are
        // set before super.reload() runs.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        super.reload();
    }

    /**
     * Unlike columnNames, this returns only the three parameter labels that
     * BoundedRecessionModel.setAttribute accepts, as a new ArrayList built on each call.
     */
    @Override
    public List<String> getColumnNames() {
        return new ArrayList<String>(Arrays.asList(new String[]{
            BoundedParameter.INITIAL_BASEFLOW.getLabel(false),
            BoundedParameter.INITIAL_FLOW_RATIO.getLabel(false),
            BoundedParameter.RECESSION_FACTOR.getLabel(false)
        }));
    }

    /**
     * Each row item is cast to BoundedRecessionModel, so every item must be one; a column index
     * above 16 returns null.
     */
    @Override
    public Object getValueAt(int row, int column) {
        BoundedRecessionModel model = (BoundedRecessionModel) items.get(row);

        if (0 == column) {
            return model.getName();
        } else if (1 == column) {
            return model.getInitialType();
        } else if (2 == column) { //initial discharge per area
            // Calls isCellEditable, which reads column 1 and so does not loop back here. For
            // example, with the type set to DISCHARGE_TYPE this column shows null while column 3
            // shows the initial outflow.
            return isCellEditable(row, column) ? model.getInitialDischargePerArea() : null;
        } else if (3 == column) { //initial discharge
            return isCellEditable(row, column) ? model.getInitialOutflow() : null;
        } else if (4 == column) { //recession constant
            return model.getRecessionConstant();
        } else if (5 == column) { //Jan
            return model.getJanuary();
        } else if (6 == column) { //Feb
            return model.getFebruary();
        } else if (7 == column) { //March
            return model.getMarch();
        } else if (8 == column) { //April
            return model.getApril();
        } else if (9 == column) { //May
            return model.getMay();
        } else if (10 == column) { //June
            return model.getJune();
        } else if (11 == column) { //July
            return model.getJuly();
        } else if (12 == column) { //Aug
            return model.getAugust();
        } else if (13 == column) { //Sept
            return model.getSeptember();
        } else if (14 == column) { //Oct
            return model.getOctober();
        } else if (15 == column) { //Nov
            return model.getNovember();
        } else if (16 == column) { //Dec
            return model.getDecember();
        }

        return null;
    }

    /**
     * Column 0 and any index above 16 are ignored, so the name cannot be changed from the table.
     * String.valueOf turns a null value into the text "null", which is then stored like any other
     * entry.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        BoundedRecessionModel model = (BoundedRecessionModel) items.get(row);

        if (1 == column) {
            // The value is the combo box item chosen in BoundedRecessionTable, one of the two
            // flow-type labels.
            model.setInitialType(String.valueOf(value));
        } else if (2 == column) {
            model.setInitialDischargePerArea(String.valueOf(value));
        } else if (3 == column) {
            model.setInitialOutflow(String.valueOf(value));
        } else if (4 == column) {
            model.setRecessionConstant(String.valueOf(value));
        } else if (5 == column) { //Jan
            model.setJanuary(String.valueOf(value));
        } else if (6 == column) { //Feb
            model.setFebruary(String.valueOf(value));
        } else if (7 == column) { //March
            model.setMarch(String.valueOf(value));
        } else if (8 == column) { //April
            model.setApril(String.valueOf(value));
        } else if (9 == column) { //May
            model.setMay(String.valueOf(value));
        } else if (10 == column) { //June
            model.setJune(String.valueOf(value));
        } else if (11 == column) { //July
            model.setJuly(String.valueOf(value));
        } else if (12 == column) { //Aug
            model.setAugust(String.valueOf(value));
        } else if (13 == column) { //Sept
            model.setSeptember(String.valueOf(value));
        } else if (14 == column) { //Oct
            model.setOctober(String.valueOf(value));
        } else if (15 == column) { //Nov
            model.setNovember(String.valueOf(value));
        } else if (16 == column) { //Dec
            model.setDecember(String.valueOf(value));
        }
    }

    /**
     * Column 0 is never marked as modified; every other column asks the row whether its string
     * differs from the basin's current value.
     */
    @Override
    public boolean isCellModified(int row, int column) {
        BoundedRecessionModel model = (BoundedRecessionModel) items.get(row);

        if (0 == column) {
            return false;
        } else if (1 == column) {
            return model.isInitialTypeModified();
        } else if (2 == column) {
            return model.isInitialDischargePerAreaModified();
        } else if (3 == column) {
            return model.isInitialOutflowModified();
        } else if (4 == column) {
            return model.isRecessionConstantModified();
        } else if (5 == column) { //Jan
            return model.isJanuaryModified();
        } else if (6 == column) { //Feb
            return model.isFebruaryModified();
        } else if (7 == column) { //March
            return model.isMarchModified();
        } else if (8 == column) { //April
            return model.isAprilModified();
        } else if (9 == column) { //May
            return model.isMayModified();
        } else if (10 == column) { //June
            return model.isJuneModified();
        } else if (11 == column) { //July
            return model.isJulyModified();
        } else if (12 == column) { //Aug
            return model.isAugustModified();
        } else if (13 == column) { //Sept
            return model.isSeptemberModified();
        } else if (14 == column) { //Oct
            return model.isOctoberModified();
        } else if (15 == column) { //Nov
            return model.isNovemberModified();
        } else if (16 == column) { //Dec
            return model.isDecemberModified();
        }

        return false;
    }

    /**
     * Every column except 0 starts out editable. Column 2 then requires the type in column 1 to
     * equal DISCHARGE_PER_AREA_TYPE, and column 3 requires DISCHARGE_TYPE, both compared ignoring
     * case. A null type, or one matching neither constant, leaves both columns locked.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        boolean editable = column != 0;
        if (column == 2) { //initial discharge per area
            Object valueAt = getValueAt(row, 1);
            if (valueAt == null || !valueAt.toString().equalsIgnoreCase(BoundedRecessionModel.DISCHARGE_PER_AREA_TYPE)) {
                editable = false;
            }
        } else if (column == 3) { //initial discharge
            Object valueAt = getValueAt(row, 1);
            if (valueAt == null || !valueAt.toString().equalsIgnoreCase(BoundedRecessionModel.DISCHARGE_TYPE)) {
                editable = false;
            }
        }
        return editable;
    }
}
