/*
 * Presents one row per subbasin for the layered Green and Ampt method as a 17-column string table.
 * Column 0 holds the subbasin name and columns 1 to 16 hold the parameters, in one fixed order
 * shared by the headers built in reload, the label list from getColumnNames and the index chains
 * in isCellModified, getValueAt and setValueAt. Rows come from the inherited items list and are
 * cast to LayeredGreenAmptRow, so each dispatch method calls one row getter, setter or change
 * check per column. reload fills the inherited columnNames and columnClasses before handing over
 * to the parent reload.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.loss.LayeredGreenAmptParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model for the layered Green and Ampt method.
 */
public class LayeredGreenAmptTableModel extends AbstractBasinTableModel {
    /**
     * Constructs a table model with initial sizes and content.
     *
     * @param builder the build construction object
     */
    LayeredGreenAmptTableModel(final ComputationBuilder builder) {
        super(builder);
    }

    /**
     * Headers are rebuilt on every call, so a unit system change between reloads shows up the next
     * time reload runs.
     */
    @Override
    public void reload() {
        // Seventeen slots hold one subbasin name and sixteen parameters; adding, removing or
        // reordering a slot means changing every index chain below in step.
        columnNames = new String[17];
        columnNames[0] = Messages.getString("Global_LayeredGA_Subbasin");
        columnNames[1] = Messages.getString("Global_LayeredGA_InitialContent1");
        columnNames[2] = Messages.getString("Global_LayeredGA_InitialContent2");
        // A unit system of 1 picks the _EN header keys for columns 3 to 6, and any other value, 0
        // included, falls to the _SI keys.
        if (basinManager.getUnitSystem() == 1) {
            columnNames[3] = Messages.getString("Global_LayeredGA_Conductivity_EN");
            columnNames[4] = Messages.getString("Global_LayeredGA_MaxSeep_EN");
            columnNames[5] = Messages.getString("Global_LayeredGA_MaxPerc_EN");
            columnNames[6] = Messages.getString("Global_LayeredGA_WetFrontSuction_EN");
        } else {
            columnNames[3] = Messages.getString("Global_LayeredGA_Conductivity_SI");
            columnNames[4] = Messages.getString("Global_LayeredGA_MaxSeep_SI");
            columnNames[5] = Messages.getString("Global_LayeredGA_MaxPerc_SI");
            columnNames[6] = Messages.getString("Global_LayeredGA_WetFrontSuction_SI");
        }
        // Dry duration and percent impervious use one header key in both unit systems.
        columnNames[7] = Messages.getString("Global_LayeredGA_DryDuration");
        columnNames[8] = Messages.getString("Global_LayeredGA_Impervious");
        // Layer 1 thickness is also chosen per unit system, by the same test as columns 3 to 6.
        if (basinManager.getUnitSystem() == 1) {
            columnNames[9] = Messages.getString("Global_LayeredGA_Thickness1_EN");
        } else {
            columnNames[9] = Messages.getString("Global_LayeredGA_Thickness1_SI");
        }
        columnNames[10] = Messages.getString("Global_LayeredGA_SatContent1");
        columnNames[11] = Messages.getString("Global_LayeredGA_FieldCapacity1");
        columnNames[12] = Messages.getString("Global_LayeredGA_WiltPoint1");
        // Layer 2 thickness repeats the unit-system switch used for layer 1.
        if (basinManager.getUnitSystem() == 1) {
            columnNames[13] = Messages.getString("Global_LayeredGA_Thickness2_EN");
        } else {
            columnNames[13] = Messages.getString("Global_LayeredGA_Thickness2_SI");
        }
        columnNames[14] = Messages.getString("Global_LayeredGA_SatContent2");
        columnNames[15] = Messages.getString("Global_LayeredGA_FieldCapacity2");
        columnNames[16] = Messages.getString("Global_LayeredGA_WiltPoint2");

        // Every column, numeric ones included, is typed as String, so edits reach setValueAt as
        // text and are cast there without conversion.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        // Called last, so the inherited reload runs with this call's headers and column classes
        // already in place.
        super.reload();
    }

    @Override
    public boolean isCellModified(final int rowIndex, final int columnIndex) {
        // The row index is applied to the inherited items list, whose entries must be
        // LayeredGreenAmptRow or the cast fails.
        final LayeredGreenAmptRow row = (LayeredGreenAmptRow) items.get(rowIndex);
        // Column 0 is the read-only name, so it falls through to the final false, as does any
        // index past 16.
        if (0 == columnIndex) {
            //subbasin name
        } else if (1 == columnIndex) {
            // Each branch asks the row whether that one parameter has been modified; the
            // comparison itself lives in LayeredGreenAmptRow.
            return row.isInitialContent1Changed();
        } else if (2 == columnIndex) {
            return row.isInitialContent2Changed();
        } else if (3 == columnIndex) {
            return row.isHydraulicConductivityChanged();
        } else if (4 == columnIndex) {
            return row.isMaximumSeepageRateChanged();
        } else if (5 == columnIndex) {
            return row.isMaximumPercolationRateChanged();
        } else if (6 == columnIndex) {
            return row.isWettingFrontSuctionChanged();
        } else if (7 == columnIndex) {
            return row.isMinimumDryDurationChanged();
        } else if (8 == columnIndex) {
            return row.isPercentImperviousAreaChanged();
        } else if (9 == columnIndex) {
            return row.isThickness1Changed();
        } else if (10 == columnIndex) {
            return row.isSaturatedContent1Changed();
        } else if (11 == columnIndex) {
            return row.isFieldCapacity1Changed();
        } else if (12 == columnIndex) {
            return row.isWiltingPoint1Changed();
        } else if (13 == columnIndex) {
            return row.isThickness2Changed();
        } else if (14 == columnIndex) {
            return row.isSaturatedContent2Changed();
        } else if (15 == columnIndex) {
            return row.isFieldCapacity2Changed();
        } else if (16 == columnIndex) {
            return row.isWiltingPoint2Changed();
        }
        return false;
    }

