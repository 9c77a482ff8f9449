/*
 * Table model for the Green-Ampt editor with ten String columns: the subbasin name followed by
 * nine parameters held in GreenAmptRow items. Reads, writes and modified checks dispatch on the
 * column index to the matching row getter, setter or check, so the header order in reload() fixes
 * what each index means. Cells are locked from the row's own choices, since the initial variable
 * and capillarity method decide which values apply.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.loss.CapillarityMethod;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.InitialVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GreenAmptTableModel extends AbstractBasinTableModel {

    GreenAmptTableModel(ComputationBuilder context) {
        super(context);
    }

    @Override
    public void reload() {
        // 1 selects the US customary column headers
        if (basinManager.getUnitSystem() == 1) {
            // Only unit system 1 selects the _En headers for suction, sorptivity and conductivity;
            // the other seven headers are the same in both arrays.
            columnNames = new String[]{
                    Messages.get("Global_GreenAmpt_Subbasin"),Messages.get("Global_GreenAmpt_InitialType"),
                    Messages.get("Global_GreenAmpt_InitialDeficit"), Messages.get("Global_GreenAmpt_InitialContent"),
                    Messages.get("Global_GreenAmpt_SaturatedContent"), Messages.get("Global_GreenAmpt_CapillarityMethod"),
                    Messages.get("Global_GreenAmpt_WetFrontSuction_En"), Messages.get("Global_GreenAmpt_SoilSorptivity_En"),
                    Messages.get("Global_GreenAmpt_Conductivity_En"), Messages.get("Global_GreenAmpt_Impervious")};

        } else {
            columnNames = new String[]{
                    Messages.get("Global_GreenAmpt_Subbasin"),Messages.get("Global_GreenAmpt_InitialType"),
                    Messages.get("Global_GreenAmpt_InitialDeficit"), Messages.get("Global_GreenAmpt_InitialContent"),
                    Messages.get("Global_GreenAmpt_SaturatedContent"), Messages.get("Global_GreenAmpt_CapillarityMethod"),
                    Messages.get("Global_GreenAmpt_WetFrontSuction_SI"), Messages.get("Global_GreenAmpt_SoilSorptivity_SI"),
                    Messages.get("Global_GreenAmpt_Conductivity_SI"), Messages.get("Global_GreenAmpt_Impervious")};
        }
        // Every column is typed String, matching what the row getters return, and both arrays are
        // filled before super.reload() runs.
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);
        super.reload();
    }

    /**
     * Returns the seven parameter labels GreenAmptRow.setAttribute accepts, not the table headers;
     * the subbasin, initial type and capillarity columns have no label here.
     */
    @Override
    public List<String> getColumnNames() {
        return new ArrayList<>(Arrays.asList(
                GreenAmptParameter.MOISTURE_DEFICIT.getLabel(false),
                GreenAmptParameter.INITIAL_CONTENT.getLabel(false),
                GreenAmptParameter.SATURATED_CONTENT.getLabel(false),
                GreenAmptParameter.WETTING_FRONT_SUCTION.getLabel(false),
                GreenAmptParameter.SOIL_SORPTIVITY.getLabel(false),
                GreenAmptParameter.HYDRAULIC_CONDUCTIVITY.getLabel(false),
                GreenAmptParameter.PERCENT_IMPERVIOUS.getLabel(false)
                ));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Column 0, the subbasin name, is not written, and any index outside 1 to 9 is ignored.
        // Each value is cast to String, so a non-String value from an editor throws
        // ClassCastException.
        GreenAmptRow item = (GreenAmptRow) items.get(row);

        // Setting column 1 or 5 changes which cells the next isCellEditable call locks and which
        // row getters return text.
        if (1 == column) {
            item.setInitialVariable((String) value);
        } else if (2 == column) {
            item.setMoistureDeficit((String) value);
        } else if (3 == column) {
            item.setInitialContent((String) value);
        } else if (4 == column) {
            item.setSaturatedContent((String) value);
        } else if (5 == column) {
            item.setCapillarityMethod((String) value);
        } else if (6 == column) {
            item.setWettingFrontSuction((String) value);
        } else if (7 == column) {
            item.setSoilSorptivity((String) value);
        } else if (8 == column) {
            item.setHydraulicConductivity((String) value);
        } else if (9 == column) {
            item.setPercentImpervious((String) value);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column indexes follow the header order: 0 subbasin, 1 initial type, 2 deficit, 3 initial
        // content, 4 saturated content, 5 capillarity, 6 suction, 7 sorptivity, 8 conductivity, 9
        // impervious; other indexes return null.
        final GreenAmptRow item = (GreenAmptRow)items.get(row);
        if (0 == column) {
            return item.getName();//Subbasin
        } else if (1 == column) {
            return item.getInitialVariable();
        } else if (2 == column) {
            return item.getMoistureDeficit();
        } else if (3 == column) {
            return item.getInitialContent();
        } else if (4 == column) {
            return item.getSaturatedContent();
        } else if (5 == column) {
            return item.getCapillarityMethod();
        } else if (6 == column) {
            return item.getWettingFrontSuction();
        } else if (7 == column) {
            return item.getSoilSorptivity();
        } else if (8 == column) {
            return item.getHydraulicConductivity();
        } else if (9 == column) {
            return item.getPercentImpervious();
        }
        return null;
    }

    /**
     * The subbasin column never counts as modified, while any index past 9 returns true.
     */
    @Override
    public boolean isCellModified(int row, int column) {
        GreenAmptRow item = (GreenAmptRow) items.get(row);
        if (0 == column) {
            return false;
        } else if (1 == column) {
            return item.isInitialVariableModified();
        } else if (2 == column) {
            return item.isMoistureDeficitModified();
        } else if (3 == column) {
            return item.isInitialContentModified();
        } else if (4 == column) {
            return item.isSaturatedContentModified();
        } else if (5 == column) {
            return item.isCapillarityMethodModified();
        } else if (6 == column) {
            return item.isWettingFrontSuctionModified();
        } else if (7 == column) {
            return item.isSoilSorptivityModified();
        } else if (8 == column) {
            return item.isHydraulicConductivityModified();
        } else if (9 == column) {
            return item.isPercentImperviousModified();
        }
        return true;
    }

    /** We need to disable some cells accordingly to other cells in the row */
    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == 0) { // first column is never editable
            return false;
        }
        final GreenAmptRow item = (GreenAmptRow) items.get(row);
        final String initialVariableName = item.getInitialVariable();
        final String capillarityName = item.getCapillarityMethod();
        // Cells are locked by display name: water content locks column 2, moisture deficit locks
        // columns 3 and 4, sorptivity locks column 6 and suction locks column 7. Example: a row
        // with water content and suction can edit columns 1, 3, 4, 5, 6, 8 and 9. Conductivity and
        // impervious stay editable in every case.
        return !((initialVariableName.equals(InitialVariable.WATER_CONTENT.getDisplayName()) && column == 2)
                || (initialVariableName.equals(InitialVariable.MOISTURE_DEFICIT.getDisplayName()) && column == 3)
                || (initialVariableName.equals(InitialVariable.MOISTURE_DEFICIT.getDisplayName()) && column == 4)
                || (capillarityName.equals(CapillarityMethod.SORPTIVITY.getDisplayName()) && column == 6)
                || (capillarityName.equals(CapillarityMethod.SUCTION.getDisplayName()) && column == 7));
    }
}
