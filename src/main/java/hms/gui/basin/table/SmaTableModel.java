/*
 * Adapts a list of SmaRow objects to a Swing table of fifteen columns: column 0 is the subbasin
 * name and columns 1 to 14 are the soil moisture parameters in one fixed order. reload builds the
 * headers, picking unit-specific titles for the columns that carry units. getValueAt, setValueAt
 * and isCellModified then route each column index to the matching row getter, setter or change
 * test. getColumnNames gives the parameter labels for columns 1 to 14 in that same order, which
 * are the labels SmaRow.setAttribute accepts.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.model.basin.loss.BasinParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JTable TableModel for a basin Soil Moisture and Accounting Parameters Table
 */
public class SmaTableModel extends AbstractBasinTableModel {

    /**
     * Constructor
     *
     * @param basin basin
     */
    SmaTableModel(ComputationBuilder basin) {
        super(basin);
    }

    /**
     * Reads the unit system on every call, so the headers follow it whenever reload runs.
     */
    @Override
    public void reload() {
        // Supported Sma table columns
        this.columnNames = new String[]{
                Messages.getText("Global_Sma_Subbasin"),
                Messages.getText("Global_Sma_InitialSoil"),
                Messages.getText("Global_Sma_InitialGW1"),
                Messages.getText("Global_Sma_InitialGW2"),
                null, // id 4
                Messages.getText("Global_Sma_Impervious"),
                null, // id 6
                null, // id 7
                null, // id 8
                null, // id 9
                null, // id 10
                Messages.getText("Global_Sma_GW1Coeff"),
                null, // id 12
                null, // id 13
                Messages.getText("Global_Sma_GW2Coeff")
        };

        // 1 selects the English unit column titles
        if (basinManager.getUnitSystem() == 1) {
            // Only the eight columns left null above get unit titles; the others read the same in
            // both systems.
            this.columnNames[4] = Messages.getText("Global_Sma_Infiltration_En");
            this.columnNames[6] = Messages.getText("Global_Sma_SoilStore_En");
            this.columnNames[7] = Messages.getText("Global_Sma_TensionStore_En");
            this.columnNames[8] = Messages.getText("Global_Sma_SoilPerc_En");
            this.columnNames[9] = Messages.getText("Global_Sma_GW1Store_En");
            this.columnNames[10] = Messages.getText("Global_Sma_GW1Perc_En");
            this.columnNames[12] = Messages.getText("Global_Sma_GW2Store_En");
            this.columnNames[13] = Messages.getText("Global_Sma_GW2Perc_En");
        }
        else {
            // Any unit value other than 1 lands here; for example, column 6 then gets the SI soil
            // storage title instead of the English one.
            this.columnNames[4] = Messages.getText("Global_Sma_Infiltration_SI");
            this.columnNames[6] = Messages.getText("Global_Sma_SoilStore_SI");
            this.columnNames[7] = Messages.getText("Global_Sma_TensionStore_SI");
            this.columnNames[8] = Messages.getText("Global_Sma_SoilPerc_SI");
            this.columnNames[9] = Messages.getText("Global_Sma_GW1Store_SI");
            this.columnNames[10] = Messages.getText("Global_Sma_GW1Perc_SI");
            this.columnNames[12] = Messages.getText("Global_Sma_GW2Store_SI");
            this.columnNames[13] = Messages.getText("Global_Sma_GW2Perc_SI");
        }
        // Assign column classes
        this.columnClasses = new Class<?>[this.columnNames.length];
        // Every column, the name column included, is reported as String, matching the row's text
        // fields.
        Arrays.fill(this.columnClasses, String.class);
        // Runs only after both arrays are filled.
        super.reload();
    }


    /*
     * Parameter identifiers of the parameter columns in this table model.
     *
     * @return List of &lt;String&gt; identifiers
     */
    @Override
    public List<String> getColumnNames() {
        // A new list on every call, so callers may change it; its order matches column indices 1
        // to 14, e.g. entry 0 is column 1, the soil initial storage.
        return new ArrayList<>(Arrays.asList(
                BasinParameter.SOIL_INITIAL_STORAGE.getLabel(false),
                BasinParameter.GW1_INITIAL_STORAGE.getLabel(false),
                BasinParameter.GW2_INITIAL_STORAGE.getLabel(false),
                BasinParameter.SOIL_INFILTRATION_RATE.getLabel(false),
                BasinParameter.PERCENT_IMPERVIOUS.getLabel(false),
                BasinParameter.SOIL_STORAGE_CAPACITY.getLabel(false),
                BasinParameter.SOIL_TENSION_CAPACITY.getLabel(false),
                BasinParameter.SOIL_PERC_RATE.getLabel(false),
                BasinParameter.GW1_STORAGE_CAPACITY.getLabel(false),
                BasinParameter.GW1_PERC_RATE.getLabel(false),
                BasinParameter.GW1_ROUTE_COEFF.getLabel(false),
                BasinParameter.GW2_STORAGE_CAPACITY.getLabel(false),
                BasinParameter.GW2_PERC_RATE.getLabel(false),
                BasinParameter.GW2_ROUTE_COEFF.getLabel(false)
        ));
    }