    @Override
    public List<String> getColumnNames() {
        // Returns the sixteen parameter labels without the subbasin column, in table order, so
        // label i names table column i + 1; for example index 0, layer 1 initial content, is
        // column 1. A new list is built on each call, so a caller may change it freely.
        return new ArrayList<>(Arrays.asList(
            LayeredGreenAmptParameter.LAYER_1_INITIAL_CONTENT.getLabel(false),
            LayeredGreenAmptParameter.LAYER_2_INITIAL_CONTENT.getLabel(false),
            LayeredGreenAmptParameter.HYDRAULIC_CONDUCTIVITY.getLabel(false),
            LayeredGreenAmptParameter.MAX_SEEPAGE.getLabel(false),
            LayeredGreenAmptParameter.MAX_PERCOLATION.getLabel(false),
            LayeredGreenAmptParameter.WETTING_FRONT_SUCTION.getLabel(false),
            LayeredGreenAmptParameter.MIN_DRY_DURATION.getLabel(false),
            LayeredGreenAmptParameter.PERCENT_IMPERVIOUS.getLabel(false),
            LayeredGreenAmptParameter.LAYER_1_THICKNESS.getLabel(false),
            LayeredGreenAmptParameter.LAYER_1_SATURATED_CONTENT.getLabel(false),
            LayeredGreenAmptParameter.LAYER_1_FIELD_CAPACITY.getLabel(false),
            LayeredGreenAmptParameter.LAYER_1_WILTING_POINT.getLabel(false),
            LayeredGreenAmptParameter.LAYER_2_THICKNESS.getLabel(false),
            LayeredGreenAmptParameter.LAYER_2_SATURATED_CONTENT.getLabel(false),
            LayeredGreenAmptParameter.LAYER_2_FIELD_CAPACITY.getLabel(false),
            LayeredGreenAmptParameter.LAYER_2_WILTING_POINT.getLabel(false))
        );
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final LayeredGreenAmptRow row = (LayeredGreenAmptRow) items.get(rowIndex);
        // Column 0 returns the row name; any index outside 0 to 16 returns null.
        if (0 == columnIndex) {
            return row.getName();
        } else if (1 == columnIndex) {
            return row.getInitialContent1();
        } else if (2 == columnIndex) {
            return row.getInitialContent2();
        } else if (3 == columnIndex) {
            return row.getHydraulicConductivity();
        } else if (4 == columnIndex) {
            return row.getMaximumSeepageRate();
        } else if (5 == columnIndex) {
            return row.getMaximumPercolationRate();
        } else if (6 == columnIndex) {
            return row.getWettingFrontSuction();
        } else if (7 == columnIndex) {
            return row.getMinimumDryDuration();
        } else if (8 == columnIndex) {
            return row.getPercentImperviousArea();
        } else if (9 == columnIndex) {
            return row.getThickness1();
        } else if (10 == columnIndex) {
            return row.getSaturatedContent1();
        } else if (11 == columnIndex) {
            return row.getFieldCapacity1();
        } else if (12 == columnIndex) {
            return row.getWiltingPoint1();
        } else if (13 == columnIndex) {
            return row.getThickness2();
        } else if (14 == columnIndex) {
            return row.getSaturatedContent2();
        } else if (15 == columnIndex) {
            return row.getFieldCapacity2();
        } else if (16 == columnIndex) {
            return row.getWiltingPoint2();
        }
        return null;
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        final LayeredGreenAmptRow row = (LayeredGreenAmptRow) items.get(rowIndex);
        // Column 0 and indexes past 16 are ignored, so the subbasin name is never changed here.
        // Each cast assumes the editor hands back a String; any other type throws
        // ClassCastException.
        if (1 == columnIndex) {
            row.setInitialContent1((String) value);
        } else if (2 == columnIndex) {
            row.setInitialContent2((String) value);
        } else if (3 == columnIndex) {
            row.setHydraulicConductivity((String) value);
        } else if (4 == columnIndex) {
            row.setMaximumSeepageRate((String) value);
        } else if (5 == columnIndex) {
            row.setMaximumPercolationRate((String) value);
        } else if (6 == columnIndex) {
            row.setWettingFrontSuction((String) value);
        } else if (7 == columnIndex) {
            row.setMinimumDryDuration((String) value);
        } else if (8 == columnIndex) {
            row.setPercentImperviousArea((String) value);
        } else if (9 == columnIndex) {
            row.setThickness1((String) value);
        } else if (10 == columnIndex) {
            row.setSaturatedContent1((String) value);
        } else if (11 == columnIndex) {
            row.setFieldCapacity1((String) value);
        } else if (12 == columnIndex) {
            row.setWiltingPoint1((String) value);
        } else if (13 == columnIndex) {
            row.setThickness2((String) value);
        } else if (14 == columnIndex) {
            row.setSaturatedContent2((String) value);
        } else if (15 == columnIndex) {
            row.setFieldCapacity2((String) value);
        } else if (16 == columnIndex) {
            row.setWiltingPoint2((String) value);
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the subbasin name column is locked; every parameter column is editable in every
        // row.
        return !(columnIndex == 0);
    }
}
