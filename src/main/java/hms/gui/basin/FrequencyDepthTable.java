/*
 * Shows frequency depths per location, with one column per storm duration from five minutes to ten
 * days. The constructor installs a FrequencyDepthTableModel, forbids row changes and sets header,
 * renderers and editors per column. It finds columns by their localized header text, which comes
 * from the same Messages keys the model uses for its column names. saveEdits and enableEditing
 * pass straight through to that model.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.servicearea.ServiceArea;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class FrequencyDepthTable extends ResultsTable {
    private static final Logger logger = Logger.getLogger(FrequencyDepthTable.class.getName());

    FrequencyDepthTable(ServiceArea[] cs, FrequencyHypotheticalMethod method) {
        setModel(new FrequencyDepthTableModel(cs, method));
        // Selection is limited to one contiguous run of rows, and rows can't be inserted, appended
        // or deleted, so the row list built by the model stays fixed.
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setInsertRowEnabled(false);
        setAppendRowEnabled(false);
        setDeleteRowEnabled(false);
        applySortMode(0);

        //multi-line header renderer
        MultiLineListRenderer headerRenderer = new MultiLineListRenderer();
        getTableHeader().setDefaultRenderer(headerRenderer);

        // The location column only gets a renderer; if its header text is not found, the lookup
        // failure is logged and the table is still built.
        List<String> leftAligned = new ArrayList<>(List.of(
                Messages.getText("FreqDepthsLocation")));

        AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
        cellRenderer.setEditableOnly(true);
        leftAligned.forEach(columnName -> {
            try {
                getColumn(columnName).setCellRenderer(cellRenderer);
            } catch (IllegalArgumentException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        //Setting right aligned cells columns for Precipitation Durations and Precipitation Depth
        List<String> rightAligned = new ArrayList<>(List.of(Messages.getText("Frequency_Depth_5min"),
                Messages.getText("Frequency_Depth_10min"),
                Messages.getText("Frequency_Depth_15min"),
                Messages.getText("Frequency_Depth_30min"),
                Messages.getText("Frequency_Depth_1hr"),
                Messages.getText("Frequency_Depth_2hr"),
                Messages.getText("Frequency_Depth_3hr"),
                Messages.getText("Frequency_Depth_6hr"),
                Messages.getText("Frequency_Depth_12hr"),
                Messages.getText("Frequency_Depth_1day"),
                Messages.getText("Frequency_Depth_2day"),
                Messages.getText("Frequency_Depth_3day"),
                Messages.getText("Frequency_Depth_4day"),
                Messages.getText("Frequency_Depth_7day"),
                Messages.getText("Frequency_Depth_10day")));

        //right aligned cell renderer
        AlignedCellRenderer rightAlignedCellRenderer = new AlignedCellRenderer();
        rightAlignedCellRenderer.setEditableOnly(true);
        rightAlignedCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // Each duration column gets its own right-aligned text field editor while all share one
        // renderer; unlike the location column, a header text not found here makes getColumn throw
        // out of the constructor.
        rightAligned.forEach(columnName -> {
            TableColumn column = getColumn(columnName);
            AlignedTextField field = new AlignedTextField();
            field.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(field));
            column.setCellRenderer(rightAlignedCellRenderer);
        });

        // Widths are fitted after every renderer and editor is in place.
        TableUtils.fitColumnWidths(this);

    }

    void saveEdits() {
        // Any active cell edit is ended before each row saves its values and the table is
        // refreshed.
        stopEditing(true);
        getFrequencyDepthModel().reset();
    }

    void enableEditing() {
        getFrequencyDepthModel().enableEditing();
    }

    /**
     * The cast holds because the constructor installs this model type; a later setModel with
     * another type would make it throw ClassCastException.
     */
    FrequencyDepthTableModel getFrequencyDepthModel() {
        return (FrequencyDepthTableModel) getModel();
    }
}
