package hms.gui.reach;

import hms.gui.TableUtils;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.basin.BasinModel2;

import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Holds all of the shared behaviors for View -> Basin Characteristics table.
 *
 */
public abstract class CharacteristicsTable extends ResultsTable {

    CharacteristicsTableModel model;
    transient BasinModel2 basin;

    /**
     * The model is built from this builder's basin, type and options.
     * CharacteristicsTableBuilder.build has already checked that basin and type are non-null.
     */
    protected CharacteristicsTable(CharacteristicsTableBuilder builder) {
        this.basin = builder.basin;

        model = CharacteristicsTableModel.builder()
                .setBasin(basin)
                .setComponentType(builder.componentType)
                .setOptions(builder.options).build();

        // Column widths are refitted only for events whose source is a CharacteristicsTableModel.
        model.addPropertyChangeListener(evt -> {
            if (evt.getSource() instanceof CharacteristicsTableModel) {
                TableUtils.fitColumnWidths(this);
                repaint();
            }

        });

        setModel(model);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        setPopupEnabled(false);
        setColumnReordering(false);
        allowManualSort(false);
        applySortMode(0);
        
        getTableHeader().setDefaultRenderer(new MultiLineListRenderer());

        TableUtils.fitColumnWidths(this);
    }

    /**
     * Relabels the headers from the other unit system's keys to the current one's. Columns are
     * found by their old header text, and newKeys must be at least as long as oldKeys, matched by
     * position.
     */
    public void updateColumnHeaders() {
        int currentUnits = basin.getUnitSystem();
        // Any system value other than 1 counts as 2. Current 1 gives old 2 and new 1; current 2
        // gives old 1 and new 2.
        int oldUnits = (currentUnits == 1) ? 2 : 1;
        int newUnits = (currentUnits == 1) ? 1 : 2;

        List<String> oldKeys = getColumnKeys(oldUnits);
        List<String> newKeys = getColumnKeys(newUnits);
        
        for (int col = 0; col < oldKeys.size(); ++col) {
            TableColumn column = getColumn(oldKeys.get(col));

            if (column != null) {
                column.setHeaderValue(newKeys.get(col));
            }
        }
        
        invalidate();
        repaint();
    }

    /**
     * Gets the column names for the given unit type.
     * @param unitSystem The identifier of the unit system.
     * @return A list of column headers.
     */
    abstract List<String> getColumnKeys(int unitSystem);

    /**
     * Constructs a <em>CharacteristicsTableBuilder</em> which will be used to
     * create a module-specific table for characteristics.
     *
     * @return A new reference to a CharacteristicsTableBuilder.
     */
    public static CharacteristicsTableBuilder builder() {
        return new CharacteristicsTableBuilder();
    }

    @Override
    public void refresh() {
        model.refresh();
    }

}