    /**
     * Column 0 and any index above 14 are ignored, so the name can't be written through the table.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Get the SmaRow at this index
        SmaRow row = (SmaRow) items.get(rowIndex);

        // Indices follow the header order from reload: 1 is the soil initial storage, through 14,
        // the second reservoir coefficient.
        if (1 == columnIndex) {
            // The cast throws ClassCastException for a non-String value; null passes the cast and
            // is stored as is.
            row.setSoilInitialStorage((String) aValue);
        } else if (2 == columnIndex) {
            row.setGw1InitialStorage((String) aValue);
        } else if (3 == columnIndex) {
            row.setGw2InitialStorage((String) aValue);
        } else if (4 == columnIndex) {
            // Column 4 has a title that depends on the unit system; the setter takes the text
            // either way.
            row.setSoilMaxInfiltration((String) aValue);
        } else if (5 == columnIndex) {
            // Stored as typed; the row keeps it as text until its dispose hands it to the model.
            row.setPercentImperviousArea((String) aValue);
        } else if (6 == columnIndex) {
            row.setSoilMaxStorage((String) aValue);
        } else if (7 == columnIndex) {
            row.setSoilTensionStorage((String) aValue);
        } else if (8 == columnIndex) {
            row.setSoilMaxPercolation((String) aValue);
        } else if (9 == columnIndex) {
            row.setGw1MaxStorage((String) aValue);
        } else if (10 == columnIndex) {
            row.setGw1MaxPercolation((String) aValue);
        } else if (11 == columnIndex) {
            row.setGw1StorageCoef((String) aValue);
        } else if (12 == columnIndex) {
            row.setGw2MaxStorage((String) aValue);
        } else if (13 == columnIndex) {
            row.setGw2MaxPercolation((String) aValue);
        } else if (14 == columnIndex) {
            row.setGw2StorageCoef((String) aValue);
        }
    }

    /**
     * Index mapping mirrors setValueAt; indices outside 0 to 14 give null.
     */
    @Override
    public Object getValueAt(final int rowIndex, int columnIndex) {
        // Get the SmaRow at this index
        SmaRow row = (SmaRow) items.get(rowIndex);

        // Column 0 reads the live name, which SmaRowNameListener updates on rename.
        if (0 == columnIndex) {
            return row.getName();
        } else if (1 == columnIndex) {
            return row.getSoilInitialStorage();
        } else if (2 == columnIndex) {
            return row.getGw1InitialStorage();
        } else if (3 == columnIndex) {
            return row.getGw2InitialStorage();
        } else if (4 == columnIndex) {
            return row.getSoilMaxInfiltration();
        } else if (5 == columnIndex) {
            return row.getPercentImperviousArea();
        } else if (6 == columnIndex) {
            return row.getSoilMaxStorage();
        } else if (7 == columnIndex) {
            return row.getSoilTensionStorage();
        } else if (8 == columnIndex) {
            return row.getSoilMaxPercolation();
        } else if (9 == columnIndex) {
            return row.getGw1MaxStorage();
        } else if (10 == columnIndex) {
            return row.getGw1MaxPercolation();
        } else if (11 == columnIndex) {
            return row.getGw1StorageCoef();
        } else if (12 == columnIndex) {
            return row.getGw2MaxStorage();
        } else if (13 == columnIndex) {
            return row.getGw2MaxPercolation();
        } else if (14 == columnIndex) {
            return row.getGw2StorageCoef();
        } else {
            return null;
        }
    }

    /**
     * Compares the row's text with the model value formatted afresh, as plain strings: if the
     * model formats to "5.0" and the user typed "5", the cell counts as modified.
     */
    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        // Get the SmaRow at this index
        SmaRow row = (SmaRow) items.get(rowIndex);

        // The name column is never reported as modified.
        if (0 == columnIndex) {
            return false;
        } else if (1 == columnIndex) {
            // Each test reads the model again on every call, so a model change made elsewhere
            // shows up without a reload.
            return row.isSoilInitialStorageChanged();
        } else if (2 == columnIndex) {
            return row.isGw1InitialStorageChanged();
        } else if (3 == columnIndex) {
            return row.isGw2InitialStorageChanged();
        } else if (4 == columnIndex) {
            return row.isSoilMaxInfiltrationChanged();
        } else if (5 == columnIndex) {
            return row.isPercentImperviousAreaChanged();
        } else if (6 == columnIndex) {
            return row.isSoilMaxStorageChanged();
        } else if (7 == columnIndex) {
            return row.isSoilTensionStorageChanged();
        } else if (8 == columnIndex) {
            return row.isSoilMaxPercolationChanged();
        } else if (9 == columnIndex) {
            return row.isGw1MaxStorageChanged();
        } else if (10 == columnIndex) {
            return row.isGw1MaxPercolationChanged();
        } else if (11 == columnIndex) {
            return row.isGw1StorageCoefChanged();
        } else if (12 == columnIndex) {
            return row.isGw2MaxStorageChanged();
        } else if (13 == columnIndex) {
            return row.isGw2MaxPercolationChanged();
        } else if (14 == columnIndex) {
            return row.isGw2StorageCoefChanged();
        } else {
            return true;
        }
    }

    /**
     * Only the subbasin name column is read-only; the check ignores the row.
     */
    @Override
    public boolean isCellEditable(final int rowIndex, int columnIndex) {
        // true -> editable false -> not editable
        return 0 != columnIndex;
    }

}
