/*
 * Supplies a table model for editing Clark transform settings, with headers picked by unit system
 * and every cell read and written as text. reload() fixes the seven headers and their classes
 * before handing off to the base reload. getValueAt, setValueAt and isCellModified then route each
 * column index to the matching FlowpathRow accessor, using the same index layout in all three.
 * isCellEditable locks the name column and gates the time-area curve column on the row's time-area
 * method.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkParameter;
import hms.model.basin.transform.TimeAreaMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model for subbasins using the Clark method type returned by getClarkMethodType. Each row is a
 * FlowpathRow, shown across seven String columns.
 */
public class ClarkTableModel2 extends ClarkBaseTableModel {

    ClarkTableModel2(ComputationBuilder context) {
        super(context);
    }

    @Override
    void reload() {
        // Unit system 1 takes the _US flow length and slope labels and any other value the _SI
        // ones; the other five headers are shared, so both arrays hold seven names in the same
        // order.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{SUBBASIN_TITLE, METHOD_TITLE, Messages.getText("Global_Clark_FlowLength_US"), Messages.getText("Global_Clark_FlowSlope_US"), Messages.getText("Global_Clark_Resistance"), TIME_AREA_TITLE, TIME_AREA_CURVE_TITLE};
        } else {
            columnNames = new String[]{SUBBASIN_TITLE, METHOD_TITLE, Messages.getText("Global_Clark_FlowLength_SI"), Messages.getText("Global_Clark_FlowSlope_SI"), Messages.getText("Global_Clark_Resistance"), TIME_AREA_TITLE, TIME_AREA_CURVE_TITLE};
        }

        // Sized from columnNames, so the header array must be assigned first; each of the seven
        // columns is reported as String.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        super.reload();
    }

    @Override
    ClarkMethodType getClarkMethodType() {
        return ClarkMethodType.MARICOPA_COUNTY;
    }

    @Override
    public List<String> getColumnNames() {
        // Returns the three ClarkParameter names, not the seven display headers; a fresh ArrayList
        // is built on every call, so a caller can change it without affecting the model.
        return new ArrayList<>(Arrays.asList(
                ClarkParameter.FLOW_PATH_LENGTH.getName(),
                ClarkParameter.FLOW_PATH_SLOPE.getName(),
                ClarkParameter.RESISTANCE_COEFFICIENT.getName()
        ));
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Every entry of items is cast to FlowpathRow and every value to String; column 0 and any
        // index above 6 fall through without a change.
        FlowpathRow flowpathRow = (FlowpathRow) items.get(rowIndex); //gets row to be edited

        if (1 == columnIndex) {
            flowpathRow.setClarkMethod((String) aValue);
        } else if (2 == columnIndex) {
            flowpathRow.setFlowpathLength((String) aValue);
        } else if (3 == columnIndex) {
            flowpathRow.setFlowpathSlope((String) aValue);
        } else if (4 == columnIndex) {
            flowpathRow.setResistanceCoefficient((String) aValue);
        } else if (5 == columnIndex) {
            flowpathRow.setTimeAreaMethod((String) aValue);
        } else if (6 == columnIndex) {
            flowpathRow.setTimeAreaCurve((String) aValue);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        FlowpathRow flowpathRow = (FlowpathRow) items.get(rowIndex); //gets the row

        if (0 == columnIndex) {
            return flowpathRow.getName();
        } else if (1 == columnIndex) {
            return flowpathRow.getClarkMethod();
        } else if (2 == columnIndex) {
            return flowpathRow.getFlowpathLength();
        } else if (3 == columnIndex) {
            return flowpathRow.getFlowpathSlope();
        } else if (4 == columnIndex) {
            return flowpathRow.getResistanceCoefficient();
        } else if (5 == columnIndex) {
            return flowpathRow.getTimeAreaMethod();
        } else if (6 == columnIndex) {
            return flowpathRow.getTimeAreaCurve();
        } else {
            return null;
        }
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        FlowpathRow flowpathRow = (FlowpathRow) items.get(rowIndex); //gets the row

        if (0 == columnIndex) {
            //column 0 is the subbasin name
            return false;
        } else if (1 == columnIndex) {
            //column 1 is the computation type
            return flowpathRow.isClarkMethodChanged();
        } else if (2 == columnIndex) {
            //column 2 is the flow path length
            return flowpathRow.flowpathLengthModified();
        } else if (3 == columnIndex) {
            //column 3 is the flow slope
            return flowpathRow.flowpathSlopeModified();
        } else if (4 == columnIndex) {
            //column 4 is the resistance
            return flowpathRow.resistanceCoefficientModified();
        } else if (5 == columnIndex) {
            //column 5 is the time area
            return flowpathRow.isTimeAreaMethodChanged();
        } else if (6 == columnIndex) {
            //column 6 is the time area curve
            return flowpathRow.isTimeAreaCurveChanged();
        }
        // Reached only for an index outside 0 to 6, which is reported as modified.
        return true;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return false;
        }

        // For example, a row whose time-area method parses to DEFAULT leaves column 6 read-only
        // while columns 1 to 5 stay editable; the lookup runs for every column but column 0, yet
        // only column 6 uses it.
        TimeAreaMethod timeAreaMethod =
                TimeAreaMethod.fromDisplayName(
                        ((FlowpathRow) items.get(rowIndex)).getTimeAreaMethod()
                );

        return columnIndex != 6 || !timeAreaMethod.equals(TimeAreaMethod.DEFAULT);

    }

}
